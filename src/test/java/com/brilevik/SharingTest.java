/*
 * Runs the Twitter sign-in against StandInServer from start to end. postToTwitter fetches a
 * request token and opens the sign-in page; redirect plays the browser by reading the 302
 * Location; returnTo relaunches the activity with that callback. A good exchange stores an access
 * token and username in MyPref and lets later tweets post, while a bad verifier must store
 * nothing.
 */
package com.brilevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

public class SharingTest extends AppTest {
	SharedPreferences prefs() {
		return activity.getApplicationContext().getSharedPreferences("MyPref", 0);
	}

	/** postToTwitter with no token: the activity fetches a request token and opens its page. */
	Uri signInPage() throws Exception {
		model.postToTwitter("unsent");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Uri page = started().getData();
		assertTrue(page.toString(), page.toString().startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
		return page;
	}

	/** The browser's part: the sign-in page sends it back to the app with a verifier. */
	static String redirect(Uri page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
		// Redirects are not followed, so the callback URL in Location can be read instead of
		// fetched.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	void returnTo(String redirect) {
		Robolectric.buildActivity(BrileVikActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
	}

	@Test
	public void signsInToTwitterThenPostsTheStatus() throws Exception {
		returnTo(redirect(signInPage()));
		await(() -> prefs().getBoolean("isTwitterLogedIn", false));
		assertTrue(prefs().getString("oauth_token", "").startsWith("access"));
		assertEquals("wolvesfan", model.mTwitter.getUsername());

		NewsData article = new NewsData();
		article.Title = "Wolves Win Home Opener";
		article.URLTitle = "wolves-win-home-opener";
		model.viewArticle = article;
		model.articlev.mTwLoginDialogListener.onComplete("");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String tweet = "Wolves Win Home Opener: http://tinyurl.com/3waeldu/wolves-win-home-opener";
		await(() -> StandInServer.tweets.contains(tweet));
		// The status handed to postToTwitter before sign-in is not posted afterwards.
		assertFalse(StandInServer.tweets.contains("unsent"));
	}

	@Test
	public void aRedirectWhoseExchangeFailsStoresNothing() throws Exception {
		String token = signInPage().getQueryParameter("oauth_token");
		returnTo("oauth://brilevik?oauth_token=" + token + "&oauth_verifier=wrong");
		// The token leaving requestTokens shows the exchange was tried; the 200 ms sleep gives any
		// late write to the preferences time to land before the test checks that none did.
		await(() -> !StandInServer.requestTokens.containsKey(token));
		Thread.sleep(200);
		assertFalse(prefs().contains("oauth_token"));
		assertEquals("", model.mTwitter.getUsername());
	}
}
