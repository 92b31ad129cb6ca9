/*
 * Declares a two-step detector: snapshot records a baseline, and getChanges maps items to a change
 * type.
 */
package com.mathworks.toolbox.cmlinkutils;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.util.Map;

public interface ChangeDetector<T, E extends Exception> {
	public void snapshot() throws E;
	
	public Map<T, ChangeType> getChanges() throws E;
}
