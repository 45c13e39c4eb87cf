/*
 * Runs an ice-clearing minigame as a RelativeLayout. It has a menu of Play, Instructions and Best
 * Time buttons, a play field drawn in onDraw, and a results panel with sharing buttons. The ice is
 * a grid of cells in pixels (1 = ice left, 0 = cleared) matched by screen rectangles in drawRects.
 * Dragging a finger clears a square block of cells and moves and turns the car sprite. StartGame
 * refills the grid and starts mTimeTask, which ticks each second, counts cleared cells and ends
 * the round above 95 percent, saving a lower time through ReadScore and WriteScore. Start returns
 * to the menu and stops the clock, and every click handler sets the child views' visibility by
 * hand, so the handlers and Start must agree.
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

public class ZamboniGame extends RelativeLayout {
         // geometry
       int width   = 71;
       /**
        * Grid size in cells. The constructor replaces the starting values with a share of the
        * screen size divided by dScale, and both arrays are sized from the result, so these must
        * not change after construction.
        */
       int height  = 108;
       /**
        * Counts ACTION_MOVE events. Of every 25, the last one is skipped and the counter goes back
        * to zero.
        */
       private int touchcount;
       private AppModel model;
       /**
        * A cell is 6*dScale pixels square, so dScale 2 halves the number of cells on each axis and
        * doubles their size.
        */
       private int dScale = 2;  // either 1 or 2 
       // counts move samples between heading updates
       int count;       
       
      // textview variables
       TextView titleTextView;
       TextView descTextView;
       TextView clearedTextView;
       TextView timeTextView;
       
      // play button variables
       Button Instructions;
       Button Play;
       Button Scores;
       Button okButton;
       
      // play button placement variables
       int buttonWidth;
       int buttonHeight;
       
      // game status and world properties
       static final int menu = 1;
       static final int playing = 2;
       static final int gameover = 3;
       /**
        * Holds one of the three constants above and is set by Start, StartGame and the timer.
        */
       int status;
       
       boolean gamestart;
       /**
        * game switches onDraw between the menu window and the play field, and showinstructions
        * adds the instructions bitmap over the menu.
        */
       boolean game;
       boolean showinstructions;
       public Button playerFacebookButton;
       public Button playerTwitterButton;
       
       
      // GUI and graphics
       Bitmap instructionsBitmap;
       Bitmap zamboniBG;
       Bitmap zamboniCar;

       /**
        * Screen position of the top-left corner of the drawn car bitmap.
        */
       int zcarx;
       int zcary;
       /**
        * Position at the last heading update, compared with the current one on every fifth move
        * sample.
        */
       int zcarxl;
       int zcaryl;
       /**
        * Car rotation in radians: 0 when moving straight down, PI up, PI/2 left and 3PI/2 right.
        * onDraw converts it to degrees.
        */
       double zcarheading;
       Paint paint;
       /**
        * Reused by each move event for the partial redraw instead of making a new Rect.
        */
       Rect invalRect;
       private Context context;
       /**
        * Precomputed screen rectangle for each cell, indexed [column][row] like pixels.
        */
       RectF[][] drawRects;
       /**
        * A 1 means the cell still has ice and is drawn, and a 0 means it is cleared. The timer
        * counts the zeros.
        */
       int[][] pixels;
       /**
        * Time in seconds as text. The Best Time button and the timer fill it, WriteScore saves it,
        * and both share messages quote it.
        */
       String score;

      // creates and intializes the view upon creation
       public ZamboniGame(Context ctx, AppModel appModel) {  
            super(ctx);
      
            context = ctx;
            model = appModel;
         
            touchcount = 0;
            count = 0;

            // Only screen types 200 and 100 get single-size cells. Every other value uses double
            // size.
            if (model.screentype == 200 || model.screentype == 100)
               dScale = 1;
            else
               dScale = 2;
         
         
            // Starts on the menu, with no grid, car or instructions drawn.
            game = false;
            showinstructions = false;
            // initialize main graphics and variables
            // load in images
            instructionsBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), 
            		R.drawable.zamboniinstructions), (int)(model.swidth*.6), (int)(model.sheight*.25), true );
            zamboniBG = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), 
            		R.drawable.zambonibg), model.swidth, model.sheight, true );
            zamboniCar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), 
            		R.drawable.zamboni), (int)(model.swidth*.10), (int)(model.sheight*.08), true );
           
            // Places the car near the screen centre. StartGame repeats this at the start of each
            // round.
            zcarx =  model.swidth/2 - (int)(model.swidth*.08 / 2);
            zcary =  model.sheight/2 - (int)(model.sheight*.06 / 2);          

            // initialize the button variables
            buttonWidth  = (int)(model.swidth*.69);
            buttonHeight = (int)(model.sheight*.12);
            
           // create instructions button
             Instructions = new Button(context);
             Instructions.setText("Instructions");
             Instructions.setTextColor(model.greyWhiteColorStateList);      
             Instructions.setTextSize(26);
             // Id 2 anchors Play, placed above it, and Best Time, placed below it, so it must stay
             // unique among the siblings.
             Instructions.setId(2);
             RelativeLayout.LayoutParams InstructionsParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight); // (width, height)
             InstructionsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
             Instructions.setBackgroundColor(Color.TRANSPARENT );
             Instructions.setOnClickListener (new OnClickListener() { @Override public void onClick(View v) { 
                
               // Shows the instructions bitmap over the menu window and leaves only OK visible.
               // OK's handler clears the flag again.
               showinstructions = true;
             
               Instructions.setVisibility(View.GONE);
               Play.setVisibility(View.GONE);
               Scores.setVisibility(View.GONE);
               okButton.setVisibility(View.VISIBLE);
                  
                // invalidate in task so that screen refreshes
               invalidate(((model.swidth/2) - model.mediumWindow.getWidth()/2), (model.sheight/2) - 
                  (model.mediumWindow.getHeight()/2), (model.swidth/2) + (model.mediumWindow.getWidth()/2), 
                  (model.sheight/2) + (model.mediumWindow.getHeight()/2));
             
             }});
             addView(Instructions,InstructionsParams);
      
           // create play button
             Play = new Button(context);
             Play.setText("Play Game");
             Play.setTextColor(model.greyWhiteColorStateList);         
             Play.setTextSize(26);
             Play.setGravity(Gravity.CENTER);
             Play.setBackgroundColor(Color.TRANSPARENT );
             RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight); // (width, height)
             playParams.addRule(RelativeLayout.ABOVE, 2);
             playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
             Play.setId(300);
            
             Play.setOnClickListener (new OnClickListener() { @Override public void onClick(View v) { 
            
               // Turning game on makes onDraw show the grid and car instead of the menu window.
               // StartGame then refills the grid and starts the clock.
               game = true;
               Instructions.setVisibility(View.GONE);
               Play.setVisibility(View.GONE);
               Scores.setVisibility(View.GONE);
              
             // invalidate in task so that screen refreshes
                invalidate(((model.swidth/2) - model.mediumWindow.getWidth()/2), (model.sheight/2) 
                	- (model.mediumWindow.getHeight()/2), (model.swidth/2) 
                	+ (model.mediumWindow.getWidth()/2), (model.sheight/2) 
                	+ (model.mediumWindow.getHeight()/2));
                StartGame(); 
             }});
            
             addView(Play,playParams);
            
          // create score button
             Scores = new Button(context);
             Scores.setText("Best Time");
             Scores.setId(4);
             Scores.setTextColor(model.greyWhiteColorStateList);         
             Scores.setTextSize(26);
             Scores.setGravity(Gravity.CENTER);
             RelativeLayout.LayoutParams ScoresParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight); // (width, height)
            
             ScoresParams.addRule(RelativeLayout.BELOW, 2);
             Scores.setBackgroundColor(Color.TRANSPARENT );
             ScoresParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

             Scores.setOnClickListener (new OnClickListener() { @Override public void onClick(View v) { 

               titleTextView.setText("Best Time");
               // ReadScore gives null when the score file cannot be opened, and then 99999 is
               // shown as the best time. Otherwise the stored text ends in a newline, which is why
               // it is trimmed.
               String high = ReadScore();
               if (high == null) {
                  score = "99999";
                  descTextView.setText("You cleared the ice in\n" + "99999" + " seconds.");
               }else {
                  score = high.trim();
                  descTextView.setText("You cleared the ice in\n" + high.trim() + " seconds.");
               }  

               Instructions.setVisibility(View.GONE);
               Play.setVisibility(View.GONE);
               Scores.setVisibility(View.GONE);
               titleTextView.setVisibility(View.VISIBLE);
               okButton.setVisibility(View.VISIBLE);
               descTextView.setVisibility(View.VISIBLE);
               // The sharing buttons read score, which this handler has just set, so sharing from
               // here posts the stored best.
               playerFacebookButton.setVisibility(View.VISIBLE);
               playerTwitterButton.setVisibility(View.VISIBLE);
                    
             }});
            
             addView(Scores,ScoresParams);
      
          // title text view
             titleTextView = new TextView(context);
             titleTextView.setText("High Score"); 
             titleTextView.setTextSize(20);
             titleTextView.setTextColor(Color.WHITE);
             // Id 15 anchors the description view placed below it.
             titleTextView.setId(15);
             titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
             RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int)(model.swidth*.8), (int)(model.sheight*.06));
             titleParams .addRule(RelativeLayout.CENTER_HORIZONTAL);
             titleParams.setMargins(0, (int)(model.sheight*.33), 0, 0);
             addView(titleTextView, titleParams );
          /*
           * create objects for results screen
           *
           */
            // results text view
             descTextView = new TextView(context);
             descTextView.setText("22 goals in 60 seconds."); 
             descTextView.setTextSize(15);
             descTextView.setTextColor(Color.WHITE);
             // Id 16 anchors both sharing buttons placed below it.
             descTextView.setId(16);
             descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
             RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams((int)(model.swidth*.8), (int)(model.sheight*.10));
             descParams .addRule(RelativeLayout.CENTER_HORIZONTAL);
             descParams.addRule(RelativeLayout.BELOW, 15);
             descParams.setMargins(0,0,0,0);
             addView(descTextView, descParams );
          /*
           * create objects for facebook button
           *
           */
            // create image for button
             playerFacebookButton = new Button(context);
             // Id 17 lets the second sharing button sit to its right.
             playerFacebookButton.setId(17);
             playerFacebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.facebookbutton));
            // create rules for button
             RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams((int)(model.swidth*.17), (int)(model.swidth*.17));
             fbParams .addRule(RelativeLayout.BELOW, 16);
             // A 29% left margin, two 17% buttons and a 6% gap centre the pair roughly. On a 480
             // pixel wide screen, 139 + 81 + 28 + 81 ends at 329.
             fbParams.setMargins((int)(model.swidth*.29), 5, 0, 0);
             playerFacebookButton.setOnClickListener(new OnClickListener() {
           	  @Override
           	  public void onClick(View view) {
           	   
           	   // Logs in through the Facebook SDK first. The feed dialog opens only from
           	   // onComplete, so a cancelled or failed login posts nothing.
           	   model.mFacebook.authorize((Activity) context, AppModel.PERMISSIONS, new Facebook.DialogListener() {
           	    @Override
           	    public void onComplete(final Bundle values) {
           	     
           	    	String description;
           	    	String playerURL;
           	    	String imageString;
           	    	
           	    	 imageString = "http://www.appmaker.example/images/zambonipro.png";
           	    	 description = "Zamboni Pro is a fun minigame in the Harbor City Frost Wolves Mobile App. Check it out on the " +
           	     		"Apple App Store and Google Marketplace!";
           	    	
           	    	 playerURL = "http://www.frostwolves.example";
           	  		// setup facebook post
           	     	final Bundle parameters = new Bundle();
           	     
           	     	// The post title uses score as it stands when the login completes.
           	     	parameters.putString("name", "Woo I cleared the ice in " + score + "s on Zamboni Pro!");
           	     	parameters.putString("caption", "Go Harbor City Frost Wolves!!!");
           	     	parameters.putString("description",description);
           	     	parameters.putString("picture", imageString);
           	     	parameters.putString("link", playerURL);
           	     	
           	     	 // The result callbacks are empty, so the player gets no report of how the
           	     	 // feed dialog ended.
           	     	 model.mFacebook.dialog(context, "feed", parameters, new Facebook.DialogListener(){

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
           	    public void onFacebookError(FacebookError e) {}
           	    @Override
           	    public void onError(DialogError e) {}
           	    @Override
           	    public void onCancel() {}});

           	  }
           	 });
     
             addView(playerFacebookButton, fbParams );
             
		 /*
           * create objects for twitter button
           *
           */
            // create image for button
             playerTwitterButton = new Button(context);
             playerTwitterButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.twitterbutton));
            // create rules for button to appear beside facebook button
             RelativeLayout.LayoutParams twitterParams = new RelativeLayout.LayoutParams((int)(model.swidth*.17), (int)(model.swidth*.17));
             twitterParams.addRule(RelativeLayout.BELOW, 16);
             twitterParams.addRule(RelativeLayout.RIGHT_OF, 17);
             twitterParams.setMargins((int)(model.swidth*.06), 5, 0, 0);
             playerTwitterButton.setOnClickListener(new OnClickListener() {
           	  @Override
           	  public void onClick(View view) {
           	   
           	   // Opens the tweet intent page through ACTION_VIEW with the message in the query
           	   // text, and the app that handles the link shows the draft.
           	   String tweetUrl ="https://twitter.com/intent/tweet?text=Woo! I cleared the ice in " + score + "s on Zamboni Pro! Look for the Harbor City Frost Wolves on the iOS and Google App Stores.";
				Uri uri = Uri.parse(tweetUrl);
				(context).startActivity(new Intent(Intent.ACTION_VIEW, uri));
           	  }
           	 });
     
             addView(playerTwitterButton, twitterParams );

          /*
           * create objects for back to menu button
           *
           */             
             okButton = new Button(context);
             okButton.setText("OK");
             okButton.setTextColor(model.greyWhiteColorStateList);      
             okButton.setTextSize(26);
             okButton.setId(5);
             RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight); // (width, height)
             okParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
             okParams.setMargins(0, (int)(model.sheight*.59), 0, 0);
             okButton.setVisibility(View.GONE);
             okButton.setBackgroundColor(Color.TRANSPARENT );
             okButton.setOnClickListener (new OnClickListener() { @Override public void onClick(View v) { 

               // Returns to the menu. Start repeats these visibility changes and also stops the
               // timer, resets the clock and rewrites the bottom-bar labels.
               Instructions.setVisibility(View.VISIBLE);
               Play.setVisibility(View.VISIBLE);
               Scores.setVisibility(View.VISIBLE);
               okButton.setVisibility(View.GONE);
               titleTextView.setVisibility(View.GONE);
               descTextView.setVisibility(View.GONE);
               playerFacebookButton.setVisibility(View.GONE);
               playerTwitterButton.setVisibility(View.GONE);
             
   
               showinstructions = false;
             
               Start();
              
            // invalidate in task so that screen refreshes
               invalidate(((model.swidth/2) - model.mediumWindow.getWidth()/2), (model.sheight/2) 
                  - (model.mediumWindow.getHeight()/2), (model.swidth/2) 
                  + (model.mediumWindow.getWidth()/2), (model.sheight/2) 
                  + (model.mediumWindow.getHeight()/2));
             
             }});
            
             addView(okButton,okParams);    
                 
             // Bar across the bottom tenth of the screen that holds the cleared-percentage and
             // time labels.
             RelativeLayout bottomBar = new RelativeLayout(context);
             RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(model.swidth, (int)(model.sheight*.1));
             bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
             bottomBar.setLayoutParams(bottomParams);    
             bottomBar.setBackgroundResource(R.drawable.bottombar);
             addView(bottomBar);   
             
             
             // cleared text view
             clearedTextView = new TextView(context);
             clearedTextView.setText("Goals: 0"); 
             clearedTextView.setTextSize(20);
             clearedTextView.setTextColor(Color.WHITE);
             // Id 10 anchors the time label placed to its right.
             clearedTextView.setId(10);
             clearedTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
             RelativeLayout.LayoutParams clearedParams = new RelativeLayout.LayoutParams(model.swidth/2, (int)(model.sheight*.1));
             clearedParams.setMargins(5, (int)(model.sheight*.02), 0, 0);
             bottomBar.addView(clearedTextView, clearedParams );
             
             timeTextView = new TextView(context);
             timeTextView.setText("Time: 60s"); 
             timeTextView.setTextSize(20);
             timeTextView.setTextColor(Color.WHITE);
             timeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
             RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(model.swidth/2, (int)(model.sheight*.1));
            timeParams .addRule(RelativeLayout.RIGHT_OF, 10);
            timeParams.setMargins(0, (int)(model.sheight*.02), 5, 0);
             bottomBar.addView(timeTextView, timeParams );             
             
         // create game geometry
            width = (int) (model.swidth*.147916); 
            // Example: a 480 by 800 screen with dScale 2 gives (int)70.99 = 70, then 35 columns,
            // and (int)105.88 = 105, then 52 rows.
            height = (int) (model.sheight*.13235294);
            width /= dScale;
            height /= dScale;
              
               // Both arrays use the final grid size. The touch code clamps every index into
               // 0..width-1 and 0..height-1.
               drawRects = new RectF[width][height];
               pixels = new int[width][height];

               for(int i = 0; i < width; i++) {
                  for(int j = 0; j < height; j++) {
                     // Cell i,j starts 6.25% in from the left and 12.9% down, stepping 6*dScale
                     // pixels. On a 480 by 800 screen with dScale 2, cell 0,0 spans 30..42 across
                     // and 103..115 down.
                     drawRects[i][j] = new RectF((int) (model.swidth*.0625) + (i*6*dScale),(int) (model.sheight*.129)+ (j*6*dScale),
                        (int) (model.swidth*.0625) + (i*6*dScale) + (dScale*6),(int) (model.sheight*.129) + (j*6*dScale) + (dScale*6));
                  }
               }      
                  
                // create paint to draw the ice
                  paint = new Paint();
                  
                  // Ice is grey at alpha 178 of 255, so the background partly shows through.
                  paint.setARGB(178,154,154,154);
                  
                  paint.setStyle(Paint.Style.FILL);

                // create rect to invalidate the specific portion of the screen that is changing    
                  invalRect  = new Rect(0, 0, 1, 1);
        // listen for player touches
            setOnTouchListener(new OnTouchListener() {
             

            @Override
             public boolean onTouch(View v, MotionEvent event) {
              int xv;
              int yv;
              boolean handled = true; // assume event will be handled
            // if the finger moves on the screen
               if(event.getAction()==MotionEvent.ACTION_MOVE){
               
                 touchcount += 1; // increment counter
               
               
                 // Of every 25 move events, 24 are processed. The 25th falls to the else branch,
                 // which resets the counter and reports the event as unhandled.
                 if(touchcount < 25) {
                  // get position touched
                     xv = (int) (event.getX());
                     yv = (int) (event.getY());  
                     // Makes the touch relative to the grid's top-left corner, which is the base
                     // for both the car position and the cell index.
                     xv -= (int) (model.swidth*.0625);
                     yv -= (int) (model.sheight*.129);
                     
                     zcarx = xv;
                     // The car is drawn 9.2% of screen height below the finger, then clamped to
                     // the play area on both axes.
                     zcary = yv + (int) (model.sheight*.092);


                     if (zcary < (int) (model.sheight*.129))
                        zcary = (int) (model.sheight*.129);
                         
                     if (zcary > (int) (model.sheight*.931))
                        zcary = (int) (model.sheight*.931);
                     
                     if (zcarx < (int) (model.swidth*.052))
                        zcarx = (int) (model.swidth*.052);
                     
                     if (zcarx > (int) (model.swidth*.875))
                        zcarx = (int) (model.swidth*.875);
                     

                     // The heading updates only on every fifth processed sample, so each direction
                     // comes from a longer stretch of the stroke than a single event.
                     count++;
                     if (count == 5) {
                        // When both axes moved, atan of dy/dx gives an angle in -PI/2..PI/2, and
                        // the quarter turn added depends on the horizontal direction. Moving right
                        // and down equally gives PI/4 + 3PI/2 = 7PI/4, or 315 degrees. With no
                        // movement at all, no branch matches and the heading stays.
                        if (zcarxl != zcarx && zcaryl != zcary) {
                           zcarheading =  Math.atan((double) (zcary-zcaryl)/ (zcarx-zcarxl));
                           if (zcarx < zcarxl)
                              zcarheading += Math.PI/2;
                           else
                              zcarheading += (3 *Math.PI)/2;
                        }else if (zcarxl == zcarx && zcary > zcaryl){
                           zcarheading =  0;
                        }else if (zcarxl == zcarx && zcary < zcaryl){
                           zcarheading =  Math.PI;
                        }else if (zcaryl == zcary && zcarx > zcarxl){
                           zcarheading = ( 3 * Math.PI) / 2;
                        }else if (zcaryl == zcary && zcarx < zcarxl){
                           zcarheading =  Math.PI/2;
                        }
                        // The last position is stored even when no branch matched, so the next
                        // comparison starts from here.
                        zcaryl = zcary;
                        zcarxl = zcarx;
                        count = 0;
                     }
                     
                  // convert to coords in drawrects
                     xv /= 6;
                     // With the division by 6 above, this turns grid-relative pixels into a cell
                     // index. With dScale 2, a touch 100 pixels into the grid gives 100/6 = 16,
                     // then 8.
                     xv /= dScale;
                     yv /= 6;
                     yv /= dScale;

                     // Clears cells xv-idx through xv+idx-1 on each axis, a 6 by 6 block, or 4 by
                     // 4 when screentype is 200.
                     int idx = 3;
                     
                     if (model.screentype == 200)
                       idx = 2;
                     
                     for(int i = xv - idx; i < xv + idx; i++) {
                        for(int j = yv - idx; j < yv + idx; j++) {
                           int x2 = i;
                           int y2 = j;
                           
                           // Out-of-range indices are clamped to the nearest edge cell, so a touch
                           // beyond the grid clears the border cells beside it and never indexes
                           // outside the arrays.
                           if (j < 0) y2 = 0;
                           if (j >= height) y2 = height-1;
                           if (i < 0) x2 = 0;
                           if (i >= width) x2 = width-1;                        
                           pixels[x2][y2] = 0;
                        }
                     }
                     // Repaints only a box reaching a third of the screen each way from the
                     // touched cell. For cell 8 with dScale 2 on a 480 wide screen, left is 96 -
                     // 160 = -64.
                     invalRect.left   = (xv*6*dScale) - (model.swidth/3);
                     invalRect.top    = (yv*6*dScale) - (model.sheight/3);
                     invalRect.right  = (xv*6*dScale) + (model.swidth/3);
                     invalRect.bottom = (yv*6*dScale) + (model.sheight/3);
                     invalidate(invalRect);
                     
 						handled = true;
 						return handled;                     
                     
                  }else {
                     touchcount = 0; 
                     handled = false;
                  }
                  }
               else if (event.getAction()==MotionEvent.ACTION_UP ||
                        event.getAction()==MotionEvent.ACTION_CANCEL){
                  // Lifting or cancelling the finger requests garbage collection and repaints the
                  // whole view.
                  System.gc();
                  invalidate();
                  handled = true;
               }else if (event.getAction()==MotionEvent.ACTION_DOWN){                                                    
               
                  // Consuming the down event is what lets the following move events reach this
                  // listener.
                  handled = true;
               }else
                  handled = false; 
            return handled;
            }
           
         }); 

         
}

      // restart the game
      public void StartGame() {
    	 // Begins a round. It zeroes the clock, posts the first tick after half a second, refills
    	 // the ice, re-centres the car and repaints. Outer-row and outer-column cells near each
    	 // corner start cleared, plus the small wedges set below, so they count toward the
    	 // percentage from the first tick.
    	 System.gc();
         
         status = playing;
         time = 0;
         mTimeHandler.postDelayed(mTimeTask, 500);
         for(int i = 0; i < width; i++) {
             for(int j = 0; j < height; j++) {
            	 if ( ( (i == 0 && j < 7) || (j == 0 && i < 7) || (i == 0 && j > height - 7) || (j == 0 && i > width - 7) ) || 
            			( (i == width - 1 && j < 7) || (j == height - 1 && i < 7) || (i == width - 1 && j > height - 7) || (j == height - 1 && i > width - 7) ) )
            		 pixels[i][j] = 0;
            	 else
            		 pixels[i][j] = 1;            	 
             }
          }
         
         // Clears cells one to three steps in from the corners to round them off further. These
         // indices need a grid of at least four cells on each axis.
         pixels[1][1] = 0;
         pixels[width-2][1] = 0;
         pixels[1][height-2] = 0;
         pixels[width-2][height-2] = 0;
         pixels[2][1] = 0;
         pixels[width-3][1] = 0;
         pixels[1][height-3] = 0;
         pixels[width-2][height-3] = 0;
         pixels[width-3][height-2] = 0;
         pixels[1][2] = 0;
         pixels[width-2][2] = 0;
         pixels[2][height-2] = 0;
         pixels[2][2] = 0;
         pixels[3][1] = 0;
         pixels[1][3] = 0;
         
         gamestart = true;
         zcarx =  model.swidth/2 - (int)(model.swidth*.08 / 2);
         zcary =  model.sheight/2 - (int)(model.sheight*.06 / 2);
         // Making the last position equal the current one means the first heading update compares
         // against the centre.
         zcarxl = zcarx;
         zcaryl = zcary;
         zcarheading = 0;
         invalidate();
      }
  
      /**
       * Shows the menu and stops the clock. It removes any pending tick, hides the results and
       * instruction views, and resets the flags and bottom-bar labels. The OK button calls it.
       */
      public void Start() {
         status = menu;
         game = false;  
         // Removing the pending tick is what ends the timer loop here, since mTimeTask stops
         // reposting itself only when the goal is reached.
         mTimeHandler.removeCallbacks(mTimeTask);        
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
         clearedTextView.setText("Cleared: 0.0%");
         timeTextView.setText("Time: 0s");
      }
   
      /**
       * Overwrites the app-private score file with the text in score. Failures are only printed.
       */
      public void WriteScore() {
          try {
              FileOutputStream fOut = context.openFileOutput("zamboniscore.dat",Context.MODE_PRIVATE);
              OutputStreamWriter osw = new OutputStreamWriter(fOut); 
              osw.write(score);
              osw.flush();
              osw.close();
              fOut.close();
          } catch (Exception e) {
              e.printStackTrace();
          }
       }
   
       /**
        * Returns the whole file with a newline after each line, or null if the file cannot be
        * opened. Callers trim the result before using it.
        */
       public String ReadScore(){
               String data=null;
               try{   
                   FileInputStream fIn = context.openFileInput("zamboniscore.dat");
                   StringBuilder sb=new StringBuilder();

                   BufferedReader reader = new BufferedReader(new InputStreamReader(fIn,  "UTF-8"));
                   // data doubles as the line variable and is then replaced by the joined text.
                   while((data = reader.readLine()) != null)
                   {
                       sb.append(data).append("\n");           
                   }
                   fIn.close();
                   data=sb.toString();                            
               } catch (Exception e) {
               }
       return data;
       }      
      
      /**
       * Paints the full-screen background first, then either the centred menu window with the
       * optional instructions, or the remaining ice cells and the turned car. Because the
       * background is redrawn each time, cleared cells just stop being drawn.
       */
      @Override
      protected void onDraw(Canvas canvas) { 
         super.onDraw(canvas);
         
        canvas.drawBitmap(zamboniBG, 0, 0, null);
        if (!game)
             canvas.drawBitmap(model.mediumWindow, (model.swidth/2) - model.mediumWindow.getWidth()/2, 
             (model.sheight/2) - (model.mediumWindow.getHeight()/2), null);
        
       // if the instructions should be shown tell where to draw them      
         if(showinstructions) 
            canvas.drawBitmap(instructionsBitmap, (model.swidth/2) - instructionsBitmap.getWidth()/2, 
               (model.sheight/2) -  instructionsBitmap.getHeight()/2 - (int) (model.sheight*.036), null);
                
         if (game) {
         for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
               if (pixels[i][j] == 1) {
                     canvas.drawRect(drawRects[i][j], paint);
               }
            }
         }  
       
         // Makes a rotated copy of the car bitmap on each draw. Matrix rotation takes degrees,
         // hence the conversion. For angles that are not multiples of 90 degrees the copy is
         // larger than the original, and it is still drawn from its top-left corner at zcarx,
         // zcary.
         Matrix matrix = new Matrix();
         double angle = zcarheading*(180.0/Math.PI);
         matrix.setRotate((float)angle);
         Bitmap b = Bitmap.createBitmap(zamboniCar, 0, 0,
         		zamboniCar.getWidth(), zamboniCar.getHeight(), matrix, true);
         
         canvas.drawBitmap(b, zcarx , zcary, null);
                  
         }
      }

            

      @Override
      /*
         Forces the view to the screen size kept in the model
      */
      protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         setMeasuredDimension(model.swidth, model.sheight);
         
      }
      
      /**
       * Seconds since StartGame. Start sets it to 60 while the menu shows.
       */
      int time;
      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
         // Leaving the screen stops the clock; Start brings the menu back when it is shown.
         mTimeHandler.removeCallbacks(mTimeTask);
      }

      /**
       * Created with no arguments, so it posts to the thread that builds this view, and the ticks
       * can update the labels directly.
       */
      private Handler mTimeHandler = new Handler();
            
      /**
       * Each tick advances the clock, counts cleared cells, and then either reposts itself one
       * second later or ends the round. Example: with 35 by 52 = 1820 cells, 1729 cleared gives
       * exactly 95.00, which is not above the goal, so the round ends at 1730.
       */
      private Runnable mTimeTask = new Runnable() {
         @Override
         public void run() {       
            time = time + 1;
            timeTextView.setText("Time: " + Integer.toString(time) + "s");
            
            // This local count hides the field of the same name used for heading samples.
            int count = 0;
            for (int i = 0; i < width; i++) 
               for (int j = 0; j < height; j++)
               if (pixels[i][j] == 0)
                  count++;
               
              float percent =  (float) (count*100) / (float) (width*height);
              
              clearedTextView.setText("Cleared: " + String.format("%.2f", percent) + "%");
              if (percent > 95.00) {
                status = menu;
                game = false;
                // A lower time beats the stored one. An equal or higher time shows Game Over and
                // leaves the file as it was, and with no file any finishing time becomes the best.
                String high = ReadScore();
                if (high == null) {
                   titleTextView.setText("NEW BEST TIME!!!");
                   score = Integer.toString(time);
                   descTextView.setText("You cleared the ice in\n" + score + " seconds.");
                   WriteScore();
                }else {
                   score = high.trim();
                   // parseInt needs the trimmed file text to be a whole number, which is what
                   // WriteScore stores.
                   if (Integer.parseInt(score) > time) { 
                      titleTextView.setText("NEW BEST TIME!!!");
                      score = Integer.toString(time);
                      descTextView.setText("You cleared the ice in\n" + score + " seconds.");
                      WriteScore();
                   } else {                   
                      titleTextView.setText("Game Over");
                      // score now holds this round's time, so sharing from the results posts it
                      // even when it is not a best.
                      score = Integer.toString(time);
                      descTextView.setText("You cleared the ice in\n" + score + " seconds.");
                   }
                }
                // No repost happens on this path, so the clock stops here, and OK later calls
                // Start.
                Instructions.setVisibility(View.GONE);
                Play.setVisibility(View.GONE);
                Scores.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.VISIBLE);
                playerFacebookButton.setVisibility(View.VISIBLE);
                playerTwitterButton.setVisibility(View.VISIBLE);
              } else
            
                mTimeHandler.postDelayed(mTimeTask, 1000);
            
         }
      };
      
    /**
     * Run after a Twitter login completes. It asks the player in a dialog whether to post the
     * score message and, on Yes, hands the text to model.postToTwitter.
     */
    final TwitterApp.TwDialogListener mTwLoginDialogListener =
       new TwitterApp.TwDialogListener() {
          
           @Override
           public void onComplete(String value) {
        
              if(model.mTwitter.getUsername().equals(""))
              {
              }else
              {}        
                 
                
          // Yes posts the message, and No closes the dialog with no further action.
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               String message = "Woo! I cleared the ice in " + score + "s on Zamboni Pro! Look for the Harbor City Frost Wolves on the iOS and Google App Stores.";
            
              model.postToTwitter(message);

               
            break;
            case DialogInterface.BUTTON_NEGATIVE:
            //No button clicked
            break;
            }
            }
            };
        


    		// The dialog shows the same text that the Yes branch builds, and both read score when
    		// they run.
    		String description = "Woo! I cleared the ice in " + score + "s on Zamboni Pro! Look for the Harbor City Frost Wolves on the iOS and Google App Stores.";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you wish to post the following to twitter: \n" + description).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
           }
        
           @Override
           public void onError(String value) {
           }
      }; 
       
}
