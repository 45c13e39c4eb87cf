/*
 * Checks the schedule list from the server and its offline message, the about screen, and the
 * tickets and feedback buttons that hand off to other apps through intents. After click(99), or
 * after a hand-off, the viewstate is 100.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;

import stubs.StandInServer;

public class ScheduleAboutTest extends AppTest {
	@Test
	public void scheduleListsTheEventsAndATapOpensTheTickets() throws Exception {
		click(500);
		loaded();
		assertEquals("Schedule", title());
		String shown = texts(model.schedulev.vsr);
		assertTrue(shown, shown.startsWith("10-18-2013  7:30 PM\nHome Opener\nMagnet Schedule Giveaway\n"));
		assertTrue(shown, shown.contains("11-01-2013  7:00 PM\nRiverton Polar Cats\n"));
		ViewGroup table = (ViewGroup) model.schedulev.vsr.getChildAt(0);
		// Child 2 of the schedule table opens that game's ticket page with ACTION_VIEW.
		table.getChildAt(2).performClick();
		Intent sent = started();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("http://www.hockeyclub.example/tickets/202", sent.getDataString());
		click(99);
		assertEquals(100, model.viewstate);
	}

	@Test
	public void scheduleSaysSoWhenTheServerDoesNotAnswer() throws Exception {
		// The finally block turns the schedule script back on for the other tests.
		StandInServer.SetDown("schedule.php", true);
		try {
			click(500);
			loaded();
			assertEquals("Could not establish a connection to the server...\n", texts(model.schedulev.vsr));
		} finally {
			StandInServer.SetDown("schedule.php", false);
		}
	}

	@Test
	public void aboutTellsWhatTheAppIs() {
		click(2000);
		assertEquals("About this App", title());
		assertTrue(texts(model.curView).contains("Northfield Wolves hockey club"));
		click(99);
		assertEquals(100, model.viewstate);
	}

	@Test
	public void ticketsAndFeedbackLeaveForTheBrowserAndMail() {
		click(1500);
		Intent tickets = started();
		assertEquals(Intent.ACTION_VIEW, tickets.getAction());
		assertEquals("http://www.hockeyclub.example/tickets/", tickets.getDataString());
		click(1900);
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@hockeyclub.example", mail.getDataString());
		assertEquals("Northfield Wolves App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Both buttons only start outside activities, so the app stays at viewstate 100.
		assertEquals(100, model.viewstate);
	}
}
