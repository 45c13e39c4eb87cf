/*
 * Builds a fixed-height header bar whose sizes all come from the shared AppModel: a background
 * image stretched to the full width, a logo pinned to the right, a centred title and a two-line
 * season label at the top left. SetState takes an integer view-state code and updates the bar.
 * Code 100 shows the season label and the default title. Any other code swaps the season label for
 * the back button the first time, then sets a title when the code is one it knows. Back-button
 * clicks go to the model's menuButtonListener, and onMeasure fixes the bar at swidth by barheight.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopStatusBar extends RelativeLayout {
	private Context context;
	private Bitmap bmp;
	private DTImageView bgBitmap;
	private AppModel model;
	/**
	 * Created in the constructor but attached only by SetState, which swaps it with the season
	 * label.
	 */
	public Button BackButton;
	/**
	 * Text is the default title at first and is later replaced by SetState.
	 */
	public TextView titleTextView;
	public TextView seasonTextView;
	
	/**
	 * Titles shown for the state codes handled in SetState.
	 */
	private static final String PLAYERS = "Players";
	private static final String SCHEDULE = "Schedule";
	private static final String ICE_BEARS_NEWS = "Northfield Wolves News";
	private static final String NEWS_ARTICLE = "News Article";
	private static final String YOUTUBE_CHANNEL = "YouTube Channel";
	private static final String PHOTOS = "Photos";
	private static final String ICE_BEARS_PHOTOS = "Northfield Wolves Photos";
	private static final String FAN_PHOTOS = "Fan Photos";
	private static final String UPLOAD_PHOTOS = "Upload a Photo";
	private static final String FUN_PHOTOS = "Fun Photos";
	private static final String PLAYER_INFO = "Player Info";
	private static final String KNOXVILLE_ICE_BEARS = "Northfield Wolves";
	private static final String WALLPAPER = "Wallpapers";
	private static final String NOISEMAKER = "Noisemakers";
	private static final String THE_TEAM = "The Team";
	private static final String ABOUT = "About this App";
	private static final String REPORTPROBLEM = "Report a Problem";
	private static final String DOWNLOADCODE = "Download Code";
	private static final String IN_GAME = "In Game Features";
	private static final String ICE_BEARS_GAMES = "Northfield Wolves Games";
	private static final String GUESS = "Guess the Attendance";
	private static final String ORDER = "Order a Chuck-a-Puck";
	private static final String POLLS = "Polls";
	private static final String CHUCKGAME = "Chuck-a-Puck";
	private static final String ZAMBONIGAME = "Zamboni Pro";
	private static final String HOMEICEADVANTAGE = "Home Ice Advantage";
	private static final String ZAMBONIBREAKAWAY = "Zamboni Breakaway";
	
	public TopStatusBar(Context c, AppModel m) 
	{
		super(c);
		
		this.context = c;
		this.model = m;
		
		// Scaled to exactly swidth by barheight so it fills the bar, with filtering turned on for
		// smoother scaling.
		DTImageView bgBitmap = new DTImageView(context);
		bgBitmap.imageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.topbar),model.swidth,model.barheight,true);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(model.swidth,model.barheight);
		rlp.setMargins(0,0,-10,0);
		this.addView(bgBitmap,rlp);
		
		DTImageView logo = new DTImageView(context);
		logo.imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.brilevik_logo80x80);
		// Logo box is 85% by 95% of barheight, so a 100px bar gives an 85x95 logo.
		RelativeLayout.LayoutParams logoparams = new RelativeLayout.LayoutParams((int)(model.barheight*.85),(int)(model.barheight*.95));
		// Because the logo is aligned to the parent's right edge, the -10 right margin moves it
		// 10px past that edge.
		logoparams.setMargins(0, 0, -10, 0);
		logoparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(logo,logoparams);

		titleTextView = new TextView(context);
		titleTextView.setText(KNOXVILLE_ICE_BEARS);
		titleTextView.setTextSize(16f);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// Title box is 62.5% of the screen width and 8.57% of the height, centred horizontally,
		// with text at its bottom. A 480px-wide screen gives a 300px box.
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams((int)(model.swidth*.625),(int)(model.sheight*.0857));
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleTextView.setLayoutParams(rlp1);
		this.addView(titleTextView);
		
		seasonTextView = new TextView(context);
		seasonTextView.setText("2013-14\nSEASON");
		seasonTextView.setTextSize(16f);
		seasonTextView.setTextColor(Color.WHITE);
		// With no layout params the label sits at the top left, and the padding insets it by 2.1%
		// of the width on both axes, about 10px at 480px.
		seasonTextView.setPadding((int)(model.swidth*.021), (int)(model.swidth*.021), 0, 0);
		this.addView(seasonTextView);
		
		BackButton = new Button(context);
		BackButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.backbutton));
		// Keep the id 99 stable, because the click handler comes from the model and is not defined
		// here.
		BackButton.setId(99);
		BackButton.setOnClickListener(model.menuButtonListener);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams((int)(model.swidth*.204),(int)(model.sheight*.0523));
		rlp2.setMargins((int)(model.swidth*.02083),(int)(model.sheight*.0306), 0, 0);
		// The params are stored on the button because SetState later attaches it with
		// addView(view), which reuses them.
		BackButton.setLayoutParams(rlp2);
		
	}

	/**
	 * Text alone changes for codes that are not listed (for example 600 or 1500), so the previous
	 * title stays. Example: 300 shows the Players title with the back button.
	 */
	public void SetState(int viewstate)
	{
		if(viewstate == 100)
		{
			// removeView has no effect when the button is not attached, so this works whether or
			// not the bar was already in the default state.
			this.removeView(this.BackButton);
			this.addView(seasonTextView);
			titleTextView.setText(KNOXVILLE_ICE_BEARS);
		}
		else
		{
			// The parent check makes the swap happen once. Moving between two non-100 states only
			// changes the title, and re-adding an attached button would throw
			// IllegalStateException.
			if(seasonTextView.getParent() != null)
			{
				this.removeView(this.seasonTextView);
				this.addView(this.BackButton);
			}

			// Each code maps to exactly one title constant, and the chain stops at the first
			// match.
			if(viewstate == 200)
			{
				titleTextView.setText(THE_TEAM);
			}
			else if(viewstate == 300)
			{
				titleTextView.setText(PLAYERS);
				
			}
			else if(viewstate == 400)
			{
				titleTextView.setText(PLAYER_INFO);
			}
			else if(viewstate == 500)
			{
				titleTextView.setText(SCHEDULE);
			}
			else if(viewstate == 700)
			{
				titleTextView.setText(ICE_BEARS_NEWS);
			}
			else if(viewstate == 800)
			{
				titleTextView.setText(NEWS_ARTICLE);
			}
			else if(viewstate == 900)
			{
				titleTextView.setText(YOUTUBE_CHANNEL);
			}
			else if(viewstate == 1000)
			{
				titleTextView.setText(PHOTOS);
			}
			else if(viewstate == 1100)
			{
				titleTextView.setText(ICE_BEARS_PHOTOS);
			}
			else if(viewstate == 1200)
			{
				titleTextView.setText(FAN_PHOTOS);
			}
			else if(viewstate == 1300)
			{
				titleTextView.setText(UPLOAD_PHOTOS);
			}
			else if(viewstate == 1400)
			{
				titleTextView.setText(FUN_PHOTOS);
			}
			else if(viewstate == 1700)
			{
				titleTextView.setText(WALLPAPER);
			}
			else if(viewstate == 1800)
			{
				titleTextView.setText(NOISEMAKER);
			}
			else if(viewstate == 2000)
			{
				titleTextView.setText(ABOUT);
			}
			else if(viewstate == 2100)
			{
				titleTextView.setText(IN_GAME);
			}
			else if(viewstate == 2200)
			{
				titleTextView.setText(ICE_BEARS_GAMES);
			}
			else if(viewstate == 2300)
			{
				titleTextView.setText(GUESS);
			}
			else if(viewstate == 2400)
			{
				titleTextView.setText(ORDER);
			}
			else if(viewstate == 2500)
			{
				titleTextView.setText(POLLS);
			}
			else if(viewstate == 2600)
			{
				titleTextView.setText(REPORTPROBLEM);
			}
			else if(viewstate == 2700)
			{
				titleTextView.setText(CHUCKGAME);
			}
			else if(viewstate == 2800)
			{
				titleTextView.setText(ZAMBONIGAME);
			}
			else if(viewstate == 2900)
			{
				titleTextView.setText(HOMEICEADVANTAGE);
			}
			else if(viewstate == 3000)
			{
				titleTextView.setText(DOWNLOADCODE);
			}

			else if(viewstate == 3200)
			{
				titleTextView.setText(ZAMBONIBREAKAWAY);
			}

		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super so the children are still measured against the real spec, but the bar
		// reports swidth by barheight whatever the parent offers.
		this.setMeasuredDimension(model.swidth,model.barheight);

	}
	
	
}
