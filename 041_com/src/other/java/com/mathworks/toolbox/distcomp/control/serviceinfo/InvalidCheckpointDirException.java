/*
 * A checked exception raised when a path is not a valid checkpoint directory.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

final class InvalidCheckpointDirException extends Exception {

	private static final long serialVersionUID = 4115932151690008657L;

	InvalidCheckpointDirException(String message) {
		super(message);
	}

	
}
