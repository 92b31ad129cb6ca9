/*
 * Client-side executor that runs each MEvalCommand's text through MATLAB's console evaluation, one
 * call at a time under the instance lock. destroy only clears fIsAlive, which the assertions
 * check.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

class ClientMExecutorImpl extends MExecutorImpl {
	// Lifecycle queries
	private boolean fIsAlive = true;
	
	public ClientMExecutorImpl() {
	}

	public synchronized void eval(MEvalCommand message) {
		// These liveness checks are asserts. With assertions disabled, eval still runs after
		// destroy and interrupt does nothing.
		assert(fIsAlive) : "Received command to evaluate after destroy.";
		
		assert(message != null && message.fCommand != null) : "Command and command string must not be null.";

		PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Evaluating the command " + message.getSequenceNumber() + " '"
				+ message.fCommand + "'");
		MatlabRefStore.getMatlabRef().evalConsoleOutput(message.fCommand);
	}

	public synchronized void interrupt(MInteractiveInterrupt message) {
		assert(fIsAlive) : "Received an interrupt request after destroy.";
		
		// The client does not support interrupts.
		assert(false) : "The Client interface does not expose an interrupt method.";
	}

	public synchronized void destroy() {
		assert(fIsAlive) : "Destroy method called more than once.";
		
		fIsAlive = false;
	}
}
