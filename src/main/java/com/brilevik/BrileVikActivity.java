/*
 * Hosts the app's screen: it measures the display into a shared AppModel, which builds the views
 * and sounds, and passes system callbacks such as activity results, pause, destroy and the back
 * key back into that model. It also runs the Twitter OAuth sign-in in two halves. LoginToTwitter
 * fetches a request token and opens the browser, and checkTwitterCallback, run from onCreate,
 * trades the verifier in the redirect intent for an access token that it saves to shared
 * preferences. The static twitter and requestToken fields carry the state between the two halves.
 */
package com.brilevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class BrileVikActivity extends Activity {
	
	static String PREFERENCE_NAME = "twitter_oauth"; 
    static final String URL_TWITTER_AUTH = "auth_url";
    /**
     * Name of the query parameter that holds the verifier in the callback URI.
     */
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
    /**
     * Keys under which checkTwitterCallback saves the access token, its secret, the screen name
     * and the login flag in the "MyPref" preferences.
     */
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    static final String PREF_KEY_TWITTER_USERNAME = "twitter_screen_name";
    static final String TWITTER_CONSUMER_KEY = "brilevikconsumerkey";
    static final String TWITTER_CONSUMER_SECRET = "brilevikconsumersecret";
    /**
     * Passed when the request token is fetched; checkTwitterCallback treats only an intent URI
     * with this prefix as the sign-in redirect.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://brilevik";
    private static SharedPreferences mSharedPreferences;
    /**
     * Static and shared between threads: written on LoginToTwitter's worker thread and read on
     * checkTwitterCallback's worker thread.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;
    AppModel model;
    private AccessToken accessToken;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Preferences file that receives the access token.
        mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        model = new AppModel(this);
        // Density and size go into the model before Init, so anything Init builds can size itself
        // from swidth and sheight.
        model.sdensity = metrics.densityDpi;
        model.sheight = metrics.heightPixels;
        model.swidth = metrics.widthPixels;
        model.Init();  
        model.initSounds(this);
        // Runs on every create, but does work only when the launching intent carries the callback
        // URI.
        checkTwitterCallback();
        setContentView(model.mainv);
    }
    
    /**
     * Reads the intent's data URI and, on a redirect from the sign-in page, swaps the verifier for
     * an access token on a new thread. Any failure, including requestToken or twitter not yet set,
     * is printed and leaves the preferences unchanged.
     */
    public void checkTwitterCallback() {
    	 Uri uri = this.getIntent().getData();
         if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
             // oAuth verifier
             final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
             // The token exchange is a network call, which Android does not allow on the main
             // thread.
             Thread t = new Thread(new Runnable(){

        		@Override
        		public void run() {
        			try {
                         
                         // Get the access token
                         accessToken = twitter.getOAuthAccessToken(
                                 requestToken, verifier);

                         // Shared Preferences
                         SharedPreferences.Editor e = mSharedPreferences.edit();
                         
                         e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                         e.putString(PREF_KEY_OAUTH_SECRET,
                        		 accessToken.getTokenSecret());
                         e.putString(PREF_KEY_TWITTER_USERNAME, accessToken.getScreenName());
                         
                         // Store login status - true
                         e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                         // commit writes synchronously, which is acceptable here because this runs
                         // off the UI thread.
                         e.commit(); // save changes
                        
                         Log.d("AndroidRuntime", "Twitter access token stored");
                         accessToken.getUserId();

                     } catch (Exception e) {
                         e.printStackTrace();
                     }
        			
        		}
        		 
        	 });
        	 t.start();
         }
    }
    
    /**
     * Starts the Twitter sign-in: the request token is fetched off the main thread and its
     * authentication page opened in the browser, which redirects to oauth://brilevik for
     * checkTwitterCallback to finish.
     */
    public void LoginToTwitter() {
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				// Each sign-in replaces the static Twitter instance and configures it with the
    				// app's consumer credentials.
    				twitter = new TwitterFactory().getInstance();
    				twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
    				requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
    				// Opening the browser on the authentication URL is handed back to the UI
    				// thread.
    				runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
    					}
    				});
    			} catch (TwitterException e) {
    				// On failure no browser opens and requestToken keeps its previous value.
    				e.printStackTrace();
    			}
    		}
    	}).start();
    }

	@Override
	public void onDestroy() {
    	super.onDestroy();
    	// If the radio is playing, the flag is cleared and the stream stopped.
    	if(model.radioplay == true)
    	{
	    	model.radioplay = false;
	    	model.radio.stop();
    	}
	}
    
	@Override
	public void onResume() {
    	super.onResume();
	 
	}
    
    @Override
	public void onPause() {
    	super.onPause();
    	// Same as onDestroy, so leaving the screen stops the radio.
    	if(model.radioplay == true)
    	{
	    	model.radioplay = false;
	    	model.radio.stop();
    	}
	}
    
    @Override
	public void onRestart() {
    	super.onRestart();
	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Requests garbage collection before the new bitmaps below are allocated.
		System.gc();
		switch(requestCode) {
	 
		// Gallery pick: the content URI is resolved to a file path through the DATA column, and
		// that file is decoded.
		case 10: //photogallery
			if (resultCode == RESULT_OK) {
	        	Bitmap bp = null;
	        	Uri selectedImage = intent.getData();
	        	if (selectedImage!=null)
	        	{
			        String[] filePathColumn = {MediaStore.Images.Media.DATA};
			        Cursor cursor = getContentResolver().query(
			                           selectedImage, filePathColumn, null, null, null);
			        // An empty answer gives no file path.
			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			        cursor.close();
			      
			     // Convert file path into bitmap image using below line.
		    	    bp =
		             BitmapFactory.decodeFile(picturePath);
		    	    // A picture with no file path, or one that can't be read, leaves the screen as it was.
		    	    if (bp == null)
		    	    	break;
		    		// Scales to the full screen width while keeping the aspect ratio, for example
		    		// 2000x1500 on a 1000-pixel-wide screen gives a factor of 2.0 and a 1000x750
		    		// bitmap.
		    		float scalefactor = (float)bp.getWidth()/model.swidth;
		      	    Bitmap b = Bitmap.createScaledBitmap(bp, model.swidth, (int)((float)bp.getHeight()/scalefactor), true);
		        	System.gc();
		        	// imageset marks that a picture is chosen, and the message text is blanked.
		        	model.uploadphotosv.imageset = true;
			        model.uploadphotosv.selectedImageView.setImageBitmap(b);
			        model.uploadphotosv.messageView.setText(" ");
	        	}
		    }
			break;
		// Camera capture: the thumbnail in the "data" extra is stretched to 80% of the screen
		// width and 36% of its height without keeping the aspect ratio, for example 800x576 on a
		// 1000x1600 screen.
		case 20: //photocamera
			if (resultCode == RESULT_OK) 
	        {
	        	Bitmap bp = null;
	        	Bundle extras = intent.getExtras();
	        	bp = (Bitmap) extras.get("data");
	      	    Bitmap b = Bitmap.createScaledBitmap(bp, (int)(model.swidth*0.8), (int)(model.sheight*0.36), true);
	        	System.gc();
	        	model.uploadphotosv.imageset = true;
		        model.uploadphotosv.selectedImageView.setImageBitmap(b);
		        model.uploadphotosv.messageView.setText(" ");
	        }
			break;
		// Snapshot: the unscaled thumbnail goes straight to the model's edit view.
		case 30: //Capture snapshot
			if (resultCode == RESULT_OK)
	        {
				
				Bitmap bp = null;
	        	Bundle extras = intent.getExtras();
	        	bp = (Bitmap) extras.get("data");
	        	System.gc();
	        	model.InitEditFunView(bp);
	
	        }
		 	break;
		// Any other request code, including a cancelled pick, is passed to the model's mFacebook
		// object.
		default:		//Only for Facebook authorization
			model.mFacebook.authorizeCallback(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	  // Back is offered to the model first; false means the model did not handle it, so the
	  // default behaviour runs.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Handle back button press here
		    if(model.BackButtonPress() == false)
		    	return super.onKeyDown(keyCode, event);
	        // Returning true here ignores the back press
	        return true;
	    }
	    // Every other key is consumed without reaching the default handling.
	    return true;
	}
}
