/*
 * Plays the minigames, the wallpapers and the noisemakers through clicks, taps and raw touches,
 * moving the looper clock to drive the game loops. It then checks the on-screen texts, the score
 * files the games keep in app-private storage, and what the wallpaper manager and sound pool
 * received. Score files are written before a game opens to set an earlier best, and read back
 * afterwards to see whether it was replaced.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;

public class GamesTest extends AppTest {
	/**
	 * Writes the text into the app's private file, as a game's saved score or unlock flag.
	 */
	void save(String file, String text) throws Exception {
		try (FileOutputStream out = activity.openFileOutput(file, Context.MODE_PRIVATE)) {
			out.write(text.getBytes());
		}
	}

	/**
	 * Reads only the first line, which holds the score.
	 */
	String saved(String file) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.openFileInput(file)))) {
			return in.readLine();
		}
	}

	void chuckAPuck() {
		click(2200);
		// On the games screen, id 1 opens Chuck-a-Puck.
		click(1);
		assertEquals("Chuck-a-Puck", title());
	}

	@Test
	public void chuckAPuckScoresAndKeepsTheHighScore() throws Exception {
		chuckAPuck();
		ChuckAPuckGame game = model.chuckv;
		// Id 2 shows the instructions, 5 closes a panel, 4 shows the stored high score (0 with no
		// file), and 300 starts the round.
		click(2);
		assertTrue(game.showinstructions);
		click(5);
		assertFalse(game.showinstructions);
		click(4);
		assertTrue(texts(game).contains("High Score\n0 Goals in \n 60 seconds\n"));
		click(5);

		click(300);
		// The puck waits 17.9% of the height above the bottom: 800 - 143 = 657 on a 480x800
		// screen.
		assertEquals(model.sheight - (int) (model.sheight * 0.179), game.curPuck.y);
		// An upward flick from y 650 to 300 launches the puck, so none is held until it lands as a
		// goal 1.5 s later.
		touch(game, MotionEvent.ACTION_DOWN, model.swidth / 2, 650);
		touch(game, MotionEvent.ACTION_UP, model.swidth / 2 + 5, 300);
		assertNull(game.curPuck);
		idleFor(1500);
		assertEquals("Goals: 1", game.goalsTextView.getText().toString());
		assertNotNull(game.curPuck);
		// The 60-second round ends; 1 beats the stored 0, so it is saved.
		idleFor(60000);
		assertTrue(texts(game).contains("NEW HIGH SCORE!!!\nYou scored: 1 Goals in \n 60 seconds\n"));
		assertEquals("1", saved("chuckscore.dat"));

		game.playerTwitterButton.performClick();
		assertTrue(started().getDataString().contains("Woo! I scored 1 on the Polar Cats Chuck a Puck minigame!"));
		game.playerFacebookButton.performClick();
		assertTrue(TeamNewsTubeTest.facebookLog().contains("name=Woo I scored 1 on Chuck-a-Puck!\n"));
		// Back goes to the game's parent code, the games screen.
		click(99);
		assertEquals(2200, model.viewstate);
	}

	@Test
	public void chuckAPuckTieWithTheHighScoreIsGameOver() throws Exception {
		// A stored 0 tied by a scoreless round shows Game Over, so only a higher score counts as
		// new.
		save("chuckscore.dat", "0");
		chuckAPuck();
		click(300);
		idleFor(61000);
		assertTrue(texts(model.chuckv).contains("Game Over\nYou scored: 0 Goals in \n 60 seconds\n"));
	}

	/** Drags the zamboni over the rink columns from..to (in cells of 6 px), every row. */
	void sweep(ZamboniGame game, int fromColumn, int toColumn) {
		// The rink starts 6.25% and 12.9% into the screen, 30 and 103 px on 480x800. Each pass
		// steps 3 cells down every row for each third column.
		touch(game, MotionEvent.ACTION_DOWN, 40, 120);
		for (int i = fromColumn; i <= toColumn; i += 3)
			for (int j = 0; j <= game.height + 3; j += 3)
				touch(game, MotionEvent.ACTION_MOVE, (int) (model.swidth * .0625) + i * 6, (int) (model.sheight * .129) + j * 6);
		touch(game, MotionEvent.ACTION_UP, 40, 120);
	}

	void zamboniPro() {
		click(2200);
		model.gamesv.getChildAt(1).performClick();
		assertEquals("Zamboni Pro", title());
	}

	@Test
	public void zamboniProClearsTheIceAndKeepsTheBestTime() throws Exception {
		zamboniPro();
		ZamboniGame game = model.zambv;
		click(4);
		assertTrue(texts(game).contains("Best Time\nYou cleared the ice in\n99999 seconds.\n"));
		click(5);
		click(300);
		sweep(game, 0, 33);
		idleFor(600);
		String cleared = game.clearedTextView.getText().toString();
		// Strips all but digits and points to read the cleared percentage; columns 0 to 33 should
		// clear about half.
		float percent = Float.parseFloat(cleared.replaceAll("[^0-9.]", ""));
		assertTrue(cleared, percent > 40 && percent < 60);
		sweep(game, 33, game.width + 3);
		idleFor(1000);
		// With no file the best is 99999 s, so a 2 s clear is a new best and is saved.
		assertTrue(texts(game).contains("NEW BEST TIME!!!\nYou cleared the ice in\n2 seconds.\n"));
		assertEquals("2", saved("zamboniscore.dat"));
	}

	@Test
	public void aSlowerZamboniProTimeKeepsTheBest() throws Exception {
		// Lower is better: a stored 1 s beats the 2 s clear, so the file keeps 1.
		save("zamboniscore.dat", "1");
		zamboniPro();
		click(300);
		idleFor(600);
		sweep(model.zambv, 0, model.zambv.width + 3);
		idleFor(1000);
		assertTrue(texts(model.zambv).contains("Game Over\nYou cleared the ice in\n2 seconds.\n"));
		assertEquals("1", saved("zamboniscore.dat"));
	}

	@Test
	public void zamboniBreakawayAddsCarsUntilACrash() throws Exception {
		// The unlock file lets btn3 open Zamboni Breakaway.
		save("zambonibreakaway_unlock.dat", "1");
		click(2200);
		model.gamesv.btn3.performClick();
		assertEquals("Zamboni Breakaway", title());
		ZamboniBreakawayGameView game = model.breakv;
		click(300);
		float road = game.bg1y;
		for (int second = 1; second <= 31; second++) {
			idleFor(1000);
			// Cars switch on at 5, 20 and 30 seconds of play.
			assertEquals(second >= 5, game.car1enabled);
			assertEquals(second >= 20, game.car2enabled);
			assertEquals(second >= 30, game.car3enabled);
			// Keeps the cars above the screen, so none reaches the zamboni before the crash below.
			game.car1y = game.car2y = game.car3y = -model.sheight;
		}
		assertTrue(game.bg1y != road);
		// The zamboni's x is held between 5.2% and 87.5% of the width, 24 and 420 on a 480 px
		// screen.
		touch(game, MotionEvent.ACTION_MOVE, 0, 500);
		assertEquals((int) (model.swidth * 0.052), game.zcarx);
		touch(game, MotionEvent.ACTION_MOVE, model.swidth, 500);
		assertEquals((int) (model.swidth * 0.875), game.zcarx);
		// Putting car 2 on the zamboni makes the next frame, within 40 ms, a crash.
		game.car2x = game.zcarx;
		game.car2y = game.zcary;
		idleFor(40);
		assertTrue(texts(game).contains("NEW BEST TIME!!!\nYou lasted\n31 seconds.\n"));
		assertEquals("31", saved("breakaway.dat"));
		click(99);
		// After back the road stays still, showing that the loop stopped.
		road = game.bg1y;
		idleFor(1000);
		assertEquals(road, game.bg1y, 0);
	}

	/** Draws the window for a second, so that a smooth scroll ends; gives where it ended. */
	int settled(View v) {
		// Drawing the window runs computeScroll, which moves a smooth scroll on; 60 frames of 16
		// ms is about a second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(model.swidth, model.sheight, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			activity.getWindow().getDecorView().draw(canvas);
			idleFor(16);
		}
		return v.getScrollX();
	}

	@Test
	public void wallpapersSlideShowFullScreenAndSetTheBackground() {
		click(1700);
		WallpaperSelectView pager = model.wallpaperv.sView;
		// A 150 px drag left moves to page 1, and the pager settles one slot over, the gap between
		// i1 and i2.
		touch(pager, MotionEvent.ACTION_MOVE, 300, 100);
		touch(pager, MotionEvent.ACTION_MOVE, 200, 100);
		touch(pager, MotionEvent.ACTION_UP, 150, 100);
		assertEquals(1, pager.page);
		int slot = pager.i2.getLeft() - pager.i1.getLeft();
		assertEquals(slot, settled(pager));
		// A lone release with no drag keeps the page.
		touch(pager, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(1, pager.page);
		// Dragging 50 px left and then 30 back leaves the scroll 20 px past the slot. On release
		// the short drag snaps back to page 1.
		touch(pager, MotionEvent.ACTION_MOVE, 250, 100);
		touch(pager, MotionEvent.ACTION_MOVE, 200, 100);
		touch(pager, MotionEvent.ACTION_MOVE, 230, 100);
		assertEquals(slot + 20, pager.getScrollX());
		touch(pager, MotionEvent.ACTION_UP, 200, 100);
		assertEquals(slot, settled(pager));
		assertEquals(1, pager.page);
		pager.i2.performClick();
		assertNotNull(model.fullImage);
		click(99);
		assertNull(model.fullImage);
		// Id 1 sets the wallpaper to the page shown, i2's bitmap.
		click(1);
		assertEquals("Your wallpaper has been set.", alert());
		Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(set.sameAs(((BitmapDrawable) pager.i2.getBackground()).getBitmap()));
	}

	@Test
	public void eachNoisemakerPlaysItsOwnSound() {
		click(1800);
		NoisemakerView v = model.noisev;
		Button[] buttons = { v.i1, v.i2, v.i3, v.i4, v.i5, v.i6, v.i7, v.i8 };
		int[] sounds = { R.raw.vuvuzela, R.raw.bells, R.raw.bear, R.raw.horn, R.raw.gong, R.raw.stick, R.raw.cheercrowd, R.raw.boocrowd };
		for (int i = 0; i < buttons.length; i++) {
			// Each sound is unplayed before its button is tapped, so the check ties that sound to
			// that button.
			assertFalse(shadowOf(AppModel.soundPool).wasResourcePlayed(sounds[i]));
			tap(buttons[i]);
			assertTrue(shadowOf(AppModel.soundPool).wasResourcePlayed(sounds[i]));
		}
	}
}
