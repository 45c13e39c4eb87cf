/*
 * Holds one event's fields as public strings, with separate start and end parts, plus a colorset
 * flag that starts false.
 */
package com.brilevik;

public class EventInfoData 
{
	public String StartTime, 
				  EndTime, 
				  StartDay, 
				  StartMonth, 
				  StartYear, 
				  EndDay, 
				  EndMonth, 
				  EndYear, 
				  Title,
				  EntryID, 
				  Promotion, 
				  TicketsLink,
				  Type, 
				  Opponent;
	public Boolean colorset = false;
}
