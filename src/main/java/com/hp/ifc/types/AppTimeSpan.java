package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A time span of months, days, hours, minutes and seconds, each kept as
 * entered (the value of a delta date-time field).
 */
public class AppTimeSpan implements Serializable
{
	static final long serialVersionUID = 1L;

	private int months;
	private int days;
	private int hours;
	private int minutes;
	private int seconds;

	public int getMonths() { return months; }

	public void setMonths(int months) { this.months = months; }

	public int getDays() { return days; }

	public void setDays(int days) { this.days = days; }

	public int getHours() { return hours; }

	public void setHours(int hours) { this.hours = hours; }

	public int getMinutes() { return minutes; }

	public void setMinutes(int minutes) { this.minutes = minutes; }

	public int getSeconds() { return seconds; }

	public void setSeconds(int seconds) { this.seconds = seconds; }
}
