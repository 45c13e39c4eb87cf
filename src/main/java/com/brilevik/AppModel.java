/*
 * Central state shared by every screen. Init scales the window bitmaps to the screen size, builds
 * the top bar and each screen with this model, then shows the menu. Navigation goes through
 * AdditionalMenuButtonEvents: it maps a view-state code to a screen, swaps that screen into mainv
 * under the top bar through ShowView, records the code and its parent code, and starts the
 * screen's loading call. BackButtonPress closes overlays first and otherwise replays the parent
 * code. menuButtonListener routes clicks by view id into the same path. The sound ids and
 * SoundPool are static, so playSound works from any class once initSounds has run.
 */
package com.brilevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * Joins the screens: holds the screen size, the shared bitmaps, dialogs and services, and swaps
 * the screen shown in mainv under the top bar. Each screen has a view-state code (the menu ids);
 * back goes to the screen's parent code.
 */
public class AppModel {
	public static final String[] PERMISSIONS = {"publish_stream"};
	static final String FACEBOOK_APP_ID = "brilevik";

	/**
	 * Sound ids returned by SoundPool.load in initSounds; they stay 0 until it runs.
	 */
	public static int vuv, bells, bear, horn, gong, stick, cheercrowd, boocrowd;
	static SoundPool soundPool;

	private Activity activity;
	/**
	 * screentype is 200, 100 or 300 for small, medium and larger widths. barheight is 9% of
	 * sheight, so 72 on an 800 px tall screen.
	 */
	public int swidth, sheight, sdensity, barheight, screentype;
	public RelativeLayout mainv;
	public TopStatusBar topbar;
	public Bitmap largeWindow, mediumWindow, window3, chuckBg;
	public ColorStateList greyWhiteColorStateList;
	public ProgressDialog mDialog;
	public Facebook mFacebook;
	public TwitterApp mTwitter;
	public MediaPlayer radio;
	public boolean radioplay = false;

	/**
	 * Item picked on a list screen before its detail code is opened; case 800 reads viewArticle,
	 * so it must be set before that code is used.
	 */
	public PlayerInfoData viewPlayer;
	public NewsData viewArticle;
	public YouTubeData viewTube;

	public MenuDragView menuv;
	public TeamView teamv;
	public PlayersView playersv;
	public PlayerInfoView playerinfov;
	public ScheduleView schedulev;
	public AboutView aboutv;
	public NewsView newsv;
	public NewsArticleView articlev;
	public YouTubeView tubev;
	public PhotosView photosv;
	public IcePhotosView icephotosv;
	public FanPhotosView fanphotosv;
	public UploadPhotoView uploadphotosv;
	public FunPhotoView funphotov;
	public EditFunPhotoView editfunv;
	public WallPaperView wallpaperv;
	public NoisemakerView noisev;
	public InGameView ingamev;
	public GamesView gamesv;
	public GuessAttendanceView guessv;
	public OrderPuckView orderv;
	public PollsView pollv;
	public ReportProblemView reportv;
	public ChuckAPuckGame chuckv;
	public ZamboniGame zambv;
	public ZamboniBreakawayGameView breakv;
	public HomeIceView homeicev;

	/**
	 * The screen now in mainv; ShowView removes it before adding the next, so only one screen sits
	 * under the bar.
	 */
	public View curView;
	/**
	 * Non-null only while an image overlay is up; BackButtonPress checks it first.
	 */
	public ImageView fullImage;
	/**
	 * viewstate starts at 100, so the first ShowView of the menu from Init leaves the top bar's
	 * state alone; parentstate is the code a back press replays.
	 */
	public int viewstate = 100;
	int parentstate = 100;

