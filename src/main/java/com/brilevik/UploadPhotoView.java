/*
 * Provides a full-screen page for choosing a picture and posting it to a web script. Select Photo
 * and Take Photo hand off to the gallery picker (request 10) and the camera (request 20) through
 * the hosting Activity, whose result handling is not in this class. The shown code starts imageset
 * as false and never sets it to true, so whatever processes those results has to update
 * selectedImageView and imageset through these public fields. Upload checks imageset, then
 * AsyncUploadPhoto shows the model's progress dialog, runs UploadPhoto off the main thread and
 * reports the result in a dialog. UploadPhoto returns 1 only when the server's first response line
 * is exactly "success".
 */
package com.brilevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadPhotoView extends RelativeLayout {
	private Context context;
	private AppModel model;
	/**
	 * Its drawable is what gets uploaded, and it must be a BitmapDrawable when Upload runs.
	 */
	public ImageView selectedImageView;
	private Button selectButton;
	private Button takeButton;
	private Button uploadButton;	
	public TextView messageView;
	
	/**
	 * Gate for the Upload button: while it is false, pressing Upload only shows a reminder dialog.
	 */
	public boolean imageset; 
	
	/**
	 * These defaults are replaced in the constructor by 89% of the width and 54% of the height.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;

	
	public UploadPhotoView(Context c, AppModel m) 
	{
		super(c);
		this.context = c;
		this.model = m;
		
		imageset = false;
		
		largeWinWidth = (int)(model.swidth * .89);
		largeWinHeight = (int)(model.sheight * .54);
	
		selectedImageView = new ImageView(context);
		// Ids 1 to 5 exist so that RelativeLayout rules can refer to siblings, and the message
		// view's id 2 anchors all three buttons.
		selectedImageView.setId(1);
		selectedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.blankimage));
		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams((int)(model.swidth * .41), (int)(model.sheight * .39));
		slp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(selectedImageView,slp);
		
		messageView = new TextView(context);
		messageView.setId(2);
		messageView.setText("No image selected.");
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(17f);
		messageView.setGravity(Gravity.CENTER);
		// Both the placeholder image and the message are centred, so the text overlays the image
		// area.
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams((int)(model.swidth * .62), (int)(model.sheight * .36));
		tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(messageView, tlp);
		
		selectButton = new Button(context);
		selectButton.setId(3);
		selectButton.setText("Select Photo");
		selectButton.setTextColor(model.greyWhiteColorStateList);
		selectButton.setBackgroundColor(Color.TRANSPARENT);
		selectButton.setTextSize(20f);
		RelativeLayout.LayoutParams blp1 = new RelativeLayout.LayoutParams((int)(model.swidth * .44), (int)(model.sheight * .10));
		// Sits above the message, inset by 7% of the width. The take button is positioned to its
		// right by id 3.
		blp1.addRule(RelativeLayout.ABOVE,2);
		blp1.setMargins((int)(model.swidth * .07), 0, 0, 0);
		
		// The cast requires the view's context to be an Activity, because the picked image comes
		// back through that Activity's result callback.
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				((Activity)context).startActivityForResult(photoPickerIntent, 10);
			}
		});
		this.addView(this.selectButton,blp1);
		
		takeButton = new Button(context);
		takeButton.setId(4);
		takeButton.setText("Take Photo");
		takeButton.setTextColor(model.greyWhiteColorStateList);
		takeButton.setBackgroundColor(Color.TRANSPARENT);
		takeButton.setTextSize(20f);
		RelativeLayout.LayoutParams blp2 = new RelativeLayout.LayoutParams((int)(model.swidth * .41), (int)(model.sheight * .10));
		blp2.addRule(RelativeLayout.ABOVE,2);		
		// Also above the message, so both buttons form one row over the image.
		blp2.addRule(RelativeLayout.RIGHT_OF,3);
		blp2.setMargins(10, 0, 0, 0);
		
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				((Activity)context).startActivityForResult(intent, 20);
			}
		});
		this.addView(this.takeButton,blp2);
		
		
		uploadButton = new Button(context);
		uploadButton.setId(5);
		uploadButton.setText("Upload");
		uploadButton.setTextColor(model.greyWhiteColorStateList);
		uploadButton.setBackgroundColor(Color.TRANSPARENT);
		uploadButton.setTextSize(20f);
		RelativeLayout.LayoutParams blp3 = new RelativeLayout.LayoutParams((int)(model.swidth * .41), (int)(model.sheight * .10));
		// Sits below the message, centred, so the row of buttons and this one frame the image
		// vertically.
		blp3.addRule(RelativeLayout.BELOW,2);
		blp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				if(!imageset)
				{
					new AlertDialog.Builder(context)
			        .setMessage("You must first select or take a photo.")
			        .setPositiveButton("OK", null)
			        .show();

				}
				else
					AsyncUploadPhoto(); 
			}
		});
		this.addView(this.uploadButton,blp3);

	}
	
	/**
	 * Blocks on network I/O, so it must run off the main thread, as AsyncUploadPhoto arranges. It
	 * returns 1 on confirmed success and 0 on any failure.
	 */
	public int UploadPhoto()
	{
		
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The same boundary is used in the Content-Type header and in the body. The part opens
		// with "--" plus the boundary, and the body ends with "--" plus the boundary plus "--".
		String boundary =  "---------------------------14737809831466499882746641449";
		
		String urlString = "http://www.hockeyteam.example/apps/scripts/uploadfanphoto.php";
		
		try
		{
		    URL url = new URL(urlString);

		    // Open a HTTP connection to the URL
		    conn = (HttpURLConnection) url.openConnection();

		    // Set POST method and enable input/output
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setRequestMethod("POST");

		    conn.setRequestProperty("Connection", "Keep-Alive");
		    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

		    dos = new DataOutputStream(conn.getOutputStream());

		    // Write the file part header to the output stream
		    dos.writeBytes(twoHyphens + boundary + lineEnd);
		    // Form field "photo" always carries the file name photo.png, whatever the picture's
		    // source.
		    dos.writeBytes("Content-Disposition: form-data; name=\"photo\";filename=\"" + "photo.png" +"\"" + lineEnd);
		    dos.writeBytes(lineEnd);
		            
		    // convert image to byte buffer    
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    // Reads the bitmap currently shown. Any drawable other than a BitmapDrawable throws
		    // ClassCastException, which the catches below do not handle.
		    Bitmap bitmap = ((BitmapDrawable)this.selectedImageView.getDrawable()).getBitmap();
		    // PNG is lossless, so the quality value 75 is ignored and the full image is encoded.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos);
		    byte buffer[] = bos.toByteArray();
		    dos.write(buffer, 0, buffer.length);  

		    // Send multipart form data necesssary after file data...
		    dos.writeBytes(lineEnd);
		    // Closing delimiter: the boundary with "--" on both sides, which ends the multipart
		    // body.
		    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		    // close streams
		    dos.flush();
		  

		        // The request body is closed before reading, and the response is then taken from
		        // the same connection.
		        dos.close();

		}

		  catch (MalformedURLException e)
		{
			// Every failure is reduced to 0, and no error detail is kept for the user.
			return 0;
		}
		catch (IOException e)
		{
			return 0;
		}

		// Read Server Response
		DataInputStream inStream;
		try {
			// HttpURLConnection throws IOException here for error statuses such as 404 or 500, so
			// those also return 0.
			inStream = new DataInputStream ( conn.getInputStream());
		} catch (IOException e) {
			return 0;
		}
	    String str = "";
		
		try {
			// Only the first line is read. "success" gives 1, while "Success" or "success " give
			// 0, because compareTo equals 0 only for identical strings.
			str = inStream.readLine();
			inStream.close();
		} catch (IOException e) {
			return 0;
		}
		
		// readLine returns null for an empty body, and that counts as failure.
		if(str == null)
			return 0;
		

		if(str.compareTo("success") == 0)
			return 1;
		else
			return 0;
    
	}
	
	/**
	 * Must be called on the UI thread, because it shows the dialog and creates the AsyncTask
	 * there. The dialog stays up until onPostExecute.
	 */
	public void AsyncUploadPhoto()
	{
	
		model.mDialog.setMessage("Uploading. Please wait...");
		model.mDialog.show();
		new AsyncTask<Void, Void, Integer>() {
		
			@Override
			protected Integer doInBackground(Void... params)
			{
 			
				// Runs on a background thread, and its 0 or 1 result is passed to onPostExecute.
				return UploadPhoto();
	
 			}
			
	        @Override
	        protected void onPostExecute(final Integer result)
	        {
	        	// Runs on the UI thread: the progress dialog is dismissed before the result dialog
	        	// appears.
	        	model.mDialog.dismiss();
	        	
	        	// The Integer is unboxed, and any value other than 1 is reported as failure.
	        	if(result == 1)
	        	{
	        		new AlertDialog.Builder(context)
	        		.setMessage("Your upload has been recieved.")
	        		.setPositiveButton("OK", null)
	        		.show();
	        	}
	        	else
	        	{
	        		new AlertDialog.Builder(context)
	        		.setMessage("Your upload has failed. Please try again.")
	        		.setPositiveButton("OK", null)
	        		.show();
	        		
	        	}
	        
	        }

		}.execute((Void)null, (Void)null, (Void)null);
		
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// Centres the model's window frame on the screen. A 480px screen and a 428px frame give x
		// = 240 - 214 = 26.
		canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2 - model.largeWindow.getHeight()/2, null);
			
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always claims the whole screen, swidth by sheight, regardless of the parent's spec.
		this.setMeasuredDimension(model.swidth,model.sheight);
	}
	
}
