package com.brilevik;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager of eight wallpaper buttons. The touch listener drags the content with the
 * finger and snaps to one of pages 0 to 7 on release.
 */
public class WallpaperSelectView extends HorizontalScrollView
{
	public Context context;
	
	public AppModel model;
	
	public Button i1;
	public Button i2;
	public Button i3;
	public Button i4;
	public Button i5;
	public Button i6;
	public Button i7;
	public Button i8;

	public int page;
	int startScroll;
	int lastScroll;
	
	public WallpaperSelectView(Context ctx, AppModel m)
	{
		super(ctx);

		context = ctx;
		model = m;

		// It's a horizontal view...don't need those annoying scroll bars!
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// Initial page
		page = 0;

		// Create LayoutParams for the buttons that are going to be in this
		// view.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(int) (model.swidth * 0.42), (int) (model.sheight * 0.34));
		// Each button takes 0.42 of the screen width plus 0.21 margin on each side, so one slot is
		// 0.84 of the width. For example, at swidth 480 the button is 201 px with 100 px margins,
		// a 401 px slot.
		lParams.setMargins((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 1 setup
		i1 = new Button(context);
		i1.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen0));
		i1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				// Passes the button's own background drawable, so the image shown is the one that
				// button displays.
				model.ShowImage(i1.getBackground());

			}
		});
		i1.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 2 setup
		i2 = new Button(context);
		i2.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen1));
		i2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i2.getBackground());

			}
		});
		i2.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 3 setup
		i3 = new Button(context);
		i3.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen2));
		i3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i3.getBackground());

			}
		});
		i3.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 4 setup
		i4 = new Button(context);
		i4.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen3));
		i4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i4.getBackground());

			}
		});
		i4.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 5 setup
		i5 = new Button(context);
		i5.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen4));
		i5.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i5.getBackground());

			}
		});
		i5.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 6 setup
		i6 = new Button(context);
		i6.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen5));
		i6.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i6.getBackground());

			}
		});
		i6.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 7 setup
		i7 = new Button(context);
		i7.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen6));
		i7.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i7.getBackground());

			}
		});
		i7.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Screen 8 setup
		i8 = new Button(context);
		i8.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.screen7));
		i8.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{

				model.ShowImage(i8.getBackground());

			}
		});
		i8.setPadding((int) (model.swidth * 0.21), 0,
				(int) (model.swidth * 0.21), 0);

		// Construct our internal view that holds all the buttons.
		LinearLayout internalWrapper = 
				new LinearLayout(context);
		internalWrapper.setId(1);
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams((int)(model.swidth*0.83), (int)(model.sheight * 0.34)));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		internalWrapper.setGravity(Gravity.CENTER_VERTICAL);
		
		addView(internalWrapper);
		
		// Add all the buttons to the internalWrapper View
		internalWrapper.addView(i1, lParams);
		internalWrapper.addView(i2, lParams);
		internalWrapper.addView(i3, lParams);
		internalWrapper.addView(i4, lParams);
		internalWrapper.addView(i5, lParams);
		internalWrapper.addView(i6, lParams);
		internalWrapper.addView(i7, lParams);
		internalWrapper.addView(i8, lParams);
		
		page = 0;
		// -1: no finger x yet.
		lastScroll = startScroll = -1;

		// Setup scroller OnTouch event
		this.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent arg1)
			{

				// During a drag, lastScroll holds the previous finger x and startScroll the
				// current one. Their difference tells the direction.
				if (arg1.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Gets starting positions. The first move of a drag only records the finger.
					lastScroll = startScroll;
					startScroll = (int) arg1.getX();
					if (lastScroll < 0)
						lastScroll = startScroll;
					// The content moves with the finger, in either direction. For example, a move
					// from x 300 to x 200 scrolls 100 further.
					scrollBy(lastScroll - startScroll, 0);

					// Consuming the move keeps the scroll view's own drag handling from fighting
					// these scrollBy calls.
					return true;
				}

				if (arg1.getAction() == MotionEvent.ACTION_UP
						|| arg1.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// lastScroll is -1 before any move and after settling on a page. Then the
					// release is left to the default handling.
					if (lastScroll < 0)
					{
						return false;
					}
					int curScroll = (int) arg1.getX();
					// One page is one wallpaper's slot, an eighth of the row.
					int slotWidth = getChildAt(0).getWidth() / 8;
					// Only the last move step decides the direction: the previous x against the x
					// at release.
					if ((lastScroll - curScroll) > 0)
					{
						page++;
						// There are eight buttons, so pages are clamped to 0..7.
						if (page > 7)
						{
							page = 7;
						}
					} else if ((lastScroll - curScroll) < 0)
					{
						page--;
						if (page < 0)
						{
							page = 0;
						}
					}
					// With no net movement the page is kept. Either way it is scrolled into place,
					// and both fields are reset, so the next drag starts from its own first x.
					smoothScrollTo(page * slotWidth, 0);
					lastScroll = -1;
					startScroll = -1;
					return true;
				} else
				{
					// Other actions, such as ACTION_DOWN, go on to the scroll view.
					return false;
				}
			}
		});
	}
}
