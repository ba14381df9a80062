package com.valbevan.fusionreactor.toolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class FastDateFormat, a thread-safe formatter for SimpleDateFormat patterns.
 */
public final class FastDateFormat {

	/** The format, used by one thread at a time. */
	private final SimpleDateFormat format;

	/**
	 * Instantiates a new fast date format.
	 * 
	 * @param pattern
	 *            the pattern
	 */
	private FastDateFormat(String pattern) {
		this.format = new SimpleDateFormat(pattern);
	}

	/**
	 * Gets the instance.
	 * 
	 * @param pattern
	 *            the SimpleDateFormat pattern
	 * @return the instance
	 */
	public static FastDateFormat getInstance(String pattern) {
		// Each call builds a new instance and nothing is cached, so separate instances never share
		// a lock.
		return new FastDateFormat(pattern);
	}

	/**
	 * Format.
	 * 
	 * @param date
	 *            the date
	 * @return the formatted date
	 */
	public String format(Date date) {
		// SimpleDateFormat keeps working state in its fields, so two threads formatting at once
		// could garble the result.
		synchronized (format) {
			return format.format(date);
		}
	}
}
