package com.brilevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Plain view that draws imageBitmap at its top-left corner.
 */
public class DTImageView extends View {
	public Bitmap imageBitmap;

	public DTImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageBitmap != null)
			canvas.drawBitmap(imageBitmap, 0, 0, null);
	}
}
