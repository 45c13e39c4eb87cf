/*
 * Runs a scrolling-road minigame as an Android layout, with native menu buttons and result texts
 * laid over a canvas that draws two tiled road images, falling cars and a zamboni the player drags
 * sideways. The constructor builds the bitmaps, buttons, result panel and bottom bar. Start shows
 * the menu and posts mUpdateTimeTask, a 20 ms loop that scrolls the road, moves the enabled cars
 * and tests collisions. Play calls StartGame, which resets positions and the grid and posts
 * mTimeTask, a one-second loop that counts time, enables cars and raises speed. A crash calls
 * GameOver, and the grid check in mTimeTask can also end a round; both compare the time with the
 * best kept by ReadScore and WriteScore and show the result panel, whose OK button goes back
 * through Start. The listeners and both runnables share these fields.
 */
package com.brilevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

public class ZamboniBreakawayGameView extends RelativeLayout {
	/**
	 * Values stored in status; menu is set by Start, GameOver and the grid check, and playing by
	 * StartGame.
	 */
	static final int menu = 1;
	static final int playing = 2;
	static final int gameover = 3;

	private Context context;
	private AppModel model;
	/**
	 * One 6-pixel cell rectangle per grid cell, filled in the constructor; it has the same
	 * dimensions as pixels.
	 */
	RectF[][] drawRects;
	/**
	 * Grid of cells that StartGame sets to 0 or 1; mTimeTask counts the zeros to find the cleared
	 * percentage.
	 */
	int[][] pixels;
	Paint paint;
	int width = 71;
	int height = 108;

	/**
	 * Text form of the time shown in the result panel; it is written to the score file and used in
	 * the shared Facebook and Twitter messages.
	 */
	String score;
	
	/**
	 * Set by the first StartGame and never cleared here; with game false it makes the zamboni
	 * drift down the screen after a round ends.
	 */
	boolean gamestart;
	/**
	 * Top-left pixel position of the zamboni bitmap; x comes from touch moves and y is reset by
	 * StartGame.
	 */
	int zcarx;
	int zcary;
	/**
	 * Copied from zcarx and zcary in StartGame and not read in this file.
	 */
	int zcarxl;
	int zcaryl;
	/**
	 * Top-left corners of the three falling cars; each starts above the screen at a y between
	 * -sheight and -1.
	 */
	int car1x;
	int car1y;
	int car2x;
	int car2y;
	int car3x;
	int car3y;
	double zcarheading;
	Bitmap zamboniBG1;
	Bitmap zamboniBG2;
	Bitmap zamboniCar;
	Bitmap car1;
	Bitmap car2;
	Bitmap car3;
	/**
	 * One of menu, playing or gameover.
	 */
	int status;
	/**
	 * Whole seconds counted by mTimeTask since StartGame; it is the score.
	 */
	int time;
	int buttonWidth;
	int buttonHeight;
	TextView timeTextView;
	TextView speedTextView;

	TextView titleTextView;
	TextView descTextView;
	int count;
	Rect invalRect;
	/**
	 * Pixels added per 20 ms tick to the road, the cars and, after a round, the zamboni; mTimeTask
	 * raises it each second.
	 */
	float speed;
	/**
	 * Vertical offsets of the two road images; they start one screen apart and mUpdateTimeTask
	 * keeps them exactly sheight apart.
	 */
	float bg1y;
	float bg2y;

	Bitmap instructionsBitmap;

	Button Instructions;
	Button Play;
	Button Scores;
	public Button playerFacebookButton;
	public Button playerTwitterButton;
	Button okButton;

	/**
	 * A car is drawn and moved only once mTimeTask enables it at 5, 20 or 30 seconds.
	 */
	boolean car1enabled;
	boolean car2enabled;
	boolean car3enabled;
	boolean showinstructions;
	/**
	 * True only while a round runs; it gates crash checks and car respawns, and when false onDraw
	 * draws the centred menu window.
	 */
	boolean game;

