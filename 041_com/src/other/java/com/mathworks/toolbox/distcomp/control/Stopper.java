/*
 * Deprecated ConfigRunner whose run ignores its arguments and always returns false, doing nothing.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.concurrent.ScheduledExecutorService;

/**
 * @deprecated
 */
@Deprecated
public class Stopper implements ConfigRunner {

	private static final long serialVersionUID = 1;

	private ScheduledExecutorService fScheduledExecutorService;

	public boolean run(WarningAndNoteInfo warnings, String[] args) {
		return false;
	}
}
