package com.solvito.smscollection.utils;

/**
 * One phrase heard by the voice search, shown as a row of the choice dialog.
 */
public class VoiceModel {
	private final String name;
	private final int sid;

	public VoiceModel(String name, int sid) {
		this.name = name;
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public int getSid() {
		return sid;
	}
}
