package com.brilevik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * Starts the stand-in server and the app as its launcher does, and drives it as a person would.
 */
@RunWith(AppTest.Runner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTest {
	/**
	 * Robolectric's runner with the stand-in server loaded once for the JVM, so that every test
	 * class, whatever its sandbox, reads and sets the copy that serves.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubs.").build();
		}
	}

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

	/** Moves the looper clock on, running the handler loops (games) on the way. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Every text shown under the view, one a line. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Clicks the shown view on the current screen whose text is the given one. */
	void clickText(String text) {
		View v = find(model.curView, text);
		assertTrue("no \"" + text + "\" on screen " + model.viewstate, v != null);
		v.performClick();
		idle();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The view's top-left corner in the window. */
	static int[] at(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at;
	}

	/** Taps the view at its place on screen; the touch reaches whatever a person's finger would. */
	void tap(View v) {
		int[] at = at(v);
		View decor = activity.getWindow().getDecorView();
		touch(decor, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		touch(decor, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		idle();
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
