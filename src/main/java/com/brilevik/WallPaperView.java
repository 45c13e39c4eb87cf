/*
 * Provides a full-screen page that sets one of the images in a WallpaperSelectView as the device
 * wallpaper. The selector's page field names the image shown, and "Set as Background" maps pages 0
 * to 7 onto its views i1 to i8. The button takes that view's background bitmap, hands it to
 * WallpaperManager and reports the outcome in a dialog. The layout chains through ids: the button
 * (id 1) at the top, the selector (id 2) below it and the instructions below the selector.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class WallPaperView extends RelativeLayout {
	private Context context;
	private AppModel model;
	
	/**
	 * These defaults are replaced in the constructor by 89% of the width and 54% of the height.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;

	public WallpaperSelectView sView;
	public Button selectButton;
	public TextView instructionsTextView;
	
	public WallPaperView(Context c, AppModel m) 
	{
		super(c);
		this.context = c;
		this.model = m;
		
		largeWinWidth = (int)(model.swidth * .89);
		largeWinHeight = (int)(model.sheight * .54);
		
		
		selectButton = new Button(context);
		// Id 1 is the anchor that places the selector below this button.
		selectButton.setId(1);
		selectButton.setText("Set as Background");
		selectButton.setTextColor(model.greyWhiteColorStateList);
		selectButton.setBackgroundColor(Color.TRANSPARENT);
		selectButton.setTextSize(20f);
		RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams((int)(model.swidth * .63), (int)(model.sheight * .12));
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Pushed down by 21% of the screen height, for example 168px on an 800px screen.
		blp.setMargins(0, (int)(model.sheight * .21), 0, 0);
		selectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
		
				// The listener reads sView only when clicked, and the constructor sets sView right
				// after the listener, so it is present by then.
				WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);

				try
				{
					Bitmap screen = null;
					
			    	// pick the bitmap of the wallpaper currently shown
			    	switch(sView.page)
			    	{
			    	case 0:
			    		screen = ((BitmapDrawable)sView.i1.getBackground()).getBitmap();
			    		break;
			    	case 1:
			    		screen = ((BitmapDrawable)sView.i2.getBackground()).getBitmap();
			    		break;
			    	case 2:
			    		screen = ((BitmapDrawable)sView.i3.getBackground()).getBitmap();
			    		break;
			    	case 3:
			    		screen = ((BitmapDrawable)sView.i4.getBackground()).getBitmap();
			    		break;
			    	case 4:
			    		screen = ((BitmapDrawable)sView.i5.getBackground()).getBitmap();
			    		break;
			    	case 5:
			    		screen = ((BitmapDrawable)sView.i6.getBackground()).getBitmap();
			    		break;
			    	case 6:
			    		screen = ((BitmapDrawable)sView.i7.getBackground()).getBitmap();
			    		break;
			    	case 7:
			    		screen = ((BitmapDrawable)sView.i8.getBackground()).getBitmap();
			    		break;    	   	
			    	default:
			    		return;
			    	}
					// Replaces the system wallpaper, which needs the SET_WALLPAPER permission.
					// Only IOException leads to the failure dialog.
					myWallpaperManager.setBitmap(screen);
					new AlertDialog.Builder(context)
			        .setMessage("Your wallpaper has been set.")
			        .setPositiveButton("OK", null)
			        .show();
				}
				catch(IOException e){
					new AlertDialog.Builder(context)
			        .setMessage("Your wallpaper has not been set.  Please try again.")
			        .setPositiveButton("OK", null)
			        .show();
				}
			}
			
		});
		this.addView(this.selectButton,blp);
		
		sView = new WallpaperSelectView(c, m);
		sView.setId(2);
		// The selector is 83% of the width by 34% of the height, centred below the button.
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)(model.swidth * .83 ), (int)(model.sheight * .34 ));
		sp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sp.addRule(RelativeLayout.BELOW,1);
		this.addView(sView,sp);
		
		instructionsTextView = new TextView(context);
		instructionsTextView.setText("Tap image to see fullscreen.  Slide \nleft and right to reveal more wallpapers.");
		instructionsTextView.setTextColor(Color.WHITE);
		instructionsTextView.setTextSize(14f);
		instructionsTextView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams((int)(model.swidth * .83 ), (int)(model.sheight * .07));
		slp.addRule(RelativeLayout.BELOW,2);
		slp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The instructions sit 10px under the selector and span the same 83% width.
		slp.setMargins(0, 10, 0, 0);
		
		this.addView(instructionsTextView, slp);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// Draws the same centred window frame as the other full-screen pages, positioned by
		// half-size offsets from the screen centre.
		canvas.drawBitmap(model.largeWindow, model.swidth/2 - model.largeWindow.getWidth()/2, model.sheight/2 - model.largeWindow.getHeight()/2, null);
			
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always claims the whole screen, swidth by sheight, whatever the parent allows.
		this.setMeasuredDimension(model.swidth,model.sheight);
	}
	
}
