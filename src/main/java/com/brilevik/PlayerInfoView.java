/*
 * Shows one player's detail card, with every size taken from the screen dimensions held in
 * AppModel: a photo slot, a name label, a multi-line stats label and three square buttons below
 * the photo. The constructor only builds and positions the widgets. AsyncGetPictureFromServer must
 * be called afterwards, once model.viewPlayer is set, to fill the labels and fetch the photo on a
 * background task. The three buttons also read model.viewPlayer when tapped, so that field must be
 * set by then. The Facebook button goes through login first, and the nested listener then opens a
 * feed post.
 */
package com.brilevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PlayerInfoView extends RelativeLayout{
	
	/**
	 * Shared app state used throughout: screen size, screen type code, the current player, the
	 * progress dialog, the Facebook client and the window bitmap drawn behind the card.
	 */
	private AppModel model;
	private Context context;
	
	public ImageView playerImage;
	public TextView playerName;
	public TextView playerNumber;
	
	/**
	 * Starting sizes in pixels. The constructor replaces all three with fractions of the screen
	 * size, so these values only hold until then.
	 */
	public int imagew = 143;
	public int imageh = 210;
	public int labelw = 270;
	
	public Button playerFacebookButton;
	public Button playerInfoButton;
	public Button playerTwitterButton;
	
	public ArrayList<PlayerInfoData> playersDataArray = new ArrayList<PlayerInfoData>();
	public ScrollView vsr;
	public TextView playersConnectionError;
	public TextView playerHeight;
	public TextView playerWeight;
	public TextView playerDOB;
	public TextView playerHomeTown;
	public TextView playerPosition;
	
	public PlayerInfoView(Context ctx,AppModel m) {
		super(ctx);

		this.context=ctx;
		this.model=m;
		
		// Worked example for a 480x800 screen: the image is 144x208 and the label width is 268,
		// since 480*.56 = 268.8 is truncated.
		imagew = (int) (model.swidth*.30);
		imageh = (int) (model.sheight*.26);
		labelw = (int) (model.swidth*.56);

		playerImage = new ImageView(context);
		// Ids 1 to 4 are set by hand so the RelativeLayout rules below can refer to siblings.
		// Changing an id means changing every RIGHT_OF, BELOW and LEFT_OF rule that names it.
		playerImage.setId(1);
		RelativeLayout.LayoutParams playerImageParams = new RelativeLayout.LayoutParams(imagew, imageh);
		playerImageParams.setMargins((int) (model.swidth*.08), (int) (model.sheight*.26), 0, 0);
		addView(playerImage, playerImageParams);

		playerName = new TextView(context);
		playerName.setText(" ");
		playerName.setTextColor(Color.WHITE);
		// Only screen types 100 and 200 set a size. Any other value keeps the TextView default.
		if(model.screentype==100)
			playerName.setTextSize(22);
		else if(model.screentype==200)
			playerName.setTextSize(18);
		playerName.setId(2);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(labelw, (int) (model.sheight*.06));
		nameParams.addRule(RelativeLayout.RIGHT_OF,1);//playerImage
		// The top margin equals the image's top margin, so the name lines up with the top of the
		// photo.
		nameParams.setMargins(10, (int) (model.sheight*.26), 0, 0);
		addView(playerName, nameParams);

		playerNumber = new TextView(context);
		playerNumber.setText("Number:  ");
		playerNumber.setTextColor(Color.WHITE);
		playerNumber.setId(3);
		// The height wraps content because AsyncGetPictureFromServer later puts six lines into
		// this label.
		RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(labelw-20, LayoutParams.WRAP_CONTENT);
		numberParams.addRule(RelativeLayout.RIGHT_OF,1);//playerImage
		numberParams.addRule(RelativeLayout.BELOW,2);//playerName
		numberParams.setMargins(10, 0, 0, 0);
		
		// Both screen types below use the same size as this default.
		playerNumber.setTextSize(13);
		if(model.screentype==100)
			playerNumber.setTextSize(13);
		else if(model.screentype==200)
			playerNumber.setTextSize(13);
		
		addView(playerNumber, numberParams);
		
		playerFacebookButton = new Button(context);
		playerFacebookButton.setId(4);
		playerFacebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookbutton));
		// Each button is a square whose side is 22% of the screen width, so the row stays even on
		// every screen.
		RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams((int) (model.swidth*.22), (int) (model.swidth*.22));
		fbParams.addRule(RelativeLayout.BELOW,1);//playerImage
		// The Facebook button is centred, and the other two hang off its left and right sides
		// through id 4. Each has a gap of 6.25% of the screen width.
		fbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fbParams.setMargins(0, (int) (model.sheight*.07), 0, 0);
		
		playerFacebookButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// Starts the login flow. The post is built in LoginDialogListener.onComplete, and
		    	// only after login completes. The cast requires the context to be an Activity.
		    	model.mFacebook.authorize((Activity)context,AppModel.PERMISSIONS, new LoginDialogListener());
		    }
		});
		addView(playerFacebookButton, fbParams);

		playerInfoButton = new Button(context);
		playerInfoButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.infobutton));
		RelativeLayout.LayoutParams playerinfoParams = new RelativeLayout.LayoutParams((int) (model.swidth*.22), (int) (model.swidth*.22));
		playerinfoParams.addRule(RelativeLayout.BELOW,1);//playerImage
		playerinfoParams.addRule(RelativeLayout.LEFT_OF,4);//playerFacebookButton
		playerinfoParams.setMargins(0, (int) (model.sheight*.07), (int) (model.swidth*.0625), 0);
		
		playerInfoButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Spaces in the player's name become underscores to form the path segment, so a
		    	// two-word name becomes two words joined by one underscore, followed by a slash.
		    	String playerURL="http://www.hockeyclub.example/team/players/"+model.viewPlayer.Name.replace(" ", "_")+"/";
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playerURL));
		        context.startActivity(browserIntent);
		    }
		});
		addView(playerInfoButton, playerinfoParams);

		playerTwitterButton = new Button(context);
		playerTwitterButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.twitterbutton));
		RelativeLayout.LayoutParams twitterParams = new RelativeLayout.LayoutParams((int) (model.swidth*.22), (int) (model.swidth*.22));
		twitterParams.addRule(RelativeLayout.BELOW,1);//playerImage
		twitterParams.addRule(RelativeLayout.RIGHT_OF,4);//playerFacebookButton
		twitterParams.setMargins((int) (model.swidth*.0625), (int) (model.sheight*.07), 0, 0);
		
		playerTwitterButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// The name and position are joined into the query text as they are. The result is
		    	// parsed into a Uri and handed to whatever app handles ACTION_VIEW.
		    	String tweetUrl = "https://twitter.com/intent/tweet?text="+
		    			model.viewPlayer.Name+" plays "+model.viewPlayer.Position+" for the Harbor City Polar Foxes.  You should come see him play!";
		    	Uri uri = Uri.parse(tweetUrl);
		    	context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		    }
		});
		addView(playerTwitterButton, twitterParams);
	}//end constructor

	/**
	 * Callbacks for the Facebook login started by the Facebook button. Only a completed login
	 * leads anywhere; error and cancel do nothing.
	 */
	class LoginDialogListener implements com.facebook.android.Facebook.DialogListener {
	    public void onComplete(Bundle values) {		    
	    	Bundle parameters = new Bundle();
	    	
			// The stored image link can contain placeholder tokens. These are swapped for absolute
			// base paths so the feed entry gets a full picture address.
			String imageString = model.viewPlayer.ImageLink.replace("{filedir_3}", "http://www.hockeyclub.example/images/team/").replace("{filedir_1}", "http://www.hockeyclub.example/images/uploads/");
	    	String description = model.viewPlayer.Name+" plays "+model.viewPlayer.Position+" for the Harbor City Polar Foxes.  You should come see him play!";
	    	String playerURL="http://www.hockeyclub.example/team/players/"+model.viewPlayer.Name.replace(" ", "_")+"/";
	    	
	    	parameters.putString("name", "Harbor City Polar Foxes Player");
	        parameters.putString("caption", "Go Harbor City Polar Foxes!!!");
	        parameters.putString("description", description);
		    parameters.putString("picture", imageString);
		    parameters.putString("link", playerURL);
		    // Opens the feed dialog with the fields above. Its complete, error and cancel
		    // callbacks are all empty, so this view gives the user no feedback on the outcome.
		    model.mFacebook.dialog(context, "feed", parameters, new
		            Facebook.DialogListener() {
		        public void onComplete(Bundle values) {}
		        public void onFacebookError(FacebookError e) {}
		        public void onError(DialogError e) {}
		        public void onCancel() {}
		    });
        }
	    public void onFacebookError(FacebookError error) {}
	    public void onError(DialogError e) {}
	    public void onCancel() {}
	}

	/**
	 * Fills the card from model.viewPlayer. It shows the blank placeholder, starts a background
	 * download of the photo, and sets the text labels straight away without waiting for the
	 * download. The progress dialog is shown here and dismissed in onPostExecute whether or not a
	 * bitmap came back.
	 */
	public final void AsyncGetPictureFromServer(){
		playerImage.setBackgroundResource(R.drawable.blankimage);
		//Check if player has NO PIC!
		//if player has no pic....
		if(model.viewPlayer.ImageLink.compareTo("")==0){
			// An empty link is replaced with a blank-image address, so the download below runs for
			// every player. This writes back into the shared player object.
			model.viewPlayer.ImageLink="http://hockeyclub.example/images/graphics/blank.jpg";
		}
		if(model.viewPlayer.ImageLink.compareTo("")!=0){
			String imageString = model.viewPlayer.ImageLink.replace("{filedir_3}", "http://www.hockeyclub.example/images/team/").replace("{filedir_1}", "http://www.hockeyclub.example/images/uploads/");
			model.mDialog.setMessage("Please wait...");
			model.mDialog.show();
			new AsyncTask<String, Void, Bitmap>() {
			    @Override
			    protected Bitmap doInBackground(String... params) {
			    	Bitmap bitmap = null;
			    	try{
			    		// Any failure ends as a null result, which leaves the blank placeholder
			    		// showing. This includes a stream that will not decode: decodeStream
			    		// returns null and createScaledBitmap then throws.
			    		bitmap = loadBitmap(params[0]);
			    	}catch(Exception e){}
			    	return bitmap;
			    }
		
			    protected Bitmap loadBitmap(String url) throws IOException {
			        InputStream is = new URL(url).openStream();
			        try {
			            // Scales to the box size computed in the constructor, so the photo is
			            // stretched to fit it whatever its own aspect ratio.
			            return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), imagew, imageh, true);
			        } 
			        finally{
			            // Closing in finally releases the stream even when decoding throws.
			            is.close();
			        }//END FINALLY
			    }//END LOADBITMAP
		
			    @Override
			    protected void onPostExecute(Bitmap bitmap) {
			        if(bitmap != null){
			        	playerImage.setImageBitmap(bitmap);
			        }
			        model.mDialog.dismiss();
			    }
			}.execute(imageString);
		}//END IMAGE NOT BLANK

		playerName.setText(model.viewPlayer.Name);
		// Example output: "Number: 12" followed by Position, Height, "Weight: 190lbs", D.O.B. and
		// Hometown, each on its own line.
		playerNumber.setText("Number: "+model.viewPlayer.Number+
				"\nPosition: "+model.viewPlayer.Position+
				"\nHeight: "+model.viewPlayer.Height+
				"\nWeight: "+model.viewPlayer.Weight+"lbs"+
				"\nD.O.B.: "+model.viewPlayer.DOB+
				"\nHometown: "+model.viewPlayer.HomeTown);
		
	}//END ASYNC GET PIC
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas); // Call the parent, not that it does anything
	    
	    // Centres the model's window bitmap. For a 480-pixel-wide screen and a 400-pixel-wide
	    // bitmap, x is 240 - 200 = 40.
	    canvas.drawBitmap(model.largeWindow, model.swidth/2-model.largeWindow.getWidth()/2, model.sheight/2-model.largeWindow.getHeight()/2, null);
	}
	
	//------------------------ macro to set view size
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        // Ignores the sizes the parent offers and always reports the full screen size from the
        // model.
        setMeasuredDimension(model.swidth,model.sheight); 
    }
}
