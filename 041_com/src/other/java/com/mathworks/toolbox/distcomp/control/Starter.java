/*
 * Deprecated ConfigRunner whose run does nothing and returns false whatever the arguments.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/** Deprecated no-op runner. */
@Deprecated
public class Starter implements ConfigRunner {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean run(WarningAndNoteInfo warningAndNoteInfo, String[] args) {
		return false;
	} 

}
