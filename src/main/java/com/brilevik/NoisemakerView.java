/*
 * Shows eight buttons, each playing one of the model's static sounds when tapped, over the same
 * centred window bitmap NewsView draws. Every placement rule refers to the gong button's id, so
 * the others form a grid around it: three above, one on each side and two below. Button sizes and
 * margins are fractions of the screen size taken from the model.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class NoisemakerView extends RelativeLayout {
	private AppModel model;
	private Context context;

	/**
	 * The buttons get ids 1 to 8 so that the layout rules can refer to i5 by its id.
	 */
	public Button i1;
	public Button i2;
	public Button i3;
	public Button i4;
	public Button i5;
	public Button i6;
	public Button i7;
	public Button i8;

	int largeWinWidth = 430;
	int largeWinHeight = 440;

	public NoisemakerView(Context ctx, AppModel m) {
		super(ctx);

		context = ctx;
		model = m;

		// Overwrites the initial values with screen-relative sizes, using the same fractions as
		// NewsView.
		largeWinWidth = (int) (model.swidth * 0.89);
		largeWinHeight = (int) (model.sheight * 0.54);

		i1 = new Button(context);
		// The LayoutParams below read i5.getId() when they are built, so every setId call must
		// come before them.
		i1.setId(1);
		i1.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.vuvuzelabutton));
		i1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each listener passes one static sound field to the static AppModel.playSound; no
				// per-view state is involved.
				AppModel.playSound(AppModel.vuv);
			}
		});

		i2 = new Button(context);
		i2.setId(2);
		i2.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bellbutton));
		i2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.bells);
			}
		});

		i3 = new Button(context);
		i3.setId(3);
		i3.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bearbutton));
		i3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.bear);
			}
		});

		i4 = new Button(context);
		i4.setId(4);
		i4.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.goalhornbutton));
		i4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.horn);
			}
		});

		i5 = new Button(context);
		i5.setId(5);
		i5.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.gongbutton));
		i5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.gong);
			}
		});

		i6 = new Button(context);
		i6.setId(6);
		i6.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.hockeystickbutton));
		i6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.stick);
			}
		});

		i7 = new Button(context);
		i7.setId(7);
		i7.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.cheercrowdbutton));
		i7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.cheercrowd);
			}
		});

		i8 = new Button(context);
		i8.setId(8);
		i8.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.boocrowdbutton));
		i8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppModel.playSound(AppModel.boocrowd);
			}
		});

		// Every button is 25% of the screen width by 14% of its height, with 5 pixel side margins
		// and 2% of the height above and below; for example, 480 x 800 gives 120 x 112 buttons
		// with 16 pixel top and bottom margins.
		LayoutParams gongButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// The gong is the anchor, centred both ways, and every other button is positioned relative
		// to it.
		gongButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gongButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams goalHornButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// Vertically centred and left of the gong puts the goal horn in the middle row, beside the
		// anchor.
		goalHornButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		goalHornButtonParams.addRule(RelativeLayout.LEFT_OF, i5.getId());
		goalHornButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams hockeyStickButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		hockeyStickButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		hockeyStickButtonParams.addRule(RelativeLayout.RIGHT_OF, i5.getId());
		hockeyStickButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams vuvuzelaButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// ABOVE combined with LEFT_OF puts the vuvuzela in the top-left cell.
		vuvuzelaButtonParams.addRule(RelativeLayout.ABOVE, i5.getId());
		vuvuzelaButtonParams.addRule(RelativeLayout.LEFT_OF, i5.getId());
		vuvuzelaButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams bellButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// Centred horizontally and ABOVE puts the bell straight above the gong; both share the
		// same width, so their columns line up.
		bellButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bellButtonParams.addRule(RelativeLayout.ABOVE, i5.getId());
		bellButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams bearButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		bearButtonParams.addRule(RelativeLayout.ABOVE, i5.getId());
		bearButtonParams.addRule(RelativeLayout.RIGHT_OF, i5.getId());
		bearButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams cheerCrowdButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// The cheer button takes the bottom-left cell; no button is placed at the bottom right.
		cheerCrowdButtonParams.addRule(RelativeLayout.BELOW, i5.getId());
		cheerCrowdButtonParams.addRule(RelativeLayout.LEFT_OF, i5.getId());
		cheerCrowdButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		LayoutParams booCrowdButtonParams = new LayoutParams(
				(int) (model.swidth * 0.25), (int) (model.sheight * 0.14));
		// The boo button sits directly below the gong in the middle column.
		booCrowdButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		booCrowdButtonParams.addRule(RelativeLayout.BELOW, i5.getId());
		booCrowdButtonParams.setMargins(5, (int) (model.sheight * 0.02), 5,
				(int) (model.sheight * 0.02));

		// RelativeLayout resolves the rules by id rather than by insertion order, so the gong does
		// not have to be added first.
		addView(i1, vuvuzelaButtonParams);
		addView(i2, bellButtonParams);
		addView(i3, bearButtonParams);
		addView(i4, goalHornButtonParams);
		addView(i5, gongButtonParams);
		addView(i6, hockeyStickButtonParams);
		addView(i7, cheerCrowdButtonParams);
		addView(i8, booCrowdButtonParams);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the same centred window bitmap as NewsView, behind the buttons.
		canvas.drawBitmap(model.largeWindow, model.swidth / 2
				- model.largeWindow.getWidth() / 2, model.sheight / 2
				- model.largeWindow.getHeight() / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Like NewsView, the view claims the full screen size from the model whatever the parent's
		// measure specs allow.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
