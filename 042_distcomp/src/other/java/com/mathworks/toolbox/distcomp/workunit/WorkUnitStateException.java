package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Exception thrown when a job or task object is not in a state for an
 * operation to be performed.
 */
public class WorkUnitStateException extends MJSException {
	public WorkUnitStateException() {
		// This default message is shared with the cause-only constructor.
		super("The job or task object is not in a state for this operation to be performed.");
	}
	
	public WorkUnitStateException(String message) {
		super(message);
	}

	public WorkUnitStateException(String s, Throwable e) {
		super(s, e);

	}

	public WorkUnitStateException(Throwable e) {
		// The cause is kept for logging, while the message stays the generic one.
		super("The job or task object is not in a state for this operation to be performed.", e);
	}

}
