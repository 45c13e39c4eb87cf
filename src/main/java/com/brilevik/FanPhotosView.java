/*
 * Shows a three-by-three grid of photo buttons under a caption, with left and right arrows that
 * page through a remote photo list nine entries at a time. Paging resets every button to its
 * placeholder, moves fanstart by nine and calls AsyncGetFanPhotosList. That method shows the
 * model's dialog, fetches and parses the XML list into fanURLList off the UI thread, then starts
 * one image download per URL for up to nine buttons. Each finished download sets its button's
 * background, and tapping a button passes that background to the model for display. The view is
 * drawn over the model's window bitmap and always measures to the model's screen size.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FanPhotosView extends RelativeLayout {

	/**
	 * Defaults only; the constructor replaces them with 89% and 54% of the model's screen size,
	 * e.g. a 480-wide screen gives (int)(480 * 0.89) = 427.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;

	/**
	 * Zero-based index of the first photo on the current page, sent as the start parameter of the
	 * list request; it moves in steps of nine.
	 */
	public int fanstart;

	/**
	 * Nine cells in row-major order: index i sits in row i / 3 and column i % 3, e.g. index 5 is
	 * the middle row, right column.
	 */
	public Button fanphotobuttons[];

	private Context context;
	private AppModel model;

	/**
	 * URL texts from the last successful list request; index i is downloaded into
	 * fanphotobuttons[i].
	 */
	public ArrayList<String> fanURLList = new ArrayList<String>();

	public FanPhotosView(Context ctx, AppModel m) {
		super(ctx);
		context = ctx;
		model = m;
		
		fanstart = 0;
		largeWinWidth = (int)(model.swidth * 0.89);
		largeWinHeight = (int)(model.sheight * 0.54);

		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.56),
				(int) (model.sheight * 0.05));
		temp.addRule(ALIGN_PARENT_TOP);
		temp.addRule(CENTER_HORIZONTAL);
		temp.setMargins(
				(int) (model.swidth * 0.05),
				(int) (model.sheight * 0.23),
				(int) (model.swidth * 0.05), 5);
		// The caption gets id 100 so the arrows and the top row of the grid can anchor to it.
		TextView fanLabel = new TextView(context);
		fanLabel.setGravity(Gravity.CENTER);
		fanLabel.setTextColor(Color.WHITE);
		fanLabel.setText(" ");
		fanLabel.setTextSize(18);
		fanLabel.setId(100);
		fanLabel.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (model.swidth * 0.56),
				(int) (model.sheight * 0.05), 1));
		addView(fanLabel, temp);



		temp = new RelativeLayout.LayoutParams(
				(int) (model.sheight * 0.05),
				(int) (model.sheight * 0.05));
		temp.setMargins(0, (int) (model.sheight * 0.23), 0, 0);
		temp.addRule(LEFT_OF, 100);
		Button fanLeftButton = new Button(context);
		fanLeftButton.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.leftbutton));
		fanLeftButton.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (model.sheight * 0.05),
				(int) (model.sheight * 0.05)));
		// Going back stops at fanstart 0, so a click on the first page does nothing and keeps the
		// current photos.
		fanLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fanstart != 0) {
					for (int i = 0; i < 9; i++) {
						fanphotobuttons[i].setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.noevent_up));
					}
					fanstart -= 9;
					AsyncGetFanPhotosList();
				}
			}
		});
		addView(fanLeftButton, temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.sheight * 0.05),
				(int) (model.sheight * 0.05));
		temp.setMargins(0, (int) (model.sheight * 0.23), 0, 0);
		temp.addRule(RIGHT_OF, 100);
		Button fanRightButton = new Button(context);
		fanRightButton.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.rightbutton));
		fanRightButton.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (model.sheight * 0.05),
				(int) (model.sheight * 0.05), 0));
		fanRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going forward has no upper bound here; a page past the end yields a list with no
				// URLs, and AsyncGetFanPhotosList then leaves every cell as a placeholder.
				for (int i = 0; i < 9; i++) {
					fanphotobuttons[i].setBackgroundDrawable(context
							.getResources()
							.getDrawable(R.drawable.noevent_up));
				}
				fanstart += 9;
				AsyncGetFanPhotosList();
			}
		});
		addView(fanRightButton, temp);



		fanphotobuttons = new Button[9];

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 100);
		temp.addRule(CENTER_HORIZONTAL);
		temp.setMargins(5, 5, 5, 5);
		// The middle column is placed first because both side columns anchor to button id 1 with
		// LEFT_OF or RIGHT_OF.
		fanphotobuttons[1] = new Button(context);
		fanphotobuttons[1].setId(1);
		fanphotobuttons[1].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[1], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 1);
		temp.addRule(CENTER_HORIZONTAL);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[4] = new Button(context);
		fanphotobuttons[4].setId(4);
		fanphotobuttons[4].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[4], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 4);
		temp.addRule(CENTER_HORIZONTAL);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[7] = new Button(context);
		fanphotobuttons[7].setId(7);
		fanphotobuttons[7].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[7], temp);



		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 100);
		temp.addRule(LEFT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[0] = new Button(context);
		// This cell takes id 10 rather than its index 0 because RelativeLayout reads an anchor of
		// 0 as no rule, so BELOW 0 under it would not work.
		fanphotobuttons[0].setId(10);
		fanphotobuttons[0].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[0], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		// Anchors to id 10, the top-left cell, for the reason given above.
		temp.addRule(BELOW, 10);
		temp.addRule(LEFT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[3] = new Button(context);
		fanphotobuttons[3].setId(3);
		fanphotobuttons[3].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[3], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 3);
		temp.addRule(LEFT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[6] = new Button(context);
		fanphotobuttons[6].setId(6);
		fanphotobuttons[6].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[6], temp);



		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 100);
		temp.addRule(RIGHT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[2] = new Button(context);
		fanphotobuttons[2].setId(2);
		fanphotobuttons[2].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[2], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 2);
		temp.addRule(RIGHT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[5] = new Button(context);
		fanphotobuttons[5].setId(5);
		fanphotobuttons[5].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[5], temp);

		temp = new RelativeLayout.LayoutParams(
				(int) (model.swidth * 0.27),
				(int) (model.sheight * 0.13));
		temp.addRule(BELOW, 5);
		temp.addRule(RIGHT_OF, 1);
		temp.setMargins(5, 5, 5, 5);
		fanphotobuttons[8] = new Button(context);
		fanphotobuttons[8].setId(8);
		fanphotobuttons[8].setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.noevent_up));
		addView(fanphotobuttons[8], temp);

		// Make clickable
		View.OnClickListener ButtonClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Passes whatever the background is, so a tap on a cell whose photo has not loaded
				// shows the noevent_up placeholder.
				model.ShowImage(v.getBackground());
			}
		};

		for (int i = 0; i < 9; i++)
			fanphotobuttons[i].setOnClickListener(ButtonClickListener);

	}

	/**
	 * Builds the image address from entry i of fanURLList and decodes the stream into a bitmap.
	 * Returns null on a bad URL or a read failure, and also when BitmapFactory cannot decode the
	 * data. An index past the list end throws, and the caller's catch turns that into null.
	 */
	public final Bitmap GetFanPhoto(int i) {
		try {
			URL url = new URL(
					"http://www.teamsite.example/apps/images/"
							+ fanURLList.get(i));
			InputStream is = url.openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// Closing in finally releases the connection whether decoding returns or throws.
				is.close();
			}
		} catch (MalformedURLException e) {

		} catch (IOException ioe) {

		}
		return null;
	}

	public final void AsyncGetFanPhoto(int i) {
		new AsyncTask<Integer, Void, Bitmap>() {
			// Set on the background thread and read in onPostExecute so the bitmap lands in the
			// cell it was requested for, whatever order the downloads finish in.
			int idx;

			@Override
			protected Bitmap doInBackground(Integer... params) {
				Bitmap bm = null;
				try {
					// params[0] is the i passed to execute; the two trailing nulls are never read.
					idx = params[0];
					bm = GetFanPhoto(params[0]);
				} catch (Exception e) {
				}
				return bm;
			}

			protected void onPostExecute(Bitmap result) {
				// The first download to finish, loaded or not, dismisses the dialog.
				model.mDialog.dismiss();
				if (result != null) {
					// A failed download leaves the cell with the placeholder set before paging.
					fanphotobuttons[idx].setBackgroundDrawable(new BitmapDrawable(result));
					System.gc();
				}
			}
		}.execute(i, null, null);
	}

	/**
	 * Returns 1 when the list parsed and 0 on any caught failure. On success, fanURLList holds the
	 * URL texts in document order.
	 */
	public final int GetFanPhotosList() {
		// The request always asks for nine entries starting at fanstart, e.g. fanstart 18 asks for
		// entries 18 to 26.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(
				"http://www.teamsite.example/apps/scripts/getfanphotos.php?start="
						+ Integer.toString(fanstart) + "&count=9");
		HttpResponse response;
		Document doc;

		try {
			response = httpclient.execute(request);

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();
			// Never load external entities from the downloaded document
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Parsing happens before the list is cleared, so a network or parse failure leaves the
			// previous page's URLs in fanURLList.
			doc = builder.parse(response.getEntity().getContent());
			Element elements = doc.getDocumentElement();
			NodeList nl = elements.getChildNodes();

			// The list is cleared only when the root has child nodes, so an empty root keeps the
			// previous URLs while still returning 1.
			if (nl.getLength() > 0 && !fanURLList.isEmpty()) {
				fanURLList.clear();
			}

			// Loop thru the fanphoto elements
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				// Children such as whitespace text have no child nodes and add nothing. Each URL
				// child of an entry adds one item, so an entry with two URL children adds two.
				NodeList nl2 = n.getChildNodes();
				String newURL = "";

				for (int j = 0; j < nl2.getLength(); j++) {
					Node n2 = nl2.item(j);
					String data = n2.getNodeName();
					if (data.compareTo("URL") == 0) {
						// An empty URL element adds an empty string, keeping later URLs aligned
						// with their cells.
						newURL = n2.hasChildNodes() ? n2.getChildNodes()
								.item(0).getNodeValue() : "";
						fanURLList.add(newURL);
					}
				}
			}
			// Success means the response parsed; it does not mean any URLs were found.
			return 1;
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {

		} catch (SAXException e) {

		} catch (NullPointerException npe) {

		}

		return 0;
	}

	public final void AsyncGetFanPhotosList() {
		// The dialog stays up until the first photo download finishes, or until onPostExecute
		// finds nothing to download.
		model.mDialog.setMessage("Please wait...");
		model.mDialog.show();

		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				return GetFanPhotosList();
			}

			protected void onPostExecute(Integer result) {
				// A list with no URLs starts no download, so it dismisses the dialog here.
				if (result == 1 && !fanURLList.isEmpty()) {
					// Caps the downloads at the nine cells, e.g. twelve URLs start nine downloads.
					// Four URLs start four, leaving cells 4 to 8 as placeholders.
					int count = Math.min(fanURLList.size(), fanphotobuttons.length);
					for (int i = 0; i < count; i++) {
						AsyncGetFanPhoto(i);
					}
				} else {
					model.mDialog.dismiss();
				}
			}
		}.execute(null, null, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centers the window bitmap with integer division, e.g. a 480-wide screen and a 430-wide
		// bitmap give x = 240 - 215 = 25.
		canvas.drawBitmap(model.largeWindow, model.swidth / 2
				- model.largeWindow.getWidth() / 2, model.sheight / 2
				- model.largeWindow.getHeight() / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super still measures the children; the override then fixes this view's own size to the
		// model's screen size whatever the parent's specs allow.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
