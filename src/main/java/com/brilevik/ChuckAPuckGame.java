/*
 * Implements a swipe-to-shoot puck minigame as a RelativeLayout. The view draws the rink itself
 * and overlays menu buttons, a result panel and a bottom bar with goal and time counters. A press
 * and a release on the view become a puck's speed and heading, and that puck joins the pucks list.
 * A fresh puck is placed at the launch spot 800 ms later. Three Handler tasks on the UI thread
 * drive play: a 20 ms physics step that moves, bounces and scores pucks, a one-second countdown
 * that ends the round, and the delayed respawn. StartGame begins a round, Start returns to the
 * menu, and ReadScore and WriteScore share one private file holding the best count.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.ArrayList;

public class ChuckAPuckGame extends RelativeLayout {
	
	/**
	 * Shared app state that supplies the screen size (swidth, sheight), the background and panel
	 * bitmaps, and the social clients used below.
	 */
	private AppModel model;
	private Context context;
	
	/**
	 * game switches onDraw between the pucks (true) and the menu window (false); showinstructions
	 * paints the instructions image on top.
	 */
	boolean game;
	boolean showinstructions;
	/**
	 * Values for status; the touch listener launches a puck only while status is playing.
	 */
	static final int menu = 1;
    static final int playing = 2;
    static final int gameover = 3;
	
    int status;
    /**
     * Seconds left in the round, counted down from 60 by mTimeTask.
     */
    int time; 
    /**
     * Text of the last score shown: either the stored best from the High Score button or the count
     * from the round just ended. Both share buttons put it in their messages.
     */
    String score;
    int goals;
    /**
     * Time of the last ACTION_DOWN in ms, paired with startx and starty to measure the swipe.
     */
    long startime;
    long endtime;
    int startx;
    int starty;
    int endx;
    int endy;
    /**
     * Pucks already shot and moving; the physics step removes them when they score or leave the
     * bottom of the screen.
     */
    ArrayList<Puck> pucks = new ArrayList<Puck>();
    /**
     * Puck resting at the launch spot. It is null between a shot and the respawn, and releases in
     * that window do nothing.
     */
    Puck curPuck;
    Bitmap goal;
    Bitmap chuckInstructionsBitmap;
    Bitmap puckBitmap;
    int buttonWidth;
    int buttonHeight;
    Button Instructions;
    Button Play;
    Button Scores;
    TextView titleTextView;
	TextView descTextView;
	public Button playerFacebookButton;
	public Button playerTwitterButton;
	Button okButton;
	TextView goalsTextView;
	TextView timeTextView;
	
	public ChuckAPuckGame(Context ctx, AppModel m) {
		super(ctx);
	
		this.context = ctx;
		this.model = m;
		this.game = false;
		this.showinstructions = false;
		//Bitmaps
		goal = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.goal);
        // The goal bitmap is scaled to 13.5% by 8% of the screen width; onDraw places it at 14% of
        // the height, near the top.
        goal = Bitmap.createScaledBitmap(goal, (int)(model.swidth*0.135), (int)(model.swidth*0.08), true);	
        chuckInstructionsBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.chuckinstructions);
        chuckInstructionsBitmap = Bitmap.createScaledBitmap(chuckInstructionsBitmap, (int)(model.swidth*0.6), (int)(model.sheight*0.25), true);
        
        puckBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.puck);
        
        // Menu buttons are 69% of the width and 12% of the height; on a 480x800 screen that is
        // 331x96 px.
        buttonWidth = (int)(model.swidth*0.69);
	    buttonHeight = (int)(model.sheight*0.12);
        
        //Add Instructions Button
        Instructions = new Button(this.context);
        Instructions.setText("Instructions");
        Instructions.setTextColor(model.greyWhiteColorStateList);
        Instructions.setTextSize(26);
        // Id 2 is the layout anchor: Play sits ABOVE it and Scores BELOW it, so the three buttons
        // stack around the centre.
        Instructions.setId(2);
        RelativeLayout.LayoutParams InstructionsParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        InstructionsParams.addRule(CENTER_IN_PARENT, TRUE);
        Instructions.setBackgroundColor(Color.TRANSPARENT);
        Instructions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showinstructions = true;
				Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
				
				// Redraws only the centred rectangle the size of model.mediumWindow, so onDraw
				// repaints the panel with the instructions image.
				invalidate(model.swidth/2-(model.mediumWindow.getWidth()/2), model.sheight/2-(model.mediumWindow.getHeight()/2), model.swidth/2+(model.mediumWindow.getWidth()/2), model.sheight/2+(model.mediumWindow.getHeight()/2));
			}
		});
        this.addView(Instructions, InstructionsParams);
        
        //Add Play Buttons
        Play = new Button(this.context);
        Play.setText("Play Game");
        Play.setTextColor(model.greyWhiteColorStateList);
        Play.setTextSize(26);
        Play.setGravity(Gravity.CENTER);
        Play.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        playParams.addRule(ABOVE, 2);
        playParams.addRule(CENTER_HORIZONTAL, TRUE);
        Play.setId(300);
        Play.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// game is set before StartGame so the next onDraw shows pucks instead of the menu
        		// window.
        		game = true;
        		Instructions.setVisibility(View.GONE);
				Play.setVisibility(View.GONE);
				Scores.setVisibility(View.GONE);
				
				invalidate(model.swidth/2-(model.mediumWindow.getWidth()/2), model.sheight/2-(model.mediumWindow.getHeight()/2), model.swidth/2+(model.mediumWindow.getWidth()/2), model.sheight/2+(model.mediumWindow.getHeight()/2));
				StartGame();
			}
		});
        this.addView(Play, playParams);
        
        //Add Scores Buttons
        Scores = new Button(this.context);
        Scores.setText("High Score");
        Scores.setId(4);
        Scores.setTextColor(model.greyWhiteColorStateList);
        Scores.setTextSize(26);
        Scores.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams ScoresParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);	
        ScoresParams.addRule(BELOW, 2);
        Scores.setBackgroundColor(Color.TRANSPARENT);
        ScoresParams.addRule(CENTER_HORIZONTAL, TRUE);
        Scores.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		titleTextView.setText("High Score");
        		String high = ReadScore();
        		// ReadScore returns null when no score file can be read, so a first-time player
        		// sees 0; otherwise trim drops the trailing newline.
        		if (high == null) {
        			score = "0";
        			descTextView.setText("0 Goals in \n 60 seconds");
        		} else {
        			score = high.trim();
        			descTextView.setText("You scored: " + high.trim() + " Goals in \n 60 seconds");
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
        this.addView(Scores, ScoresParams);
        
        //Game Over/Score Text View
        titleTextView = new TextView(this.context);
        titleTextView.setText("High Score");
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setId(15);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.8), (int)(model.sheight*0.06));
        titleParams.addRule(CENTER_HORIZONTAL, TRUE);
        // The title sits 33% down the screen. descTextView (id 16) goes below it via BELOW 15, and
        // the share buttons go below that.
        titleParams.setMargins(0, (int)(model.sheight*0.33), 0, 0);
        this.addView(titleTextView, titleParams);
        
        //High Score Text View
        descTextView = new TextView(this.context);
        descTextView.setText("22 goals in 60 seconds.");
        descTextView.setTextSize(15);
        descTextView.setTextColor(Color.WHITE);
        descTextView.setId(16);
        descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.8), (int)(model.sheight*0.10));
        descParams.addRule(CENTER_HORIZONTAL, TRUE);
        descParams.addRule(BELOW, 15);
        descParams.setMargins(0, 0, 0, 0);
        this.addView(descTextView, descParams);
        
        playerFacebookButton = new Button(context);
		playerFacebookButton.setId(17);
		playerFacebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookbutton));
		
		RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.17), (int)(model.swidth*0.17));
		fbParams.addRule(BELOW, 16);
		// A 29% left margin, two 17% buttons and a 6% gap add up to 69% of the width, which leaves
		// 31% on the right and roughly centres the pair.
		fbParams.setMargins((int)(model.swidth*0.29), 5, 0, 0);
		
		playerFacebookButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				// context must be an Activity, or this cast throws ClassCastException. The feed
				// dialog opens only after authorization completes, and every listener callback
				// here does nothing.
				model.mFacebook.authorize((Activity) context, AppModel.PERMISSIONS,
			             new Facebook.DialogListener() {
		        @Override
		        public void onComplete(Bundle values) {
		            Bundle parameters = new Bundle();
		            String imageString = "http://www.appmaker.example/images/chuckapuck.png";
		            String description = "Chuck-a-Puck is a fun minigame in the Riverton Polar Cats Mobile App. Check it out on the Apple App Store and Google Marketplace!";
		    		String playerURL = "http://www.hockeyteam.example";
		            
		    		
		    		// score is read when the login finishes, not when the button was tapped.
		    		parameters.putString("name", "Woo I scored " + score + " on Chuck-a-Puck!");
		            parameters.putString("caption", "Go Riverton Polar Cats!!!"); 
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

		        }});
					
			}
		});
		
		this.addView(playerFacebookButton, fbParams);
		
		playerTwitterButton = new Button(context);
		
		playerTwitterButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.twitterbutton));
		
		RelativeLayout.LayoutParams twitterParams = new RelativeLayout.LayoutParams((int)(model.swidth*0.17), (int)(model.swidth*0.17));
		twitterParams.addRule(BELOW, 16);
		twitterParams.addRule(RIGHT_OF, 17);
		twitterParams.setMargins((int)(model.swidth*0.06), 5, 0, 0); 
		
		playerTwitterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens the link via ACTION_VIEW in whatever app handles it; the message text
				// carries the current score.
				String tweetUrl =  
					    "https://twitter.com/intent/tweet?text=Woo! I scored " + score + " on the Polar Cats Chuck a Puck minigame! Look for the Riverton Polar Cats on the iOS and Google App Stores.";  
						Uri uri = Uri.parse(tweetUrl);  
					      
					    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));  
			}
		});
		
		this.addView(playerTwitterButton, twitterParams);
		
		// Ok Button
        okButton = new Button(this.context);
        okButton.setText("OK");
        okButton.setTextColor(model.greyWhiteColorStateList);
        okButton.setTextSize(26);
        okButton.setId(5);
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);	
        okParams.addRule(CENTER_HORIZONTAL, TRUE);
        okParams.setMargins(0, (int)(model.sheight*0.59), 0, 0);
        okButton.setVisibility(View.GONE);
        okButton.setBackgroundColor(Color.TRANSPARENT);
        // Leaves both the instructions view and the score panel by hiding every panel widget and
        // showing the menu again. It does not change game or status.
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
				invalidate(model.swidth/2-(model.mediumWindow.getWidth()/2), model.sheight/2-(model.mediumWindow.getHeight()/2), model.swidth/2+(model.mediumWindow.getWidth()/2), model.sheight/2+(model.mediumWindow.getHeight()/2));
			}
		});
        this.addView(okButton, okParams);
        
        //Bottom Bar
        
        RelativeLayout bottomBar = new RelativeLayout(context);
        // The bottom bar spans the full width and 10% of the height; the goal and time counters
        // each take half of it.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(model.swidth, (int)(model.sheight*0.1));
        bottomParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        bottomBar.setLayoutParams(bottomParams);
        
        bottomBar.setBackgroundResource(R.drawable.bottombar);
        this.addView(bottomBar);
        
        //Add Goals Text View
        goalsTextView = new TextView(this.context);
        goalsTextView.setText("Goals: 0");
        goalsTextView.setTextSize(22);
        goalsTextView.setTextColor(Color.WHITE);
        goalsTextView.setId(10);
        // The time view is placed RIGHT_OF id 10.
        goalsTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        
        RelativeLayout.LayoutParams goalsParams = new RelativeLayout.LayoutParams(model.swidth/2, (int)(model.sheight*0.1));
        goalsParams.setMargins(5, (int)(model.sheight*0.02), 0, 0);
        bottomBar.addView(goalsTextView, goalsParams);
        
        //Add Time Text Views
        timeTextView = new TextView(this.context);
        timeTextView.setText("Time: 60s");
        timeTextView.setTextSize(22);
        timeTextView.setTextColor(Color.WHITE);
        timeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(model.swidth/2, (int)(model.sheight*0.1));
        timeParams.addRule(RIGHT_OF, 10);
        timeParams.setMargins(0, (int)(model.sheight*0.02), 5, 0);
        bottomBar.addView(timeTextView, timeParams);
        
        setOnTouchListener(new OnTouchListener() {
        	
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean handled = false;
				
				// Moves are not consumed. Only the down and up points matter, so the path of the
				// swipe is ignored.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					handled = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					int curx = (int)event.getX();
					int cury = (int)event.getY();
					
					// Releases while the menu is showing or while waiting for the respawn are
					// consumed but have no effect.
					if (curPuck == null || status != playing) {
						handled = true;
					} else {
											
						// Releases with no change on both axes are ignored and not consumed.
						// curPuck stays in place so the player can swipe again.
						if (startx == curx && starty == cury) {
							return false;
						}
								
						// Shot speed and direction come from the swipe length, duration and angle
						long deltatime = System.currentTimeMillis() - startime;
						// Straight-line swipe length in pixels. It is non-zero here because the
						// equal-points case returned above.
						double dist = Math.sqrt(Math.pow((startx - curx),2)+Math.pow((starty - cury),2));
						
						// Speed is in pixels per 20 ms physics step: the distance over half the
						// swipe time in ms, so 300 px in 100 ms gives 300/50 = 6. deltatime/2 is
						// long division, so a swipe under 2 ms divides by zero and yields
						// Infinity, which the cap turns into 9.
						curPuck.speed = dist / (deltatime/2);
						if (curPuck.speed > 9) {
							curPuck.speed = 9;
						}
						
						// Heading is measured from straight up, clockwise positive. asin(dy/dist)
						// + 90 degrees gives 0 for an upward swipe (dy = -dist, asin(-1) + pi/2 =
						// 0), 90 for a sideways one and 180 for a downward one. A leftward swipe
						// gets the negative value. sin(pi/2) is 1.
						double theta = Math.asin((cury - starty) * Math.sin(Math.PI/2.0) / dist) + (Math.PI / 2.0);
						// The trip through degrees only serves the sign flip; converting back
						// leaves the same radians.
						theta = (theta*180)/Math.PI;
						if (startx > curx) {
							theta *= -1;
						}
						theta = (theta*Math.PI)/180;
						curPuck.heading = theta;
										
						pucks.add(curPuck);		
						invalidate(curPuck.x-13, curPuck.y-13, curPuck.x+13, curPuck.y+13);
						curPuck = null;
						// Queues the next puck in 800 ms; curPuck stays null until then.
						mNewPuckHandler.postDelayed(mNewPuckTask, 800);
						handled = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A press only records where and when the swipe started; the shot is decided
					// on release.
					startx = (int)event.getX();
					starty = (int)event.getY();
					startime = System.currentTimeMillis();
					handled = true;
					
				}
				
				return handled;
			}
		});
	}
	
	/**
	 * Resets the round and places the first puck at the centre, 17.9% of the height above the
	 * bottom. The physics loop starts at once. The first countdown tick comes after 500 ms and
	 * later ticks every 1000 ms, so the 60 ticks take 59.5 s.
	 */
	public void StartGame() {
		if (pucks.size() > 0) {
			pucks.clear();
		}
		status = playing;
		goals = 0;
		time = 60;
		curPuck = new Puck();
		curPuck.x = model.swidth / 2;
		curPuck.y = model.sheight - (int)(model.sheight*0.179);
		curPuck.speed = 0;
		curPuck.heading = 0;
		invalidate(curPuck.x-18,  curPuck.y-18, curPuck.x+18, curPuck.y+18);
		mHandler.post(mUpdateTimeTask);
		mTimeHandler.postDelayed(mTimeTask, 500);
	}
	
	/**
	 * Returns to the menu and cancels the countdown and the physics loop, so a running round stops
	 * here. It also resets the counters and redraws the whole view.
	 */
	public void Start() {
		status = menu;
		game = false;
		mTimeHandler.removeCallbacks(mTimeTask);
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		goals = 0;
		time = 60;
		showinstructions = false;
		Instructions.setVisibility(View.VISIBLE);
		Play.setVisibility(View.VISIBLE);
		Scores.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		playerFacebookButton.setVisibility(View.GONE);
		playerTwitterButton.setVisibility(View.GONE);
		descTextView.setVisibility(View.GONE);
		
		goalsTextView.setText("Goals: 0");
		timeTextView.setText("Time: 60s");
		invalidate();	
		
	}

	/**
	 * Countdown task. Each run removes one second; at zero it ends the round, and otherwise it
	 * schedules itself again one second later.
	 */
	private Handler mTimeHandler = new Handler();
	private Runnable mTimeTask = new Runnable() {
	   public void run() {
		   
		   time--;
		   timeTextView.setText("Time: " + Integer.toString(time) + "s");
		   
		   if (time == 0) {	
			   
			   mHandler.removeCallbacks(mUpdateTimeTask);
				  boolean highscore = false;
				  // A stored best is replaced only when strictly beaten, so a tie shows Game Over.
				  // With no readable file, the result counts as a high score.
				  String best = ReadScore();
				  if (best != null) {
					  int bests = Integer.parseInt(best.trim());
					  if (bests < goals) {
						  highscore = true;
						  WriteScore();
					  }
				  } else {
					  highscore = true;
					  WriteScore();
				  }
				  
				  if (highscore) {
					  titleTextView.setText("NEW HIGH SCORE!!!");
					  // score is set before the panel shows, so the share buttons post this
					  // round's count.
					  score = Integer.toString(goals);
					  descTextView.setText("You scored: " + Integer.toString(goals) + " Goals in \n 60 seconds");
					  
					  Instructions.setVisibility(View.GONE);
						Play.setVisibility(View.GONE);
						Scores.setVisibility(View.GONE);
						
						titleTextView.setVisibility(View.VISIBLE);
						okButton.setVisibility(View.VISIBLE);
						descTextView.setVisibility(View.VISIBLE);
						playerFacebookButton.setVisibility(View.VISIBLE);
						playerTwitterButton.setVisibility(View.VISIBLE);
				  } else {
					  titleTextView.setText("Game Over");
					  score = Integer.toString(goals);
					  descTextView.setText("You scored: " + Integer.toString(goals) + " Goals in \n 60 seconds");
					  
					  Instructions.setVisibility(View.GONE);
						Play.setVisibility(View.GONE);
						Scores.setVisibility(View.GONE);
						
						titleTextView.setVisibility(View.VISIBLE);
						okButton.setVisibility(View.VISIBLE);
						descTextView.setVisibility(View.VISIBLE);		
						playerFacebookButton.setVisibility(View.VISIBLE);
						playerTwitterButton.setVisibility(View.VISIBLE);
				  }
					  
					  // State is reset only after the panel text is built, because goals is zeroed
					  // here. The pucks list is left for StartGame to clear.
					  status = menu;
						game = false;
						mHandler.removeCallbacks(mUpdateTimeTask);
						
						goals = 0;
						time = 60;
						showinstructions = false;
						goalsTextView.setText("Goals: 0");
						timeTextView.setText("Time: 60s");
						invalidate();	      
		   } else {
             mTimeHandler.postDelayed(mTimeTask, 1000);
		   }
		}
	};
	
	/**
	 * Respawn task, posted 800 ms after each shot; it puts a new resting puck at the same launch
	 * spot StartGame uses.
	 */
	private Handler mNewPuckHandler = new Handler();
	private Runnable mNewPuckTask = new Runnable() {
	   public void run() {
		   
		   curPuck = new Puck();
		   curPuck.x = model.swidth / 2;
		   curPuck.y = model.sheight - (int)(model.sheight*0.179);
		   curPuck.speed = 0;
		   curPuck.heading = 0;
		   
		   invalidate(curPuck.x-18,  curPuck.y-18, curPuck.x+18, curPuck.y+18);
	   }
	};

	/**
	 * Physics step, rerun every 20 ms until its callbacks are removed at round end or by Start.
	 */
	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
	   public void run() {
		   
		   for (int i=0; i < pucks.size(); i++) {
			   Puck thePuck = pucks.get(i);
			   				
			   if (!thePuck.scored) {
				   			   
				   // Side walls: negating heading flips sin (the horizontal part) and keeps cos
				   // (the vertical part), a mirror bounce.
				   if (thePuck.x <= 10) {
					   thePuck.heading *= -1;
					   thePuck.x = 11;
				   } else if (thePuck.x >= model.swidth - (int)(model.swidth*0.0625)) {
					   thePuck.heading *= -1;
					   thePuck.x = model.swidth - (int)(model.swidth*0.0625) + 1;
				   }
				   
				   // Top edge at 12.2% of the height. Mapping h to 180-h, or -180-h for negative
				   // h, keeps sin and negates cos, so only the vertical motion reverses; 30
				   // degrees becomes 150.
				   if (thePuck.y <= (int)(model.sheight*0.122)) {
					   thePuck.y = (int)(model.sheight*0.122) + 2;
					   
					   thePuck.heading = (thePuck.heading*180) / Math.PI;
					   if (thePuck.heading < 0) {
							thePuck.heading = -180 + (-1 * thePuck.heading);
						} else {
							thePuck.heading = 180 + (-1 * thePuck.heading);
						}
					   thePuck.heading = (thePuck.heading*Math.PI) / 180;
				   }
				   
				   // Goal mouth: a band from 9.4% of the width left of centre to 5.2% right of it,
				   // between 14.7% and 15.9% of the height.
				   if (thePuck.x > model.swidth/2 - (int)(model.swidth*0.094) &&
					   thePuck.x < model.swidth/2 + (int)(model.swidth*0.052) &&
					   thePuck.y > (int)(model.sheight*0.147) &&
					   thePuck.y <= (int)(model.sheight*0.159)) {
						
						
						// A heading under 90 degrees in size means the puck is still moving up, so
						// it scores. A puck crossing the band on its way down bounces the same way
						// as at the top edge.
						if (Math.abs(thePuck.heading) < Math.PI/2) {
							
							goals++;		
							goalsTextView.setText("Goals: " + Integer.toString(goals));
							
							thePuck.scored = true;
							thePuck.speed = 0;
							// Removing shifts later pucks down one index, so i-- keeps the loop
							// from skipping the next one.
							pucks.remove(thePuck);
							i--;
						} else {
							
							thePuck.heading = (thePuck.heading*180) / Math.PI;
							if (thePuck.heading < 0) {
								thePuck.heading = -180 + (-1 * thePuck.heading);
							} else {
								thePuck.heading = 180 + (-1 * thePuck.heading);
							}
							thePuck.heading = (thePuck.heading*Math.PI) / 180;
						}
					}
				   
				   // Pucks that pass the bottom edge are dropped.
				   if (thePuck.y > model.sheight) {
					   pucks.remove(thePuck);
					   i--; 
				   }
				   
				   // Heading 0 is straight up: x moves by speed*sin and y falls by speed*cos,
				   // truncated to whole pixels.
				   thePuck.x =(int)( thePuck.x + (thePuck.speed*Math.sin(thePuck.heading)));
				   thePuck.y =(int) (thePuck.y - thePuck.speed*Math.cos(thePuck.heading));
			
					thePuck.updateRects();
			   }
			   
			   // Both the new and the previous bounds are invalidated, so the puck is drawn at its
			   // new place and erased from its old one.
			   invalidate(thePuck.rect);
			   invalidate(thePuck.oldrect);
		   }
		   
		   // Reposts itself each step whether or not any pucks exist.
		   mHandler.postDelayed(this, 20);
	   }
	};
	
	/**
	 * Runs when the Twitter login flow finishes. It asks with a Yes/No dialog and posts the score
	 * text through model.postToTwitter only on Yes; No falls through the switch.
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
			        	String description = "Woo! I scored " + score + " on the Polar Cats Chuck a Puck minigame! Look for the Riverton Polar Cats on the iOS and Google App Stores.";
			        	model.postToTwitter(description);
			            break;
 
			        }
			    }
			};
			String description = "Woo! I scored " + score + " on the Polar Cats Chuck a Puck minigame! Look for the Riverton Polar Cats on the iOS and Google App Stores.";
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Do you wish to post the following to twitter: \n" + description).setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		}
		
		@Override
		public void onError(String value) {
		}
	};

	/**
	 * Writes goals as decimal text with no newline to chuckscore.dat in private app storage,
	 * replacing earlier contents. Failures are only printed.
	 */
	public void WriteScore() {
		try {
			FileOutputStream fOut = context.openFileOutput("chuckscore.dat", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(Integer.toString(goals));
			osw.flush();
			osw.close();
			fOut.close();	
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Joins every line of chuckscore.dat with a newline after each, so a stored 12 comes back as
	 * 12 plus a newline and callers trim it. If the file cannot be opened, the exception is
	 * swallowed and data stays null, which callers read as no score yet.
	 */
	public String ReadScore() {
		String data = null;
 		 try {

 		    FileInputStream fIn = context.openFileInput("chuckscore.dat");
 		    StringBuilder sb = new StringBuilder();
 		    BufferedReader reader = new BufferedReader(
                     new InputStreamReader(fIn, "UTF-8")); 

 		    while ((data = reader.readLine()) != null) { 
 		    	sb.append(data).append("\n");
               }
 		    
 		    fIn.close ( );
 		    

 		    data = sb.toString();
 		 } catch ( Exception e ) {

 		 }
 		 
 		 return data;
	}
	
	@Override  
    protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);  
		
		// Draw order sets layering: background, pucks, goal, then the menu window and instructions
		// on top. The goal bitmap therefore covers pucks passing under it.
		canvas.drawBitmap(model.chuckBg, 0, 0, null);
		if (game) {
			if (curPuck != null) {
				// Puck x and y are used as the bitmap's top-left corner, so the physics checks
				// compare that corner, not the centre.
				canvas.drawBitmap(puckBitmap, curPuck.x, curPuck.y, null);
			}
			
			for (int i=0; i < pucks.size(); i++) {
				Puck thePuck = pucks.get(i);
				canvas.drawBitmap(puckBitmap, thePuck.x, thePuck.y, null);
			}
		}
		
		canvas.drawBitmap(goal, model.swidth/2-(int)(model.swidth*0.0625), (int)(model.sheight*0.14), null);
		
		if (!game)
			canvas.drawBitmap(model.mediumWindow, model.swidth/2-(model.mediumWindow.getWidth()/2), model.sheight/2-(model.mediumWindow.getHeight()/2), null);
		
		if (showinstructions)
			canvas.drawBitmap(chuckInstructionsBitmap, model.swidth/2 - (chuckInstructionsBitmap.getWidth()/2), model.sheight/2 - (chuckInstructionsBitmap.getHeight()/2) - (int)(model.sheight*0.036), null);
	}

	@Override
	         protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
	        // Ignores the parent's measure specs and always takes the full screen size from model.
	        setMeasuredDimension(model.swidth, model.sheight);
	    }
}
