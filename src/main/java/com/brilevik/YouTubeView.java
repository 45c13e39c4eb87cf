package com.brilevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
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
import org.xml.sax.SAXException;

/**
 * Centered, scrollable table of videos fetched five at a time. Each fetch appends to
 * tubeDataArray, and the last row loads more.
 */
public class YouTubeView extends RelativeLayout {
	
	private Context context;
	private AppModel model;

	private TableLayout tubeTable;
	
	public ScrollView vsr;
	
	/**
	 * These defaults are always replaced in the constructor by sizes derived from the screen.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;
	
	public int tubestart;
	public ArrayList<YouTubeData> tubeDataArray = new ArrayList<YouTubeData>();
	
	public TextView tubeConnectionError; 
	
	public YouTubeView(Context ctx, AppModel m) {
		
		super(ctx);
		context = ctx;
		
		model = m;
		
		// The feed's start-index is 1-based. It advances by 5 after each successful fetch.
		tubestart = 1;
		
		// Derive window dimensions from the screen size
		largeWinWidth = (int)(model.swidth * 0.89);
    	largeWinHeight = (int)(model.sheight * 0.54);
    	
    	// Create layout params to center scroller
		RelativeLayout.LayoutParams vsrParams = new RelativeLayout.LayoutParams(largeWinWidth, largeWinHeight);
		vsrParams.addRule(CENTER_IN_PARENT);
		
		// Create initially empty scrollview
        vsr=new ScrollView(context);
        vsr.setVerticalScrollBarEnabled(true);
        vsr.setHorizontalScrollBarEnabled(false);
     	vsr.setVerticalFadingEdgeEnabled(false);
    	vsr.setHorizontalFadingEdgeEnabled(false);
    	
    	// Add to the view
    	addView(vsr,vsrParams);
    	
    	// Create empty table layout
		tubeTable = new TableLayout(context);
		tubeTable.setLayoutParams(new RelativeLayout.LayoutParams(
				largeWinWidth, largeWinHeight));
		tubeTable.setStretchAllColumns(true);
		
		// Add table layout to the scroller
		vsr.addView(tubeTable);
		
		// Setup connection error default TextView
    	tubeConnectionError = new TextView(context);
    	tubeConnectionError.setText("Could not establish a connection to the server...");
    	tubeConnectionError.setTextSize(20);
    	tubeConnectionError.setTextColor(Color.WHITE);
    	tubeConnectionError.setGravity(Gravity.CENTER);
    	
	}
	
	public final int GetYouTubeVideos()
    {
    	// YouTube data URL
    	HttpClient httpclient = new DefaultHttpClient();
    	        
        // max-results=5 must match the step of 5 applied to tubestart after a successful parse.
        HttpGet httpget = new HttpGet("http://gdata.youtube.com/feeds/api/videos?max-results=5&start-index=" + Integer.toString(tubestart) + "&alt=rss&orderby=published&author=knoxvilleicebears"); 
        
        try 
        {
        	HttpResponse response;
        
        	// Get HTTP response
        	response = httpclient.execute(httpget);
            
              // Create a new DocumentBuilderFactory object
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    		// Refuse DOCTYPE declarations so no external entities get resolved
    		try
    		{
    			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		} catch (ParserConfigurationException e)
    		{
    			// Parsers without that feature fall back to leaving entity references unexpanded.
    			factory.setExpandEntityReferences(false);
    		}

    		// Create a new DocumentBuilder
    		DocumentBuilder builder = factory.newDocumentBuilder();

    		// Use the DocumentBuilder to parse the XML input stream
    		Document xdoc = builder.parse(response.getEntity().getContent());
    		Element rootElement = xdoc.getDocumentElement();
    		// The channel element is taken as the container of the item elements.
    		NodeList nodes = rootElement.getElementsByTagName("channel").item(0).getChildNodes();

    		// Loop through the XML file and grab the data and populate the
    		// list of YouTubeData objects
    		for (int index = 0; index < nodes.getLength(); index++) 
    		{
    			Node node = nodes.item(index);

    			if (node.getNodeName().compareTo("item") == 0) 
    			{

    				NodeList elementChildList = node.getChildNodes();

    				YouTubeData newTube = new YouTubeData();

    				for (int childindex = 0; childindex < elementChildList
    						.getLength(); childindex++) 
    				{

    					// The sub-item we parsing from the XML document
    					Node childElement = elementChildList.item(childindex);

    					String nodename = childElement.getNodeName();

    					if (nodename.compareTo("title") == 0) 
    					{
    						
    						// An empty title element gives "" rather than null.
    						newTube.Title = childElement.hasChildNodes() ? childElement
    								.getChildNodes().item(0).getNodeValue() : "";
    						continue;
    					}

    					if (nodename.compareTo("link") == 0) 
    					{

    						newTube.Link = childElement.hasChildNodes() ? childElement
    								.getChildNodes().item(0).getNodeValue() : "";
    						
    						if (newTube.Link.compareTo("") != 0)
    						{	
    							String watchURL = "http://www.youtube.com/watch?v=";
    							String thumbnailURL = "http://i.ytimg.com/vi/";
    							
    							// Further query parameters after the video id are cut off.
    							newTube.Thumbnail = newTube.Link.replace(watchURL, thumbnailURL).replaceFirst("&.*", "").concat("/2.jpg");
    							
    						}
    						continue;
    					}

    				}

    				// Add this video to the list
    				tubeDataArray.add(newTube);
    			}
    		}
    		
    		// Reached only after a full parse. On any failure tubestart stays put, but items added
    		// before the failure remain in the list.
    		tubestart += 5;
    	
    		// Returns 1 on success and 0 on any network or parse failure. onPostExecute tests for
    		// exactly 1.
    		return 1;
    	
        } catch (ClientProtocolException e) 
        {
            return 0;
        } catch (IOException e) 
        {
            return 0;
        } catch (IllegalStateException e) 
        {
			// This is the only failure path that logs.
			e.printStackTrace();
			return 0;
		} catch (ParserConfigurationException e) 
		{
			return 0;
		} catch (SAXException e) 
		{
			return 0;
		}
        
    }
	
	/**
	 * Shows the dialog, fetches off the UI thread, then rebuilds the table on the UI thread. The
	 * dialog is dismissed on both success and failure.
	 */
	public final void AsyncGetYouTubeVideos()
	{
		
		model.mDialog.setMessage("Please wait...");
		model.mDialog.show();
		
		AsyncTask<Void,Void,Integer> worker = new AsyncTask<Void, Void, Integer>()
        {

			@Override
			protected Integer doInBackground(Void... arg0)
			{
				return GetYouTubeVideos();
			}
			
			@Override
			protected void onPostExecute(Integer result) 
			{
				
				if(result == 1)
				{
					// Create layout params for the thumbnail ImageView
					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
							120, 90);

					// Remove any current views created previously 
					tubeTable.removeAllViews();

					// Populate the table with YouTubeData objects
					for (int i = 0; i <= tubeDataArray.size(); i++) 
					{

						TableRow tr1 = new TableRow(context);

						if (i == tubeDataArray.size()) 
						{
							tr1.setLayoutParams(new TableRow.LayoutParams(
									largeWinWidth, 100));
							tr1.setPadding(20, 10, 10, 0);
							tr1.setGravity(Gravity.CENTER);

							LinearLayout cellLayout = new LinearLayout(context);
							cellLayout.setLayoutParams(new TableRow.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							cellLayout.setOrientation(LinearLayout.VERTICAL);
							cellLayout.setGravity(Gravity.CENTER);
							tr1.addView(cellLayout);

							TextView tv = new TextView(context);
							tv.setLayoutParams(new TableRow.LayoutParams(
									largeWinWidth, 100));
							tv.setTextColor(Color.WHITE);
							tv.setGravity(Gravity.CENTER);
							tv.setTextSize(17);
							tv.setText("Load More Results...");

							cellLayout.addView(tv);
						} 
						else
						{

							// Retrieve current YouTubeData object and assign to the TextView
							YouTubeData curTube = tubeDataArray.get(i);

							tr1.setLayoutParams(new TableRow.LayoutParams(
									largeWinWidth, 100));
							tr1.setPadding(10, 10, 10, 0);
							tr1.setGravity(Gravity.LEFT | Gravity.TOP);

							RelativeLayout cellLayout = new RelativeLayout(context);
							tr1.addView(cellLayout);
							
							ImageView rowImageView = new ImageView(context);
							// Ids are offset by one. GetClipPhoto subtracts 1 to find the matching
							// tubeDataArray entry, and the text view uses the id as its RIGHT_OF
							// anchor.
							rowImageView.setId(i + 1);
							cellLayout.addView(rowImageView, imageParams);

							TextView tv = new TextView(context);
							
							RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
									largeWinWidth-140,100);
							
							tvParams.setMargins(5, 0, 0, 0);
							tvParams.addRule(RIGHT_OF, i + 1);
							
							tv.setTextColor(Color.WHITE);
							tv.setTextSize(14);
							tv.setText(curTube.Title);
							
							cellLayout.addView(tv,tvParams);

							// Each thumbnail loads in its own task and fills its ImageView when
							// done.
							AsyncGetClipPhoto(rowImageView);

						}

						tr1.setOnClickListener(new OnClickListener() 
						{

							@Override
							public void onClick(View arg0) 
							{
								// Table children alternate row and separator, so row i is child
								// i*2. The clicked row is darkened and the others are cleared.
								// Counted once: "Load More" adds to the list from another thread
								// while this loop runs.
								int rows = tubeDataArray.size();
								for (int i = 0; i <= rows; i++) 
								{
									if (tubeTable.getChildAt(i * 2) == arg0) 
									{
										if (i != rows) 
										{
											model.viewTube = tubeDataArray.get(i);
											Uri uri = Uri.parse(model.viewTube.Link);
											// The link's v query parameter becomes a vnd.youtube:
											// URI for ACTION_VIEW.
											uri = Uri.parse("vnd.youtube:" + uri.getQueryParameter("v"));

											// Specify what action we are interested in
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);

											// Open the page for the item we clicked
											context.startActivity(intent);
										} 
										else 
										{
											// Fetches the next five. The whole table is rebuilt
											// from the enlarged list.
											AsyncGetYouTubeVideos();
										}

										arg0.setBackgroundColor(Color.argb(128, 0,
												0, 0));

									}

									else
										tubeTable.getChildAt(i * 2).setBackgroundColor(
												00000000);

								}
							}
						});

						// Add the row to the table
						tubeTable.addView(tr1);

						// Create separator,1px tall, w/ background color
						View v = new View(context);
						v.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT, 1));
						v.setBackgroundColor(Color.rgb(255, 255, 255));
						tubeTable.addView(v);

					}
					
