/*
 * Holds one player's details as public string fields, which callers set and read directly with no
 * checks.
 */
package com.brilevik;

public class PlayerInfoData
{ 
	public PlayerInfoData()
	{
		
	}

	public String Name;
	public String Number;	
	 public String Position;
	 public String Weight;
	 public String Height;
	 public String HomeTown;	
     public String DOB;
	 public String HockeyDBID;
	 public String EntryID;	
	 public String ImageLink;
	 public String Status;
}
