/*
 * Plain holder for one parsed video entry's title, link and thumbnail URL.
 */
package com.brilevik;

public class YouTubeData {
	public String Title;
	public String Link;
	/**
	 * Derived from Link, and stays null when Link is empty.
	 */
	public String Thumbnail;
}
