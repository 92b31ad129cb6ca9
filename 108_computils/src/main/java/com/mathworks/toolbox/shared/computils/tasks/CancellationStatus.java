package com.mathworks.toolbox.shared.computils.tasks;

/**
 * A CancellationStatus tells you whether you or somebody else
 * 	has asked you to stop your processing. It has no method for 
 * 	asking somebody else to stop processing.
 */
public interface CancellationStatus {

	/**
	 * Only reports the request; setting or clearing it belongs to TerminationClient.
	 */
	boolean isCancelled();
	
}
