/*
 * Holds one calendar's settings as plain strings. Two shared defaults are defined: one with no
 * weekend days and one with Sunday and Saturday. A caller that wants to change a default must
 * first take a copy through copyStringAttrs, because the setters change the object itself.
 */
package com.legadero.itimpact.data;

/**
 * A working calendar: its weekend days are Calendar.DAY_OF_WEEK digits (1 Sunday ... 7 Saturday)
 * and its blackout dates a comma list of yyyy-MM-dd dates.
 */
public class ResourceCalendar {

	/**
	 * An empty weekend list means that every day of the week is a working day.
	 */
	public static final ResourceCalendar SEVEN_DAY = new ResourceCalendar("000000000001", "", "7-Day Week", "8");
	/**
	 * The value "1,7" names Sunday and Saturday, so this calendar has five working days.
	 */
	public static final ResourceCalendar FIVE_DAY = new ResourceCalendar("000000000002", "1,7", "5-Day Week", "8");

	private String calendarId;
	private String weekendDays;
	private String name;
	private String availableHours;
	/**
	 * A calendar starts with an empty blackout list rather than null. The no-argument constructor
	 * leaves every other field null.
	 */
	private String blackoutDates = "";

	public ResourceCalendar() {
	}

	private ResourceCalendar(String calendarId, String weekendDays, String name, String availableHours) {
		this.calendarId = calendarId;
		this.weekendDays = weekendDays;
		this.name = name;
		this.availableHours = availableHours;
	}

	/**
	 * A copy, so that the shared default calendars are never changed.
	 */
	public ResourceCalendar copyStringAttrs() {
		// The private constructor does not take blackout dates, so they are copied in a separate
		// step. Without it the copy would keep the empty default.
		ResourceCalendar copy = new ResourceCalendar(calendarId, weekendDays, name, availableHours);
		copy.setBlackoutDates(blackoutDates);
		return copy;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getWeekendDays() {
		return weekendDays;
	}

	public void setWeekendDays(String weekendDays) {
		this.weekendDays = weekendDays;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvailableHours() {
		return availableHours;
	}

	public void setAvailableHours(String availableHours) {
		this.availableHours = availableHours;
	}

	public String getBlackoutDates() {
		return blackoutDates;
	}

	public void setBlackoutDates(String blackoutDates) {
		this.blackoutDates = blackoutDates;
	}
}