	public OnClickListener menuButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids 99, 1500 and 1900 are handled here; any other id is taken as a view-state code,
			// so menu buttons use the codes as their ids.
			if (v.getId() == 99)
				BackButtonPress();
			else if (v.getId() == 1500)
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.hockeyclub.example/tickets/")));
			else if (v.getId() == 1900)
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@hockeyclub.example"))
						.putExtra(Intent.EXTRA_SUBJECT, "Northfield Wolves App Feedback"));
			else
				AdditionalMenuButtonEvents(v.getId());
		}
	};

	public AppModel(Activity a) {
		activity = a;
	}

	/**
	 * swidth, sheight and sdensity must be set first. Builds every screen and shows the menu.
	 */
	public void Init() {
		// Up to 320 px wide is a small screen, up to 480 a medium one.
		if (swidth <= 320)
			screentype = 200;
		else if (swidth <= 480)
			screentype = 100;
		else
			screentype = 300;
		barheight = (int) (sheight * .09);

		// The window bitmaps are scaled once, to fractions of the screen, and the screens' onDraw
		// centre them. On 480x800, largeWindow is 427x432.
		largeWindow = LoadScaled(R.drawable.largewindow, (int) (swidth * .89), (int) (sheight * .54));
		mediumWindow = LoadScaled(R.drawable.mediumwindow, (int) (swidth * .75), (int) (sheight * .40));
		window3 = LoadScaled(R.drawable.window3, (int) (swidth * .89), (int) (sheight * .58));
		chuckBg = LoadScaled(R.drawable.chuckbg, swidth, sheight);

		// The first matching state set wins, so pressed gives grey and the empty set catches every
		// other state as white.
		greyWhiteColorStateList = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { Color.GRAY, Color.WHITE });
		mDialog = new ProgressDialog(activity);
		mFacebook = new Facebook(FACEBOOK_APP_ID);
		mTwitter = new TwitterApp(activity);

		// mainv and topbar must exist before any screen is shown, since ShowView adds to mainv and
		// calls topbar.SetState.
		mainv = new RelativeLayout(activity);
		mainv.setBackgroundResource(R.drawable.background);
		topbar = new TopStatusBar(activity, this);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(swidth, barheight);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainv.addView(topbar, barParams);

		// Screens are built after the sizes and bitmaps because their constructors size children
		// from swidth and sheight. pollv is not built here, so InitPollsView must run before code
		// 2500 is opened.
		menuv = new MenuDragView(activity, this);
		teamv = new TeamView(activity, this);
		playersv = new PlayersView(activity, this);
		playerinfov = new PlayerInfoView(activity, this);
		schedulev = new ScheduleView(activity, this);
		aboutv = new AboutView(activity, this);
		newsv = new NewsView(activity, this);
		articlev = new NewsArticleView(activity, this);
		tubev = new YouTubeView(activity, this);
		photosv = new PhotosView(activity, this);
		icephotosv = new IcePhotosView(activity, this);
		fanphotosv = new FanPhotosView(activity, this);
		uploadphotosv = new UploadPhotoView(activity, this);
		funphotov = new FunPhotoView(activity, this);
		wallpaperv = new WallPaperView(activity, this);
		noisev = new NoisemakerView(activity, this);
		ingamev = new InGameView(activity, this);
		gamesv = new GamesView(activity, this);
		guessv = new GuessAttendanceView(activity, this);
		orderv = new OrderPuckView(activity, this);
		reportv = new ReportProblemView(activity, this);
		chuckv = new ChuckAPuckGame(activity, this);
		zambv = new ZamboniGame(activity, this);
		breakv = new ZamboniBreakawayGameView(activity, this);
		homeicev = new HomeIceView(activity, this);

		ShowView(menuv, 100, 100);
	}

	private Bitmap LoadScaled(int id, int w, int h) {
		// Decodes the resource at full size, then returns a filtered copy at exactly w by h; the
		// aspect ratio is not kept.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), id), w, h, true);
	}

	public void initSounds(Context context) {
		// At most 8 sounds play at once on the music stream; each load returns the id that
		// playSound takes.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		vuv = soundPool.load(context, R.raw.vuvuzela, 1);
		bells = soundPool.load(context, R.raw.bells, 1);
		bear = soundPool.load(context, R.raw.bear, 1);
		horn = soundPool.load(context, R.raw.horn, 1);
		gong = soundPool.load(context, R.raw.gong, 1);
		stick = soundPool.load(context, R.raw.stick, 1);
		cheercrowd = soundPool.load(context, R.raw.cheercrowd, 1);
		boocrowd = soundPool.load(context, R.raw.boocrowd, 1);
	}

	public static void playSound(int sound) {
		// Full volume on both sides, priority 1, loop 0 (play once), normal rate; soundPool is
		// null until initSounds has run.
		soundPool.play(sound, 1f, 1f, 1, 0, 1f);
	}

	/**
	 * Puts the screen under the top bar and sets the bar's state. The bar's state 100 may only be
	 * set when coming from another state.
	 */
	private void ShowView(View v, int code, int parent) {
		mainv.removeView(curView);
		// The screens draw their window bitmaps in onDraw, which a layout skips without this.
		v.setWillNotDraw(false);
		// Index 0 puts the screen first in the child order, behind the top bar, which therefore
		// draws on top; every screen gets the full screen size.
		mainv.addView(v, 0, new RelativeLayout.LayoutParams(swidth, sheight));
		// The bar's state is skipped only when showing the menu while already on the menu. Back
		// from the team screen (200) to 100 does call SetState(100).
		if (code != 100 || viewstate != 100)
			topbar.SetState(code);
		curView = v;
		viewstate = code;
		parentstate = parent;
	}

	/**
	 * Opens the screen for code and runs its loading call.
	 */
	public void AdditionalMenuButtonEvents(int code) {
		// The parent codes form a tree, for example 400 to 300 to 200 to 100: back from player
		// info goes to players, then team, then menu. Codes not listed do nothing.
		switch (code) {
		case 100:
			ShowView(menuv, code, 100);
			break;
		case 200:
			ShowView(teamv, code, 100);
			break;
		case 300:
			ShowView(playersv, code, 200);
			playersv.AsyncGetTeamDataFromServer();
			break;
		case 400:
			ShowView(playerinfov, code, 300);
			playerinfov.AsyncGetPictureFromServer();
			break;
		case 500:
			ShowView(schedulev, code, 100);
			schedulev.AsyncGetScheduleFromServer();
			break;
		case 700:
			ShowView(newsv, code, 100);
			// Refetches only when the list is empty or the error text is attached, meaning the
			// last fetch failed.
			if (newsv.newsDataArray.size() == 0 || newsv.newsConnectionError.getParent() != null)
				newsv.AsyncGetNewsArticles();
			break;
		case 800:
			ShowView(articlev, code, 700);
			// Needs viewArticle set by the news list first.
			articlev.articleWebView.loadData(viewArticle.Content, "text/html", "UTF-8");
			break;
		case 900:
			ShowView(tubev, code, 100);
			if (tubev.tubeDataArray.size() == 0 || tubev.tubeConnectionError.getParent() != null)
				tubev.AsyncGetYouTubeVideos();
			break;
		case 1000:
			ShowView(photosv, code, 100);
			break;
		case 1100:
			ShowView(icephotosv, code, 1000);
			icephotosv.AsyncGetIcePhotosList();
			break;
		case 1200:
			ShowView(fanphotosv, code, 1000);
			fanphotosv.AsyncGetFanPhotosList();
			break;
		case 1300:
			ShowView(uploadphotosv, code, 1000);
			break;
		case 1400:
			ShowView(funphotov, code, 1000);
			break;
		case 2000:
			ShowView(aboutv, code, 100);
			break;
		case 1700:
			ShowView(wallpaperv, code, 100);
			break;
		case 1800:
			ShowView(noisev, code, 100);
			break;
		case 2100:
			ShowView(ingamev, code, 100);
			break;
		case 2200:
			ShowView(gamesv, code, 100);
			gamesv.LoadGames();
			break;
		case 2300:
			ShowView(guessv, code, 2100);
			guessv.LoadGuess();
			break;
		case 2400:
			ShowView(orderv, code, 2100);
			orderv.LoadOrder();
			break;
		case 2500:
			// pollv exists only after InitPollsView.
			ShowView(pollv, code, 2100);
			pollv.LoadPolls();
			break;
		case 2600:
			ShowView(reportv, code, 2100);
			reportv.LoadReport();
			break;
		case 2700:
			ShowView(chuckv, code, 2200);
			// Start runs after ShowView, once the game screen is in mainv.
			chuckv.Start();
			break;
		case 2800:
			ShowView(zambv, code, 2200);
			zambv.Start();
			break;
		case 3200:
			ShowView(breakv, code, 2200);
			breakv.Start();
			break;
		case 2900:
			ShowView(homeicev, code, 100);
			homeicev.LoadForm();
			break;
		}
	}

	/**
	 * Closes the full-screen image or the fun-photo editor when one is up, else goes to the
	 * current screen's parent. Returns false on the menu, so the activity does the default.
	 */
	public boolean BackButtonPress() {
		// Overlays close before any navigation: the full image first, then the editor. The screen
		// underneath only changes when neither is up.
		if (fullImage != null) {
			mainv.removeView(fullImage);
			fullImage = null;
		} else if (editfunv != null && editfunv.getParent() != null) {
			// The editor is removed but the field is kept; its parent is then null, so the next
			// back press falls through to navigation.
			mainv.removeView(editfunv);
		} else if (viewstate == 100) {
			// Returning false on the menu lets the activity handle back itself.
			return false;
		} else {
			// Replaying the parent code reopens the parent screen and runs its loading call again;
			// the lists refetch only when empty or after a failure.
			AdditionalMenuButtonEvents(parentstate);
		}
		return true;
	}

	/**
	 * Shows a copy of the drawable full screen over everything until back.
	 */
	public void ShowImage(Drawable d) {
		fullImage = new ImageView(activity);
		fullImage.setBackgroundColor(Color.BLACK);
		// The image view gets its own Drawable built from the same constant state, so sizing it
		// full screen does not change the bounds of the drawable the caller still shows.
		fullImage.setImageDrawable(d.getConstantState().newDrawable());
		mainv.addView(fullImage, new RelativeLayout.LayoutParams(swidth, sheight));
	}

	/**
	 * Opens the fun-photo editor full screen over everything with the camera picture.
	 */
	public void InitEditFunView(Bitmap b) {
		// A new editor is made on each call. It covers the screen and the top bar because it is
		// added last to mainv.
		editfunv = new EditFunPhotoView(activity, this);
		editfunv.SetDrawable(new BitmapDrawable(activity.getResources(), b));
		mainv.addView(editfunv, new RelativeLayout.LayoutParams(swidth, sheight));
	}

	public void InitPollsView() {
		pollv = new PollsView(activity, this);
	}

	/**
	 * Posts the status with the stored access token on a background thread; with none it starts
	 * the sign-in instead.
	 */
	public void postToTwitter(final String message) {
		// With no stored token this starts sign-in and returns; the message is not kept or posted
		// afterwards.
		if (!mTwitter.hasAccessToken()) {
			((BrileVikActivity) activity).LoginToTwitter();
			return;
		}
		// The network call runs on its own thread, as Android does not allow network work on the
		// main thread. A failure is only printed, and the caller is not told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Twitter twitter = new TwitterFactory().getInstance();
					// The app's consumer pair plus the user's stored token authorise the status
					// update.
					twitter.setOAuthConsumer(BrileVikActivity.TWITTER_CONSUMER_KEY, BrileVikActivity.TWITTER_CONSUMER_SECRET);
					twitter.setOAuthAccessToken(mTwitter.getAccessToken());
					twitter.updateStatus(message);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
