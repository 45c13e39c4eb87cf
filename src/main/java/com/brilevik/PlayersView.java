/*
 * Lists the team roster in a scrollable three-column table, and a tap on a row picks the player to
 * view. AsyncGetTeamDataFromServer runs GetTeamDataFromServer on a background task, which
 * downloads the roster XML and parses it into playersDataArray. The table is then rebuilt on the
 * UI thread from that list. The list also acts as a cache: while it holds players, later calls do
 * nothing. On failure the scroll area shows a connection error label in place of the table.
 */
package com.brilevik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class PlayersView extends RelativeLayout{
	
	private AppModel model;
	private Context context;
	
	private TableLayout playersTable;
	public ArrayList<PlayerInfoData> playersDataArray = new ArrayList<PlayerInfoData>();
	public ScrollView vsr;
	public TextView playersConnectionError;

	
	public PlayersView(Context ctx, AppModel m) {
		super(ctx);
		
		this.context=ctx;
		this.model=m;
		
		// The scroll area is 91% of the screen width and 53% of its height, centred. The table
		// inside is slightly narrower at 89%.
		RelativeLayout.LayoutParams vsrParams = new RelativeLayout.LayoutParams((int)(model.swidth*.91), (int) (model.sheight*.53));
		vsrParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		vsr = new ScrollView(context);
		vsr.setVerticalScrollBarEnabled(true);
		vsr.setHorizontalScrollBarEnabled(false);
		vsr.setVerticalFadingEdgeEnabled(false);
		vsr.setHorizontalFadingEdgeEnabled(false);
		this.addView(vsr, vsrParams);

		playersTable = new TableLayout(context);
		playersTable.setLayoutParams(new RelativeLayout.LayoutParams((int)(model.swidth*.89), (int) (model.sheight*.53)));
		playersTable.setStretchAllColumns(true);
		vsr.addView(playersTable);
		
		// Built once here, but only added to the scroll area when a download fails, where it
		// replaces the table.
		playersConnectionError = new TextView(context);
		playersConnectionError.setText("Could not establish a connection to the server...");
		if(model.screentype==100)
			playersConnectionError.setTextSize(20);
		else if(model.screentype==200)
			playersConnectionError.setTextSize(16);
		
		playersConnectionError.setTextColor(Color.WHITE);
		playersConnectionError.setGravity(Gravity.CENTER);
		
	}//end constructor

	public final void AsyncGetTeamDataFromServer(){
		// Skips the network entirely when players are already loaded, so the table from an earlier
		// call stays as it is. A successful download that yielded no players leaves the list
		// empty, so the next call tries again.
		if(playersDataArray.size()==0){
			model.mDialog.setMessage("Please wait...");
			model.mDialog.show();
			new AsyncTask<Void, Void, Integer>() {
			    @Override
			    protected Integer doInBackground(Void... arg0) {
			    	return GetTeamDataFromServer();
			    }
		
			    @Override
			    protected void onPostExecute(Integer result) {
			        // A result of 1 means parsing finished. A result of 0 covers every caught
			        // network and parse failure.
			        if(result==1){
			        	playersTable.removeAllViews();
						// Row 0 is the header and row i shows player i-1, so the loop runs size+1
						// times. With 20 players it builds 21 rows.
						for(int i=0; i <= playersDataArray.size(); i++){
						    final TableRow tr1 = new TableRow(context);
						    tr1.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 50));
						    tr1.setPadding((int)(model.swidth*.042), 10, 10, 0);
							TextView tv;
							
							//name
							tv = new TextView(context);
							tv.setTextColor(Color.WHITE);
							tv.setGravity(Gravity.LEFT);
							if(i==0)
								tv.setText("Name");
							else
								tv.setText(playersDataArray.get(i-1).Name);
							tr1.addView(tv);
							//number
							tv = new TextView(context);
							tv.setTextColor(Color.WHITE);
							tv.setGravity(Gravity.CENTER);
							if(i==0)
								tv.setText("Number");
							else
								tv.setText(playersDataArray.get(i-1).Number);
							tr1.addView(tv);
							//position
							tv = new TextView(context);
							tv.setTextColor(Color.WHITE);
							if(i==0)
								tv.setText("Position");
							else
								tv.setText(playersDataArray.get(i-1).Position);
							tr1.addView(tv);
							
							// The header row gets this listener too. Tapping the header matches no
							// player index below, so it only clears the highlights.
							tr1.setOnClickListener(new View.OnClickListener() {
							    public void onClick(View arg0) {
							    	// Table children alternate between row and divider: the header
							    	// is at index 0, its line at 1, and player k's row at index
							    	// 2k. For three players the rows sit at 2, 4 and 6. The tapped
							    	// row is highlighted and selected, and the rest are cleared.
							    	for(int i=1; i <= playersDataArray.size() ; i++){
							    		if(playersTable.getChildAt(i*2) == arg0){
							    			model.viewPlayer=playersDataArray.get(i-1);
							    			arg0.setBackgroundColor(Color.argb(128, 0, 0, 0));
								    		// model.viewPlayer is set just before this call, and
								    		// the detail view reads it once code 400 is passed to
								    		// the model.
								    		model.AdditionalMenuButtonEvents(400);
							    		}else{
							    			playersTable.getChildAt(i*2).setBackgroundColor(Color.TRANSPARENT);
							    		}
							    	}//END LOOP
							    }
							});
							
							playersTable.addView(tr1);
							//CREATE BOTTOM LINE
							View v = new View(context);           
						    v.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
						    v.setBackgroundColor(Color.rgb(255, 255, 255));
						    playersTable.addView(v);           
						}//END FOR

						// The table is added again because an earlier failed attempt may have put
						// the error label in its place.
						vsr.removeAllViews();
						vsr.addView(playersTable);
			        }//END RESULT = 1
			        else{
			        	vsr.removeAllViews();
			        	vsr.addView(playersConnectionError);
			        }
			        model.mDialog.dismiss();
			    }//END POST EXECUTE
			}.execute(null, null, null);
		}//end if items<1
	}//END ASYNC GET TEAM DATA
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas); // Call the parent, not that it does anything
	    
	    // Centres the model's window bitmap on the screen the same way the player card does: half
	    // the screen size minus half the bitmap size.
	    canvas.drawBitmap(model.largeWindow, model.swidth/2-model.largeWindow.getWidth()/2, model.sheight/2-model.largeWindow.getHeight()/2, null);
	}
	
	/**
	 * Runs on the background thread and writes playersDataArray directly. It returns 1 once the
	 * whole response is parsed and 0 on any caught exception. Parsing finishes before the old list
	 * is cleared, so a failed request or parse leaves the previous entries in place.
	 */
	public final int GetTeamDataFromServer(){
		String URLString="http://www.hockeyclub.example/apps/scripts/team.php";

        HttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(URLString);
	    try {
	        // Execute HTTP GET request
	        HttpResponse response = httpclient.execute(httpget);

	        DocumentBuilderFactory builderFactory;
	        DocumentBuilder builder;
	        Document document;
	        Element rootElement;
	        
    		builderFactory = DocumentBuilderFactory.newInstance();
    		// Reject DOCTYPE declarations where the parser supports it
    		try {
    			// A parser without this feature throws, and the exception is swallowed, so parsing
    			// still goes ahead without the restriction.
    			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		} catch (ParserConfigurationException e) {}
    		builder = builderFactory.newDocumentBuilder();
    		document = builder.parse(response.getEntity().getContent());
    		rootElement = document.getDocumentElement();
    		NodeList nodes = rootElement.getChildNodes();

		    // The old roster is cleared only when the root has children. An empty root element
		    // therefore keeps the previous list while still returning 1.
		    if(nodes.getLength()>0){
		    	if(!playersDataArray.isEmpty()){
		    		playersDataArray.clear();
		    	}
		    }

		    for(int i=0; i<nodes.getLength(); i++){
		    	Node node = nodes.item(i);
    		    // Every child element of the root becomes one player, with its child tags mapped by
    		    // name; white space between them is skipped.
    		    if(node.getNodeType()!=Node.ELEMENT_NODE)
    		    	continue;
    		    final NodeList playerInfo = node.getChildNodes();
    		    PlayerInfoData newPlayer = new PlayerInfoData();
    		    for(int j=0; j<playerInfo.getLength();j++){
    		    	Node infoline = playerInfo.item(j);
    		    	String nodename = infoline.getNodeName();
    		    	if(nodename.compareTo("Name")==0){
    		    		// Only the value of the first child is read, which is normally the text
    		    		// node. An empty tag gives an empty string. Tags with other names are
    		    		// ignored, and a field whose tag is absent keeps its initial value.
    		    		newPlayer.Name = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("Number")==0){
    		    		newPlayer.Number = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("Position")==0){
    		    		newPlayer.Position = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("Height")==0){
    		    		newPlayer.Height = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("Weight")==0){
    		    		newPlayer.Weight = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("DOB")==0){
    		    		newPlayer.DOB = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("HomeTown")==0){
    		    		newPlayer.HomeTown = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("HockeyDBID")==0){
    		    		newPlayer.HockeyDBID = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("ImageLink")==0){
    		    		newPlayer.ImageLink = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("Status")==0){
    		    		newPlayer.Status = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}else if(nodename.compareTo("EntryID")==0){
    		    		newPlayer.EntryID = (infoline.hasChildNodes())?infoline.getChildNodes().item(0).getNodeValue():"";
    		    	}
    		    }
				// Players are added in the order the elements appear in the response, and the
				// table shows them in that order.
				playersDataArray.add(newPlayer);
		    }//END FOR
		    return 1;
	    } catch (ClientProtocolException e) {
	    	return 0;
	    } catch (IOException | ParserConfigurationException | IllegalStateException | SAXException e){
	    	return 0;
	    }
	}//END TEAM URL
	

	//------------------------ macro to set view size
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        // Ignores the parent's measure specs and always reports the full screen size held by the
        // model.
        setMeasuredDimension(model.swidth,model.sheight); 
    }

}
