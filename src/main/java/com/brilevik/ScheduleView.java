/*
 * Loads the schedule from a server as XML on a background task and fills public EventInfoData
 * fields by tag name through reflection. It then builds a clickable table row for each event, each
 * followed by a 1 px white divider, inside a scroll view centred over the large window. A progress
 * dialog shared through the model shows while the fetch runs and is dismissed in onPostExecute on
 * the main thread. On failure the scroll view shows an error text instead, and since the list
 * stays empty, the next opening fetches again.
 */
package com.brilevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The club's schedule: a scrolling table of events over the large window. A tap on an event with
 * a tickets link opens it in the browser.
 */
public class ScheduleView extends RelativeLayout {

	private AppModel model;
	private Context context;

	private TableLayout eventsTable;
	public ArrayList<EventInfoData> eventsDataArray = new ArrayList<EventInfoData>();
	public ScrollView vsr;
	public TextView eventsConnectionError;

	public ScheduleView(Context ctx, AppModel m) {
		super(ctx);

		this.context = ctx;
		this.model = m;

		// 89% by 53% of the screen keeps the list just inside largeWindow, which is 89% by 54%.
		RelativeLayout.LayoutParams vsrParams = new RelativeLayout.LayoutParams((int) (model.swidth * .89), (int) (model.sheight * .53));
		vsrParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		vsr = new ScrollView(context);
		this.addView(vsr, vsrParams);

		eventsTable = new TableLayout(context);
		eventsTable.setStretchAllColumns(true);
		vsr.addView(eventsTable);

		eventsConnectionError = new TextView(context);
		eventsConnectionError.setText("Could not establish a connection to the server...");
		eventsConnectionError.setTextSize(20);
		eventsConnectionError.setTextColor(Color.WHITE);
		eventsConnectionError.setGravity(Gravity.CENTER);
	}

	/**
	 * Fetches only while the list is empty, like the players list.
	 */
	public final void AsyncGetScheduleFromServer() {
		// A filled list skips the fetch and leaves the last table in place. A failed fetch leaves
		// the list empty, so the next opening retries.
		if (eventsDataArray.size() == 0) {
			model.mDialog.setMessage("Please wait...");
			model.mDialog.show();
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {
					return GetScheduleFromServer();
				}

				@Override
				protected void onPostExecute(Integer result) {
					// A ScrollView holds one child, so it is emptied before either the table or
					// the error text goes in.
					vsr.removeAllViews();
					if (result == 1) {
						// Drops rows from an earlier load before rebuilding from eventsDataArray.
						eventsTable.removeAllViews();
						for (final EventInfoData event : eventsDataArray) {
							TableRow tr1 = new TableRow(context);
							tr1.setPadding(10, 10, 10, 10);
							TextView tv = new TextView(context);
							tv.setTextColor(Color.WHITE);
							// A missing or empty Title falls back to Opponent. A Promotion, when
							// present, adds a third line.
							String title = (event.Title == null || event.Title.equals("")) ? event.Opponent : event.Title;
							String promotion = (event.Promotion == null || event.Promotion.equals("")) ? "" : "\n" + event.Promotion;
							// The first line is month-day-year and then the start time, each
							// printed as the server sent it.
							tv.setText(event.StartMonth + "-" + event.StartDay + "-" + event.StartYear + "  " + event.StartTime + "\n" + title + promotion);
							tr1.addView(tv);
							tr1.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// Rows without a tickets link ignore taps.
									if (event.TicketsLink != null && !event.TicketsLink.equals(""))
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.TicketsLink)));
								}
							});
							eventsTable.addView(tr1);
							View v = new View(context);
							v.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
							v.setBackgroundColor(Color.WHITE);
							eventsTable.addView(v);
						}
						vsr.addView(eventsTable);
					} else {
						vsr.addView(eventsConnectionError);
					}
					model.mDialog.dismiss();
				}
			}.execute(null, null, null);
		}
	}

	/**
	 * Returns 1 when the response parsed and 0 on any network or parse failure. Each child of
	 * the root is one event, its tags named as EventInfoData's fields.
	 */
	public final int GetScheduleFromServer() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet("http://www.hockeyclub.example/apps/scripts/schedule.php");
		try {
			HttpResponse response = httpclient.execute(httpget);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Rejects any DOCTYPE, so a document that declares one fails to parse and the method
			// returns 0.
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList nodes = builderFactory.newDocumentBuilder().parse(response.getEntity().getContent())
					.getDocumentElement().getChildNodes();
			// Reached only after the whole body parsed, so a network or parse error leaves the
			// list as it was.
			eventsDataArray.clear();
			for (int i = 0; i < nodes.getLength(); i++) {
				// Whitespace text between events is skipped; only element children become events.
				if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				NodeList eventInfo = nodes.item(i).getChildNodes();
				EventInfoData newEvent = new EventInfoData();
				for (int j = 0; j < eventInfo.getLength(); j++) {
					Node infoline = eventInfo.item(j);
					// The first child's value is the tag's text; an empty tag gives "".
					String value = infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "";
					try {
						// A tag such as Opponent sets the public field of that name. A tag with no
						// matching field, including whitespace text nodes named #text, throws
						// NoSuchFieldException and is ignored.
						EventInfoData.class.getField(infoline.getNodeName()).set(newEvent, value);
					} catch (NoSuchFieldException e) {
					}
				}
				eventsDataArray.add(newEvent);
			}
			return 1;
		} catch (IOException | ParserConfigurationException | IllegalStateException | SAXException | IllegalAccessException e) {
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(model.largeWindow, model.swidth / 2 - model.largeWindow.getWidth() / 2, model.sheight / 2 - model.largeWindow.getHeight() / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
