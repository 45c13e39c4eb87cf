package com.brilevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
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
}
