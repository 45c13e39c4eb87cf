/*
 * Presents one poll as a full-screen panel with a question and four answer buttons, A to D. A
 * click shows the model's progress dialog and runs SendResponse on a background task, which posts
 * the letter with pollID and reads the server's reply. A "success" reply makes WriteID save pollID
 * in an app-private file. LoadPolls compares that file with pollID and, on a match, hides the
 * buttons and says the user has already voted.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PollsView extends RelativeLayout {
	
	/**
	 * Replaced in the constructor by 89% of the screen width and 54% of the screen height.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;
	/**
	 * Sent with each vote, saved by WriteID after a success and compared in LoadPolls; once a
	 * saved id exists it must be non-null there, since compareTo throws on a null argument.
	 */
	public String pollID;

	private Context context;
	private AppModel model;
    public TextView questionTextView;
	
	public  Button aButton;
    public  Button bButton;
    public  Button cButton;
    public  Button dButton;
    
    private TextView guessError;

	/**
	 * Sizes every child as a fraction of the model's screen size; on a 480-wide screen A and B get
	 * 288 pixels (0.6) and C and D get 297 (0.62 gives 297.6, truncated by the cast).
	 */
	public PollsView(Context ctx, AppModel m) {
		super(ctx);

		context = ctx;
		model = m;
        largeWinWidth = (int)(model.swidth * .89);
		largeWinHeight = (int)(model.sheight * .54);
		
		questionTextView = new TextView(context);
		// Ids 1 to 5 let each button be placed BELOW the previous view, so they must stay distinct
		// within this layout.
		questionTextView.setId(1);
		questionTextView.setText("");
		questionTextView.setGravity(Gravity.CENTER);
		questionTextView.setTextColor(Color.WHITE);
		questionTextView.setTextSize(20);
		
		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams((int)(model.swidth * .81), (int)(model.sheight * .18));
		nParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nParams.setMargins(0, (int)(model.sheight * .24), 0, 0);
		addView(questionTextView, nParams);
		
		aButton = new Button(context);
		aButton.setId(2);
		aButton.setText("A: ");
		aButton.setTextColor(model.greyWhiteColorStateList);
		aButton.setGravity(Gravity.LEFT);
		aButton.setBackgroundColor(Color.TRANSPARENT);
		aButton.setTextSize(17);
		
		RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams((int)(model.swidth * .6), (int)(model.sheight * .08));
		aParams.addRule(RelativeLayout.BELOW, questionTextView.getId());
		aParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        aParams.setMargins(0, 0, 0, 0);
        
        aButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 AsyncSendResponse("A");
            }
        });
		addView(aButton, aParams);
		
		bButton = new Button(context);
		bButton.setId(3);
		bButton.setText("B: ");
		bButton.setTextColor(model.greyWhiteColorStateList);
		bButton.setGravity(Gravity.LEFT);
		bButton.setBackgroundColor(Color.TRANSPARENT);
		bButton.setTextSize(17);
		
		RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams((int)(model.swidth * .6), (int)(model.sheight * .08));
		bParams.addRule(RelativeLayout.BELOW, aButton.getId());
		bParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bParams.setMargins(0, 0, 0, 0);
		
        bButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 AsyncSendResponse("B");
            }
        });
		addView(bButton, bParams);
		
		cButton = new Button(context);
		cButton.setId(4);
		cButton.setText("C: ");
		cButton.setTextColor(model.greyWhiteColorStateList);
		cButton.setGravity(Gravity.LEFT);
		cButton.setBackgroundColor(Color.TRANSPARENT);
		cButton.setTextSize(17);
		
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams((int)(model.swidth * .62), (int)(model.sheight * .08));
		cParams.addRule(RelativeLayout.BELOW, bButton.getId());
		cParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cParams.setMargins(0, 0, 0, 0);
		
        cButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 AsyncSendResponse("C");
            }
        });		
		addView(cButton, cParams);
		
		dButton = new Button(context);
		dButton.setId(5);
		dButton.setText("D: ");
		dButton.setTextColor(model.greyWhiteColorStateList);
		dButton.setBackgroundColor(Color.TRANSPARENT);
		dButton.setGravity(Gravity.LEFT);
		dButton.setTextSize(17);
		
		RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams((int)(model.swidth * .62), (int)(model.sheight * .08));
		dParams.addRule(RelativeLayout.BELOW, cButton.getId());
		dParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dParams.setMargins(0, 0, 0, 0);
		
        dButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
           	 AsyncSendResponse("D");
            }
        });
		addView(dButton, dParams);
		
		// Created GONE, so it takes no layout space and is not shown until its visibility changes.
		guessError = new TextView(context);
		guessError.setText("You have already submitted a guess for tonight's game.");
		guessError.setTextSize(20);
		guessError.setTextColor(Color.WHITE);
		guessError.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams guessErrorParams = new RelativeLayout.LayoutParams((int)(model.swidth * .76), (int)(model.sheight * .14));
		guessErrorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		guessError.setVisibility(View.GONE);
		addView(guessError, guessErrorParams);
	}
	
	
	/**
	 * Chooses between the locked message and the four buttons; when ReadID returns null, as before
	 * any vote is saved, the buttons are shown.
	 */
	public void LoadPolls()
	{
		String readid = ReadID();

		// The trim removes the newline ReadID appends to each line, so a saved "12" read back as
		// "12\n" equals a pollID of "12".
		if (readid != null && readid.trim().compareTo(pollID) == 0)
		{
			questionTextView.setVisibility(View.VISIBLE);
			questionTextView.setText("You have already voted in the current poll.  Please try again later");
		    aButton.setVisibility(View.GONE);
		    bButton.setVisibility(View.GONE);
		    cButton.setVisibility(View.GONE);
		    dButton.setVisibility(View.GONE);
		}
		else
		{
			
			questionTextView.setVisibility(View.VISIBLE);
			aButton.setVisibility(View.VISIBLE);
		    bButton.setVisibility(View.VISIBLE);
		    cButton.setVisibility(View.VISIBLE);
		    dButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Blocks on the network, so it runs off the UI thread through AsyncSendResponse. Returns 1
	 * when the trimmed reply equals "success", 0 for any other reply and 2 when the request or the
	 * read fails.
	 */
	public int SendResponse(String vote)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		HttpPost httppost = new HttpPost("http://www.teamsite.example/apps/scripts/submitpoll.php");
		
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "submit"));
			nameValuePairs.add(new BasicNameValuePair("id", pollID));
			nameValuePairs.add(new BasicNameValuePair("vote", vote));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);   

			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Lines are rejoined with newlines, so a reply of "success" becomes "success\n" and
            // matches only after the trim below.
            for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
}

           Log.d("AndroidRuntime", builder.toString());
           if(builder.toString().trim().compareTo("success")==0)
               return 1;

           else
           	return 0;
           
		} catch (ClientProtocolException e) {
			return 2;
		} catch (IOException e) {
			return 2;
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
			return 2;
		}
	}
	
	/**
	 * Runs SendResponse on a background task; onPostExecute runs on the UI thread, where it
	 * dismisses the shared dialog and shows an alert.
	 */
	public void AsyncSendResponse(String vote)
	{
		model.mDialog.setMessage("Submitting Your Answer, Please wait...");
		model.mDialog.show();
		new AsyncTask<String, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(String... params){
				return SendResponse(params[0]);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
				// Codes 0 and 2 both take the else branch and get the same connection message;
				// only a confirmed success records the vote.
				if (result == 1)
				{
					new AlertDialog.Builder(context)
				    .setMessage("Your answer has been recieved. Thank You.")
				    .setPositiveButton("OK", null)
				    .show();
					// Saving the id before LoadPolls is what lets LoadPolls find a match and hide
					// the buttons.
					WriteID();
					LoadPolls();
				} else
				{
					new AlertDialog.Builder(context)
				    .setMessage("Could not establish a connection to the server.  Please try again later.")
				    .setPositiveButton("OK", null)
				    .show();
				}
		   }
		}.execute(vote, null, null);
	}
	
	/**
	 * Overwrites the private file with pollID alone, with no newline; a failure is only printed,
	 * which leaves the vote unrecorded, so the buttons stay available after the next LoadPolls.
	 */
	public void WriteID() 
	{
	       try 
		   {
	
			FileOutputStream fOut = context.openFileOutput("pollid.dat",
					Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
	
				// Write the string to the file
				osw.write(pollID);
	
				/* ensure that everything is
				* really written out and close */
				osw.flush();
				osw.close();
				fOut.close();
	
		   } catch (Exception e) {
				e.printStackTrace();
		   }
	}
	
	/**
	 * Returns the file text with a newline after every line, or null when opening or reading
	 * throws, as when nothing has been saved yet.
	 */
	public String ReadID() 
	{
		String data = null;
	    try {
	    	
	    	FileInputStream fIn = context.openFileInput("pollid.dat");
	        
	        StringBuilder builder = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
            for (String line = null; (line = r.readLine()) != null;) {
                    builder.append(line).append("\n");
			}
			
			fIn.close();
			data = builder.toString();

	    } catch (Exception e)
	    { }
	    
	    return data;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Centers the large-window bitmap on the screen size; a 430-wide bitmap on a 480-wide
		// screen starts at 240 - 215 = 25.
		canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2 - model.largeWindow.getHeight()/2, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Claims the full screen size from the model whatever the parent offers, after super has
		// measured the children.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