					// Add the table to the scroller
					vsr.removeAllViews();
					// Clearing first removes the error text if an earlier fetch failed.
					vsr.addView(tubeTable);
					
				}
				else
				{	
					vsr.removeAllViews();
					// On failure the table is swapped out for the error text. The rows already in
					// the table are not shown.
					vsr.addView(tubeConnectionError);
				}
				
				model.mDialog.dismiss();
			}
			
        };

        // Run the async process
        worker.execute(null, null, null);
    }
	
	public final Bitmap GetClipPhoto(ImageView clip)
	{
		Bitmap bMap = null;
    	
    	try
		{	
			// The view's id minus one indexes tubeDataArray, which pairs with setId(i + 1).
			InputStream is = new URL(tubeDataArray.get(clip.getId()-1).Thumbnail).openStream();
			
			try
			{
			    // Scale the bitmap down to thumbnail size
			    bMap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), 120, 90, true);
			}
			finally
			{
			    // The stream is closed even when decoding or scaling throws.
			    is.close();
			}
		
		} catch (MalformedURLException e)
		{
			return null;
		} catch (IOException e)
		{
			return null;
		}
	        
    	return bMap;
	}
	
	public final void AsyncGetClipPhoto(ImageView img)
	{
		AsyncTask<ImageView,Void,Bitmap> worker = new AsyncTask<ImageView, Void, Bitmap>()
		{
			// Keeps the view from doInBackground so onPostExecute can set the bitmap on it.
			ImageView img;
			
			@Override
			protected Bitmap doInBackground(ImageView... photo)
			{
				// Any exception, including one from decoding, yields null. A null result leaves
				// the ImageView empty.
				try
				{
					img = photo[0];
					return GetClipPhoto(img);
				}
				catch(Exception e)
				{					
					return null;
				}
		    }
			
			@Override
			protected void onPostExecute(Bitmap result)
			{
		        if(result != null)
		        {
		        	img.setImageBitmap(result);
		        }
			}
		 };

	    // Run the async process
	    worker.execute(img, null, null);  
	}
	
	@Override
    protected void onDraw(Canvas canvas)
    {
    	
    	super.onDraw(canvas);
    	
    	// Centers largeWindow on the screen. For example, swidth 480 and a 430 px bitmap draw it
    	// at x 25.
    	canvas.drawBitmap(model.largeWindow, (model.swidth/2)-(model.largeWindow.getWidth()/2), (model.sheight/2)-(model.largeWindow.getHeight()/2), null);
    	
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always takes the full screen size from the model, whatever the parent allows.
		setMeasuredDimension(model.swidth, model.sheight);
    }
}
