package com.brilevik;

import android.graphics.Bitmap;

/**
 * One prop on the fun-photo editor: its image, its top-left position and size, and whether it is
 * shown. Props start hidden until their button is pressed.
 */
public class DrawObjects {
	public Bitmap image;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible = false;
}
