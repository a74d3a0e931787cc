/*
 * Holds app-wide static values: the feed address NetConnection fetches, progress-dialog texts, and
 * non-final fields any class may change.
 */
package com.dorvovio.constant;

public class DorvovioConstants {

	public static final String xmlFile = "http://m.mediaportal.example/android/dorvovio.xml";

	public static  String path;

	public static final String plese_wait = "Please wait";

	public static final String loading = "Loading . . .";
	
	public static int Density = 0;

	public static int curpos = 0;
	
	public static  boolean resume = true;

}
