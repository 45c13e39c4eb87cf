/*
 * Shows three stacked, transparent buttons over a centered medium-window bitmap. Stats sits in the
 * center, with Players above it and Standings below, both placed relative to Stats's id. Stats and
 * Standings each open a fixed web page through an ACTION_VIEW intent started on the stored
 * context. Players passes its clicks to the model's shared menu listener.
 */
package com.brilevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class TeamView extends RelativeLayout {

	private Context context;
	private AppModel model;
	int buttonWidth;
	int buttonHeight;
	
	public TeamView(Context ctx, AppModel  m) {
		super(ctx);

		context = ctx;
		model = m;
		
		// All three buttons share one size taken from the screen; a 480 by 800 screen gives 300 by
		// 78 pixels (800 x 0.098 = 78.4, truncated).
		buttonWidth = (int)(model.swidth * .625);
		buttonHeight = (int)(model.sheight * .098);
		
		Button Stats = new Button(context);
		Stats.setText("Stats");
		Stats.setTextColor(model.greyWhiteColorStateList);
		Stats.setTextSize(23);
		
		// Text size is 23 unless the model's screentype is 100 (26) or 200 (18); the same choice
		// repeats for each button.
		if (model.screentype == 100)
		{
			Stats.setTextSize(26);
		}else if (model.screentype == 200)
		{
			Stats.setTextSize(18);
		}
		
		// Players and Standings are placed ABOVE and BELOW this id, so it must stay unique in this
		// layout.
		Stats.setId(2);
		RelativeLayout.LayoutParams statsParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		statsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Stats.setBackgroundColor(Color.TRANSPARENT);
		Stats.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sphlicebears.stats.pointstreak.com/teamplayerstats.html?teamid=24911"));
	            context.startActivity(browserIntent);
	        }
		});
		addView(Stats, statsParams);
		
		Button playersButton = new Button(context);
		playersButton.setText("Players");
		playersButton.setTextColor(model.greyWhiteColorStateList);
		playersButton.setTextSize(23);
		
		if (model.screentype == 100)
		{
			playersButton.setTextSize(26);
		}else if (model.screentype == 200)
		{
			playersButton.setTextSize(18);
		}
		
		playersButton.setGravity(Gravity.CENTER);
		playersButton.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams playersParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		playersParams.addRule(RelativeLayout.ABOVE, Stats.getId());
		playersParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Unlike the other two, this button has no handler of its own; what a click does depends
		// on the model's shared listener.
		playersButton.setId(300);
		playersButton.setOnClickListener(model.menuButtonListener);
		addView(playersButton, playersParams);
		
		// Standings needs no id because no other view is positioned relative to it.
		Button Standings = new Button(context);
		Standings.setText("Standings");
		Standings.setTextColor(model.greyWhiteColorStateList);
		Standings.setTextSize(23);
		
		if (model.screentype == 100)
		{
			Standings.setTextSize(26);
		}else if (model.screentype == 200)
		{
			Standings.setTextSize(18);
		}
		Standings.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams standingsParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		standingsParams.addRule(RelativeLayout.BELOW, Stats.getId());
		Standings.setBackgroundColor(Color.TRANSPARENT);
		standingsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Standings.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sphlicebears.stats.pointstreak.com/standings.html?leagueid=215"));
	            context.startActivity(browserIntent);
	        }
		});
		addView(Standings, standingsParams);
	}
	

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Centers the medium-window bitmap on the full screen size that onMeasure claims for the
		// view.
		canvas.drawBitmap(model.mediumWindow, model.swidth/2 - model.mediumWindow.getWidth()/2, model.sheight/2 - model.mediumWindow.getHeight()/2, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(model.swidth, model.sheight);
	}
	
}
