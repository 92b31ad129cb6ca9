package com.mathworks.toolbox.testmeas.util;

/**
 * Thrown if your underlying UDDObject was previously deleted
 */
public class TMUDDObjectDeletedException extends com.mathworks.toolbox.testmeas.util.TMException {
	
	/**
	 * Takes no arguments, and every instance carries the same fixed message.
	 */
	public TMUDDObjectDeletedException() {
		super("Attempt to access access UDDObject after it has been deleted");
	}
}
