/*
 * Value holder for one scheduled message: the constructor fills nine final fields and each getter
 * returns one of them unchanged, so a row read from the database stays fixed while lists and forms
 * show it.
 */
package com.solvito.smscollection.utils;

/**
 * One row of the shedule table; date and time are the display forms of stamp.
 */
public class Shedule {
	private final String message;
	private final String date;
	private final String time;
	private final String number;
	private final String name;
	private final String photo;
	private final String stamp;
	/**
	 * 0 is a queued row; AlarmService writes 1 sent, 4 not sent, 2 delivered or 3 not delivered.
	 */
	private final int status;
	private final int id;

	public Shedule(String message, String date, String time, String number, String name, String photo,
			String stamp, int status, int id) {
		this.message = message;
		this.date = date;
		this.time = time;
		this.number = number;
		this.name = name;
		this.photo = photo;
		this.stamp = stamp;
		this.status = status;
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getStamp() {
		return stamp;
	}

	public int getStatus() {
		return status;
	}

	public int getId() {
		return id;
	}
}
