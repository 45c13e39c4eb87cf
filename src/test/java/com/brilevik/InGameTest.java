/*
 * Drives the in-game features through the app's buttons and checks the resulting alerts, screen
 * texts and the records StandInServer keeps of what each form sent. The helpers fill, feature,
 * submit and keyboard build on AppTest's click, loaded and view. Forms are filled by field id in
 * order, sent, and then read back from the last entry of the matching StandInServer list.
 * StandInServer's switches are static and shared by all tests, so every test that turns one on
 * turns it back off in a finally block.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

public class InGameTest extends AppTest {
	static final String SENT_GUESS = "You have already submitted a guess for tonight's game.";

	/**
	 * Puts the i-th value into the field whose id is i + 1, so values must be given in the form's
	 * field order, starting at id 1; extra fields keep their old text.
	 */
	void fill(String... values) {
		for (int i = 0; i < values.length; i++)
			((EditText) view(i + 1)).setText(values[i]);
	}

	/** Opens an in-game feature from its button, through the server's status answer. */
	void feature(int button) throws Exception {
		click(button);
		loaded();
	}

	/**
	 * Calls loaded() after the click so the alert and the StandInServer record are in place before
	 * the test reads them.
	 */
	void submit() throws Exception {
		clickText("Submit");
		loaded();
	}

	/** The keyboard class that the field asks for. */
	int keyboard(int id) {
		// Masking with TYPE_MASK_CLASS drops the variation and flag bits, so a text field set up
		// for email addresses still yields TYPE_CLASS_TEXT.
		return ((EditText) view(id)).getInputType() & InputType.TYPE_MASK_CLASS;
	}

	String last(java.util.List<String> records) {
		// Gives the newest record; an empty list makes get(-1) throw IndexOutOfBoundsException,
		// which fails the test.
		return records.get(records.size() - 1);
	}

	@Test
	public void boxScoreSaysThereIsNoHomeGameOutsideTheSeason() {
		click(2100);
		click(1);
		assertEquals("There are no home games today please check back another day.", alert());
		// The refusal only shows an alert and starts no outside activity.
		assertEquals(null, started());
	}

	@Test
	public void aGuessIsSentAndThenTheFormIsClosed() throws Exception {
		click(2100);
		feature(2);
		assertEquals("Guess the Attendance", title());
		// Fields 1 and 3 both ask for the plain text keyboard class.
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard(1));
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard(3));
		fill("Pat Fan", "5551234567", "7@example.COM", "112-4", "3500");
		submit();
		assertEquals("Your guess has been recieved. Thank You.", alert());
		// The record joins the five values with '|' in the same order they were filled.
		assertEquals("Pat Fan|5551234567|7@example.COM|112-4|3500", last(StandInServer.guesses));
		// Once a guess is sent, the form is replaced by the single notice, so the view's text is
		// that sentence alone.
		assertEquals(SENT_GUESS + "\n", texts(model.curView));
	}

	void guessedAgo(long minutes) throws Exception {
		try (FileOutputStream out = activity.openFileOutput("guess.dat", Context.MODE_PRIVATE)) {
			// Stores the guess time as a decimal millisecond count the given minutes ago; 359
			// minutes gives now minus 21,540,000 ms.
			out.write(Long.toString(System.currentTimeMillis() - minutes * 60000).getBytes());
		}
	}

	@Test
	public void theGuessFormStaysClosedForSixHours() throws Exception {
		// 359 minutes is just under six hours (21,600,000 ms), so the form stays closed; 362
		// minutes (21,720,000 ms) is past it, so the form with its Submit button comes back.
		guessedAgo(359);
		click(2100);
		feature(2);
		assertEquals(SENT_GUESS + "\n", texts(model.curView));
		guessedAgo(362);
		click(99);
		feature(2);
		assertTrue(texts(model.curView).endsWith("Submit\n"));
		assertFalse(texts(model.curView).contains(SENT_GUESS));
	}

	@Test
	public void aFeatureThatIsOffOrUnreachableSaysSo() throws Exception {
		click(2100);
		// An inactive script gives the "not active" alert, unlike a script that is down, which
		// gives the connection alert below.
		StandInServer.SetInactive("submitguess.php", true);
		try {
			feature(2);
			assertEquals("Guess the Attendance is not active.  Please try again later.", alert());
		} finally {
			StandInServer.SetInactive("submitguess.php", false);
		}
		StandInServer.SetDown("submitchuck.php", true);
		try {
			feature(3);
			assertEquals("Could not establish a connection to the server.  Please try again later.", alert());
		} finally {
			StandInServer.SetDown("submitchuck.php", false);
		}
		// Neither failure moves the app off the in-game screen, so viewstate is still 2100.
		assertEquals(2100, model.viewstate);
	}

	@Test
	public void eachFormRefusesItsFirstBlankField() throws Exception {
		click(2100);
		feature(2);
		// Clicks Submit without loaded(), since the refusal alert appears at once.
		clickText("Submit");
		assertEquals("Your name can not be blank. Please try again.", alert());
		click(99);
		feature(3);
		clickText("Submit");
		assertEquals("Your section can not be blank. Please try again.", alert());
		click(99);
		feature(12);
		// A box holding only spaces is refused as blank.
		fill("   ");
		clickText("Submit");
		assertEquals("Your message can not be blank. Please try again.", alert());
		click(99);
		click(99);
		click(2900);
		clickText("Submit");
		assertEquals("Your first name can not be blank. Please try again.", alert());
		// A refused form must not leave the wait dialog showing.
		assertFalse(model.mDialog.isShowing());
	}

	@Test
	public void pucksAreOrderedAndTheGuessFormStaysOpen() throws Exception {
		click(2100);
		feature(3);
		assertEquals("Order a Chuck-a-Puck", title());
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard(1));
		fill("112", "4", "2");
		submit();
		assertEquals("Your order has been recieved. Thank You.", alert());
		assertEquals("112|4|2", last(StandInServer.orders));
		// An order empties field 1 and keeps the form open, unlike a sent guess, which closes its
		// form.
		assertEquals("", ((EditText) view(1)).getText().toString());
		click(99);
		feature(2);
		// Ordering a puck does not mark the guess as sent.
		assertFalse(texts(model.curView).contains(SENT_GUESS));
	}

	@Test
	public void aPollVoteIsSentOncePerPoll() throws Exception {
		click(2100);
		feature(4);
		assertEquals("Polls", title());
		assertEquals("Who will score first tonight?\nA: Lund\nB: Becker\nC: Marchand\nD: Harlow\n", texts(model.curView));
		clickText("B: Becker");
		loaded();
		assertEquals("Your answer has been recieved. Thank You.", alert());
		// The vote record is the poll id and the chosen letter joined by '|'.
		assertEquals("12|B", last(StandInServer.votes));
		String voted = "You have already voted in the current poll.  Please try again later\n";
		assertEquals(voted, texts(model.curView));
		click(99);
		feature(4);
		assertEquals(voted, texts(model.curView));
		// A new poll id brings the vote form back; the finally resets it to 12 so other tests see
		// the first poll.
		StandInServer.SetPoll("13");
		try {
			click(99);
			feature(4);
			assertTrue(texts(model.curView).startsWith("Best promotion night this season?\nA: Teddy Bear Toss\n"));
		} finally {
			StandInServer.SetPoll("12");
		}
	}

	@Test
	public void aProblemIsReportedAndTheBoxEmptied() throws Exception {
		click(2100);
		feature(12);
		assertEquals("Report a Problem", title());
		fill("Someone is in my seat, section 112");
		submit();
		assertEquals("Your problem report has been recieved. Thank You.", alert());
		assertEquals("Someone is in my seat, section 112", last(StandInServer.problems));
		assertEquals("", ((EditText) view(1)).getText().toString());
	}

	@Test
	public void joiningHomeIceUnlocksZamboniBreakaway() throws Exception {
		click(2900);
		assertEquals("Home Ice Advantage", title());
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard(1));
		fill("Pat", "Fan", "5551234567", "p@example.COM");
		submit();
		assertEquals("Your not done yet! Respond \"Agree\" to the text message you just received.", alert());
		// The signup also unlocks the minigame, which the game screen then opens to viewstate
		// 3200.
		assertEquals("Zamboni Breakaway Minigame Unlocked!", ShadowToast.getTextOfLatestToast());
		assertEquals("Pat|Fan|5551234567|p@example.COM", last(StandInServer.signups));
		click(99);
		click(2200);
		assertFalse(model.gamesv.gamelocked);
		model.gamesv.btn3.performClick();
		assertEquals(3200, model.viewstate);
	}

	@Test
	public void theLockedGameOffersTheClub() {
		click(2200);
		model.gamesv.btn3.performClick();
		assertEquals("This minigame is currently locked. You can unlock it by joining the Home Ice Advantage Club!", alert());
		// Declining the offer keeps the game locked and stays at 2200; accepting the next offer
		// opens the club form at 2900.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(model.gamesv.gamelocked);
		assertEquals(2200, model.viewstate);
		model.gamesv.btn3.performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2900, model.viewstate);
		assertEquals(View.VISIBLE, view(1).getVisibility());
	}
}
