/*
 * Shows a 3x3 page of team photos over a centred backdrop bitmap, with left and right buttons that
 * move by nine photos. Paging calls AsyncGetIcePhotosList. It shows the model's wait dialog, then
 * on a background thread fetches an XML list of image URLs for the offset icestart into
 * iceURLList, and after that starts one AsyncGetIcePhoto per URL. Each of those downloads sets the
 * background of the matching button. Entry i of iceURLList always lands on icephotobuttons[i], and
 * tapping a button hands its current background to model.ShowImage.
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

public class IcePhotosView extends RelativeLayout{
	
	/**
	 * These starting sizes are replaced in the constructor by fractions of the screen size.
	 */
	int largeWinWidth = 430;
	int largeWinHeight = 440;
    /**
     * Nine cells in row-major order: 0 1 2 on top, 3 4 5 in the middle, 6 7 8 at the bottom.
     */
    public Button[] icephotobuttons;
    public ArrayList<String> iceURLList = new ArrayList<String>();
    /**
     * Offset of the first photo of the current page; it moves only in steps of nine and is sent as
     * the start parameter.
     */
    public int icestart;
    private Context context;
    private AppModel model;
    
	public IcePhotosView(Context ctx, AppModel m) {
		super(ctx);
		context = ctx;
		model = m;
		 
		icestart = 0;
		
		// 89% of the screen width and 54% of its height.
		largeWinWidth = (int)(model.swidth*0.89);
		largeWinHeight = (int)(model.sheight*0.54);
		
		//Label View
		RelativeLayout.LayoutParams p;
		// The label is 56% wide and 5% tall, and sits 23% of the screen height below the top.
		p = new RelativeLayout.LayoutParams((int)(model.swidth*0.56),(int)(model.sheight*0.05));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins((int)(model.swidth*0.05), (int)(model.sheight*0.23),(int)(model.swidth*0.05),5);
        TextView iceLabel = new TextView(context);
		
		iceLabel.setGravity(Gravity.CENTER);
		iceLabel.setTextColor(Color.WHITE);
		iceLabel.setText(" ");
		iceLabel.setTextSize(18.0f);    
        // Id 100 is the anchor that the arrow and grid rules refer to, so it must not clash with
        // the button ids 1 to 8 and 10.
        iceLabel.setId(100);
        // Replaced by p when addView is called with params below.
        iceLabel.setLayoutParams(new LinearLayout.LayoutParams((int)(model.swidth*0.56),(int)(model.sheight*0.05), 1));
        addView(iceLabel,p);
        
        
        
        
        //Button for left
		p = new RelativeLayout.LayoutParams((int)(model.sheight*0.05),(int)(model.sheight*0.05));
		// The arrows are squares of 5% of the screen height, placed at the label's height on
		// either side of it.
		p.setMargins(0, (int)(model.sheight*0.23),0,0);
		p.addRule(RelativeLayout.LEFT_OF,100);
		Button buttonleft = new Button(context);
		buttonleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leftbutton));
		buttonleft.setLayoutParams(new LinearLayout.LayoutParams((int)(model.sheight*0.05),(int)(model.sheight*0.05),0));
		buttonleft.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0) {
				
				// Moves back only when not on the first page; for example, icestart 18 becomes 9.
				// All nine cells are reset to the placeholder before reloading.
				if(icestart != 0)
				{
					for(int i=0; i< 9; i++)
						icephotobuttons[i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));	
		    		icestart -= 9;
		    		AsyncGetIcePhotosList();
				}
			}
			
		});
		
        addView(buttonleft,p);
        
        //Button for right
        p = new RelativeLayout.LayoutParams((int)(model.sheight*0.05),(int)(model.sheight*0.05));
		p.setMargins(0, (int)(model.sheight*0.23),0,0);
        p.addRule(RelativeLayout.RIGHT_OF,100);
        
        Button buttonright = new Button(context);
        buttonright.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rightbutton));
        buttonright.setLayoutParams(new LinearLayout.LayoutParams((int)(model.sheight*0.05),(int)(model.sheight*0.05),0));
        buttonright.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0) {
				for(int i=0; i< 9; i++)
	        		icephotobuttons[i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));	
				// No upper bound; for example, 0 becomes 9 and the next page is requested even if
				// the server has none.
				icestart += 9;
				AsyncGetIcePhotosList();
				
			}
			
		});
        
        addView(buttonright,p);
        
        
       //Picture Buttons 
        icephotobuttons = new Button[9];
        // Each cell is 27% of the screen width and 13% of its height, with a 5-pixel margin.
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,100);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins(5,5,5,5);
        // Button 1 is the centre of the top row, and the other columns are placed relative to it.
        icephotobuttons[1] = new Button(context);
        icephotobuttons[1].setId(1);
        icephotobuttons[1].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[1],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,1);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins(5,5,5,5);
        icephotobuttons[4] = new Button(context);
        icephotobuttons[4].setId(4);
        icephotobuttons[4].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[4],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,4);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins(5,5,5,5);
        icephotobuttons[7] = new Button(context);
        icephotobuttons[7].setId(7);
        icephotobuttons[7].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[7],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,100);
        p.addRule(RelativeLayout.LEFT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[0] = new Button(context);
        // Given id 10 rather than 0 so that button 3's BELOW rule can refer to it.
        icephotobuttons[0].setId(10);
        icephotobuttons[0].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[0],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,10);
        p.addRule(RelativeLayout.LEFT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[3] = new Button(context);
        icephotobuttons[3].setId(3);
        icephotobuttons[3].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[3],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,3);
        p.addRule(RelativeLayout.LEFT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[6] = new Button(context);
        icephotobuttons[6].setId(6);
        icephotobuttons[6].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[6],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,100);
        p.addRule(RelativeLayout.RIGHT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[2] = new Button(context);
        icephotobuttons[2].setId(2);
        icephotobuttons[2].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[2],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,2);
        p.addRule(RelativeLayout.RIGHT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[5] = new Button(context);
        icephotobuttons[5].setId(5);
        icephotobuttons[5].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[5],p);
        
        p = new RelativeLayout.LayoutParams((int)(model.swidth*0.27),(int)(model.sheight*0.13));
        p.addRule(RelativeLayout.BELOW,5);
        p.addRule(RelativeLayout.RIGHT_OF,1);
        p.setMargins(5,5,5,5);
        icephotobuttons[8] = new Button(context);
        icephotobuttons[8].setId(8);
        icephotobuttons[8].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.noevent_up));
        addView(icephotobuttons[8],p);
        
        // One listener serves all nine buttons and shows whatever background is set, the
        // placeholder included.
        OnClickListener pictureclicked = new OnClickListener()
		{
			public void onClick(View arg0) {
			
				model.ShowImage(arg0.getBackground());
				
			}
			
		};	
		
		for(int i=0; i< 9; i++)
    		icephotobuttons[i].setOnClickListener(pictureclicked);
	}
	
	
	/**
	 * Blocking download of entry i after its {filedir_1} token is replaced with the site's upload
	 * folder. The result is null for a malformed or empty URL, an I/O failure or data that cannot
	 * be decoded. The stream is closed in every case.
	 */
	public final Bitmap GetIcePhoto(int i){
	      try {
	          URL aURL = new URL(iceURLList.get(i).replace("{filedir_1}","http://www.hockeyteam.example/images/uploads/"));
	          InputStream is = aURL.openStream();
	          try {
	              return BitmapFactory.decodeStream(is);
	          } finally {
	              is.close();
	          }
	      } catch (MalformedURLException e) {
	      } catch (IOException e) {
	      }
	      return null;
	}
	    
	 
	
	/**
	 * Downloads photo i in the background and sets it as the background of button i. Any
	 * exception, such as an index past the list, gives null and leaves the cell unchanged.
	 */
	public final void AsyncGetIcePhoto(final int i){
		new AsyncTask<Integer, Void, Bitmap>() {
			int idx;
	        @Override
	        protected Bitmap doInBackground(Integer... params) {
	            Bitmap result = null;
	            try
	            {
	            	// Saved for onPostExecute, which runs after doInBackground on the UI thread.
	            	idx = params[0];
	            	result = GetIcePhoto(params[0]);
	            }
	            catch(Exception ex)
	            {}

	            return result;
	        }
	 
	        @Override
	        protected void onPostExecute(Bitmap result) {
	            // The first download to finish, loaded or not, dismisses the wait dialog.
	            model.mDialog.dismiss();
	            if (result != null) {
	        		icephotobuttons[idx].setBackgroundDrawable(new BitmapDrawable(result));
	        		 System.gc();
	            }
	        }
	    }.execute(i, null, null);
	}
	
	/**
	 * Blocking fetch of the URL list for the current page. It returns 1 after a complete parse and
	 * 0 on any exception, because iResult starts at 0. Each child of the root is a photo, and only
	 * the text of its URL children is kept.
	 */
	public final int GetIcePhotosList(){
    int iResult=0;
    // Create a new HttpClient and GET request
    HttpClient httpclient = new DefaultHttpClient();
    // Always asks for nine photos, matching the grid; for example, icestart 18 requests photos 18
    // to 26.
    HttpGet httpget = new HttpGet("http://www.hockeyteam.example/apps/scripts/teamphotos.php?start="+Integer.toString(icestart)+"&count=9");
    try {
        HttpResponse response = httpclient.execute(httpget);
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities from the downloaded XML
        dbfac.setExpandEntityReferences(false);
        try {
            // A parser that lacks either feature throws, and the exception is swallowed so the
            // parse continues without it.
            dbfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Parser does not support these features
        }
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.parse(response.getEntity().getContent());
        Element root = doc.getDocumentElement();
        NodeList photos = root.getChildNodes();
        // The previous list is cleared only when the root has child nodes (whitespace text
        // counts), so an empty root keeps the old page's URLs.
        if(photos.getLength()>0)
        {
			if(!iceURLList.isEmpty())
				iceURLList.clear();
		}
		// Text nodes between elements have no children, so they add nothing to the list.
		for ( int j = 0; j < photos.getLength(); j++ ) {
			Node photo = photos.item(j);
			NodeList photoInfo = photo.getChildNodes();
			
			for ( int k1 = 0; k1 < photoInfo.getLength(); k1++ ) {
				Node infoline = photoInfo.item(k1);
				String nn = infoline.getNodeName();
				if(nn.compareTo("URL") ==0)
				{
					// A URL element with no content adds an empty string, which GetIcePhoto then
					// turns into a null bitmap.
					String imageURL="";
					if (infoline.hasChildNodes())
					{
						NodeList nl = infoline.getChildNodes();
					    Node line = nl.item(0);
						imageURL = line.getNodeValue();
			            
					}
					// URLs are stored in document order, which decides the button each one fills.
					iceURLList.add(imageURL);					
	                
				}
			}
		}
		iResult = 1;
        
    } catch (ClientProtocolException e) {
    } catch (IOException e) {
    } catch (IllegalStateException e1) {
		e1.printStackTrace();
		iResult = 0;
	} catch (ParserConfigurationException e) {
    } catch (SAXException e) {
    }
    return iResult;
	}
    
	public final void AsyncGetIcePhotosList(){
		
		// The dialog is dismissed when the first photo download finishes, or at once when the
		// list can't be had or holds no URLs.
		model.mDialog.setMessage("Please wait...");
		model.mDialog.show();
		
		new AsyncTask<Void, Void, Integer>() {
			
	        @Override
	        protected Integer doInBackground(Void... params) {
	            return GetIcePhotosList();
	        }
	 
	        @Override
	        protected void onPostExecute(Integer iResult) {
	            // One download starts per URL, and the first one to finish dismisses the dialog.
	            if (iResult == 1 && !iceURLList.isEmpty()) 
	            {
	            	for(int i=0; i < iceURLList.size();i++)
	            	{
	            		AsyncGetIcePhoto(i);
	            	}
	            	
	            }
	            else
	            {
	            	model.mDialog.dismiss();
	            }
	        }
	    }.execute(null,null,null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size passed to the parent is overridden: the view always takes the full screen size.
		setMeasuredDimension(model.swidth, model.sheight); 
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas); 
		// Centres model.largeWindow on the screen; for example, a 960-pixel-wide bitmap on a
		// 1080-pixel screen is drawn at x = 60.
		canvas.drawBitmap(model.largeWindow,model.swidth/2-model.largeWindow.getWidth()/2,model.sheight/2-model.largeWindow.getHeight()/2,null);
	}
}
