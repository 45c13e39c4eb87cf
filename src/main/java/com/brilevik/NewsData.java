/*
 * Plain holder for one news article: date parts, title, URL slug and body.
 */
package com.brilevik;

public class NewsData {

	public String Year;
	public String Month;
	public String Day;
	public String Title;
	public String URLTitle;
	public String Content;
	
}
