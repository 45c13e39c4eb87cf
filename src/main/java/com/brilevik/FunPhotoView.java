/*
 * Builds a full-screen panel where the user takes a camera photo and shares it to Facebook or
 * Twitter. The constructor lays out a message label, a take-photo button, an image preview and a
 * row of two share buttons, each sized as a fraction of model.swidth and model.sheight. A share
 * button records its target in uptype and calls AsyncUploadPhoto. That method shows model.mDialog
 * and runs UploadPhoto off the UI thread. Back on the UI thread, it stores the server reply in
 * result and passes it to the Facebook feed dialog or a tweet intent. uptype and result are the
 * state that links the upload to the later share steps.
 */
package com.brilevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class FunPhotoView extends RelativeLayout {
	private AppModel model;
	public ImageView selectedImageView;
	public Button playerFacebookButton;
	public Button playerTwitterButton;
	private Context context;	
	static final int TWITTER=100;
	static final int FACEBOOK=200;
	/**
	 * Which network the pending upload is for: 0 until a share button is pressed, then TWITTER or
	 * FACEBOOK. onPostExecute reads it to choose the share path and the error message.
	 */
	int uptype;
	private Button takeButton;
    /**
     * Reply from the upload server, set in onPostExecute. The share links and
     * mTwLoginDialogListener append it, and onPostExecute only continues to sharing when it is
     * non-null.
     */
    public String result;
    /**
     * Its text also gates sharing: the share buttons go ahead only when it is exactly a single
     * space.
     */
    public TextView messageView;
    
	int largeWinWidth=430;
	int largeWinHeight=440;
	public boolean imageset;
	
	public FunPhotoView(Context ctx, AppModel m) {
		super(ctx);
	
		context=ctx;
		model=m;
		imageset=false;
		uptype=0;
		
		// Recomputed from the screen size. For example, swidth 480 and sheight 800 give 427 by
		// 432.
		largeWinWidth=(int)(model.swidth*0.89);
		largeWinHeight=(int)(model.sheight*0.54);

		messageView = new TextView(context);
		// IDs 1, 2 and 4 are the anchors for the RelativeLayout rules below: the take button sits
		// above view 2, the preview below view 4, and the share row below view 2.
		messageView.setId(2);
		messageView.setText("No fun photo taken.");
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(17);
		messageView.setGravity(Gravity.CENTER);
		
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.58), (int)(model.sheight*0.29));  
        tvParams.setMargins(0,(int)(model.sheight*0.05),0,0);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(messageView,tvParams);		
		
		
		takeButton = new Button(context);
		takeButton.setId(4);
		takeButton.setText("Take Photo");
		takeButton.setTextColor(model.greyWhiteColorStateList);
		takeButton.setGravity(Gravity.TOP|Gravity.CENTER);
		takeButton.setBackgroundColor(Color.TRANSPARENT);
		takeButton.setTextSize(20);
        RelativeLayout.LayoutParams tkParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.41), (int)(model.sheight*0.09));  
        tkParams.addRule(RelativeLayout.ABOVE, 2);
        tkParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 3);
        tkParams.setMargins(10,0,0,0);
		takeButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	//take pic
		    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	((Activity)context).startActivityForResult(cameraIntent, 30);	    	
		    }   
		}); 		
		addView(takeButton,tkParams);
		
		selectedImageView = new ImageView(context);
		selectedImageView.setId(1);
		// Starts with a placeholder drawable. UploadPhoto later casts whatever drawable is here to
		// BitmapDrawable, so anything set here must be bitmap-backed.
		selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.blankimage));
		
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.45), (int)(model.sheight*0.31));  
        ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivParams.addRule(RelativeLayout.BELOW, 4);
		addView(selectedImageView,ivParams);
		
		
		LinearLayout buttonContainerLayout=new LinearLayout(context);
		buttonContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainerLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.63), (int)(model.sheight*0.12));  
        buttonsParams.addRule(RelativeLayout.BELOW,2);
        buttonsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(buttonContainerLayout,buttonsParams);

		
		playerFacebookButton = new Button(context);
		playerFacebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookbutton));
        // Square button whose side is 11% of screen height, with 2% of screen width on each side.
        // On an 800x480 screen that gives 88 px square and 9 px margins.
        LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams((int)(model.sheight*0.11), (int)(model.sheight*0.11));  
        fbParams.setMargins((int)(model.swidth*0.02),0,(int)(model.swidth*0.02),0);
		playerFacebookButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	String temp=messageView.getText().toString();
		    	// compareTo returns 0 only for an exact match, so any other text shows the alert
		    	// instead of uploading. This includes the initial "No fun photo taken.".
		    	if(temp.compareTo(" ")==0) {
		    		// uptype must be set before AsyncUploadPhoto, because onPostExecute reads it
		    		// to pick the share path.
		    		uptype=FACEBOOK;
		    		AsyncUploadPhoto();	    		
		    	} else {
		    		new AlertDialog.Builder(context)	        
		    		.setMessage("You must first take a fun photo before you can share it.")	        
		    		.setPositiveButton("OK", null)	        
		    		.show();		    		
		    	}
		    }   
		}); 		
		
		buttonContainerLayout.addView(playerFacebookButton,fbParams);
		
		
		
		playerTwitterButton = new Button(context);
		playerTwitterButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.twitterbutton));
        LinearLayout.LayoutParams twitterParams = new LinearLayout.LayoutParams((int)(model.sheight*0.11), (int)(model.sheight*0.11));  
        twitterParams.setMargins((int)(model.swidth*0.02),0,(int)(model.swidth*0.02),0);
		playerTwitterButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	String temp=messageView.getText().toString();
		    	if(temp.compareTo(" ")==0) {
		    		// Same gate as the Facebook button; only the recorded target differs.
		    		uptype=TWITTER;
		    		AsyncUploadPhoto();
		    	} else {
		    		new AlertDialog.Builder(context)	        
		    		.setMessage("You must first take a fun photo before you can share it.")	        
		    		.setPositiveButton("OK", null)	        
		    		.show();		    		
		    	}		    	
		    }   
		}); 		
		
		buttonContainerLayout.addView(playerTwitterButton,twitterParams);
		

	}
	
	
	/**
	 * Builds 50 random letters and puts strPreText in front of them. Each draw picks a code from
	 * 65 to 90 (A to Z), and a coin flip either keeps it upper case or lowers it; for example,
	 * nextInt 2 gives 67, which becomes 'C' or 'c'. UploadPhoto calls it with an empty prefix to
	 * name the file.
	 */
	public static String getRandomString(String strPreText) {
		StringBuilder strBuilder = new StringBuilder();
		Random randomNumberGenerator = new Random();
		for (int i = 0; i <50; i++) {
			boolean usePlainAscii = randomNumberGenerator.nextBoolean();
			int intRand= randomNumberGenerator.nextInt(26) + 65;
			strBuilder.append(usePlainAscii ? (char) (intRand)	: Character.toLowerCase((char)(intRand)));
		}
		strBuilder.insert(0,strPreText);
		return strBuilder.toString();
	}
	
	
	/**
	 * Sends the preview bitmap as a one-part multipart/form-data POST and returns the first line
	 * of the server's reply. It returns null when the URL or any write fails, when the response
	 * cannot be opened or read, when the reply is empty, or when its first line is exactly
	 * "failed". It blocks on the network, so it is run from doInBackground.
	 */
	public String UploadPhoto() {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The same boundary goes in the Content-Type header and around the single part. Each
		// delimiter is "--" plus the boundary, and the closing one adds a trailing "--".
		String boundary =  "---------------------------14737809831466499882746641449";
		byte[] buffer;
		
        String urlString = "http://www.polarskaters.example/apps/scripts/uploadfunphoto.php";
        // 50 random letters plus ".png", giving each upload its own filename in the form part.
        String filename=getRandomString("")+".png";
        HttpURLConnection conn;
		try {
			
		
		URL url = new URL(urlString); 
		conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true); //allow outputs
		conn.setUseCaches(false); //no cached copy
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		
		DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
		dos.writeBytes(twoHyphens + boundary + lineEnd); 
		dos.writeBytes("Content-Disposition: form-data; name=\"photo\";filename=\"" + filename +"\"" + lineEnd);               
		// The blank line ends the part headers, and the raw PNG bytes follow directly.
		dos.writeBytes(lineEnd);
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();		
		Bitmap bitmap=((BitmapDrawable)selectedImageView.getDrawable()).getBitmap();
		// The whole image is compressed into memory and then written in one call. PNG is lossless,
		// so the quality argument does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
		buffer=bos.toByteArray();  
	    dos.write(buffer, 0, buffer.length);
		    
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		//close streams
		dos.flush();
		dos.close();
		} catch (MalformedURLException mex){
			try {
				return null;
			} finally {}
		} 
		catch (IOException ioe){
			try {
				return null;
			} finally {}
		}
		DataInputStream inStream = null;
		try {
			// Opening the input stream completes the request and waits for the response. An HTTP
			// error status surfaces here as an IOException, which returns null.
			inStream = new DataInputStream ( conn.getInputStream() );
		} catch(IOException e) {
			return null;
		}
		
		String str;
		try {
			// Only the first line is used. It is either "failed" or the value later appended to
			// the share links.
			str = inStream.readLine();
			inStream.close();
			if (str!=null) {
				if (str.compareTo("failed")==0) return null;
				else return str;
			} else return null;
		} catch (IOException ioex){}
		return null;
	}  

	
	
	/**
	 * Must be called on the UI thread with uptype already set. It shows model.mDialog and uploads
	 * in the background. Back on the UI thread, it dismisses the dialog and either reports failure
	 * or starts the share step; any uptype other than FACEBOOK takes the Twitter path.
	 */
	public void AsyncUploadPhoto() {
		
		model.mDialog.setMessage("Please wait...");
		model.mDialog.show();
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				return UploadPhoto();
			}  

			@Override
			protected void onPostExecute(String res) {
				// Kept in the field so the nested Facebook listener and mTwLoginDialogListener can
				// read it after this method returns.
				result = res;
				model.mDialog.dismiss();
				
				 	if (result==null) {
					 AlertDialog.Builder builder = new AlertDialog.Builder(context);
					 if(uptype==FACEBOOK) {
						 builder.setMessage("Unable to share on Facebook.  Please try again later.")    
						 .setPositiveButton("OK", null).show();
					 } else {
						 builder.setMessage("Unable to share on Twitter.  Please try again later.")    
						 .setPositiveButton("OK", null).show();
					 }
					 return;
				 } else {
					 
					 if(uptype==FACEBOOK) {
						 // Facebook authorization runs first, and only its onComplete posts,
						 // opening the feed dialog with the uploaded image as both picture and
						 // link. The error and cancel callbacks here and in the feed listener are
						 // empty, so those outcomes end without any message.
						 model.mFacebook.authorize((Activity) context, AppModel.PERMISSIONS, new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									Bundle parameters = new Bundle();
									String imageString="http://www.polarskaters.example/apps/images/"+result;
									String description="A fun photo from the Polar Skaters Mobile App";
									String playerURL="http://www.polarskaters.example/apps/images/"+result;
				            				            
									parameters.putString("name", "Polar Skaters Fun Photo");
									parameters.putString("caption", "Check it out!");
									parameters.putString("description", description);
									parameters.putString("picture", imageString);
									parameters.putString("link", playerURL);
				            
									model.mFacebook.dialog(context, "feed", parameters, new Facebook.DialogListener() {
										@Override
										public void onComplete(Bundle values) {
											
										}
										@Override
										public void onFacebookError(FacebookError e) {
											
										}
										@Override
										public void onError(DialogError e) {
											
										}
										@Override
										public void onCancel() {
											
										}
									}); 
								}
								@Override
								public void onFacebookError(FacebookError e) {
									
								}
								@Override
								public void onError(DialogError e) {
								
								}
								@Override
								public void onCancel() {
								
								}
							});
							
					 } else {
							// This path opens Twitter's web intent URL with ACTION_VIEW, with
							// result appended to a fixed link. It uses no Twitter login.
							String tweet= "https://twitter.com/intent/tweet?text=Fun photo from Polar Skaters App: " + "http://tinyurl.com/3fzl2ue/"+result;
							Uri uri = Uri.parse(tweet);
							context.startActivity((new Intent("android.intent.action.VIEW", uri)));
					 }
				 }
				
				
			}
		}.execute(null,null,null);
		
	}		
	
	
    /**
     * Handles completion of a Twitter login: it shows a Yes/No dialog with a message built from
     * result. Only Yes sends that message through model.postToTwitter; login errors are ignored.
     */
    final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
                @Override
                public void onComplete(String value) {
                		if (model.mTwitter.getUsername().equals("")){
                        }
                        
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        	@Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked     
                                	String tmessage="Fun photo from Polar Skaters App: "+  "http://tinyurl.com/3fzl2ue/" + result;
                            		model.postToTwitter(tmessage);
                                    break;
                                
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                                }
                            }
                        };
                        
                	String tmessage="Fun photo from Polar Skaters App: "+  "http://tinyurl.com/3fzl2ue/" + result;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Do you wish to post the following to twitter: \n"+tmessage)
                        	   .setPositiveButton("Yes", dialogClickListener)
                           		   .setNegativeButton("No", dialogClickListener).show();
                }
                @Override
                public void onError(String value) {
                }
        };  	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws model.largeWindow centered on the screen. For example, swidth 480 and a 430-px
		// bitmap give x = 240 - 215 = 25.
		canvas.drawBitmap(model.largeWindow,model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2-model.largeWindow.getHeight()/2, null);
	}
	
	

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always reports the full screen size from the model, whatever the parent's measure specs
		// ask for.
		setMeasuredDimension(model.swidth, model.sheight);
	}	

}
