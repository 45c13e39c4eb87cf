package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AppStartTest extends AppTest {
	@Test
	public void startsOnTheMenuAndGoesToTheTeamAndBack() {
		assertEquals("Northfield Wolves", title());
		assertSame(model.menuv, model.curView);
		for (int id : new int[] { 200, 500, 2100, 1700, 1800, 1900, 700, 1000, 2200, 2000, 2900, 900, 1500 })
			view(id);
		click(200);
		assertEquals("The Team", title());
		assertSame(model.teamv, model.curView);
		click(99);
		assertEquals("Northfield Wolves", title());
		assertSame(model.menuv, model.curView);
		assertFalse(model.BackButtonPress());
	}
}
