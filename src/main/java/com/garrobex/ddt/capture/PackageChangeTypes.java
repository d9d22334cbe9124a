/*
 * Holds the action names compared against package event actions and a ladder of priority values.
 */
package com.garrobex.ddt.capture;

public final class PackageChangeTypes {

	public static final String ADDED = "added";
	public static final String UPDATED = "updated";
	public static final String REMOVED = "removed";
	public static final String CHANGED = "changed";

	//Priority levels.
	public static final Integer PRIORITY_LOW = 256;
	public static final Integer PRIORITY_MEDIUM = PRIORITY_LOW*2;
	public static final Integer PRIORITY_HIGH = PRIORITY_MEDIUM*3/2;
	/**
	 * Integer arithmetic gives 256, 512, 768 and 1024, and each step divides exactly.
	 */
	public static final Integer PRIORITY_CRITICAL = PRIORITY_HIGH*4/3;

	private PackageChangeTypes() { }
}
