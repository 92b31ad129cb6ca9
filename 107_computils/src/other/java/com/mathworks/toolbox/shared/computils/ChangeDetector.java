package com.mathworks.toolbox.shared.computils;

import com.mathworks.toolbox.shared.computils.types.ChangeType;

import java.util.Map;

/**
 * Used to detect the changes occurring on an object
 *
 * @param <T> type of object 
 * @param <E> the type of exception thrown while taking a snapshot or computing the changes 
 */
public interface ChangeDetector<T, E extends Exception> {

	/**
	 * Snapshot the current state
	 */
	public void snapshot() throws E;
	
	/**
	 * Calculate the changes since the last snapshot
	 */
	public Map<T, ChangeType> getChanges() throws E;
	
}
