package com.brilevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: under the legacy mode the menu's buttons do not move after a return home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {
	@Test
	public void startsOnTheMenuAndGoesToTheTeamAndBack() {
		assertEquals("Northfield Wolves", title());
		assertSame(model.menuv, model.curView);
		int[] ids = { 200, 500, 2100, 1700, 1800, 1900, 700, 1000, 2200, 2000, 2900, 900, 1500 };
		int[][] cells = new int[ids.length][];
		for (int i = 0; i < ids.length; i++)
			cells[i] = at(view(ids[i]));
		click(2000);
		click(99);
		for (int i = 0; i < ids.length; i++)
			assertArrayEquals("menu button " + ids[i], cells[i], at(view(ids[i])));
		tap(view(200));
		assertEquals("The Team", title());
		assertSame(model.teamv, model.curView);
		click(99);
		assertEquals("Northfield Wolves", title());
		assertSame(model.menuv, model.curView);
		assertFalse(model.BackButtonPress());
	}

	/** On a screen too short for the three rows, a drag up brings in the last row with its own buttons. */
	@Test
	@Config(qualifiers = "w480dp-h480dp-mdpi")
	public void aDragUpShowsTheMenusLastRow() {
		int[] at = at(view(700));
		View decor = activity.getWindow().getDecorView();
		touch(decor, MotionEvent.ACTION_DOWN, at[0] + 80, at[1] + 80);
		for (int y = 70; y >= -130; y -= 10)
			touch(decor, MotionEvent.ACTION_MOVE, at[0] + 80, at[1] + y);
		touch(decor, MotionEvent.ACTION_UP, at[0] + 80, at[1] - 130);
		idle();
		tap(view(2900));
		assertSame(model.homeicev, model.curView);
	}
}
