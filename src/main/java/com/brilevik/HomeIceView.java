/*
 * Builds a full-screen sign-up form for first name, last name, a 10-digit mobile number and an
 * email. The inputs are validated on the UI thread and then posted, along with a set of fixed form
 * fields, over HTTPS on a background task. A reply with status 200 writes an unlock flag to a
 * private file, shows a toast and clears the form through LoadForm so it can be filled again.
 * Sizes come from the shared model's screen dimensions, and the model also supplies the progress
 * dialog and the bitmap drawn behind the form.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every child is positioned relative to this layout, and onMeasure forces it to the full screen
 * size held in the model.
 */
public class HomeIceView extends RelativeLayout {
	
	int largeWinWidth = 430;
	int largeWinHeight = 440;
	
	private EditText firstName;
	private EditText lastName;
	private EditText phoneNumber;
	private EditText emailAddress;
	private Button submitButton;
	
	private AppModel model;
	private Context context;
	
	public HomeIceView(Context ctx, AppModel m) {
		super(ctx);
		
		context = ctx;
		model = m;
		
		// The window size scales with the screen: on a 480 by 800 screen it becomes 427 by 432.
		largeWinWidth = (int)(model.swidth * 0.89);
		largeWinHeight = (int)(model.sheight * 0.54);
		
		firstName = new EditText(context);
		// Ids 1 to 4 are the anchors for the BELOW rules, so renumbering a field without updating
		// the rule that points at it breaks the stacking.
		firstName.setId(1);
		firstName.setHint("Your First Name");
		firstName.setLines(1);
		firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		nParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Only the first field gets a large top offset, 24% of screen height, which is 192 pixels
		// at 800.
		nParams.setMargins(0, (int)(model.sheight * 0.24), 0, 0);
		addView(firstName, nParams);
		
		lastName = new EditText(context);
		lastName.setId(2);
		lastName.setHint("Your Last Name");
		lastName.setLines(1);
		lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		pParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		pParams.addRule(RelativeLayout.BELOW, 1);
		// The gaps here scale with the screen, 2% of height, which is 16 pixels at 800, instead of
		// a fixed pixel count.
		pParams.setMargins(0, (int)(model.sheight * 0.02), 0, 0);
		addView(lastName, pParams);
		
		phoneNumber = new EditText(context);
		phoneNumber.setId(3);
		phoneNumber.setHint("Your Mobile Number");
		phoneNumber.setLines(1);
		phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		eParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		eParams.addRule(RelativeLayout.BELOW, 2);
		eParams.setMargins(0, (int)(model.sheight * 0.02), 0, 0);
		addView(phoneNumber, eParams);
		
		emailAddress = new EditText(context);
		emailAddress.setId(4);
		emailAddress.setHint("Your Email Address");
		emailAddress.setLines(1);
		emailAddress.setInputType(InputType.TYPE_CLASS_TEXT);
		RelativeLayout.LayoutParams emParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		emParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		emParams.addRule(RelativeLayout.BELOW, 3);
		emParams.setMargins(0, (int)(model.sheight * 0.02), 0, 0);
		addView(emailAddress, emParams);
		
		submitButton = new Button(context);
		submitButton.setText("Submit");
		submitButton.setTextColor(model.greyWhiteColorStateList);
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		submitButton.setTextSize(20);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.42), (int)(model.sheight * 0.09));
		// The button is anchored below id 3, the mobile field, not the email field. Its 15% top
		// margin (120 pixels at 800) is larger than the email field's 9% height plus 2% gap, so it
		// still lands below the email field.
		submitParams.addRule(RelativeLayout.BELOW, 3);
		submitParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		submitParams.setMargins(0, (int)(model.sheight * 0.15), 0, 0);
		// The checks run in order and stop at the first failure with a single dialog;
		// AsyncSendForm is reached only when all of them pass.
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//Verify the First Name field
				if(firstName.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your first name can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				if(lastName.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your last name can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				if(phoneNumber.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your mobile number can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify number length
				if(phoneNumber.getText().toString().trim().length() != 10) {
					new AlertDialog.Builder(context)
					.setMessage("Your mobile number must be 10 digits long. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify Email
				if(emailAddress.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your email address can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify Email syntax
				if(!checkEmailCorrect(emailAddress.getText().toString().trim())) {
					new AlertDialog.Builder(context)
					.setMessage("You have an invalid email syntax.  Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				AsyncSendForm();
			}
			
		});
		
		addView(submitButton, submitParams);
		
	}
	
	/**
	 * A non-empty string must be text, an @, more text, a dot and then letters to the end. The
	 * empty string returns false before the pattern is built.
	 */
	boolean checkEmailCorrect(String Email) {
		boolean matched = false;
		if (Email.length() != 0) {
			final String pttn = "^.+@.+\\.[A-Za-z]+";	
			Pattern pattern = Pattern.compile(pttn);
			Matcher m = pattern.matcher(Email);
			if(m.matches()) {
				matched = true;
			}
		}
		return matched;
	}
	
	/**
	 * Clears the four inputs and makes them and the button visible, so the form can be filled
	 * again after a successful submission.
	 */
	public void LoadForm() {
		
		firstName.setText("");
		lastName.setText("");
		emailAddress.setText("");
		phoneNumber.setText("");
	
		firstName.setVisibility(View.VISIBLE);
		lastName.setVisibility(View.VISIBLE);
		emailAddress.setVisibility(View.VISIBLE);
		phoneNumber.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Returns 1 when the reply's status is 200, whatever its body. It returns 2 for any other
	 * status or when an exception is thrown. It blocks on the network, so it is called from
	 * doInBackground.
	 */
	public int SendForm() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://www.textclub.example/fuzion/landing/insert.php");
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "submit"));
            
            nameValuePairs.add(new BasicNameValuePair("u_firstname", firstName.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("u_lastname", lastName.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("u_phone", phoneNumber.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("u_email", emailAddress.getText().toString().trim()));
            
            // These values are the same for every submission; only the four u_ fields above come
            // from what the user typed.
            nameValuePairs.add(new BasicNameValuePair("cid", "44"));
            nameValuePairs.add(new BasicNameValuePair("source", "3"));
            nameValuePairs.add(new BasicNameValuePair("day", "1"));
            nameValuePairs.add(new BasicNameValuePair("month", "1"));
            nameValuePairs.add(new BasicNameValuePair("year", "1900"));
            nameValuePairs.add(new BasicNameValuePair("req", "save_seminar_info"));
            nameValuePairs.add(new BasicNameValuePair("u_series_id", "14419"));
            nameValuePairs.add(new BasicNameValuePair("u_timezone_js_offset", ""));
            nameValuePairs.add(new BasicNameValuePair("thank_you", "1"));
            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            // Only the status code is checked; the body is never read.
            return httpclient.execute(httpPost).getStatusLine().getStatusCode() == 200 ? 1 : 2;

        } catch (ClientProtocolException e) {
        	//Error
        	return 2;
        } catch (IOException e) {
        	//Error
        	return 2;
        }catch (IllegalStateException e) {
        	//Error
			e.printStackTrace();
			return 2;
		}
	}
	
	/**
	 * The shared progress dialog is shown before the task starts and dismissed in onPostExecute,
	 * so it covers the whole request.
	 */
	public void AsyncSendForm() {
		
		model.mDialog.setMessage("Joining the club! Please wait...");
		model.mDialog.show();
		
		new AsyncTask<Void,Void,Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				return SendForm();
			}
			
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
				
				// Any result other than 1 shows the connection message, including a reply whose
				// status was not 200.
				if(result == 1) {
					new AlertDialog.Builder(context)
					.setMessage("Your not done yet! Respond \"Agree\" to the text message you just received.")
					.setPositiveButton("OK", null)
					.show();
					
					// The flag is saved before the form is cleared, so a failed write still leaves
					// an empty form ready for another submission.
					SaveMiniGame();
					
					LoadForm();
				}else {
					//Error Connection
					new AlertDialog.Builder(context)
					.setMessage("Could not establish a connection to the server.  Please try again later.")
					.setPositiveButton("OK", null)
					.show();
				}
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Writes the single character "1" to the flag file, replacing any earlier content. The toast
	 * appears after the flush but before the streams close. An exception is printed and swallowed,
	 * and if it is thrown before the toast line, no toast is shown.
	 */
	public void SaveMiniGame() {
		try {
			
			FileOutputStream fOut = context.openFileOutput("zambonibreakaway_unlock.dat",  Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write("1");
			osw.flush();
			
			Toast.makeText(context, "Zamboni Breakaway Minigame Unlocked!", Toast.LENGTH_LONG).show();
			
			osw.close();
			fOut.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// The bitmap is centred on the screen, for example at x 27 when a 427 wide bitmap sits on
    	// a 480 wide screen.
    	canvas.drawBitmap(model.largeWindow,
    			model.swidth / 2 - model.largeWindow.getWidth() / 2,
    			model.sheight / 2 - model.largeWindow.getHeight() / 2, null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The parent's measure specs are ignored after the super call, so the view always takes
    	// the full screen size from the model.
    	setMeasuredDimension(model.swidth, model.sheight);
    }
}
