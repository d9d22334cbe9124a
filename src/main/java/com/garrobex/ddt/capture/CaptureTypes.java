/*
 * Holds plain integer constants. CODE_0 to CODE_14 equal their own suffixes, and CaptureRunner
 * passes some of them to DumpUris.getURI.
 */
package com.garrobex.ddt.capture;

public class CaptureTypes {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;

	//Capture types
	public static final int CAPTURE_KERNEL_LOG 	 = 4096;
	/**
	 * The capture types, starting at CAPTURE_KERNEL_LOG, are consecutive from 4096 to 4102, so
	 * each one is 4096 plus its position in the list.
	 */
	public static final int CAPTURE_RADIO_LOG  	 = 4097;
	public static final int CAPTURE_EVENT_LOG  	 = 4098;
	public static final int CAPTURE_CRASH_TOMBSTONE = 4099;
	public static final int CAPTURE_DROPBOX_ANR 	 = 4100;
	public static final int CAPTURE_APP_CRASH   	 = 4101;
	public static final int CAPTURE_MAIN_LOG = 4102;
}
