package com.brilevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * Starts the stand-in server and the app as its launcher does, and drives it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTest {
	BrileVikActivity activity;
	AppModel model;

	@Before
	public void StartApp() throws Exception {
		StandInServer.Start();
		activity = Robolectric.buildActivity(BrileVikActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		model = activity.model;
	}

	<T extends View> T view(int id) {
		T v = activity.findViewById(id);
		assertTrue("no view " + id + " on screen " + model.viewstate, v != null);
		return v;
	}

	void click(int id) {
		view(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work included), for at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the "Please wait..." dialog to close. */
	void loaded() throws InterruptedException {
		await(() -> !model.mDialog.isShowing());
	}

	String title() {
		return model.topbar.titleTextView.getText().toString();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
