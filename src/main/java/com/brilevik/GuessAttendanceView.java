/*
 * Builds a full-screen form that collects a name, a 10-digit phone number, an email, a seat and a
 * numeric guess. The inputs are checked on the UI thread and then posted as URL-encoded form
 * fields over HTTPS on a background task. A successful reply stores the current time in a private
 * file. LoadGuess compares that stamp with the clock and either clears and shows the form or hides
 * it behind a message for six hours. Sizes come from the shared model's screen width and height,
 * and the model also supplies the progress dialog and the bitmap drawn behind the form.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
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
public class GuessAttendanceView extends RelativeLayout {
	
	int largeWinWidth = 430;
	int largeWinHeight = 440;
	
	private EditText nameText;
	private EditText phoneText;
	private EditText emailText;
	private EditText seatText;
	private EditText guessText;
	private Button submitButton;
	
	private AppModel model;
	private Context context;
	
	private TextView guessError;
	
	public GuessAttendanceView(Context ctx, AppModel m) {
		super(ctx);
		
		context = ctx;
		model = m;
		
		// The window size scales with the screen: on a 480 by 800 screen it becomes 427 by 432.
		largeWinWidth = (int)(model.swidth * 0.89);
		largeWinHeight = (int)(model.sheight * 0.54);
		
		nameText = new EditText(context);
		// Ids 1 to 5 are the anchors for the BELOW rule of the next view, so each field stacks
		// under the previous one; renumbering one without its follower's rule breaks the chain.
		nameText.setId(1);
		nameText.setHint("Your Name");
		nameText.setLines(1);
		nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		// Each field is 81% of screen width and 9% of screen height, so on a 480 by 800 screen it
		// is 388 by 72 pixels.
		RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		nParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Only the first field gets a top offset, 24% of screen height (192 pixels at 800); every
		// later field follows its anchor with a fixed 2 pixel gap.
		nParams.setMargins(0, (int)(model.sheight * 0.24), 0, 0);
		addView(nameText, nParams);
		
		phoneText = new EditText(context);
		phoneText.setId(2);
		phoneText.setHint("Your Phone Number");
		phoneText.setLines(1);
		// Numeric input still arrives as text, and the click handler checks it only for blankness
		// and a length of exactly 10 characters.
		phoneText.setInputType(InputType.TYPE_CLASS_NUMBER);
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		pParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		pParams.addRule(RelativeLayout.BELOW, 1);
		pParams.setMargins(0, 2, 0, 0);
		addView(phoneText, pParams);
		
		emailText = new EditText(context);
		emailText.setId(3);
		emailText.setHint("Your Email Address");
		emailText.setLines(1);
		emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		eParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		eParams.addRule(RelativeLayout.BELOW, 2);
		eParams.setMargins(0, 2, 0, 0);
		addView(emailText, eParams);
		
		seatText = new EditText(context);
		seatText.setId(4);
		seatText.setHint("Your Seat");
		seatText.setLines(1);
		seatText.setInputType(InputType.TYPE_CLASS_TEXT);
		RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		sParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		sParams.addRule(RelativeLayout.BELOW, 3);
		sParams.setMargins(0, 2, 0, 0);
		addView(seatText, sParams);
		
		guessText = new EditText(context);
		guessText.setId(5);
		guessText.setHint("Your Guess");
		guessText.setLines(1);
		// The guess is sent as the trimmed text, and the click handler checks only that it is not
		// blank.
		guessText.setInputType(InputType.TYPE_CLASS_NUMBER);
		RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.81), (int)(model.sheight * 0.09));
		gParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		gParams.addRule(RelativeLayout.BELOW, 4);
		gParams.setMargins(0, 2, 0, 0);
		addView(guessText, gParams);
		
		submitButton = new Button(context);
		submitButton.setText("Submit");
		submitButton.setTextColor(model.greyWhiteColorStateList);
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		submitButton.setTextSize(20);
		
		RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.42), (int)(model.sheight * 0.09));
		submitParams.addRule(RelativeLayout.BELOW, 5);
		submitParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		submitParams.setMargins(0, 2, 0, 0);
		// The checks run in a fixed order, and the first failure shows one dialog and returns, so
		// the user sees one problem at a time; the request starts only when all of them pass.
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//Verify the name field
				if(nameText.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your name can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify phone field
				if(phoneText.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your phone number can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify number length
				if(phoneText.getText().toString().trim().length() != 10) {
					new AlertDialog.Builder(context)
					.setMessage("Your phone number must be 10 digits long. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify Email
				if(emailText.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your email address can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Verify Email syntax
				if(!checkEmailCorrect(emailText.getText().toString().trim())) {
					new AlertDialog.Builder(context)
					.setMessage("You have an invalid email syntax.  Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Check if seat field is blank
				if(seatText.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your seat can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				//Check if guess field is blank
				if(guessText.getText().toString().trim().compareTo("") == 0) {
					new AlertDialog.Builder(context)
					.setMessage("Your guess can not be blank. Please try again.")
					.setPositiveButton("OK", null)
					.show();
					
					return;
				}
				
				// Returns at once; the result is handled later in onPostExecute on the UI thread.
				AsyncSendGuess();
			}
			
		});
		
		addView(submitButton, submitParams);
		
		//Guess error
		guessError = new TextView(context);
		// The message starts hidden, and LoadGuess swaps it with the form fields based on the
		// stored time stamp.
		guessError.setText("You have already submitted a guess for tonight's game.");
		guessError.setTextSize(20);
		guessError.setTextColor(Color.WHITE);
		guessError.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams guessErrorParams = new RelativeLayout.LayoutParams(
				(int)(model.swidth * 0.73), (int)(model.sheight * 0.18));
		guessErrorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		guessError.setVisibility(View.GONE);
		addView(guessError, guessErrorParams);
		
	}
	
	/**
	 * If ReadTime returns null, nothing changes, so the form stays as the constructor or the last
	 * call left it.
	 */
	public void LoadGuess() {
		String lastAccessText = ReadTime();
		if(lastAccessText != null) {
			// The trim removes the newline that ReadTime appends after each line, which
			// Long.parseLong would otherwise reject.
			long lastAccess = Long.parseLong(lastAccessText.trim());
			long curAccess = System.currentTimeMillis();
			
			// The long division happens before the conversion to float, so only whole minutes
			// count: a gap of 25,200,000 ms gives 25,200 s and then 420 minutes.
			float time = ((curAccess - lastAccess) / 1000) / 60;
			Log.d("AndroidRuntime", "time: " + Float.toString(time));
			
			// 360 minutes is six hours; at exactly 360 the form stays hidden.
			if(time > 360) {
				//If the user hasn't entered a guess in 6 hours let them enter another
				
				guessText.setText("");
				nameText.setText("");
				emailText.setText("");
				phoneText.setText("");
				seatText.setText("");
				
				guessText.setVisibility(View.VISIBLE);
				nameText.setVisibility(View.VISIBLE);
				emailText.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.VISIBLE);
				seatText.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				guessError.setVisibility(View.GONE);
			}else {
				guessText.setVisibility(View.GONE);
				nameText.setVisibility(View.GONE);
				emailText.setVisibility(View.GONE);
				phoneText.setVisibility(View.GONE);
				seatText.setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
				guessError.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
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
	 * Returns 1 when the trimmed reply body equals "success", 0 for any other body and 2 when an
	 * exception is thrown. It blocks on the network, so it runs from doInBackground.
	 */
	public int SendGuess() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://www.hockeyclub.example/apps/scripts/submitguess.php");
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "submit"));
            nameValuePairs.add(new BasicNameValuePair("name", nameText.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("phone", phoneText.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("email", emailText.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("seat", seatText.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("guess", guessText.getText().toString().trim()));
            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            HttpResponse response = httpclient.execute(httpPost);
           
            // The whole body is collected line by line with a newline after each, and the trim
            // before the comparison removes those newlines.
            StringBuilder sb = new StringBuilder();
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            Log.d("AndroidRuntime", sb.toString());
            if(sb.toString().trim().compareTo("success") == 0) {
            	//OK
            	return 1;
            }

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
		return 0;
	}
	
	/**
	 * The shared progress dialog is shown before the task starts and dismissed in onPostExecute,
	 * so it stays up for the whole request.
	 */
	public void AsyncSendGuess() {
		
		model.mDialog.setMessage("Submitting Guess, Please wait...");
		model.mDialog.show();
		
		new AsyncTask<Void,Void,Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				return SendGuess();
			}
			
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
				
				// Only 1 counts as success; both 0, a reply other than "success", and 2, an
				// exception, fall through to the connection message.
				if(result == 1) {
					new AlertDialog.Builder(context)
					.setMessage("Your guess has been recieved. Thank You.")
					.setPositiveButton("OK", null)
					.show();
					
					// The stamp is written before LoadGuess runs, so the new stamp is read back
					// with a gap near zero minutes and the form is hidden at once.
					WriteTime();
					
					LoadGuess();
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
	 * Stores the current epoch milliseconds as decimal text with no newline. With MODE_PRIVATE the
	 * file is replaced rather than appended to. Any exception is printed and swallowed, so a
	 * failed write leaves no new stamp and the form stays open.
	 */
	public void WriteTime() {
		try {
			long now = System.currentTimeMillis();

			Log.d("AndroidRuntime", "Length: " + Long.toString(now));
			
			FileOutputStream fOut = context.openFileOutput("guess.dat",  Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(Long.toString(now));
			osw.flush();
			osw.close();
			fOut.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the file's text with a newline after each line. It returns null when the file cannot
	 * be opened, as before the first successful submission, because the exception leaves data at
	 * its initial value.
	 */
	public String ReadTime() {
		String data = null;
		try {
			FileInputStream fIn = context.openFileInput("guess.dat");
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
			while ( (data = reader.readLine()) != null) {
				sb.append(data).append("\n");
			}
			fIn.close();
			data = sb.toString();
		}catch(Exception e) {
			
		}
		return data;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// The bitmap is centred on the screen: with a 480 wide screen and a 427 wide bitmap, x is
    	// 240 minus 213, which is 27.
    	canvas.drawBitmap(model.largeWindow,
    			model.swidth / 2 - model.largeWindow.getWidth() / 2,
    			model.sheight / 2 - model.largeWindow.getHeight() / 2, null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The measure specs from the parent are ignored after the super call, so the view always
    	// claims the full screen size from the model.
    	setMeasuredDimension(model.swidth, model.sheight);
    }
}
