/*
 * Builds a full-screen in-game menu of five image buttons, each with a text label placed under it
 * by RelativeLayout id rules, all sized from the screen dimensions held by the shared AppModel.
 * The first button picks a game id from today's date and opens a gamesheet page in the browser.
 * The other four each POST a status request on a background AsyncTask while the model's progress
 * dialog shows. Then, on the main thread, each either passes a code to
 * model.AdditionalMenuButtonEvents or shows an alert. The polls button chains a second request
 * that parses an XML question into fields, copies them into model.pollv, and only then dismisses
 * the dialog.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Draws model.window3 centered behind its children and forces its own size to the model's screen
 * size. Every child size and margin is a fraction of model.swidth and model.sheight, so those must
 * be set before construction.
 */
public class InGameView extends RelativeLayout {
	/**
	 * These starting values are replaced in the constructor by 89% and 54% of the screen size; for
	 * a 480x800 screen that is 427 (480*0.89=427.2, truncated by the int cast) by 432.
	 */
	int largeWinWidth = 430, largeWinHeight = 440;
	private Context context;
	private AppModel model;
	/**
	 * Filled by GetPollQuestion on a worker thread and read in AsyncGetPollQuestion's
	 * onPostExecute. They are never cleared, so an element missing from a later reply keeps the
	 * previous value, or null before the first parse.
	 */
	private String question, answerA, answerB, answerC, answerD, questionID;

	
	/**
	 * Every child's params are fractions of the screen; on a 480x800 screen, for example, each
	 * button is 120 by 88 pixels with a top margin of 232.
	 */
	public InGameView(final Context context, AppModel model) {
		super(context);
		
		this.context = context;
		this.model =model;
		
		largeWinWidth = (int)(model.swidth * 0.89);
		largeWinHeight = (int)(model.sheight * 0.54);
		
		//Set up button 1
		RelativeLayout.LayoutParams b1Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .11));
		// Button 1 has no position rule, so it anchors the top-left of the grid, and the other
		// top-row buttons and the first label are positioned from its id.
		b1Params.setMargins((int)(model.swidth * 0.06), (int) (model.sheight * 0.29), 0, 0);
		 
		Button b1 = new Button(context);
		// Ids 1 to 4 and 12 are what the RIGHT_OF and BELOW rules below look up, so changing one
		// means changing every rule that names it; none may clash with label t1's id 5.
		b1.setId(1);
		b1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.boxscorebutton));
		b1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Game ids on the stats site, one per home game date below
				int[] ids = {2314361, 2265830, 2265890, 2265895, 2265899, 2265919, 2265931, 2265950, 2265957, 2265971, 2265980, 2265984,
							2265999, 2266004, 2266016, 2266019, 2266040, 2266052, 2266068, 2266072, 2266079, 2266087, 2266100, 2266125, 2266130, 2266137, 2266150, 2266164,
							2266173};
				
				// Reads the device's local date at the moment of the click, not when the view was
				// built.
				Calendar calendar = Calendar.getInstance();
				
				// Calendar.MONTH counts from 0, so one is added to compare against months numbered
				// 1 to 12.
				int month = calendar.get(Calendar.MONTH) + 1;
				int year = calendar.get(Calendar.YEAR);
				int day = calendar.get(Calendar.DATE);
				// -1 means no home game today. Each independent check below can only set it to an
				// index into ids, and since the listed dates are distinct, at most one of them
				// matches.
				int game = -1;
				
				// The checks run in the same order as ids, so the Nth check sets game to N-1; for
				// example, a match on the fifth check sets game to 4 and opens ids[4].
				if (month == 10 && day == 18 && year == 2013) {
					game = 0;
				} 
				
				if (month == 11 && day == 1 && year == 2013) {
					game = 1;
				} 
				
				if (month == 11 && day == 15 && year == 2013) {
					game = 2;
				} 
				
				if (month == 11 && day == 16 && year == 2013) {
					game = 3;
				} 
				
				if (month == 11 && day == 21 && year == 2013) {
					game = 4;
				} 
				
				if (month == 11 && day == 29 && year == 2013) {
					game = 5;
				} 
				
				if (month == 12 && day == 7 && year == 2013) {
					game = 6;
				} 
				
				if (month == 12 && day == 20 && year == 2013) {
					game = 7;
				} 
				
				if (month == 12 && day == 21 && year == 2013) {
					game = 8;
				} 
				
				if (month == 12 && day == 26 && year == 2013) {
					game = 9;
				} 
				
				if (month == 12 && day == 28 && year == 2013) {
					game = 10;
				} 
				
				if (month == 12 && day == 30 && year == 2013) {
					game = 11;
				} 
				
				if (month == 1 && day == 3 && year == 2014) {
					game = 12;
				} 
				
				if (month == 1 && day == 4 && year == 2014) {
					game = 13;
				} 
				
				if (month == 1 && day == 9 && year == 2014) {
					game = 14;
				} 
				
				if (month == 1 && day == 10 && year == 2014) {
					game = 15;
				} 
				if (month == 1 && day == 17 && year == 2014) {
					game = 16;
				} 
				if (month == 1 && day == 23 && year == 2014) {
					game = 17;
				} 
				if (month == 1 && day == 31 && year == 2014) {
					game = 18;
				} 
				if (month == 2 && day == 1 && year == 2014) {
					game = 19;
				} 
				if (month == 2 && day == 6 && year == 2014) {
					game = 20;
				} 
				if (month == 2 && day == 8 && year == 2014) {
					game = 21;
				} 
				if (month == 2 && day == 15 && year == 2014) {
					game = 22;
				} 
				if (month == 2 && day == 28 && year == 2014) {
					game = 23;
				} 
				if (month == 3 && day == 1 && year == 2014) {
					game = 24;
				} 
				if (month == 3 && day == 7 && year == 2014) {
					game = 25;
				} 
				if (month == 3 && day == 13 && year == 2014) {
					game = 26;
				} 
				if (month == 3 && day == 20 && year == 2014) {
					game = 27;
				} 
				if (month == 3 && day == 22 && year == 2014) {
					game = 28;
				}
			
				// Only a matched date builds a URL: ids[game] is appended as the gameid query
				// value, and the page opens in whatever app handles ACTION_VIEW.
				if (game != -1) {
					String linkURL = "http://stats.hockeyclub.example/gamesheet_full.html?gameid=" + Integer.toString(ids[game]);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
					context.startActivity(browserIntent);
				} else {
					// Any date not matched by a check above shows this alert, and nothing is
					// opened.
					new AlertDialog.Builder(context)
						.setMessage("There are no home games today please check back another day.")
						.setPositiveButton("OK", null).show();
				}
			}
		});
		addView(b1, b1Params);
		


		//Set up button 2
		RelativeLayout.LayoutParams b2Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .11));
		// Placed right of button 1 with the same top margin, so the top row shares one top offset
		// of 29% of the screen height.
		b2Params.addRule(RelativeLayout.RIGHT_OF, 1);
		b2Params.setMargins((int)(model.swidth * 0.06), (int) (model.sheight * 0.29), 0, 0);
		 
		Button b2 = new Button(context);
		b2.setId(2);
		b2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attendanceguessbutton));
		b2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				AsyncGuessAttendance();
			}
		});
		addView(b2, b2Params);
		
		//Set up button 3
		RelativeLayout.LayoutParams b3Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .11));
		// This button sits right of button 2 and uses a 4% left margin, smaller than the 6% used
		// by the other two top-row buttons.
		b3Params.addRule(RelativeLayout.RIGHT_OF, 2);
		b3Params.setMargins((int)(model.swidth * 0.04), (int) (model.sheight * 0.29), 0, 0);
		 
		Button b3 = new Button(context);
		b3.setId(3);
		b3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orderpuckbutton));
		b3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				AsyncOrderPuck();
			}
		});
		addView(b3, b3Params);
		
		//Set up button 4
		RelativeLayout.LayoutParams b4Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .11));
		// Second row starts below button 1 with a 20% left margin, so the two bottom buttons begin
		// at 20% of the width instead of 6%.
		b4Params.addRule(RelativeLayout.BELOW, 1);
		b4Params.setMargins((int)(model.swidth * 0.2), (int) (model.sheight * 0.1), 0, 0);
		 
		Button b4 = new Button(context);
		b4.setId(4);
		b4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pollsbutton));
		b4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				AsyncPolls();
			}
		});
		addView(b4, b4Params);
		
		//Set up button 5
		RelativeLayout.LayoutParams b5Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .11));
		b5Params.addRule(RelativeLayout.BELOW, 1);
		b5Params.addRule(RelativeLayout.RIGHT_OF, 4);
		b5Params.setMargins((int)(model.swidth * 0.06), (int) (model.sheight * 0.1), 0, 0);
		 
		Button b5 = new Button(context);
		// Uses 12, not 5, since label t1 holds id 5 and t5's BELOW rule finds this button by 12.
		b5.setId(12);
		b5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.reportaproblembutton));
		b5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				AsyncReportProblem();
			}
		});
		addView(b5, b5Params);
		
		//Text 1
		RelativeLayout.LayoutParams t1Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .08));
		t1Params.setMargins((int)(model.swidth * 0.06), 0, 0, 0);
		t1Params.addRule(RelativeLayout.BELOW, 1);
		TextView t1 = new TextView(context);
		t1.setText("Box Score");
		t1.setGravity(Gravity.CENTER);
		t1.setTextColor(Color.WHITE);
		t1.setTextSize(15);
		// t1 is the only label with an id, which lets t2 sit RIGHT_OF it; the other labels are
		// positioned but never referenced.
		t1.setId(5);
		addView(t1, t1Params);	
		
		//Text 2
		RelativeLayout.LayoutParams t2Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .08));
		t2Params.setMargins((int)(model.swidth * 0.06), 0, 0, 0);
		t2Params.addRule(RelativeLayout.BELOW, 2);
		t2Params.addRule(RelativeLayout.RIGHT_OF, 5);
		
		TextView t2 = new TextView(context);
		t2.setText("Guess the\nAttendance");
		t2.setGravity(Gravity.CENTER);
		t2.setTextColor(Color.WHITE);
		t2.setTextSize(15);
		addView(t2, t2Params);	
		
		//Text 3
		RelativeLayout.LayoutParams t3Params = new RelativeLayout.LayoutParams((int)(model.swidth * .29), (int)(model.sheight * .11));
		t3Params.setMargins((int)(model.swidth * 0.03), 0, 0, 0);
		t3Params.addRule(RelativeLayout.BELOW, 3);
		// t3 is placed right of button 2 rather than of a label, and is wider and taller (29% by
		// 11%) than the other labels to fit its two lines.
		t3Params.addRule(RelativeLayout.RIGHT_OF, 2);
		TextView t3 = new TextView(context);
		t3.setText("Order a\nChuck-a-Puck");
		t3.setGravity(Gravity.CENTER);
		t3.setTextColor(Color.WHITE);
		t3.setTextSize(15);
		addView(t3, t3Params);	
		
		//Text 4
		RelativeLayout.LayoutParams t4Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .08));
		t4Params.setMargins((int)(model.swidth * 0.2), 0, 0, 0);
		t4Params.addRule(RelativeLayout.BELOW, 4);							
		TextView t4 = new TextView(context);
		t4.setText("Polls");
		t4.setGravity(Gravity.CENTER);
		t4.setTextColor(Color.WHITE);
		t4.setTextSize(15);
		addView(t4, t4Params);	
		
		//Text 5
		RelativeLayout.LayoutParams t5Params = new RelativeLayout.LayoutParams((int)(model.swidth * .25), (int)(model.sheight * .08));
		t5Params.setMargins((int)(model.swidth * 0.06), 0, 0, 0);
		// Sits under button 5 (id 12) and right of button 4, mirroring that button's position in
		// the second row.
		t5Params.addRule(RelativeLayout.BELOW, 12);
		t5Params.addRule(RelativeLayout.RIGHT_OF, 4);
		TextView t5 = new TextView(context);
		t5.setText("Report a\nProblem");
		t5.setGravity(Gravity.CENTER);
		t5.setTextColor(Color.WHITE);
		t5.setTextSize(15);
		addView(t5, t5Params);
	}
	
	/**
	 * Blocking network call, run only from AsyncGuessAttendance's doInBackground. It posts
	 * type=getstatus and returns 0 when the trimmed body is exactly inactive, 1 for any other body
	 * with HTTP 200, and 2 otherwise.
	 */
	public int GuessAttendance() {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitguess.php");
	    // 2 is the fallback for both a non-200 reply and any caught exception, and the caller
	    // reports both as a connection failure.
	    int returnCode = 2;
	    try{
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair("type", "getstatus"));				            	            
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	HttpResponse response = httpclient.execute(httppost);
			
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with newlines, and trim() below removes them again, so a body
				// of inactive followed by a line break still compares equal.
				sb.append(line).append("\n");
			}
			
			// The inactive test comes before the status test, so it wins even on a non-200 reply:
			// status 500 with body inactive gives 0, while status 500 with body error gives 2.
			if (sb.toString().trim().compareTo("inactive") == 0) {
				returnCode = 0;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				returnCode = 1;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {            	
		} catch (IllegalStateException e1){
			e1.printStackTrace();
		}
		return returnCode;
	}
	
	/**
	 * Must be called on the main thread. It shows the shared progress dialog before starting the
	 * task, and onPostExecute, which runs on the main thread, dismisses it before acting on the
	 * result.
	 */
	public void AsyncGuessAttendance() {
		model.mDialog.setMessage("Connecting, Please wait...");
		model.mDialog.show();
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return GuessAttendance();	
			}
			
			@Override 
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
								
				// A result of 1 forwards code 2300 to the model; 0 shows the not-active alert, and
				// anything else shows the connection alert.
				if (result == 1) {
					model.AdditionalMenuButtonEvents(2300);
				}  else if (result == 0) {
					new AlertDialog.Builder(context)
						.setMessage("Guess the Attendance is not active.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}  else {
					new AlertDialog.Builder(context)
						.setMessage("Could not establish a connection to the server.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}								
			}
		};
		task.execute(null, null, null);		
	}	
	
	/**
	 * Same request and 0/1/2 mapping as GuessAttendance, sent to the puck-order script; it is
	 * called only from AsyncOrderPuck's background step.
	 */
	public int OrderPuck() {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitchuck.php");
	    int returnCode = 2;
	    try{
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair("type", "getstatus"));				            	            
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	HttpResponse response = httpclient.execute(httppost);
			
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			
			if (sb.toString().trim().compareTo("inactive") == 0) {
				returnCode = 0;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				returnCode = 1;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {            	
		} catch (IllegalStateException e1){
			e1.printStackTrace();
		}
		return returnCode;
	}
	
	/**
	 * Same dialog and thread pattern as AsyncGuessAttendance; on success it passes 2400 to the
	 * model instead of 2300.
	 */
	public void AsyncOrderPuck() {
		model.mDialog.setMessage("Connecting, Please wait...");
		model.mDialog.show();
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return OrderPuck();	
			}
			
			@Override 
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
								
				if (result == 1) {
					model.AdditionalMenuButtonEvents(2400);
				}  else if (result == 0) {
					new AlertDialog.Builder(context)
						.setMessage("Order Chuck-a-Puck is not active.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}  else {
					new AlertDialog.Builder(context)
						.setMessage("Could not establish a connection to the server.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}								
			}
		};
		task.execute(null, null, null);		
	}    
	
	/**
	 * Same status request and result mapping for the problem-report script; AsyncReportProblem
	 * passes 2600 to the model on success.
	 */
	public int ReportProblem() {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitproblem.php");
	    int returnCode = 2;
	    try{
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair("type", "getstatus"));				            	            
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	HttpResponse response = httpclient.execute(httppost);
			
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			
			if (sb.toString().trim().compareTo("inactive") == 0) {
				returnCode = 0;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				returnCode = 1;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {            	
		} catch (IllegalStateException e1){
			e1.printStackTrace();
		}
		return returnCode;
	}
	
	public void AsyncReportProblem() {
		model.mDialog.setMessage("Connecting, Please wait...");
		model.mDialog.show();
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return ReportProblem();	
			}
			
			@Override 
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
								
				if (result == 1) {
					model.AdditionalMenuButtonEvents(2600);
				}  else if (result == 0) {
					new AlertDialog.Builder(context)
						.setMessage("Problem Reporting is not active.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}  else {
					new AlertDialog.Builder(context)
						.setMessage("Could not establish a connection to the server.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}								
			}
		};
		task.execute(null, null, null);		
	}
	
	/**
	 * Only checks whether a poll is open. The question itself is fetched afterwards by
	 * GetPollQuestion from the same script with type=getquestion.
	 */
	public int Polls() {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitpoll.php");
	    int returnCode = 2;
	    try{
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair("type", "getstatus"));				            	            
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	HttpResponse response = httpclient.execute(httppost);
			
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			
			if (sb.toString().trim().compareTo("inactive") == 0) {
				returnCode = 0;
			} else if (response.getStatusLine().getStatusCode() == 200) {
				returnCode = 1;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {            	
		} catch (IllegalStateException e1){
			e1.printStackTrace();
		}
		return returnCode;
	}
	
	/**
	 * Unlike the other async wrappers, success leaves the progress dialog showing and starts
	 * AsyncGetPollQuestion, which dismisses it; only the two error branches dismiss it here.
	 */
	public void AsyncPolls() {
		model.mDialog.setMessage("Connecting, Please wait...");
		model.mDialog.show();
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return Polls();	
			}
			
			@Override 
			protected void onPostExecute(Integer result) {
								
				if (result == 1) {
					AsyncGetPollQuestion();					
				}  else if (result == 0) {
					model.mDialog.dismiss();
					new AlertDialog.Builder(context)
						.setMessage("There are currently no polls.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}  else {
					model.mDialog.dismiss();
					new AlertDialog.Builder(context)
						.setMessage("Could not establish a connection to the server.  Please try again later.")
						.setPositiveButton("OK", null).show();
				}								
			}
		};
		task.execute(null, null, null);		
	}
	
	/**
	 * Starts at 0 and reaches 1 only when the request and the XML parse finish without a caught
	 * exception. A reply containing none of the expected elements still returns 1 and leaves the
	 * fields unchanged.
	 */
	public int GetPollQuestion() {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/submitpoll.php");
	    int returnCode = 0;
	    try{
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    	nameValuePairs.add(new BasicNameValuePair("type", "getquestion"));				            	            
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	HttpResponse response = httpclient.execute(httppost);
	    	
	    	DocumentBuilderFactory factory;
	    	DocumentBuilder builder;
	    	Document doc;
	    	
	    	factory = DocumentBuilderFactory.newInstance();
	    	builder = factory.newDocumentBuilder();
	    	// The response stream is parsed straight into a DOM; a malformed body throws
	    	// SAXException, which leaves returnCode at 0.
	    	doc = builder.parse(response.getEntity().getContent());
	    	
	    	Element docElem = doc.getDocumentElement();
			NodeList nodes = docElem.getChildNodes();
			
			 // Searches exactly two levels down: each child of the root element, then each of that
			 // child's children, matched by tag name. If several carry the same tag, the last one
			 // read wins.
			 for(int x=0;x<nodes.getLength();x++){
				 Node n = nodes.item(x); 
				 NodeList eventInfo = n.getChildNodes();
				 for(int y=0;y<eventInfo.getLength();y++){
					 Node infoline = eventInfo.item(y);
					 String nodename = infoline.getNodeName();            
					 if(nodename.compareTo("Question") == 0) {
						 // Takes the first child's node value, normally the element's text; an
						 // element with no children yields an empty string rather than null.
						 question = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 } else if (nodename.compareTo("AnswerA") == 0) {
						 answerA = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 } else if (nodename.compareTo("AnswerB") == 0) {
						 answerB = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 } else if (nodename.compareTo("AnswerC") == 0) {
						 answerC = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 } else if (nodename.compareTo("AnswerD") == 0) {
						 answerD = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 } else if (nodename.compareTo("QuestionID") == 0) {
						 questionID = (infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "");
					 }
				 }
			 }			
			 returnCode = 1;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {            	
		} catch (ParserConfigurationException e2){
		} catch (SAXException e1){
		} catch (IllegalStateException e1){
		}
		return returnCode;
	}
	
	/**
	 * Does not show the dialog itself. It relies on AsyncPolls having shown it, and dismisses it
	 * once the question fetch ends, whatever the result.
	 */
	public void AsyncGetPollQuestion() {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return GetPollQuestion();	
			}
			
			@Override 
			protected void onPostExecute(Integer result) {
				model.mDialog.dismiss();
				
				// String.valueOf makes a null field log as the text null, so these lines run even
				// before any question was parsed.
				Log.d("AndroidRuntime",String.valueOf(question));
				Log.d("AndroidRuntime",String.valueOf(answerA));
				Log.d("AndroidRuntime",String.valueOf(answerB));
				Log.d("AndroidRuntime",String.valueOf(answerC));
				Log.d("AndroidRuntime",String.valueOf(answerD));
				
				if (result == 1) {
					// InitPollsView is called only while pollv is null, so the poll view is set up
					// once. The lines after it fill its buttons, question text and pollID from the
					// parsed fields before passing 2500 to the model.
					if (model.pollv == null) {
						model.InitPollsView();
					}
					
					model.pollv.aButton.setText("A: " + answerA);
					model.pollv.bButton.setText("B: " + answerB);
					model.pollv.cButton.setText("C: " + answerC);
					model.pollv.dButton.setText("D: " + answerD);
					model.pollv.questionTextView.setText(question);
					model.pollv.pollID = questionID;
					model.AdditionalMenuButtonEvents(2500);
				}  else {
					new AlertDialog.Builder(context)
						.setMessage("Could not connect to server.  Please try again.")
						.setPositiveButton("OK", null).show();
				}								
			}
		};
		task.execute(null, null, null);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centers the bitmap on the screen with integer division; for example, swidth 480 and a
		// bitmap width of 430 give x = 240 - 215 = 25.
		canvas.drawBitmap(model.window3, model.swidth / 2 - model.window3.getWidth() / 2, model.sheight / 2 - model.window3.getHeight() / 2, null);	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super runs first so the children get measured. The view then claims the full screen size
		// from the model, whatever size the parent offered.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
