package com.mathworks.toolbox.distcomp.util;

/**
 * Provides values for the system time of day.
 */
public class SystemTimeProvider implements TimeProvider {
	
	/**
	 * Return the system time in milliseconds
	 * @see System#currentTimeMillis()
	 */
	public long currentTimeMillis() {
		// Wall-clock time, so it can jump if the system clock is changed.
		return System.currentTimeMillis();
	}

}
