/*
 * Holds a puck's position, heading, speed and scored flag; updateRects saves the previous box in
 * oldrect, then recomputes a 50-by-50 box centered on x,y.
 */
package com.brilevik;

import android.graphics.Rect;

public class Puck
{

	int x;
	int y;
	double heading;
	double speed;
	
	Rect rect = new Rect();
	Rect oldrect = new Rect();
	
	boolean scored = false;
	
	public void updateRects()
	{
		oldrect.left = rect.left;
		oldrect.right = rect.right;
		oldrect.top = rect.top;
		oldrect.bottom = rect.bottom;
		
		rect.left = x-25;
		rect.right = x+25;
		rect.top = y-25;
		rect.bottom = y+25;
		
	}
}
