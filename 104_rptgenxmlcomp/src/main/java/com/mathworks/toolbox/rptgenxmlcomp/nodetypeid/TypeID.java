package com.mathworks.toolbox.rptgenxmlcomp.nodetypeid;

/** The object indentifier for a type ID of any node. */
public interface TypeID {

	/**
	 * Gets the type name.
	 * @return a non-null type name.
	 */
	String getName();

	/**
	 * Tells whether the type is being processed in a sequence
	 * @return true if the type is being processed in a sequence, false otherwise.
	 */
	boolean isInProcessingSequence();
}
