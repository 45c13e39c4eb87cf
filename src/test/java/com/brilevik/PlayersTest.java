/*
 * Checks the players list read from StandInServer's team script: a header row, then name, number
 * and position for each player, and an error view in place of the list when the script is down.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.StandInServer;

public class PlayersTest extends AppTest {
	@Test
	public void listsTheServersPlayersByNameNumberAndPosition() throws Exception {
		click(200);
		click(300);
		loaded();
		assertEquals("Players", title());
		String shown = texts(model.playersv.vsr);
		assertTrue(shown, shown.startsWith("Name\nNumber\nPosition\nErik Lund\n7\nForward\nTom Becker\n22\nDefense\n"));
		assertTrue(shown, shown.contains("Jake Harlow\n4\nDefense\n"));
	}

	@Test
	public void saysSoWhenTheServerDoesNotAnswer() throws Exception {
		StandInServer.SetDown("team.php", true);
		try {
			click(200);
			click(300);
			loaded();
			// The error view becomes the scroll view's first child, and its text is all the list
			// shows.
			assertSame(model.playersv.playersConnectionError, model.playersv.vsr.getChildAt(0));
			assertEquals("Could not establish a connection to the server...\n", texts(model.playersv.vsr));
		} finally {
			StandInServer.SetDown("team.php", false);
		}
	}
}
