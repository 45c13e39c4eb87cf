/*
 * Lays out a two-by-two grid of image buttons, each with a white caption beneath it, over the
 * model.largeWindow backdrop drawn centred in onDraw. Each button passes its own fixed code (1100,
 * 1200, 1300 or 1400) to model.AdditionalMenuButtonEvents, which decides what happens. Positions
 * rely on RelativeLayout rules that refer to button ids 1 to 4 and to caption id 5, with every
 * size a fraction of the model's swidth and sheight. onMeasure pins the view to those dimensions.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PhotosView extends RelativeLayout
{ 
  /**
   * The constructor replaces these with 0.89 and 0.54 of the model dimensions.
   */
  int largeWinWidth = 430;
  int largeWinHeight = 440;
  
  private Context context;

  private AppModel model;

  public PhotosView(Context ctx, AppModel m)
  {
	  super(ctx);
	  
	  context = ctx;
	  model = m;
	  
      largeWinWidth = (int)(model.swidth * 0.89);            
      largeWinHeight = (int)(model.sheight * 0.54);           
      
	  // The top-left button is 0.35 swidth by 0.11 sheight; on a 480 by 800 screen that is 168 by
	  // 88 px, placed 48 px in and 224 px down.
	  RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
                (int)(model.sheight * 0.11));
	  
	  lparams.setMargins( (int)(model.swidth * 0.1), (int)(model.sheight * 0.28), 0, 0);    
	 
      
      Button b1 = new Button(context);
      // Id 1 anchors the RIGHT_OF and BELOW rules of most later views.
      b1.setId(1);
      
	  // The drawable is the only face of each button; no button text is set.
	  b1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icephotobutton));
	  
	  b1.setOnClickListener(new View.OnClickListener()
	  {											                    
		  public void onClick(View v)
		  {			 						 
			  model.AdditionalMenuButtonEvents(1100);	              
		  }                    
	  });     

	  addView(b1, lparams);          	  
	  
      lparams = new RelativeLayout.LayoutParams((int)(model.swidth * 0.35), 
           (int)(model.sheight * 0.11));
      // Same top margin as b1 keeps the row level, and the 0.08 swidth gap separates the two
      // columns.
      lparams.addRule(RelativeLayout.RIGHT_OF,1);
      lparams.setMargins( (int)(model.swidth * 0.08), (int)(model.sheight * 0.28), 0, 0);
			
      Button b2 = new Button(context);
      b2.setId(2);
      
	  b2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fanphotobutton));
	  
	  b2.setOnClickListener(new View.OnClickListener()
	  {											                    
		  public void onClick(View v)                             
		  {					
			  model.AdditionalMenuButtonEvents(1200);	              
		  }                    
	  });           
	  
	  addView(b2, lparams);         
      
      // The bottom-row buttons are 0.13 sheight tall, taller than the 0.11 of the top row.
      lparams = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
               (int)(model.sheight * 0.13));
      lparams.addRule(RelativeLayout.BELOW,1);
      // LEFT_OF 2 ends b3 at b2's left edge, which puts it in b1's column.
      lparams.addRule(RelativeLayout.LEFT_OF,2);
      // The 0.1 sheight top margin leaves room for the captions t1 and t2, which sit directly
      // under b1.
      lparams.setMargins( 0, (int)(model.sheight * 0.1), 0, 0);
			
      Button b3 = new Button(context);
      b3.setId(3);
      
	  b3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upphotobutton));
	  
	  b3.setOnClickListener(new View.OnClickListener()
	  {											                    
		  public void onClick(View v)                             
		  {
			  model.AdditionalMenuButtonEvents(1300);	              
		  }                    
	  });                   

	  addView(b3, lparams);               

      lparams = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
            (int)(model.sheight * 0.13));
      lparams.addRule(RelativeLayout.BELOW,1);
      // RIGHT_OF 1 with the same 0.08 gap as b2 puts b4 in the right column.
      lparams.addRule(RelativeLayout.RIGHT_OF,1);
      lparams.setMargins( (int)(model.swidth * 0.08), (int)(model.sheight * 0.1), 0, 0);
			
      Button b4 = new Button(context);
      b4.setId(4);
      
	  b4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.funphotobutton));
	  
	  b4.setOnClickListener(new View.OnClickListener()
	  {											                    
		  public void onClick(View v)                             
		  { 
			  model.AdditionalMenuButtonEvents(1400);	              
		  }                    
	  });                   

	  addView(b4, lparams);    
	  
      // Caption width and left margin match b1, so the text centres under the left column.
      RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
                (int)(model.sheight * 0.09));
      lParams2.setMargins( (int)(model.swidth * 0.1), 0, 0, 0);    
      lParams2.addRule(RelativeLayout.BELOW,1);
      
      TextView t1 = new TextView(context);
      t1.setText("Polar Pucks\nPhotos");
      t1.setGravity(Gravity.CENTER);
      t1.setTextColor(Color.WHITE);
      t1.setTextSize(17);
      // Id 5 lets the right-column captions t2 and t4 align RIGHT_OF this caption.
      t1.setId(5);
      addView(t1, lParams2);   
 
      lParams2 = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
    	        (int)(model.sheight * 0.09));
      lParams2.setMargins( (int)(model.swidth * 0.08), 0, 0, 0);    
      lParams2.addRule(RelativeLayout.BELOW,1);
      // t1 is as wide as b1, so RIGHT_OF 5 plus the 0.08 gap lines this caption up under b2.
      lParams2.addRule(RelativeLayout.RIGHT_OF,5);
      
      TextView t2 = new TextView(context);
      t2.setText("Fan Photos");
      t2.setGravity(Gravity.CENTER);
      t2.setTextColor(Color.WHITE);
      t2.setTextSize(17);
      addView(t2, lParams2);            

      lParams2 = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
    	        (int)(model.sheight * 0.09));
      lParams2.setMargins( (int)(model.swidth * 0.1), 0, 0, 0);    
      // BELOW 3 places this caption under the lower-left button.
      lParams2.addRule(RelativeLayout.BELOW,3);
      
      TextView t3 = new TextView(context);
      t3.setText("Upload a\nFan Photo");
      t3.setGravity(Gravity.CENTER);
      t3.setTextColor(Color.WHITE);
      t3.setTextSize(17);
      addView(t3, lParams2);            

      lParams2 = new RelativeLayout.LayoutParams( (int)(model.swidth * 0.35), 
  	        (int)(model.sheight * 0.09));
    lParams2.setMargins( (int)(model.swidth * 0.08), 0, 0, 0);    
    // BELOW 4 and RIGHT_OF 5 place this caption under the lower-right button.
    lParams2.addRule(RelativeLayout.BELOW,4);
    lParams2.addRule(RelativeLayout.RIGHT_OF,5);
    
    TextView t4 = new TextView(context);
    t4.setText("Take a\nFun Photo");
    t4.setGravity(Gravity.CENTER);
    t4.setTextColor(Color.WHITE);
    t4.setTextSize(17);
    addView(t4, lParams2);            

  }

 
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
		   
    // The backdrop is centred using integer halves of the screen and bitmap sizes.
    canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2,
    model.sheight/2 - model.largeWindow.getHeight()/2,
		null);		                    		 		
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  { 
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
      // Ignores the parent's specs and takes the model's full screen size.
      this.setMeasuredDimension(model.swidth, model.sheight);        	
  } 	
}
