package com.solvito.smscollection.utils;

/**
 * One row of a category or message list: its caption, its database id and the "new" mark.
 */
public class Model {
	private final String name;
	private final int sid;
	private final int isNew;

	public Model(String name, int sid, int isNew) {
		this.name = name;
		this.sid = sid;
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public int getSid() {
		return sid;
	}

	public int getIsNew() {
		return isNew;
	}
}
