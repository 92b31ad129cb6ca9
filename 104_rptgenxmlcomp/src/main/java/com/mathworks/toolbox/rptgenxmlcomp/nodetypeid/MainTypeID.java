package com.mathworks.toolbox.rptgenxmlcomp.nodetypeid;

import java.util.Collection;

/** The object indentifier for a main type ID of any node. */
public interface MainTypeID extends TypeID {

	/**
	 * Gets all registered sub-types for this main type ID.
	 * @return a non-null collection of sub-types.
	 */
	Collection<SubTypeID> getSubTypeIDs();

    /**
     * Gets the registered instance of SubTypeID associated with this MainTypeID. A new SubTypeID
     * will be created if one does not exist.
     *
     * @param subTypeName The subtType name.
     * @return The instance of SubTypeID.
     */
	SubTypeID registerSubTypeID(String subTypeName);
}
