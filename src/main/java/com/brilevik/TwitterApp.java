package com.brilevik;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * The Twitter access token that BrileVikActivity stores after a sign-in, read back from "MyPref".
 */
public class TwitterApp {
	private SharedPreferences mSharedPreferences;

	public interface TwDialogListener {
		public void onComplete(String value);
		public void onError(String value);
	}

	public TwitterApp(Context context) {
		mSharedPreferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	public boolean hasAccessToken() {
		return mSharedPreferences.getBoolean(BrileVikActivity.PREF_KEY_TWITTER_LOGIN, false);
	}

	public AccessToken getAccessToken() {
		return new AccessToken(mSharedPreferences.getString(BrileVikActivity.PREF_KEY_OAUTH_TOKEN, ""),
				mSharedPreferences.getString(BrileVikActivity.PREF_KEY_OAUTH_SECRET, ""));
	}

	/**
	 * The screen name the access token came with, or "" before any sign-in.
	 */
	public String getUsername() {
		return mSharedPreferences.getString(BrileVikActivity.PREF_KEY_TWITTER_USERNAME, "");
	}
}
