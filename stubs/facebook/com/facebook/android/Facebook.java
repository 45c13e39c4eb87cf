/*
 * Stand-in for the old Facebook Android SDK's Facebook class (a sign-in service that can't be
 * had here). Sign-in completes at once and a dialog only writes its action and parameters to
 * the log under the tag "Facebook".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("Facebook", appId + " dialog: " + action);
		for (String key : parameters.keySet())
			Log.i("Facebook", key + "=" + parameters.get(key));
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