	/**
	 * Twitter login callback: once login completes it asks the user to confirm and posts through
	 * model.postToTwitter only on Yes.
	 */
	final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			if (model.mTwitter.getUsername().equals("")) {
			}
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	String twitterMessage = "Woo! I lasted " + score + "s on Zamboni Breakaway! Look for the Riverton Snow Hawks on the iOS and Google App Stores.";
						model.postToTwitter(twitterMessage);
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
						break;
			        }
			    }
			};
			
			String twitterMessage = "Woo! I lasted " + score + "s on Zamboni Breakaway! Look for the Riverton Snow Hawks on the iOS and Google App Stores.";
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Do you wish to post the following to twitter: \n"+ twitterMessage).setPositiveButton("Yes",
			    dialogClickListener).setNegativeButton("No", dialogClickListener).show();
		}

		@Override
		public void onError(String value) {

		}
	};

	



	/**
	 * Sizes everything from model.swidth and model.sheight, so the model must have them set before
	 * this view is built.
	 */
	public ZamboniBreakawayGameView(Context aContext, AppModel aModel) {
		super(aContext);
		context = aContext;
		model = aModel;

		count = 0;
		// Starting road speed before any round; StartGame and Start replace it with 5 or 10 under
		// the same screentype test.
		if (model.screentype == 200 || model.screentype == 100)
			speed = 2;
		else
			speed = 4;
		bg1y = 0;
		// The second road image begins one full screen above the first, so the two cover the
		// screen as they scroll.
		bg2y = -model.sheight;
		car1enabled = false;
		car2enabled = false;
		car3enabled = false;
		game = false;
		showinstructions = false;

		// Each bitmap is decoded and scaled to a fraction of the screen; the zamboni and cars are
		// 20% of width and height.
		try {
			instructionsBitmap = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.zambonibreakaway_instructions),
					(int) (model.swidth * 0.6), (int) (model.sheight * 0.25),
					true);
			zamboniBG1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.bigroadbg), model.swidth, model.sheight, true);
			zamboniBG2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.bigroadbg), model.swidth, model.sheight, true);
			zamboniCar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.newzamboni_big), (int)(model.swidth * 0.2f), (int) (model.sheight * 0.2f),true);
			car1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.car1), (int)(model.swidth*0.2f), (int)(model.sheight*0.2f),true);
			car2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.car2), (int)(model.swidth*0.2f), (int)(model.sheight*0.2f),true);
			car3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.car3), (int)(model.swidth*0.2f), (int)(model.sheight*0.2f),true);

		} catch (OutOfMemoryError o) {

		} catch (Exception e) {

		}
		
		// Centres the zamboni, less 4% of width, at two thirds of the height; for 480x800 that
		// gives x 240-19=221 and y 533-24=509.
		zcarx = (model.swidth / 2) - (int) (model.swidth * 0.08 / 2);
		zcary = (model.sheight * 2 / 3) - (int) (model.sheight * 0.06 / 2);
		buttonWidth = (int)(model.swidth * 0.69);
		buttonHeight = (int)(model.sheight * 0.12);

		

		Instructions = new Button(context);
		Instructions.setText("Instructions");
		Instructions.setTextColor(model.greyWhiteColorStateList);
		Instructions.setTextSize(26);
		// Id 2 is the anchor that Play (ABOVE) and Scores (BELOW) position against, so it must
		// stay unique.
		Instructions.setId(2);
		RelativeLayout.LayoutParams InstructionsParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		InstructionsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Instructions.setBackgroundColor(Color.TRANSPARENT);
		Instructions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showinstructions = true;
				Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
				// Redraws only the centred menu-window area so that onDraw can paint the
				// instructions bitmap over it.
				invalidate(model.swidth / 2 - model.mediumWindow.getWidth() / 2,
						model.sheight / 2 - model.mediumWindow.getHeight() / 2,
						model.swidth / 2 + model.mediumWindow.getWidth() / 2,
						model.sheight / 2 + model.mediumWindow.getHeight() / 2);
			}
		});
		addView(Instructions, InstructionsParams);

		Play = new Button(context);
		Play.setText("Play Game");
		Play.setTextColor(model.greyWhiteColorStateList);
		Play.setTextSize(26);
		Play.setGravity(Gravity.CENTER);
		Play.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		playParams.addRule(RelativeLayout.ABOVE, 2);
		playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Play.setId(300);
		Play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Setting game before StartGame makes the next update tick skip the menu window
				// and allow crash checks.
				game = true;
			
				Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				invalidate(model.swidth / 2 - model.mediumWindow.getWidth() / 2,
						model.sheight / 2 - model.mediumWindow.getHeight() / 2,
						model.swidth / 2 + model.mediumWindow.getWidth() / 2,
						model.sheight / 2 + model.mediumWindow.getHeight() / 2);

				StartGame();
			}
		});
		addView(Play, playParams);

		Scores = new Button(context);
		Scores.setText("Best Time");
		Scores.setId(4);
		Scores.setTextColor(model.greyWhiteColorStateList);
		Scores.setTextSize(26);
		Scores.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams ScoresParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		// Scores sits below Instructions (id 2), as Play sits above it, making a vertical stack
		// around the centre.
		ScoresParams.addRule(RelativeLayout.BELOW, 2);
		Scores.setBackgroundColor(Color.TRANSPARENT);
		ScoresParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Scores.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				titleTextView.setText("Best Time");
				// ReadScore returns null when no score file exists; it is shown as 0, and
				// otherwise the stored text is trimmed of the newline ReadScore appends.
				String high = ReadScore();
				if (high == null) {
					score = "0";
					descTextView.setText("You lasted\n" + "0" + " seconds.");
				} else {
					score = high.trim();
					descTextView.setText("You lasted\n" + high.trim()
							+ " seconds.");
				}
				Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				descTextView.setVisibility(View.VISIBLE);
				playerFacebookButton.setVisibility(View.VISIBLE);
				playerTwitterButton.setVisibility(View.VISIBLE);

			}
		});
		addView(Scores, ScoresParams);

		titleTextView = new TextView(context);
		titleTextView.setText("High Score");
		titleTextView.setTextSize(20);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setId(15);
		titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.8), (int) (model.sheight * 0.06));
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The result title is placed by a top margin of a third of the height; descTextView (id
		// 16) hangs below it via id 15.
		titleParams.setMargins(0, (int) (model.sheight * 0.33), 0, 0);
		addView(titleTextView, titleParams);
		
		descTextView = new TextView(context);
		descTextView.setText("22 goals in 60 seconds.");
		descTextView.setTextSize(15);
		descTextView.setTextColor(Color.WHITE);
		descTextView.setId(16);
		descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.8), (int) (model.sheight * 0.1));
		descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		descParams.addRule(RelativeLayout.BELOW, 15);
		descParams.setMargins(0, 0, 0, 0);
		addView(descTextView, descParams);
		
		playerFacebookButton = new Button(context);
		playerFacebookButton.setId(17);
		playerFacebookButton.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.facebookbutton));

		RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.17), (int) (model.swidth * 0.17));
		// The Facebook button (id 17) sits below the description, and the Twitter button is placed
		// to its right through id 17.
		fbParams.addRule(RelativeLayout.BELOW, 16);
		fbParams.setMargins((int) (model.swidth * 0.29), 5, 0, 0);
		playerFacebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				{
					// Requires the context to be an Activity; once authorization completes, a feed
					// dialog opens with the current score in its name field.
					model.mFacebook.authorize((Activity) context,
							AppModel.PERMISSIONS,
							new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									Bundle parameters = new Bundle();
									String imageString = "http://www.gameapps.example/images/zambonipro.png";
									String description = "Zamboni Breakaway is a fun minigame in the Riverton Snow Hawks Mobile App. Check it out on the Apple App Store and Google Marketplace!";
									String playerURL = "http://www.rivertonsnowhawks.example";
									parameters.putString(
											"name",
											"Woo! I lasted " + score + "s on Zamboni Breakaway! Look for the Riverton Snow Hawks on the iOS and Google App Stores.");
									parameters.putString("caption",
											"Go Riverton Snow Hawks!!!");
									parameters.putString("description",
											description);
									parameters.putString("picture", imageString);
									parameters.putString("link", playerURL);
									model.mFacebook.dialog(context, "feed",
											parameters,
											new Facebook.DialogListener() {

												@Override
												public void onComplete(
														Bundle values) {
												}

												@Override
												public void onFacebookError(
														FacebookError e) {
												}

												@Override
												public void onError(
														DialogError e) {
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

					
				}
			}
		});
		addView(playerFacebookButton, fbParams);

		playerTwitterButton = new Button(context);
		playerTwitterButton.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.twitterbutton));
		RelativeLayout.LayoutParams twitterParams = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.17), (int) (model.swidth * 0.17));
		twitterParams.addRule(RelativeLayout.BELOW, 16);
		twitterParams.addRule(RelativeLayout.RIGHT_OF, 17);
		twitterParams.setMargins((int) (model.swidth * 0.06), 5, 0, 0);
		playerTwitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				
				// Opens the tweet compose page in a browser through an ACTION_VIEW intent, with
				// the score put into the text.
				String tweetUrl = "https://twitter.com/intent/tweet?text=Woo! I lasted " + score + "s on Zamboni Breakaway! Look for the Riverton Snow Hawks on the iOS and Google App Stores.";
				Uri uri = Uri.parse(tweetUrl);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

			}
		});
		addView(playerTwitterButton, twitterParams);

		okButton = new Button(context);
		okButton.setText("OK");
		okButton.setTextColor(model.greyWhiteColorStateList);
		okButton.setTextSize(26);
		okButton.setId(5);
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		okParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// OK is placed 59% down the screen so it appears under the result panel or the
		// instructions bitmap.
		okParams.setMargins(0, (int) (model.sheight * 0.59), 0, 0);
		okButton.setVisibility(View.GONE);
		okButton.setBackgroundColor(Color.TRANSPARENT);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Instructions.setVisibility(View.VISIBLE);
				Play.setVisibility(View.VISIBLE);
				Scores.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
				titleTextView.setVisibility(View.GONE);
				descTextView.setVisibility(View.GONE);
				playerFacebookButton.setVisibility(View.GONE);
				playerTwitterButton.setVisibility(View.GONE);
				showinstructions = false;
				// Start hides the panel again and restarts the road loop, so OK is the way back to
				// the menu from both the result panel and the instructions.
				Start();
				invalidate(model.swidth / 2 - model.mediumWindow.getWidth() / 2,
						model.sheight / 2 - model.mediumWindow.getHeight() / 2,
						model.swidth / 2 + model.mediumWindow.getWidth() / 2,
						model.sheight / 2 + model.mediumWindow.getHeight() / 2);
			}
		});
		addView(okButton, okParams);

		RelativeLayout bottomBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				model.swidth, (int) (model.sheight * 0.1));
		// The bar's speed (id 10) and time texts split its width in half, with time placed right
		// of id 10.
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(bottomParams);
		bottomBar.setBackgroundResource(R.drawable.bottombar);
		addView(bottomBar);
		
		speedTextView = new TextView(context);
		speedTextView.setText("Goals: 0");
		speedTextView.setTextSize(20);
		speedTextView.setTextColor(Color.WHITE);
		speedTextView.setId(10);
		speedTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams(
				model.swidth / 2, (int) (model.sheight * 0.1));
		speedParams.setMargins(5, (int) (model.sheight * 0.02), 0, 0);
		bottomBar.addView(speedTextView, speedParams);

		timeTextView = new TextView(context);
		timeTextView.setText("Time: 60s");
		timeTextView.setTextSize(20);
		timeTextView.setTextColor(Color.WHITE);
		timeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
				model.swidth / 2, (int) (model.sheight * 0.1));
		timeParams.addRule(RelativeLayout.RIGHT_OF, 10);
		timeParams.setMargins(0, (int) (model.sheight * 0.02), 5, 0);
		bottomBar.addView(timeTextView, timeParams);

		// Grid size scales with the screen; for 480x800 it is (int)71.0=71 by (int)105.9=105
		// cells.
		width = (int)(model.swidth*0.147916);
		height = (int)(model.sheight*0.13235294);
		drawRects = new RectF[width][height];
		pixels = new int[width][height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Each cell is a 6x6 pixel square offset from the top-left by 6.25% of width and
				// 12.9% of height, so a 71-wide grid spans 426 pixels.
				drawRects[i][j] = new RectF((int)(model.swidth*0.0625) + i*6, (int)(model.sheight*0.129) + j*6, (int)(model.swidth*0.0625) + i*6+6, (int)(model.sheight*0.129) + j*6+6);
			}
		}

		paint = new Paint();
		paint.setARGB(178, 154, 154, 154);
		paint.setStyle(Paint.Style.FILL);

		invalRect = new Rect(0, 0, 1, 1);
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouching = true;

				// Only moves steer: the zamboni's left edge follows the finger less 6.25% of
				// width, so the finger sits over the bitmap rather than at its corner.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// moving
					zcarx = (int)event.getX() - (int)(model.swidth*0.0625);
					// Clamps x to 5.2%..87.5% of width; for width 480 a touch at x=30 gives 0,
					// which is raised to 24, and the maximum is 420.
					if(zcarx<(int)(model.swidth*0.052)) zcarx=(int)(model.swidth*0.052);
					if(zcarx>(int)(model.swidth*0.875)) zcarx=(int)(model.swidth*0.875);

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					System.gc();
					invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// newly touching
				} else
					isTouching = false;
				// Returning true for down, move, up and cancel keeps the gesture's later events
				// coming to this listener.
				return isTouching;

			}
		});

	}

	/**
	 * Called from a crash check; ends the round, stops the clock and shows the result panel,
	 * treating a longer time as a new best.
	 */
	private void GameOver() {
		status = menu;
		game = false;
		// Stops the clock, but mUpdateTimeTask keeps running, so the road scrolls and the zamboni
		// drifts down behind the panel.
		mTimeHandler.removeCallbacks(mTimeTask);
		String high = ReadScore();
		if (high == null) {
			titleTextView.setText("NEW BEST TIME!!!");
			score = Integer.toString(time);
			descTextView.setText("You lasted\n" + score + " seconds.");
			WriteScore();
		} else {
			score = high.trim();
			// A time beyond the stored best, for example 42 against "30", replaces the file; an
			// equal or shorter time only shows Game Over.
			if (Integer.parseInt(score) < time) {
				titleTextView.setText("NEW BEST TIME!!!");
				score = Integer.toString(time);
				descTextView.setText("You lasted\n" + score + " seconds.");
				WriteScore();
			} else {
				titleTextView.setText("Game Over");
				score = Integer.toString(time);
				descTextView.setText("You lasted\n" + score + " seconds.");
			}
		}
		Instructions.setVisibility(View.GONE);
		Play.setVisibility(View.GONE);
		Scores.setVisibility(View.GONE);
		titleTextView.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		descTextView.setVisibility(View.VISIBLE);
		playerFacebookButton.setVisibility(View.VISIBLE);
		playerTwitterButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Starts a round: the clock's first tick comes after 500 ms and later ones every 1000 ms; the
	 * road loop must already be running from Start.
	 */
	public void StartGame() {
		System.gc();
		status = playing;
		time = 0;
		mTimeHandler.postDelayed(mTimeTask, 500);
		// The higher of the two base speeds is used unless screentype is 200 or 100; mTimeTask
		// later adds to whichever base applies.
		if (model.screentype == 200 || model.screentype == 100)
			speed = 5;
		else
			speed = 10;
		// Sets the border cells within about six of each corner to 0 and every other cell to 1.
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if ((i == 0 && j < 7) || (j == 0 && i < 7) || (i == 0 && j > height-7)  || (j == 0 && i > width-7) ||
						(i == width-1 && j < 7) || (j == height-1 && i < 7) || (i == width-1 && j > height-7)  || (j == height-1 && i > width-7)) {
					pixels[i][j] = 0;
				} else pixels[i][j] = 1;}}
				// Clears a few more cells just inside each corner, rounding them off; this needs
				// width and height of at least 4.
				pixels[1][1]=0;pixels[width-2][1]=0;pixels[1][height-2]=0;pixels[width-2][height-2]=0;
				pixels[2][1]=0;pixels[width-3][1]=0;pixels[1][height-3]=0;pixels[width-2][height-3]=0;pixels[width-3][height-2]=0;
				pixels[1][2]=0;pixels[width-2][2]=0;pixels[2][height-2]=0;pixels[2][2]=0;pixels[3][1]=0;pixels[1][3]=0;
				

		gamestart = true;
		zcarx = (model.swidth / 2) - (int) (model.swidth * 0.08 / 2);
		zcary = (model.sheight * 2 / 3)
				- (int) (model.sheight * 0.06 / 2);
		// The starting position repeats the constructor's so every round starts centred.
		zcarxl = zcarx;
		zcaryl = zcary;
		zcarheading = 0;
		car1enabled = false;
		car2enabled = false;
		car3enabled = false;

		Random r = new Random();

		// Cars are placed at a random x and at a y between -sheight and -1, above the visible
		// road, so they enter from the top.
		car1x = r.nextInt(model.swidth);
		car1y = r.nextInt(model.sheight)
				- (int) model.sheight;

		car2x = r.nextInt(model.swidth);
		car2y = r.nextInt(model.sheight)
				- (int) model.sheight;

		car3x = r.nextInt(model.swidth);
		car3y = r.nextInt(model.sheight)
				- (int) model.sheight;

		invalidate();
	}

	/**
	 * Returns to the menu; both callbacks are removed before the road loop is posted again so that
	 * only one chain of each runs.
	 */
	public void Start() {
		status = menu;
		game = false;
		mTimeHandler.removeCallbacks(mTimeTask);
		mHandler.removeCallbacks(mUpdateTimeTask);
		time = 0;
		if (model.screentype == 200 || model.screentype == 100)
			speed = 5;
		else
			speed = 10;
		showinstructions = false;
		Instructions.setVisibility(View.VISIBLE);
		Play.setVisibility(View.VISIBLE);
		Scores.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		playerFacebookButton.setVisibility(View.GONE);
		playerTwitterButton.setVisibility(View.GONE);
		descTextView.setVisibility(View.GONE);
		// Resets the bar texts; mTimeTask overwrites them once a round is running.
		speedTextView.setText("Speed: 50 MPH");
		timeTextView.setText("Time: 0s");
		car1enabled = false;
		car2enabled = false;
		car3enabled = false;
	
		Random r = new Random();

		car1x = r.nextInt(model.swidth);
		car1y = r.nextInt(model.sheight)
				- (int) model.sheight;

		car2x = r.nextInt(model.swidth);
		car2y = r.nextInt(model.sheight)
				- (int) model.sheight;

		car3x = r.nextInt(model.swidth);
		car3y = r.nextInt(model.sheight)
				- (int) model.sheight;

		mHandler.post(mUpdateTimeTask);
	}

	/**
	 * Overwrites the private score file with the score field, so callers must set score first.
	 */
	public void WriteScore()
	{
		try {
		    FileOutputStream fOut = context.openFileOutput("breakaway.dat",Context.MODE_PRIVATE);
		    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		    osw.write(score);
		    
		    osw.flush();
		    osw.close();
		    fOut.close();
		}
		catch (Exception e) {
		    e.printStackTrace();
		} 
	}
	
	/**
	 * Returns the file's lines, each with an appended newline, so callers trim; it returns null
	 * when the file cannot be opened.
	 */
	public String ReadScore()
	{
		String data = null;
		try {
		    FileInputStream fIn = context.openFileInput("breakaway.dat"); 
		    
		    StringBuilder sb = new StringBuilder();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));

		    // readLine returns null at end of file, which ends the loop; data then takes the built
		    // text.
		    while ((data = reader.readLine()) != null) {
		    	sb.append(data).append("\n");
		    }

		    fIn.close();
		    data = sb.toString();
		    
		} catch (Exception e) {
		    
		}
		return data;
	}


	/**
	 * Paint order sets layering: road, menu window, instructions, the enabled cars, and the
	 * zamboni last so it is on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The two road images are drawn at their scrolling offsets, each one screen tall, so
		// together they fill the view.
		canvas.drawBitmap(zamboniBG1, 0, bg1y, null);
		canvas.drawBitmap(zamboniBG2, 0, bg2y, null);
		if (!game)
			canvas.drawBitmap(model.mediumWindow, model.swidth / 2 - model.mediumWindow.getWidth() / 2, model.sheight / 2 - model.mediumWindow.getHeight() / 2, null);
		if (showinstructions) {
			canvas.drawBitmap(instructionsBitmap, model.swidth / 2 - instructionsBitmap.getWidth() / 2, 
					model.sheight / 2 - instructionsBitmap.getHeight() / 2 - (int)(model.sheight*0.036), null);
		}
		// Each enabled car is copied through an identity Matrix and drawn at its current position.
		if (car1enabled) {
			Matrix matrix = new Matrix();
			Bitmap b = Bitmap.createBitmap(car1, 0, 0, car1.getWidth(), car1.getHeight(),matrix, true);
			canvas.drawBitmap(b, car1x, car1y, null);
		}
		if (car2enabled) {
			Matrix matrix = new Matrix();
			Bitmap b = Bitmap.createBitmap(car2, 0, 0, car2.getWidth(),car1.getHeight(),matrix, true);
			canvas.drawBitmap(b, car2x, car2y, null);
		}
		if (car3enabled) {
			Matrix matrix = new Matrix();
			Bitmap b = Bitmap.createBitmap(car3, 0, 0, car3.getWidth(), car3.getHeight(),matrix, true);
			canvas.drawBitmap(b, car3x, car3y, null);
		}

		Matrix matrix = new Matrix();
		Bitmap b=Bitmap.createBitmap(zamboniCar,0,0,zamboniCar.getWidth(),zamboniCar.getHeight(),matrix, true);
		canvas.drawBitmap(b, zcarx, zcary, null);

		
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view always reports the model's screen size, whatever the parent's measure specs.
		setMeasuredDimension(model.swidth, model.sheight);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the screen stops both loops; Start posts the road's again when it is shown.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mTimeHandler.removeCallbacks(mTimeTask);
	}

	/**
	 * Road loop: redraws, scrolls, tests crashes and moves cars every 20 ms; Start posts it and
	 * onDetachedFromWindow removes it.
	 */
	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			invalidate();
			float csp = speed;
			bg1y += csp;
			bg2y += csp;
			// Wraps an image that passes the bottom by two screens; with sheight 800 and speed 10,
			// bg1y goes 800 to 810 and then to -790 while bg2y is 10, still 800 apart.
			if (bg1y > model.sheight) bg1y-=(float)(model.sheight*2);
			if (bg2y > model.sheight) bg2y-=(float)(model.sheight*2);
			

			// Hit boxes cover 1% to 18% of the screen size from each top-left, a little inside the
			// 20% bitmaps; for width 480 that is x+4 to x+86.
			Rect zbrect = new Rect(zcarx+(int)(model.swidth*0.01f), zcary+(int)(model.sheight*0.01f), zcarx+(int)(model.swidth*0.18f), zcary+(int)(model.sheight*0.18f));
			Rect car1rect = new Rect(car1x+(int)(model.swidth*0.01f), car1y+(int)(model.sheight*0.01f), car1x+(int)(model.swidth*0.18f), car1y+(int)(model.sheight*0.18f));
			Rect car2rect = new Rect(car2x+(int)(model.swidth*0.01f), car2y+(int)(model.sheight*0.01f), car2x+(int)(model.swidth*0.18f), car2y+(int)(model.sheight*0.18f));
			Rect car3rect = new Rect(car3x+(int)(model.swidth*0.01f), car3y+(int)(model.sheight*0.01f), car3x+(int)(model.swidth*0.18f), car3y+(int)(model.sheight*0.18f));

			// Rect.intersect shrinks car1rect to the overlap when true; game is checked after it,
			// so once one crash sets game false the later checks in the same tick do not call
			// GameOver again.
			if (car1rect.intersect(zbrect) && game) {
				Log.d("AndroidRuntime", "Crash1");
				GameOver();
			}
			if (car2rect.intersect(zbrect) && game) {
				Log.d("AndroidRuntime", "Crash2");
				GameOver();
			}
			if (car3rect.intersect(zbrect) && game) {
				Log.d("AndroidRuntime", "Crash3");
				GameOver();
			}

			// After a round (gamestart set, game false) the zamboni moves down with the road, off
			// the screen.
			if (!game && gamestart) zcary += csp;
			Random r = new Random();
			if (car1enabled){
				car1y+=csp;
				// A car past the bottom is respawned above the screen only during play; otherwise
				// it keeps moving down out of view.
				if (car1y > model.sheight && game) {
					car1x = r.nextInt(model.swidth);
					car1y = r.nextInt(model.sheight) - model.sheight;
				}
			}
			if (car2enabled){
				car2y+=csp;
				if (car2y > model.sheight && game) {
					car2x = r.nextInt(model.swidth);
					car2y = r.nextInt(model.sheight) - model.sheight;
				}
			}
			if (car3enabled){
				car3y+=csp;
				if (car3y > model.sheight && game) {
					car3x = r.nextInt(model.swidth);
					car3y = r.nextInt(model.sheight) - model.sheight;
				}
			}
			invalidate();
			// Reposts itself, so the loop runs until a removeCallbacks.
			mHandler.postDelayed(mUpdateTimeTask, 20);
		}
	};

	
	/**
	 * Clock loop: ticks once a second after StartGame's first 500 ms delay, raising speed and
	 * testing the grid.
	 */
	private Handler mTimeHandler = new Handler();
	private Runnable mTimeTask = new Runnable() {
		public void run() {
			time++;
			timeTextView.setText("Time: " + Integer.toString(time) + "s");
			// Difficulty steps: one car at 5 s, two at 20 s, three at 30 s.
			if (time==5) car1enabled=true;
			if (time==20) car2enabled=true;
			if (time==30) car3enabled=true;
			// Speed grows 0.2 or 0.4 per second from its base; at time 10 it is 5+2=7 or 10+4=14.
			if (model.screentype == 200 || model.screentype == 100) speed = 5.0f + time*2*0.1f;
			else speed = 10.0f + time*4*0.1f;
			// Counts cells still at 0 to find how much of the grid is cleared.
			int count = 0;
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					if (pixels[i][j] == 0) {
						count++;
					}
				}
			}
			// Percentage of zero cells; with a 71x105 grid of 7455 cells, 100 zeros give about
			// 1.34%.
			float percent = (float)(count*100)/(float)(width*height);

			if (model.screentype == 200 || model.screentype == 100) {
				// Both screen types show the same figure, 50 + 2 per second, since 7*10 and 14*5
				// both give 70 at time 10.
				speedTextView.setText("Speed: " + String.format("%d", (int)(speed*10)) + " MPH");
			}
			else {
			speedTextView.setText("Speed: " + String.format("%d", (int)(speed*5)) + " MPH");
			}
			// Above 95% the round ends without reposting the clock; otherwise the clock is
			// reposted for the next second.
			if (percent > 95) {
				status = menu;
				game = false;
				String high = ReadScore();
				if (high == null) {
					titleTextView.setText("NEW BEST TIME!!!");
					score = Integer.toString(time);
					descTextView.setText("You cleared the ice in\n" + score + " seconds.");
					WriteScore();
				} else {
					score = high.trim();
					// Here a shorter time is the new best: 25 against a stored "30" is written,
					// and 30 or more only shows Game Over.
					if (Integer.parseInt(score) > time) {
						titleTextView.setText("NEW BEST TIME!!!");
						score = Integer.toString(time);
						descTextView.setText("You cleared the ice in\n" + score + " seconds.");
						WriteScore();
					} else {
						titleTextView.setText("Game Over");
						score = Integer.toString(time);
						descTextView.setText("You cleared the ice in\n" + score + " seconds.");
					}
				}
				Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				descTextView.setVisibility(View.VISIBLE);
				playerFacebookButton.setVisibility(View.VISIBLE);
				playerTwitterButton.setVisibility(View.VISIBLE);

			} else mTimeHandler.postDelayed(mTimeTask, 1000);
		}
	};

}
