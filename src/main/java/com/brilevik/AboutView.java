/*
 * Shows a fixed block of centred white text drawn over the large window bitmap. The view fills the
 * whole screen whatever size its parent offers.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A short text about this app over the large window.
 */
public class AboutView extends RelativeLayout {
	private AppModel model;
	public TextView aboutTextView;

	public AboutView(Context ctx, AppModel m) {
		super(ctx);
		model = m;

		aboutTextView = new TextView(ctx);
		aboutTextView.setText("The official app of the Northfield Wolves hockey club.\n\n"
				+ "Follow the club's news, schedule, players, photos and videos, join in at the rink "
				+ "with the in-game features, and play the club's minigames.");
		aboutTextView.setTextColor(Color.WHITE);
		aboutTextView.setTextSize(17);
		aboutTextView.setGravity(Gravity.CENTER);
		// The text box is 81% by 50% of the screen, so 388 by 400 on a 480x800 screen, centred so
		// it sits inside largeWindow.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (model.swidth * .81), (int) (model.sheight * .5));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(aboutTextView, params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the window bitmap: on 480x800 with a 427x432 window it draws at 240-213=27 and
		// 400-216=184.
		canvas.drawBitmap(model.largeWindow, model.swidth / 2 - model.largeWindow.getWidth() / 2, model.sheight / 2 - model.largeWindow.getHeight() / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the spec allowed, so the view always covers the full screen and its
		// centring sums hold.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
