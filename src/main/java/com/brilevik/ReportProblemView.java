/*
 * Shows a full-screen form with a multi-line text box and a Submit button for reporting a problem.
 * A click with a blank or whitespace-only message only shows an alert. Otherwise AsyncSendReport
 * shows the model's progress dialog and runs SendReport on a background task, which posts the
 * trimmed message and reads the server's reply. A "success" reply clears the box through
 * LoadReport; any other outcome shows a connection alert and leaves the text in place.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class ReportProblemView extends RelativeLayout {
	
	int largeWinWidth = 430;
	int largeWinHeight = 440;
	
	private Context context;
	private AppModel model;
	private EditText messageText;
	private Button submitButton;

	public ReportProblemView(Context ctx, AppModel m) {
		super(ctx);

		context = ctx;
		model = m;
        // Defaults are replaced with 89% of the screen width and 54% of the screen height.
        largeWinWidth = (int)(model.swidth * .89);
		largeWinHeight = (int)(model.sheight * .54);
		
		messageText = new EditText(context);
		// Id 1 lets the Submit button be positioned BELOW the text box.
		messageText.setId(1);
		messageText.setHint("Report any problems here.  Belligerant fans? Someone in your seat? We want to know about it.  Be sure to tell us where the problem is occuring.");
		// The multi-line flag allows line breaks in the text, while setMaxLines limits the box to
		// 10 visible lines.
		messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		messageText.setMaxLines(10);
		messageText.setGravity(Gravity.TOP);

		
		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams((int)(model.swidth * .81), (int)(model.sheight * .42));
		nParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nParams.setMargins(0, (int)(model.sheight * .25), 0, 0);
		addView(messageText, nParams);
		
		submitButton = new Button(context);
		submitButton.setText("Submit");
		submitButton.setTextColor(model.greyWhiteColorStateList);
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		submitButton.setTextSize(20);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams((int)(model.swidth * .45), (int)(model.sheight * .09));
		submitParams.addRule(RelativeLayout.BELOW, messageText.getId());
		submitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		submitParams.setMargins(0, 5, 0, 0);
		submitButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View arg0)
            {
            	// Trimming first means a message of only spaces or newlines counts as blank and
            	// never reaches the server.
            	if (messageText.getText().toString().trim().compareTo("") == 0)
            	{
            		new AlertDialog.Builder(context)
    			    .setMessage("Your message can not be blank. Please try again.")
    			    .setPositiveButton("OK", null)
    			    .show();
            	} else
            	{
            		AsyncSendReport();
            	}
            }
        });
		addView(submitButton, submitParams);
	}
	
	/**
	 * Clears the text box; called after a successful send so the next report starts empty.
	 */
	public void LoadReport()
	{
		messageText.setText("");
		
	}
	
	/**
	 * Reads the text box at send time instead of taking the message as an argument, trimming it as
	 * the blank check did. Returns 1 when the trimmed reply equals "success", 0 for any other
	 * reply and 2 when the request or the read fails.
	 */
	public int SendReport()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		HttpPost httppost = new HttpPost("http://www.teamsite.example/apps/scripts/submitproblem.php");
		
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "submit"));
			nameValuePairs.add(new BasicNameValuePair("message",messageText.getText().toString().trim()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);   

			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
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
	 * Runs the blocking SendReport off the UI thread with no task parameters; onPostExecute
	 * dismisses the dialog and alerts on the UI thread, and codes 0 and 2 both get the connection
	 * message.
	 */
	public void AsyncSendReport()
	{
		model.mDialog.setMessage("Submitting Report, Please wait...");
		model.mDialog.show();
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params){
				return SendReport();
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
				if (result == 1)
				{
					new AlertDialog.Builder(context)
				    .setMessage("Your problem report has been recieved. Thank You.")
				    .setPositiveButton("OK", null)
				    .show();
					LoadReport();
				} else
				{
					new AlertDialog.Builder(context)
				    .setMessage("Could not establish a connection to the server.  Please try again later.")
				    .setPositiveButton("OK", null)
				    .show();
				}
		   }
		}.execute(null, null, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2 - model.largeWindow.getHeight()/2, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the view to the model's screen size regardless of the parent's measure spec.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
