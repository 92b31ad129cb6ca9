package com.mathworks.toolbox.rptgenxmlcomp.nodetypeid;

/** The object indentifier for a sub-type ID of a node. */
public interface SubTypeID extends TypeID {

	/**
	 * Gets the main type ID associated with this sub-type.
	 * @return a non-null reference to the main type ID.
	 */
	MainTypeID getMainTypeID();
}
