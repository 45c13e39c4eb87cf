/*
 * Checks the team screen's browser links, the player info page and its sharing, and the news and
 * YouTube lists, which load five items at a time with a Load More row. Facebook posts are read
 * back from the log under the "Facebook" tag through facebookLog, which PhotosTest also uses.
 * players() and reopenLoadsAfterAFailedLoadMore gather steps shared by several tests. Each SetDown
 * switch is reset in a finally block.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.StandInServer;

public class TeamNewsTubeTest extends AppTest {
	static String facebookLog() {
		// Joins every logged message with that tag, one per line, so a test can match a whole
		// "key=value" line with contains.
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook"))
			sb.append(item.msg).append("\n");
		return sb.toString();
	}

	@Test
	public void teamOpensStatsAndStandingsInTheBrowser() {
		click(200);
		int[] stats = at(view(2));
		// The stats button is centred on the screen: exactly across, and within 1 px down, since
		// integer halving can lose a pixel.
		assertEquals(model.swidth / 2, stats[0] + view(2).getWidth() / 2);
		assertEquals(model.sheight / 2, stats[1] + view(2).getHeight() / 2, 1);
		// View 300 sits below the top bar.
		assertTrue(at(view(300))[1] > model.barheight);
		tap(view(2));
		assertEquals("http://sphlicebears.stats.pointstreak.com/teamplayerstats.html?teamid=24911", started().getDataString());
		model.teamv.getChildAt(2).performClick();
		Intent standings = started();
		assertEquals(Intent.ACTION_VIEW, standings.getAction());
		assertEquals("http://sphlicebears.stats.pointstreak.com/standings.html?leagueid=215", standings.getDataString());
	}

	ViewGroup players() throws Exception {
		click(200);
		click(300);
		loaded();
		return (ViewGroup) model.playersv.vsr.getChildAt(0);
	}

	@Test
	public void aPlayerShowsPictureAndInfoAndShares() throws Exception {
		// Child 2 of the players table opens the first player.
		players().getChildAt(2).performClick();
		loaded();
		assertEquals("Player Info", title());
		ImageView picture = model.playerinfov.playerImage;
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		assertEquals("Erik Lund\nNumber: 7\nPosition: Forward\nHeight: 6'1\"\nWeight: 190lbs\nD.O.B.: 03/14/1990\nHometown: Duluth, MN\n",
				texts(model.playerinfov));
		model.playerinfov.playerInfoButton.performClick();
		assertEquals("http://www.hockeyclub.example/team/players/Erik_Lund/", started().getDataString());
		model.playerinfov.playerTwitterButton.performClick();
		assertEquals("https://twitter.com/intent/tweet?text=Erik Lund plays Forward for the Harbor City Polar Foxes.  You should come see him play!",
				started().getDataString());
		model.playerinfov.playerFacebookButton.performClick();
		String log = facebookLog();
		assertTrue(log, log.contains("dialog: feed\n"));
		assertTrue(log, log.contains("name=Harbor City Polar Foxes Player\n"));
		assertTrue(log, log.contains("description=Erik Lund plays Forward for the Harbor City Polar Foxes.  You should come see him play!\n"));
		assertTrue(log, log.contains("picture=http://www.hockeyclub.example/images/team/lund.jpg\n"));
		assertTrue(log, log.contains("link=http://www.hockeyclub.example/team/players/Erik_Lund/\n"));
		click(99);
		assertSame(model.playersv, model.curView);
		// Going back returns to the same players view, which still holds its five players.
		assertEquals(5, model.playersv.playersDataArray.size());
	}

	@Test
	public void aPlayerWithNoPictureGetsTheBlankOne() throws Exception {
		players().getChildAt(8).performClick();
		loaded();
		assertEquals("Luc Marchand", model.viewPlayer.Name);
		// A player with no picture gets the blank image link, and the image view still ends up
		// holding a bitmap.
		assertEquals("http://hockeyclub.example/images/graphics/blank.jpg", model.viewPlayer.ImageLink);
		assertTrue(model.playerinfov.playerImage.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void newsListsFiveAtATimeAndOpensAnArticle() throws Exception {
		click(700);
		loaded();
		ViewGroup table = (ViewGroup) model.newsv.vsr.getChildAt(0);
		// Five news items fill 12 children, with Load More at child 10; after the load seven items
		// make 16, and that count holds after returning from an article.
		assertEquals(12, table.getChildCount());
		String shown = texts(table);
		assertTrue(shown, shown.startsWith("Wolves Win Home Opener\nPosted: 10-19-2013\nLund Named Player of the Week\n"));
		assertTrue(shown, shown.endsWith("Road Trip Recap\nPosted: 11-12-2013\nLoad More Results...\n"));
		table.getChildAt(10).performClick();
		loaded();
		// Load More brings the list to seven items, and Load More stays the last row.
		assertEquals(7, model.newsv.newsDataArray.size());
		assertTrue(texts(table).endsWith("Holiday Ticket Packs on Sale\nPosted: 12-01-2013\nLoad More Results...\n"));

		table.getChildAt(0).performClick();
		assertEquals("News Article", title());
		assertEquals("<p>The Wolves opened the season with a 4-2 win.</p>",
				shadowOf(model.articlev.articleWebView).getLastLoadData().data);
		model.articlev.playerInfoButton.performClick();
		assertEquals("http://www.hockeyclub.example/news/wolves-win-home-opener/", started().getDataString());
		model.articlev.playerTwitterButton.performClick();
		assertEquals("Wolves Win Home Opener: http://tinyurl.com/3waeldu/wolves-win-home-opener",
				started().getData().getQueryParameter("text"));
		model.articlev.playerFacebookButton.performClick();
		assertTrue(facebookLog().contains("link=http://www.hockeyclub.example/news/wolves-win-home-opener/\n"));

		click(99);
		assertSame(model.newsv, model.curView);
		assertEquals(7, model.newsv.newsDataArray.size());
		assertEquals(16, table.getChildCount());
	}

	@Test
	public void youTubeListsFiveAtATimeAndPlaysAVideo() throws Exception {
		click(900);
		loaded();
		ViewGroup table = (ViewGroup) model.tubev.vsr.getChildAt(0);
		assertEquals(12, table.getChildCount());
		assertTrue(texts(table).startsWith("Opening Night Highlights\nLund Hat Trick\n"));
		ImageView thumb = (ImageView) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The first row's thumbnail arrives asynchronously, so the test awaits it instead of
		// checking it directly.
		await(() -> thumb.getDrawable() != null);
		table.getChildAt(10).performClick();
		loaded();
		assertEquals(7, model.tubev.tubeDataArray.size());
		// After the load, child 12 opens the seventh video through a vnd.youtube URI.
		table.getChildAt(12).performClick();
		assertEquals("vnd.youtube:wolvesvid07", started().getDataString());
		click(99);
		click(900);
		// Reopening the screen keeps the seven loaded videos.
		assertEquals(7, model.tubev.tubeDataArray.size());
	}

	/**
	 * Text a list screen shows in place of its list when its script is down.
	 */
	static final String NO_SERVER = "Could not establish a connection to the server...\n";

	/** Load More fails while the server is down; once it is back, reopening the screen loads the list. */
	void reopenLoadsAfterAFailedLoadMore(int code, String script, ScrollView vsr) throws Exception {
		click(code);
		loaded();
		StandInServer.SetDown(script, true);
		try {
			((ViewGroup) vsr.getChildAt(0)).getChildAt(10).performClick();
			loaded();
			assertEquals(NO_SERVER, texts(vsr));
		} finally {
			StandInServer.SetDown(script, false);
		}
		click(99);
		click(code);
		loaded();
		// After a failed Load More, reopening the screen loads the list again instead of keeping
		// the error.
		assertTrue(texts(vsr), texts(vsr).endsWith("Load More Results...\n"));
	}

	@Test
	public void newsAndYouTubeSaySoWhenTheServerDoesNotAnswer() throws Exception {
		StandInServer.SetDown("news.php", true);
		// "videos" is switched down like a script name, so the YouTube list fails the same way as
		// the news.
		StandInServer.SetDown("videos", true);
		try {
			click(700);
			loaded();
			assertEquals(NO_SERVER, texts(model.newsv.vsr));
			click(99);
			click(900);
			loaded();
			assertEquals(NO_SERVER, texts(model.tubev.vsr));
			click(99);
		} finally {
			StandInServer.SetDown("news.php", false);
			StandInServer.SetDown("videos", false);
		}
		reopenLoadsAfterAFailedLoadMore(700, "news.php", model.newsv.vsr);
		click(99);
		reopenLoadsAfterAFailedLoadMore(900, "videos", model.tubev.vsr);
	}
}
