/*
 * Full-screen panel that shows the current article's HTML in a WebView over a centred window
 * bitmap, with a row of three buttons below it. The constructor sizes everything from the screen
 * dimensions in AppModel. The Facebook button is centred under the WebView, and the info and
 * Twitter buttons are placed to its left and right through view ids. Each handler reads
 * model.viewArticle when clicked, so one view serves whichever article the model holds at that
 * moment. A separate Twitter login listener asks the user to confirm and then posts through the
 * model.
 */
package com.brilevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class NewsArticleView extends RelativeLayout {

	public WebView articleWebView;
    public Button playerInfoButton;
    public Button playerFacebookButton;
    public Button playerTwitterButton;
    /**
     * The constructor replaces both defaults with 89% of the screen width and 54% of its height.
     */
    int largeWinWidth = 430;
    int largeWinHeight = 440;
    private Context context;
    private AppModel model;
	
    public NewsArticleView(Context context, final AppModel model) {
    	super(context);
    	
    	this.context = context;
    	this.model = model;
    	largeWinWidth = (int) (model.swidth*.89);
    	largeWinHeight = (int) (model.sheight*.54);
    	
    	//set up the web veiw to show the text content
        articleWebView = new WebView(context);
        // The transparent background lets the article render over the window bitmap drawn in
        // onDraw.
        articleWebView.getSettings().setJavaScriptEnabled(true);
        articleWebView.setBackgroundColor(Color.TRANSPARENT);
        articleWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        // Ids 1 and 2 are the anchors in the buttons' RelativeLayout rules; changing either moves
        // the button row.
        articleWebView.setId(1);
        // Example: with sheight 800 the WebView is 296 px tall and starts 192 px from the top.
        RelativeLayout.LayoutParams articleParams = new RelativeLayout.LayoutParams ((int) (largeWinWidth), (int) (model.sheight*.37));        	
    	articleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	articleParams.setMargins(0, (int) (model.sheight*.24), 0, 0);
        addView(articleWebView, articleParams);
        
        //create the facebook button
        playerFacebookButton = new Button(context);
        playerFacebookButton.setId(2);
        playerFacebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookbutton));
        // Each button is a square a fifth of the screen width, placed 2% of the screen height
        // below the WebView.
        RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams ((int) (model.swidth*.2), (int)(model.swidth*.2));
        fbParams.addRule(RelativeLayout.BELOW, 1);
        fbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fbParams.setMargins(0, (int) (model.sheight*.02), 0, 0);
        playerFacebookButton.setOnClickListener(new OnClickListener() {

        	public void onClick(View arg0) {
        		// log in to Facebook, then open the feed dialog for this article
        		model.mFacebook.authorize((Activity) NewsArticleView.this.context, AppModel.PERMISSIONS,
        				new Facebook.DialogListener() {
        					
        					public void onComplete(Bundle values) {
        						Bundle parameters = new Bundle();

        						String imageString = "http://www.appmaker.example/images/club_logo.png";
        						// Description and link come from the article that is current at
        						// click time.
        						String description = model.viewArticle.Title + " is an interesting article.";
        						String playerURL = "http://www.hockeyclub.example/news/" + model.viewArticle.URLTitle + "/";
        						parameters.putString("name", "Hockey Club Article");
        						parameters.putString("caption", "Check it out!");
        						parameters.putString("description", description);
        						parameters.putString("picture", imageString);
        						parameters.putString("link", playerURL);
        						model.mFacebook.dialog(NewsArticleView.this.context, "feed", parameters,
        								new Facebook.DialogListener() {
        									
        									// Results of the feed dialog are not acted on.
        									public void onFacebookError(FacebookError e) {
        									}
        									
        									public void onError(DialogError e) {
        									}
        									
        									public void onComplete(Bundle values) {
        									}
        									
        									public void onCancel() {
        									}
        								});
        					}
        					
        					// Authorization failure or cancellation ends the flow with no message.
        					public void onFacebookError(FacebookError e) {
        					}
        					
        					public void onError(DialogError e) {
        					}
        					
        					public void onCancel() {
        					}
        				});
        		
			}
        	
        });
        
        addView(playerFacebookButton,  fbParams);
        //create the player info button (to link to website)
        playerInfoButton = new Button(context);
        
        playerInfoButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.infobutton));
        RelativeLayout.LayoutParams playerinfoParams = new RelativeLayout.LayoutParams ((int) (model.swidth*.2),(int) (model.swidth*.2));
        playerinfoParams.addRule(RelativeLayout.BELOW, 1);
        // The right margin of 6% of screen width sets the gap to the Facebook button; the Twitter
        // button mirrors it with a left margin.
        playerinfoParams.addRule(RelativeLayout.LEFT_OF, 2);
        playerinfoParams.setMargins(0, (int) (model.sheight*.02), (int) (model.swidth*.06), 0);
        playerInfoButton.setOnClickListener(new OnClickListener() {

        	public void onClick(View v) {
        	    // An ACTION_VIEW intent opens the article page in an external browser.
        	    String playerURL = "http://www.hockeyclub.example/news/" + model.viewArticle.URLTitle + "/";
        	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playerURL));
        	    NewsArticleView.this.context.startActivity(browserIntent);
			}
        	
        });
        
        addView(playerInfoButton,  playerinfoParams);
        
        //create the twitter button
        playerTwitterButton = new Button(context);
        playerTwitterButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.twitterbutton));
        RelativeLayout.LayoutParams twitterParams = new RelativeLayout.LayoutParams ((int) (model.swidth*.2),(int) (model.swidth*.2));
        twitterParams.addRule(RelativeLayout.BELOW, 1);
        twitterParams.addRule(RelativeLayout.RIGHT_OF, 2);
        twitterParams.setMargins((int) (model.swidth*.06), (int) (model.sheight*.02), 0, 0);
        playerTwitterButton.setOnClickListener(new OnClickListener() {

        	public void onClick(View arg0) {
        		// Uri.encode escapes spaces and punctuation in the title so the text stays one
        		// query parameter. The tweet is composed on the web page, so no Twitter login is
        		// needed here.
        		String text = model.viewArticle.Title + ": http://tinyurl.com/3waeldu/" + model.viewArticle.URLTitle;
    			String tweetUrl = "https://twitter.com/intent/tweet?text="+Uri.encode(text);
    			Uri uri = Uri.parse(tweetUrl);
    			NewsArticleView.this.context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	}
        	
        });
        
        addView(playerTwitterButton,  twitterParams);
    }
    
    /**
     * The window bitmap is centred on the screen and drawn before the children, so the WebView and
     * buttons appear over it.
     */
    protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
			canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2 - model.largeWindow.getHeight()/2, null);
		
	}
    
    /**
     * Always reports the full screen size from the model, whatever the parent offers; super still
     * measures the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(model.swidth, model.sheight);
    }
    
    /**
     * Runs after a Twitter login and shows a Yes/No prompt; only Yes posts.
     */
    final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		public void onComplete(String value) {
			String username = model.mTwitter.getUsername();
			
			// getUsername must not return null, or equals throws here.
			username = username.equals("") ? "No Name" : username;
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// Rebuilt when Yes is pressed, so it uses the article current at that
			        	// moment.
			        	String tweet = NewsArticleView.this.model.viewArticle.Title + ": http://tinyurl.com/3waeldu/" + NewsArticleView.this.model.viewArticle.URLTitle;
			    		NewsArticleView.this.model.postToTwitter(tweet);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};

			String tweet = model.viewArticle.Title + ": http://tinyurl.com/3waeldu/" + model.viewArticle.URLTitle;
			AlertDialog.Builder builder = new AlertDialog.Builder(NewsArticleView.this.context);
			// The prompt shows the text to be posted so the user can check it before agreeing.
			builder.setMessage("Do you wish to post the following to twitter: \n" + tweet).setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		}
		
		// Login errors are not reported.
		public void onError(String value) {
		}
	};
    
}
