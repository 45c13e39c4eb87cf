/*
 * Shows a full-screen games menu whose three buttons send menu codes to
 * model.AdditionalMenuButtonEvents. The third game starts locked. LoadGames reads a flag file in
 * app-private storage through ReadLockSettings and unlocks the game when the file holds "1"; if
 * the file cannot be read, SaveLockSettings creates it with "0". While locked, the third button
 * opens a dialog whose Join choice calls model.BackButtonPress and then sends 2900; once unlocked,
 * it sends 3200.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GamesView extends RelativeLayout {
	private AppModel model;
	private Context context;
	int largeWinWidth=430;
	int largeWinHeight=440;
	/**
	 * Stays true until LoadGames finds a flag of "1". btn3's handler uses it to choose between the
	 * locked dialog and code 3200.
	 */
	boolean gamelocked;
	Button btn3;
	
	
	public GamesView(Context ctx, AppModel m) {
		super(ctx);
		context=ctx;
		model=m;
		gamelocked=true;		
		largeWinWidth=(int)(model.swidth*0.89);
		largeWinHeight=(int)(model.sheight*0.54);
		
		Button btn1=new Button(context);
		btn1.setBackgroundResource(R.drawable.chuckapuckbutton);
		// ID 1 is the anchor for the second button, placed to its right, and the third button,
		// placed below it.
		btn1.setId(1);
        RelativeLayout.LayoutParams b1Params = new RelativeLayout.LayoutParams((int)(model.swidth*0.35), (int)(model.sheight*0.19));  
        b1Params.setMargins((int)(model.swidth*0.1),(int)(model.sheight*0.30),0,0);
		btn1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	model.AdditionalMenuButtonEvents(2700);		    	
		    }   
		});	    
		addView(btn1,b1Params);
		
		
		Button btn2=new Button(context);
		btn2.setBackgroundResource(R.drawable.zambonibutton);
        RelativeLayout.LayoutParams b2Params = new RelativeLayout.LayoutParams((int)(model.swidth*0.35), (int)(model.sheight*0.19));  
        b2Params.addRule(RelativeLayout.RIGHT_OF,1);
        b2Params.setMargins((int)(model.swidth*0.08),(int)(model.sheight*0.30),0,0);
		btn2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	model.AdditionalMenuButtonEvents(2800);
			}   
		});	    			
		addView(btn2,b2Params);		

		
		btn3=new Button(context);
		btn3.setBackgroundResource(R.drawable.zambonibreakawaylockedbutton);
        RelativeLayout.LayoutParams b3Params = new RelativeLayout.LayoutParams((int)(model.swidth*0.35), (int)(model.sheight*0.19));  
        b3Params.addRule(RelativeLayout.BELOW,1);
        b3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This top gap is 4% of screen width, while the other buttons use height-based top
        // margins.
        b3Params.setMargins(0,(int)(model.swidth*0.04),0,0);
		btn3.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {		    		
		    	if(gamelocked) {		    		
		    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                switch (which){
			                case DialogInterface.BUTTON_POSITIVE:
			                    //Yes button clicked     
			                	model.BackButtonPress();
				    			model.AdditionalMenuButtonEvents(2900);
			                    break;

			                case DialogInterface.BUTTON_NEGATIVE:
			                    //No button clicked
			                    break;
			                }
			            }
		    		};
		    		
	                	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    		builder.setMessage("This minigame is currently locked. You can unlock it by joining the Home Ice Advantage Club!")
		    			.setPositiveButton("Join", dialogClickListener)
		                	.setNegativeButton("No Thanks", dialogClickListener).show();
		    	} else {
		    		model.AdditionalMenuButtonEvents(3200);
		    	}
			}   
		});	    			
		addView(btn3,b3Params);
	
	} 
	/**
	 * gamelocked and btn3's image only match the stored flag after this runs. A null read (file
	 * could not be opened) writes the default "0" and leaves gamelocked as it was. A file holding
	 * "1" reads as "1\n", and trim strips the newline so it matches and unlocks. Anything else,
	 * including an empty file, locks.
	 */
	public void LoadGames() {
		String settings=ReadLockSettings();
		
		if(settings==null) {
			SaveLockSettings();
		} else {
			if(settings.trim().compareTo("1")==0) {
					gamelocked=false;				
					btn3.setBackgroundResource(R.drawable.zambonibreakawaybutton);
			} else{
					gamelocked=true;	
			}
		}			
	}
	
	/**
	 * Returns the file's lines, each followed by "\n"; for example, a file holding "1" gives
	 * "1\n". On any exception it returns aDataRow, which is null when opening fails, so LoadGames
	 * treats null as a missing file.
	 */
	public String ReadLockSettings(){
		String aDataRow = null;
		String aBuffer = "";
		try {
			FileInputStream fIn = context.openFileInput("zambonibreakaway_unlock.dat");
			StringBuilder sBuilder = new StringBuilder();
			// Use a streamreader to read the text from the file.
			BufferedReader b_reader;
			b_reader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));

			// Read the file one line at a time and add it to sBuilder.
			while ((aDataRow = b_reader.readLine()) != null) {
				sBuilder.append(aDataRow).append("\n");
			}
			fIn.close();
			aBuffer = sBuilder.toString();
			return aBuffer;
		} catch (Exception e) {
			return aDataRow;
		}
	}
	
	/**
	 * Overwrites the flag file with "0" and no newline. Failures are only printed, so LoadGames
	 * keeps whatever lock state it already had.
	 */
	public void SaveLockSettings() {
		try {
			FileOutputStream fOut = context.openFileOutput("zambonibreakaway_unlock.dat",
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			// Write the string to the file
			osw.write("0");
			osw.flush();
			osw.close();
			fOut.close();

		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws model.window3 centered on the screen; onDraw runs before the child buttons are
		// drawn, so the buttons appear on top of it.
		canvas.drawBitmap(model.window3,model.swidth/2 - model.window3.getWidth()/2, model.sheight/2-model.window3.getHeight()/2, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the full screen size from the model, regardless of the parent's constraints.
		setMeasuredDimension(model.swidth, model.sheight);
	}	

}
