/*
 * Fetches news articles from a server in pages of five, parses the XML reply into NewsData
 * objects, and shows them as a scrolling table inside a centred window. AsyncGetNewsArticles shows
 * the model's progress dialog and runs GetNewsArticles off the main thread. It then rebuilds the
 * whole table from newsDataArray, which only grows, so each new page appears below the earlier
 * ones and is followed by a "Load More" row. Clicking an article row stores that article in the
 * model and raises model event 800, while clicking the last row fetches the next page. newsstart
 * is the paging cursor shared by these calls.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewsView extends RelativeLayout {
	private AppModel model;
	private Context context;

	/**
	 * Holds every article fetched so far, in the order they arrived; the table is rebuilt from the
	 * whole list after each successful fetch.
	 */
	public ArrayList<NewsData> newsDataArray = new ArrayList<NewsData>();

	private TableLayout newsTable;

	public TextView newsConnectionError;

	public ScrollView vsr;
	
	/**
	 * Offset sent as the start parameter; it advances only after a reply parses, so a failed
	 * request asks for the same page again.
	 */
	public int newsstart;

	int largeWinWidth;
	int largeWinHeight;

	public NewsView(Context ctx, AppModel m) {
		super(ctx);

		context = ctx;
		model = m;
		newsstart = 0;

		// Window size as fractions of the screen size from the model; for example, a 480 x 800
		// screen gives 427 x 432.
		largeWinWidth = (int) (model.swidth * 0.89);
		largeWinHeight = (int) (model.sheight * 0.54);

		LayoutParams vsrParams = new LayoutParams(largeWinWidth,
				largeWinHeight);
		vsrParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		vsr = new ScrollView(context);
		vsr.setVerticalScrollBarEnabled(true);
		vsr.setHorizontalScrollBarEnabled(false);
		vsr.setVerticalFadingEdgeEnabled(false);
		vsr.setHorizontalFadingEdgeEnabled(false);
		addView(vsr, vsrParams);

		// Built once and reused; each fetch empties the table and refills it rather than creating
		// a new one.
		newsTable = new TableLayout(context);
		newsTable
				.setLayoutParams(new LayoutParams(largeWinWidth, largeWinHeight));
		newsTable.setStretchAllColumns(true);
		vsr.addView(newsTable);

		// Built once here but placed in the scroll view only when a fetch fails, where it replaces
		// the table.
		newsConnectionError = new TextView(context);
		newsConnectionError
				.setText("Could not establish a connection to the server...");
		newsConnectionError.setTextSize(20);
		newsConnectionError.setTextColor(Color.WHITE);
		newsConnectionError.setGravity(Gravity.CENTER);
	}

	/**
	 * Runs on the background thread. Returns 1 when both the request and the parse succeed, and 0
	 * when any of the caught exceptions occurs; on 0, newsstart is not advanced.
	 */
	public final Integer GetNewsArticles() {
		Integer result = 0;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.hockeyclub.example/apps/scripts/news.php?start=" + Integer.toString(newsstart) + "&count=5");

		try {
			HttpResponse response = httpclient.execute(httppost);

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Keeps entity references as their own nodes instead of replacing them with their
			// text.
			builderFactory.setExpandEntityReferences(false);

			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(response.getEntity().getContent());

			Element rootElement = document.getDocumentElement();
			// Each element child of the root is read as one article whose child elements carry its
			// fields by name.
			NodeList nodes = rootElement.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// White space between the articles is skipped.
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				NodeList articleInfo = node.getChildNodes();

				NewsData newArticle = new NewsData();

				// Child elements with any other name are ignored; a field the reply omits keeps
				// NewsData's initial value.
				for (int j = 0; j < articleInfo.getLength(); j++) {
					Node infoline = articleInfo.item(j);
					String nodename = infoline.getNodeName();
					if (nodename.compareTo("Title") == 0) {
						// Takes the value of the element's first child node, which is its text; an
						// empty element yields an empty string.
						newArticle.Title = infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "";
					} else if (nodename.compareTo("URLTitle") == 0) {
						newArticle.URLTitle = infoline.hasChildNodes() ? infoline
								.getChildNodes().item(0).getNodeValue() : "";
					} else if (nodename.compareTo("Month") == 0) {
						newArticle.Month = infoline.hasChildNodes() ? infoline
								.getChildNodes().item(0).getNodeValue() : "";
					} else if (nodename.compareTo("Day") == 0) {
						newArticle.Day = infoline.hasChildNodes() ? infoline
								.getChildNodes().item(0).getNodeValue() : "";
					} else if (nodename.compareTo("Year") == 0) {
						newArticle.Year = infoline.hasChildNodes() ? infoline
								.getChildNodes().item(0).getNodeValue() : "";
					} else if (nodename.compareTo("Content") == 0) {
						newArticle.Content = infoline.hasChildNodes() ? infoline.getChildNodes().item(0).getNodeValue() : "";
					}
				}

				newsDataArray.add(newArticle);
			}

			// For example, after the first page newsstart is 5, so the next request asks for
			// articles 5 to 9.
			newsstart += 5;
			
			result = 1;

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {

		} catch (ParserConfigurationException e) {

		}
		return result;
	}

	/**
	 * The dialog shown here stays up until onPostExecute dismisses it, whichever way the fetch
	 * ends.
	 */
	public final void AsyncGetNewsArticles() {
		model.mDialog.setMessage("Please wait...");
		model.mDialog.show();
		
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				return GetNewsArticles();
			}
			
			@Override
		    protected void onPostExecute(Integer result)
		    {
				if (result == 1) 
				{
					newsTable.removeAllViews();
					// Runs one step past the last article, and the index equal to size builds the
					// "Load More" row. Each row is followed by a 1 pixel divider, so row i is
					// child 2i of the table; with 5 articles there are 6 rows and 12 children, and
					// "Load More" is child 10.
					for(int i = 0; i <= newsDataArray.size(); i++)
					{
						TableRow tr1 = new TableRow(context);
						
						if(i == newsDataArray.size())
						{
							// The "Load More" row is 10 pixels narrower than the window and is
							// inset 20 pixels on the left.
							tr1.setLayoutParams(new TableRow.LayoutParams(largeWinWidth - 10, 100));
							tr1.setPadding(20, 10, 10, 0);
							tr1.setGravity(Gravity.CENTER);
			
							LinearLayout cellLayout = new LinearLayout(context);
							cellLayout.setLayoutParams(new TableRow.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
							cellLayout.setOrientation(LinearLayout.VERTICAL);
							cellLayout.setGravity(Gravity.CENTER);
							tr1.addView(cellLayout);
	
							TextView tv = new TextView(context);
							tv.setLayoutParams(new TableRow.LayoutParams(
									largeWinWidth - 20, 100));
							tv.setTextColor(Color.WHITE);
							tv.setGravity(Gravity.CENTER);
							tv.setTextSize(17);
							tv.setText("Load More Results...");
							cellLayout.addView(tv);
						}
						else
						{
							NewsData curArticle = newsDataArray.get(i);
						
							tr1.setLayoutParams(new TableRow.LayoutParams(largeWinWidth, 100));
							tr1.setPadding(0, 10, 0, 0);
							tr1.setGravity(Gravity.CENTER);
							
							LinearLayout cellLayout = new LinearLayout(context);
							cellLayout.setLayoutParams(new TableRow.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
							cellLayout.setOrientation(LinearLayout.VERTICAL);
							cellLayout.setGravity(Gravity.CENTER);
							tr1.addView(cellLayout);
	
							TextView tv = new TextView(context);
							tv.setLayoutParams(new TableRow.LayoutParams(
									largeWinWidth, 70));
							tv.setTextColor(Color.WHITE);
							tv.setGravity(Gravity.CENTER);
							tv.setTextSize(17);
							tv.setText(curArticle.Title);
							cellLayout.addView(tv);
	
							TextView tv2 = new TextView(context);
							tv2.setTextColor(Color.WHITE);
							tv2.setGravity(Gravity.CENTER);
							tv2.setTextSize(13);
							// Shows the date as month-day-year, built from the three separate
							// string fields.
							tv2.setText("Posted: " + curArticle.Month + "-" + curArticle.Day + "-" + curArticle.Year);
							cellLayout.addView(tv2);
						}
	
						tr1.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View arg0) 
							{
								// Counted once: "Load More" adds to the list from another thread
								// while this loop runs.
								int rows = newsDataArray.size();
								// Walks every row by child index 2i, highlighting the clicked row
								// and clearing the rest; i equal to rows matches the "Load More"
								// row.
								for(int i = 0; i <= rows; i++)
								{
									if(newsTable.getChildAt(i * 2) == arg0)
									{
										if(i != rows)
										{
											// Hands the chosen article to the model before raising
											// the event, so that the handler for 800 can read it.
											model.viewArticle = newsDataArray.get(i);
											model.AdditionalMenuButtonEvents(800);
										}								
										else
										{
											// Starts the next page fetch; when it succeeds the
											// table is rebuilt, which discards this highlight.
											AsyncGetNewsArticles();
										}
										arg0.setBackgroundColor(Color.argb(128, 0, 0, 0));
									}
									else
									{
										newsTable.getChildAt(i * 2).setBackgroundColor(Color.TRANSPARENT);
									}
								}
							}
						});
	
						newsTable.addView(tr1);
	
						// add another horizontal line to the newsTable
						View v = new View(context);
						v.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						v.setBackgroundColor(Color.rgb(255, 255, 255));
						newsTable.addView(v);
					}
	
					// Re-adding the table replaces the error text left by an earlier failed fetch.
					vsr.removeAllViews();
					vsr.addView(newsTable);
				}
				
				else
				{
					vsr.removeAllViews();
					vsr.addView(newsConnectionError);
				}
				
				// Reached in both branches, so the dialog closes whether the fetch succeeded or
				// failed.
				model.mDialog.dismiss();
		    }
		}.execute(null, null, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the model's window bitmap on the screen; for example, a 480 wide screen and a
		// 430 wide bitmap give a left edge of 240 - 215 = 25. The scroll view sits over this area.
		canvas.drawBitmap(model.largeWindow, model.swidth / 2
				- model.largeWindow.getWidth() / 2, model.sheight / 2
				- model.largeWindow.getHeight() / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size super measured, so the view takes the full screen size from the model
		// whatever the parent allows.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
