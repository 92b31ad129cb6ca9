package com.mathworks.toolbox.shared.computils.tasks;

/**
 * An object that represents a client requesting that something be cancelled,
 * 	and that can reset that request.
 */
public interface TerminationClient {

	void cancel();
	/**
	 * Clears an earlier cancel so the same object can be reused.
	 */
	void reset();
	
}
