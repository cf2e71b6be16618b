/*
 * log takes a tag and a line and discards both.
 */
package com.pelravik.pianotiles;

public class LogsUtils {

	public static void log(String tag, String line)
	{
	}
}
