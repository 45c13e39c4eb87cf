/*
 * Shows a grid of 18 menu buttons, two screens wide, inside a horizontal scroller that snaps
 * between a left and a right page. The constructor sizes the grid from the screen dimensions in
 * the shared AppModel. It also installs a touch listener that drags the content by hand and snaps
 * to a page on release, with page recording which half is shown. GridButtonAdapter fills the
 * cells, giving the listed positions an icon, an id and the model's shared menu click listener,
 * and leaving the rest as blank transparent buttons.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MenuDragView extends HorizontalScrollView {

	public Context context;
	public AppModel model;
	/**
	 * The scroller's grid, twice the screen width, so each page shows three of its six columns.
	 */
	private GridView gridView;
	/**
	 * Touch x of the previous move event, compared with the release x to find the swipe direction;
	 * zero means no drag since the last snap to page 0.
	 */
	int lastScroll;
	/**
	 * 0 is the left half, 1 the right half and 3 a hand drag in progress; only the touch listener
	 * reads and sets it.
	 */
	int page;
	int startScroll;
    
    public MenuDragView(Context context, AppModel model) {
    	super(context);
    	this.context = context;
    	this.model = model;
    	
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // Example: swidth 480 and sheight 800 give a grid of 960 by 568 px.
        FrameLayout.LayoutParams gvParams = new FrameLayout.LayoutParams(model.swidth*2, (int) (model.sheight*.71));
		
		page = 0;
		
        gridView = new GridView(context);
        gridView.setLayoutParams(gvParams);
        gridView.setPadding(0, 10, 10, 10);
		// screentype 200 removes the row gap; the other two branches use 10 px.
		if (model.screentype == 100)
        	gridView.setVerticalSpacing(10);
        else if (model.screentype == 200)
        	gridView.setVerticalSpacing(0);
        else
        	gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        // Six columns of swidth/3 hold 18 items in three rows, so position p sits in row p/6 and
        // column p%6, and columns 3 to 5 are on the right page.
        gridView.setNumColumns(6);
        gridView.setColumnWidth(model.swidth/3);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new GridButtonAdapter(context));
        LinearLayout internalWrapper = new LinearLayout(context);
        // HorizontalScrollView takes a single child, so the grid goes inside this wrapper, which
        // also centres it vertically.
        internalWrapper.setLayoutParams(new LayoutParams(model.swidth, model.sheight));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        internalWrapper.setGravity(Gravity.CENTER_VERTICAL);
        addView(internalWrapper);
        internalWrapper.addView(gridView);

        // Move events return true, so the scroller's own drag is bypassed and the content moves
        // only through scrollTo here.
        setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {
				
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Shifting the old x into lastScroll before reading the new one makes each
					// move compare two successive positions.
					lastScroll = startScroll;
					startScroll = (int) event.getX();
					// A drag starts only toward the other page, leftward on page 0 or rightward on
					// page 1, and once page is 3 every move follows the finger. Example: with
					// width 480 on page 0, a move from x 400 to 380 scrolls to 480 - 380 = 100.
					if ((page==0 && lastScroll > startScroll) || (page==1 && lastScroll < startScroll) || page==3)
					{
						scrollTo(getMeasuredWidth()-startScroll, 0);
						page = 3;
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
				{
					// With no move since a snap to page 0, the release is returned unhandled.
					if (lastScroll == 0)
						handled = false;
					else
					{
						int scroll = (int) event.getX();
						int pageWidth = getMeasuredWidth();
						// A leftward last movement snaps to the right page and a rightward one to
						// the left page; if the x values are equal nothing snaps and page keeps
						// its value.
						if (lastScroll - scroll > 0)
						{
							smoothScrollTo(pageWidth, 0);
							page = 1;
							// Setting both to the page width keeps lastScroll nonzero, so a
							// release on this page is still handled.
							lastScroll = pageWidth;
							startScroll = pageWidth;
							
						}
						else if (lastScroll - scroll < 0)
						{
							smoothScrollTo(0, 0);
							page = 0;
							lastScroll = 0;
							startScroll = 0;
						}
					}
				}
				else
					handled = false;
				
				return handled;
			}
        });
    }
    
    /**
     * An inner class, so it can read the enclosing view's model for cell sizes and the click
     * listener.
     */
    public class GridButtonAdapter extends BaseAdapter {
        
        private Context context;
        private AbsListView.LayoutParams buttonParams;
        
        public GridButtonAdapter(Context c) {
            context = c;
            // Cells are squares a third of the screen width, except for screentype 200, which uses
            // a fixed 100 by 95 px.
            if (model.screentype == 100)
			{
                buttonParams = new AbsListView.LayoutParams(model.swidth/3, model.swidth/3);
			}
            else if (model.screentype == 200)
            {
            	
            	buttonParams = new AbsListView.LayoutParams(100, 95);            	
				
            }
            else
            {
                buttonParams = new AbsListView.LayoutParams(model.swidth/3, model.swidth/3);
            }
        }

        public final int getCount() {
        	
            return 18;
        }

        /**
         * No item objects back the cells; getView builds each button from its position alone.
         */
        public final Button getItem(int position) {
            return null;
        }

        public final long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            Button btn;
            // A recycled convertView keeps its layout params and gets the background, id and
            // listener of its new position. Each new button gets its own copy of the layout params,
            // because the grid keeps each child's position in them.
            if (convertView == null)
            {
                btn = new Button(context);
                btn.setLayoutParams(new AbsListView.LayoutParams(buttonParams));
            } 
            else {
                btn = (Button) convertView;
            }
                // Clearing the state first means a blank position never shows another cell's icon
                // or click handler.
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setId(View.NO_ID);
                btn.setOnClickListener(null);
                // Each listed position gets its own icon, a distinct id and the shared
                // model.menuButtonListener. Positions 10, 11, 15, 16 and 17 fall to default and
                // stay blank, all of them on the right page.
                switch(position)
                {
                case 12:
                	btn.setBackgroundResource(R.drawable.homeicebutton);
                	btn.setId(2900);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                /* News */
                case 6:
                    btn.setBackgroundResource(R.drawable.newsbutton);
                    btn.setId(700);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
             	/* Team */
                case 0:
                    btn.setBackgroundResource(R.drawable.teambutton);
                    btn.setId(200);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
                /* Schedule */
                case 1:
                    btn.setBackgroundResource(R.drawable.schedulebutton);
                    btn.setId(500);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
                case 7:
                    btn.setBackgroundResource(R.drawable.photosbutton);
                    btn.setId(1000);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
                case 8:
                    btn.setBackgroundResource(R.drawable.gamesbutton);
                    btn.setId(2200);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
                case 13:
                	btn.setBackgroundResource(R.drawable.youtubebutton);
                	btn.setId(900);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 2:
                	btn.setBackgroundResource(R.drawable.ingamebutton);
                	btn.setId(2100);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 14:
                	btn.setBackgroundResource(R.drawable.ticketsbutton);
                	btn.setId(1500);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 3:
                	btn.setBackgroundResource(R.drawable.wallpapersbutton);
                	btn.setId(1700);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 4:
                	btn.setBackgroundResource(R.drawable.noisebutton);
                	btn.setId(1800);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 5:
                	btn.setBackgroundResource(R.drawable.feedbackbutton);
                	btn.setId(1900);
                	btn.setOnClickListener(model.menuButtonListener);
                	break;
                case 9:
                    btn.setBackgroundResource(R.drawable.aboutbutton);
                    btn.setId(2000);
                    btn.setOnClickListener(model.menuButtonListener);
                    break;
                    default:
                        break;
                }
            return btn;
        }
    }

    
}
