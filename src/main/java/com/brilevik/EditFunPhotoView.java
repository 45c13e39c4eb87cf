/*
 * Shows a full-screen editor where prop images can be toggled, dragged and stacked over a
 * background bitmap, then merged into one photo. SetDrawable must run before drawing or saving,
 * because it supplies the background that onDraw paints and the back button copies. propsArrayList
 * is the one shared state: its order is the paint order in onDraw and in the save, and the touch
 * handler and each prop button move a prop to its end to bring it to the top. The back button
 * draws the visible props onto a copy of the background, hands the result to model.funphotov,
 * writes it to MediaStore as JPEG and removes this view from model.mainv.
 */
package com.brilevik;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class EditFunPhotoView extends RelativeLayout
{
	private AppModel model;
	/**
	 * Holds all six props; index order is z-order, with the last element painted on top and
	 * hit-tested first.
	 */
	ArrayList<DrawObjects> propsArrayList = new ArrayList<DrawObjects>();
	/**
	 * The prop that moves with the finger. It is set on ACTION_DOWN over a visible prop and
	 * cleared when a touch hits no prop.
	 */
	DrawObjects curDrag;
	private Context context;
	public Button backButton, boyMaskButton, girlMaskButton, jerseyButton, mouthButton, chillyButton, logoButton;
	/**
	 * Background already scaled to the model's screen size by SetDrawable; null until that call.
	 */
	Bitmap bg;
	public ImageView dispImageView;
	/**
	 * Fixed references to each prop, so each button can find its own prop however the list has
	 * been reordered.
	 */
	DrawObjects draw1, draw2, draw3, draw4, draw5, draw6;
	public boolean active;
	
	public EditFunPhotoView(Context ctx, AppModel appModel)
	{
		super(ctx);
		context = ctx;
		model = appModel;
		
		active = false;
		
		dispImageView = new ImageView(context);
		addView(dispImageView);

		setBackgroundColor(Color.BLACK);
		
		backButton = new Button(context);
		backButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.backbutton));
		// The id is arbitrary here; the prop buttons chain by ids 1 to 5 and do not reference this
		// one.
		backButton.setId(99);
		// Size is a fraction of the screen; for example, a 480x800 screen gives 97x41 pixels.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                (int) (model.swidth *.204),(int) (model.sheight*.0523));
        buttonParams.setMargins((int) (model.swidth *.02083), (int) (model.sheight*.0306),0,0);
        backButton.setLayoutParams(buttonParams);
        backButton.setOnClickListener(new OnClickListener () 
        {
			@Override public void onClick(View arg0) 
			{
				try
				{
					// Draws into a copy of bg, so a failed save leaves the background without the
					// props and they can still be moved.
					Bitmap combo = bg.copy(Bitmap.Config.ARGB_8888, true);
					Canvas comboImage = new Canvas(combo);
					
					// Same order and visibility test as onDraw, so the saved image matches what is
					// on screen.
					for (int i=0;i<propsArrayList.size();i++)
					{
						DrawObjects temp = propsArrayList.get(i);
						if (temp.visible)
							comboImage.drawBitmap(temp.image, temp.x, temp.y, null);
					}

					//Write image to phone
					model.funphotov.selectedImageView.setImageBitmap(combo);
					// The preview in funphotov is updated before the save is tried, so it still
					// shows the merged image if writing fails.
					model.funphotov.messageView.setText(" ");
					
			        // Inserting these values creates the MediaStore row, and the returned Uri is
			        // where the JPEG bytes are written.
			        ContentValues values = new ContentValues();
			        values.put(MediaStore.Images.Media.TITLE, "Ice Bears Fun Image");
			        values.put(MediaStore.Images.Media.BUCKET_ID, "Ice Bears Images");
			        values.put(MediaStore.Images.Media.DESCRIPTION, "Yet another fun photo.");
			        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					
			        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			        OutputStream outstream;
	        
					outstream = context.getContentResolver().openOutputStream(uri);

			        // Quality 70 of 100. The stream is closed here only on success; an exception
			        // skips the close.
			        combo.compress(Bitmap.CompressFormat.JPEG, 70, outstream);
			        outstream.close();

					new AlertDialog.Builder(context).setMessage("Fun photo saved to camera roll.").setPositiveButton("OK", null).show();
					
					// The view is removed only after a successful write. On failure it stays open
					// so the user can try again.
					model.mainv.removeView(model.editfunv);

					System.gc();
				}
				catch (FileNotFoundException fnfe)
				{
					// openOutputStream reports a Uri it cannot open this way. Every catch shows
					// the same message and leaves the editor in place.
					new AlertDialog.Builder(context).setMessage("Unable to save fun photo to camera roll. Please try again.").setPositiveButton("OK",null).show();
				}
				catch (IOException ie)
				{
					new AlertDialog.Builder(context).setMessage("Unable to save fun photo to camera roll. Please try again.").setPositiveButton("OK",null).show();
				}
				catch (Exception e)
				{
					// Also catches runtime failures, such as bg still being null when SetDrawable
					// was never called.
					new AlertDialog.Builder(context).setMessage("Unable to save fun photo to camera roll. Please try again.").setPositiveButton("OK",null).show();
				}
			}
        });
        addView(backButton, buttonParams);

		boyMaskButton = new Button(context);
		boyMaskButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.goaliemask));
		boyMaskButton.setId(1);
		boyMaskButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				// The list holds each prop once, so break after the first match. Removing and
				// re-adding raises the prop to the top even when it is being hidden.
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw1)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw1.visible == false)
					draw1.visible = true;
				else
					draw1.visible = false;
				
				// Only the prop's own rectangle is repainted, since that is the only area that
				// changed.
				invalidate(new Rect(draw1.x, draw1.y, draw1.x+draw1.width, draw1.y+draw1.height));
			}
		});
		// Buttons are square, with the side at 13% of screen width (62 pixels on a 480-wide
		// screen). They sit at the bottom, and each later one is placed right of the previous id.
		RelativeLayout.LayoutParams b1Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		b1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b1Params.setMargins(10, 0, 0, 0);
		addView(boyMaskButton, b1Params);

		girlMaskButton = new Button(context);
		girlMaskButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.pinkmask));
		girlMaskButton.setId(2);
		RelativeLayout.LayoutParams b2Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		girlMaskButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw2)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw2.visible == false)
					draw2.visible = true;
				else
					draw2.visible = false;
				
				invalidate(new Rect(draw2.x, draw2.y, draw2.x+draw2.width, draw2.y+draw2.height));
			}
		});
		b2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Placed right of the button with id 1, the boy mask button. Buttons 3 to 6 follow the
		// same chain.
		b2Params.addRule(RelativeLayout.RIGHT_OF,1);
		b2Params.setMargins(10, 0, 0, 0);
		addView(girlMaskButton, b2Params);

		jerseyButton = new Button(context);
		jerseyButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.jersey));
		jerseyButton.setId(3);
		jerseyButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw3)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw3.visible == false)
					draw3.visible = true;
				else
					draw3.visible = false;
				
				invalidate(new Rect(draw3.x, draw3.y, draw3.x+draw3.width, draw3.y+draw3.height));

			}
		});
		RelativeLayout.LayoutParams b3Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		b3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b3Params.addRule(RelativeLayout.RIGHT_OF,2);
		b3Params.setMargins(10, 0, 0, 0);
		addView(jerseyButton, b3Params);
		
		mouthButton = new Button(context);
		mouthButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.hockeymouth));
		mouthButton.setId(4);
		mouthButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw4)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw4.visible == false)
					draw4.visible = true;
				else
					draw4.visible = false;
				
				invalidate(new Rect(draw4.x, draw4.y, draw4.x+draw4.width, draw4.y+draw4.height));

			}
		});
		RelativeLayout.LayoutParams b4Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		b4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b4Params.addRule(RelativeLayout.RIGHT_OF,3);
		b4Params.setMargins(10, 0, 0, 0);
		addView(mouthButton, b4Params);
		
		chillyButton = new Button(context);
		chillyButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.chilly));
		chillyButton.setId(5);
		chillyButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw5)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw5.visible == false)
					draw5.visible = true;
				else
					draw5.visible = false;
				
				invalidate(new Rect(draw5.x, draw5.y, draw5.x+draw5.width, draw5.y+draw5.height));

			}
		});
		RelativeLayout.LayoutParams b5Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		b5Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b5Params.addRule(RelativeLayout.RIGHT_OF,4);
		b5Params.setMargins(10, 0, 0, 0);
		addView(chillyButton, b5Params);		
		
		logoButton = new Button(context);
		logoButton.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.brilevik_logo80x80));
		logoButton.setId(6);
		logoButton.setOnClickListener(new OnClickListener() 
		{
			@Override public void onClick(View arg0) 
			{
				for (int i=0;i<propsArrayList.size();i++)
				{
					DrawObjects temp = propsArrayList.get(i);
					if (temp == draw6)
					{
						propsArrayList.remove(temp);  // Move prop to end of list so it is on top
						propsArrayList.add(temp);
						break;
					}
				}
				
				if (draw6.visible == false)
					draw6.visible = true;
				else
					draw6.visible = false;
				
				invalidate(new Rect(draw6.x, draw6.y, draw6.x+draw6.width, draw6.y+draw6.height));

			}
		});
		RelativeLayout.LayoutParams b6Params = new RelativeLayout.LayoutParams(
                (int) (model.swidth*.13),(int) (model.swidth*.13));
		b6Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		b6Params.addRule(RelativeLayout.RIGHT_OF,5);
		b6Params.setMargins(10, 0, 0, 0);
		addView(logoButton, b6Params);		

	  	//Initialize the prop images
		draw1 = new DrawObjects();
		// getDrawable must return a BitmapDrawable for this cast to work. The bitmap's pixel size
		// sets the prop's hit box and paint size.
		draw1.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.goaliemask)).getBitmap();
		draw1.height = draw1.image.getHeight();
		draw1.width = draw1.image.getWidth();
		// Centers the prop with integer division. For example, width 480 and a 120-pixel image
		// give x = 240 - 60 = 180. All six props start stacked at the center and hidden, unless
		// DrawObjects defaults visible otherwise.
		draw1.x = model.swidth/2 - draw1.width/2;
		draw1.y = model.sheight/2 - draw1.height/2;
		propsArrayList.add(draw1);
		
		draw2 = new DrawObjects();
		draw2.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.pinkmask)).getBitmap();
		draw2.height = draw2.image.getHeight();
		draw2.width = draw2.image.getWidth();
		draw2.x = model.swidth/2 - draw2.width/2;
		draw2.y = model.sheight/2 - draw2.height/2;
		propsArrayList.add(draw2);
		
		draw3 = new DrawObjects();
		draw3.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.jersey)).getBitmap();
		draw3.height = draw3.image.getHeight();
		draw3.width = draw3.image.getWidth();
		draw3.x = model.swidth/2 - draw3.width/2;
		draw3.y = model.sheight/2 - draw3.height/2;
		propsArrayList.add(draw3);
		
		draw4 = new DrawObjects();
		draw4.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.hockeymouth)).getBitmap();
		draw4.height = draw4.image.getHeight();
		draw4.width = draw4.image.getWidth();
		draw4.x = model.swidth/2 - draw4.width/2;
		draw4.y = model.sheight/2 - draw4.height/2;
		propsArrayList.add(draw4);
		
		draw5 = new DrawObjects();
		draw5.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.chilly)).getBitmap();
		draw5.height = draw5.image.getHeight();
		draw5.width = draw5.image.getWidth();
		draw5.x = model.swidth/2 - draw5.width/2;
		draw5.y = model.sheight/2 - draw5.height/2;
		propsArrayList.add(draw5);
		
		draw6 = new DrawObjects();
		// Uses a different logo resource than the button's 80x80 icon, so the placed prop can
		// differ in size from its button.
		draw6.image = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.brilevik_logo120x120)).getBitmap();
		draw6.height = draw6.image.getHeight();
		draw6.width = draw6.image.getWidth();
		draw6.x = model.swidth/2 - draw6.width/2;
		draw6.y = model.sheight/2 - draw6.height/2;
		propsArrayList.add(draw6);
		
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent e)
			{
				if(e.getAction() == MotionEvent.ACTION_MOVE)
				{
					if (curDrag != null) // is a prop being dragged?
					{ 
						// Recenters the dragged prop under the finger. For example, a touch at
						// (300,400) on a 120x80 prop gives x=240, y=360.
						int scrollX = (int)e.getX(); 
						int scrollY = (int)e.getY(); 
						int oldx = curDrag.x;
						int oldy = curDrag.y;
						
						curDrag.x = scrollX - curDrag.width/2;
						curDrag.y = scrollY - curDrag.height/2;
						
						// Invalidates both the new and the old rectangle, so the area the prop
						// left is repainted without it.
						invalidate(new Rect(curDrag.x, curDrag.y, curDrag.x+curDrag.width, curDrag.y+curDrag.height));
						invalidate(new Rect(oldx, oldy, oldx+curDrag.width, oldy+curDrag.height));
					}
				} 
				else if(e.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					int touchX = (int)e.getX(); 
					int touchY = (int)e.getY(); 
					// A touch that hits no prop drags nothing.
					curDrag = null;
					//ArrayList is created so objects are drawn in the order they are added
					//and also clicked on in opposite order, so that items on top are always
					//selected first
					for (int i=propsArrayList.size()-1;i>=0;i--)
					{
						DrawObjects temp = propsArrayList.get(i);
						Rect hittestRect = new Rect(temp.x, temp.y, temp.x+temp.width, temp.y+temp.height);
						if (hittestRect.contains(touchX, touchY) && temp.visible) // did user touch a image?
						{
							// remove(i) by index is done before add, so the list keeps one entry
							// per prop while the picked one moves to the top.
							propsArrayList.remove(i);  // Move prop to end of list so it is on top
							propsArrayList.add(temp);
							
							curDrag = temp; 
							return true;
						}
					}
				}
				// Returns true for every event, including ones that hit nothing, so this view
				// consumes the whole touch stream.
				return true;
			}
		});
	}
	
	public final void SetDrawable(Drawable image) 
	{
		// Scales the image to exactly the screen size, so onDraw's centering offset works out to
		// zero. A drawable that is not a BitmapDrawable throws here.
		bg = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), model.swidth, model.sheight, true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		//Draw background image
		if (bg != null)
			canvas.drawBitmap(bg, model.swidth/2 - bg.getWidth()/2, model.sheight/2 - bg.getHeight()/2, null);
		
		//Draw the props
		for (int i=0;i<propsArrayList.size();i++)
		{
			DrawObjects temp = propsArrayList.get(i);
			if (temp.visible)
				canvas.drawBitmap(temp.image, temp.x, temp.y, null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always reports the model's screen size.
		setMeasuredDimension(model.swidth, model.sheight);
	}
}
