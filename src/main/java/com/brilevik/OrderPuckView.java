/*
 * Builds a puck-order form of three text fields (section, seat, quantity) and a Submit button,
 * with every size taken as a fraction of the model's swidth and sheight. It also adds a hidden
 * message label. Clicking Submit runs AsyncSendOrder, which shows model.mDialog and calls
 * SendOrder on a background thread. SendOrder posts the trimmed field values as a form and turns
 * the reply into a status code. Back on the UI thread the result is reported; on status 1,
 * WriteTime stores the current time in order.dat and LoadOrder resets the form. ReadTime reads
 * that file back, and onDraw and onMeasure paint model.largeWindow centred at a fixed size.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class OrderPuckView extends RelativeLayout
{
	/**
	 * The constructor overwrites these defaults with 0.89 and 0.54 of the model dimensions; for
	 * example, swidth 480 gives (int)427.2 = 427.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;

	private Context context;
	private EditText sectionText;
	private EditText seatText;
	private EditText quantityText;
	private Button submitButton;
	
	private TextView guessError;
	  
	private AppModel model;

	public OrderPuckView(Context ctx, AppModel m)
	{
		super(ctx);
		
		context = ctx;
		model = m;

		largeWinWidth = (int)(model.swidth * 0.89);            
		largeWinHeight = (int)(model.sheight * 0.54);           

		sectionText = new EditText(context);  
		// Ids 1, 2 and 3 are what the later BELOW rules point at, so they must stay distinct
		// within this layout.
		sectionText.setId(1);  
		sectionText.setHint("Your Seat Section");
		sectionText.setLines(1);
		sectionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		// Each field is 0.81 swidth wide and 0.09 sheight tall; with sheight 800 that is 72 px
		// tall, and the 0.24 top margin puts the first field 192 px down.
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int)(model.swidth * 0.81), 
				(int)(model.sheight * 0.09));
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparams.setMargins(0, (int)(model.sheight * 0.24), 0, 0);

		addView(sectionText, lparams);        


		seatText = new EditText(context); 
		seatText.setId(2);    
		seatText.setHint("Your Seat Number");
		seatText.setLines(1);
		seatText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		lparams = new RelativeLayout.LayoutParams((int)(model.swidth * 0.81), 
				(int)(model.sheight * 0.09));
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// BELOW 1 stacks the seat field under the section field, with a gap of 0.02 sheight.
		lparams.addRule(RelativeLayout.BELOW, 1);
		lparams.setMargins(0, (int)(model.sheight * 0.02), 0, 0);

		addView(seatText, lparams);    

		quantityText = new EditText(context);    
		quantityText.setId(3);  
		quantityText.setHint("Quantity of Pucks");
		quantityText.setLines(1);
		// Only the quantity field asks for a numeric keyboard; its value is still sent as text and
		// never parsed here.
		quantityText.setInputType(InputType.TYPE_CLASS_NUMBER);

		lparams = new RelativeLayout.LayoutParams((int)(model.swidth * 0.81), 
				(int)(model.sheight * 0.09));
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparams.addRule(RelativeLayout.BELOW, 2);
		lparams.setMargins(0, (int)(model.sheight * 0.02), 0, 0);

		addView(quantityText, lparams);          

		submitButton = new Button(context);
		submitButton.setText("Submit");
		submitButton.setTextColor(model.greyWhiteColorStateList);
		submitButton.setBackgroundColor(Color.TRANSPARENT); 

		submitButton.setTextSize(20);

		lparams = new RelativeLayout.LayoutParams((int)(model.swidth * 0.42), 
				(int)(model.sheight * 0.09));
		// The button sits under the quantity field (id 3), and its 0.15 sheight gap leaves the
		// largest space in the column.
		lparams.addRule(RelativeLayout.BELOW, 3);
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lparams.setMargins(0, (int)(model.sheight * 0.15), 0, 0);

		submitButton.setOnClickListener(new OnClickListener() 
		{                    
			public void onClick(View v)                             
			{                     
				// Input is trimmed, so a spaces-only entry counts as blank; the checks run in
				// order, so only the first blank field gets a dialog.
				if (sectionText.getText().toString().trim().compareTo("") == 0)
				{
					new AlertDialog.Builder(context)
					.setMessage("Your section can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
				}
				else
				if (seatText.getText().toString().trim().compareTo("") == 0)
				{
					new AlertDialog.Builder(context)
					.setMessage("Your seat number can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
				}
				else
				if (quantityText.getText().toString().trim().compareTo("") == 0)
				{
					new AlertDialog.Builder(context)
					.setMessage("The number of pucks you wish to order can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();			  								 								
				}
				else				
				{						
					// This is reached only when section, seat and quantity are all non-blank.
					AsyncSendOrder();
				}
			}                    
		});  
		
		addView(submitButton, lparams);          

		// The label starts GONE and LoadOrder keeps it GONE, so it takes no space while the form
		// is showing.
		guessError = new TextView(context);        
		guessError.setText("You have already submitted a guess for tonight's game.");     
		guessError.setTextSize(20);
		guessError.setTextColor(Color.WHITE);
		guessError.setGravity(Gravity.CENTER);
		
		lparams = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.73), 
				(int)(model.sheight * 0.18));
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);

		guessError.setVisibility(View.GONE);
		addView(guessError, lparams);        
	}

	/**
	 * Empties every field and makes the inputs and the button visible again; it runs after a
	 * successful order so the form is ready for the next one.
	 */
	public void LoadOrder()
	{
		sectionText.setText("");
		quantityText.setText("");
		seatText.setText("");		
		seatText.setText("");
		
		sectionText.setVisibility(View.VISIBLE);
		quantityText.setVisibility(View.VISIBLE);
		seatText.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);		
	
		guessError.setVisibility(View.GONE);
	}

	/**
	 * Blocking network call, which is why AsyncSendOrder invokes it from doInBackground rather
	 * than on the UI thread. Returns 1 for a reply of "success", 0 for any other reply, and 2 when
	 * one of the caught exceptions stops it before status is set.
	 */
	public int SendOrder()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost;
		HttpResponse response;
		// Starts at 2 so any caught exception falls through and returns 2.
		int status = 2;
		
		httpPost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitchuck.php");
		 
		try
		{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The fixed "type" pair comes first, followed by the three trimmed form values.
		nameValuePairs.add(new BasicNameValuePair("type", "submit"));

		nameValuePairs.add(new BasicNameValuePair("section", sectionText.getText().toString().trim()));
		nameValuePairs.add(new BasicNameValuePair("seat", seatText.getText().toString().trim()));
		nameValuePairs.add(new BasicNameValuePair("pucks", quantityText.getText().toString().trim()));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); // url encode all the parameters

		response = httpclient.execute(httpPost);

		StringBuilder sb = new StringBuilder();

        // The whole body is read as UTF-8 with a newline added after each line; the trim below
        // drops that, so "success\n" yields 1, while "Success" yields 0 because compareTo is
        // case-sensitive.
        BufferedReader r1 = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        
        String line = null;
        while ((line = r1.readLine()) != null) 
        {
            sb.append(line).append("\n");	   
        }     
        
		Log.d("AndroidRuntime", sb.toString());
		
		if (sb.toString().trim().compareTo("success") == 0)
		{
			status = 1;
		}
		else
		{
			status = 0;
		}
		
		}
		catch (ClientProtocolException e) 
		{
		}
		catch (IOException e) 
		{
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}				

		return status;
	}
	
	/**
	 * Shows the progress dialog before starting the task, so the dismiss in onPostExecute always
	 * has a shown dialog to close.
	 */
	public void AsyncSendOrder()
	{
		model.mDialog.setMessage("Submitting Order, Please wait...");      
		model.mDialog.show();
	
		new AsyncTask<Void, Void, Integer>() 
		{
			@Override
			protected Integer doInBackground(Void... params) 
			{                                        
				return SendOrder();                                                                                                                                                                                                                            
			} 
	
			@Override                                                                        
			protected void onPostExecute(Integer result)                      
			{
				
				model.mDialog.dismiss();

				// Both 0 and 2 fall to the same connection-failure message.
				if (result == 1)
				{
					new AlertDialog.Builder(context)
					.setMessage("Your order has been recieved. Thank You.")
					.setPositiveButton("OK", null)
					.show();	
					
					// WriteTime runs before LoadOrder, so the stored time marks the moment this
					// order succeeded.
					WriteTime();
					LoadOrder();
				}
				else
				{
					new AlertDialog.Builder(context)
						.setMessage("Could not establish a connection to the server.  Please try again later.")
						.setPositiveButton("OK", null)
						.show();
				}	
			}                    
					
		}.execute(new Void[]{null, null, null});          			
	}

	/**
	 * Replaces the contents of order.dat with the current time in milliseconds, as decimal text.
	 * Failures are only printed.
	 */
	public void WriteTime()
	{		  
		  try
		  {
		      long time = System.currentTimeMillis();
		      
		      Log.d("AndroidRuntime", "Length: " + Long.toString(time));
	          // MODE_PRIVATE replaces any earlier file content, so only the latest time is kept.
	          FileOutputStream fOut = context.openFileOutput("order.dat", Context.MODE_PRIVATE);
	          OutputStreamWriter osw = new OutputStreamWriter(fOut); 

	          osw.write(Long.toString(time));  
            
	          osw.flush(); 
	          osw.close(); 
	          fOut.close();  
	    	}
	    	catch (Exception e) 
	    	{
	    		
	    		e.printStackTrace();    		
	    	}	        
	}
	  
	/**
	 * Returns the file text with "\n" after each line, so a stored value written by WriteTime
	 * comes back with one trailing newline. Returns null if order.dat cannot be opened, and "" for
	 * an empty file.
	 */
	public String ReadTime()
	{		
		String content = null;

	    try 
	    {
	        FileInputStream fIn = context.openFileInput("order.dat");

	        StringBuilder sb = new StringBuilder();
	        BufferedReader r1 = new BufferedReader(
	                new InputStreamReader(fIn, "UTF-8"));

	        // content doubles as the line buffer; it ends null and is then replaced with the
	        // joined text.
	        while ((content = r1.readLine()) != null) 
	        {
	            sb.append(content).append("\n");
	        }
	        	       
	        fIn.close();
	        
	        content = sb.toString();
	    } 
	    catch (Exception e)
	    {
	    }
	    
	    return content;		
	}	

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	   
		// Centres the bitmap using integer halves; for example, swidth 480 and a 427-wide bitmap
		// give x = 240 - 213 = 27.
		canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2,
				model.sheight/2 - model.largeWindow.getHeight()/2, null);		                    		 		
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measured size is set to the model dimensions whatever the parent's specs allow.
		this.setMeasuredDimension(model.swidth, model.sheight);        	
	} 	
}
