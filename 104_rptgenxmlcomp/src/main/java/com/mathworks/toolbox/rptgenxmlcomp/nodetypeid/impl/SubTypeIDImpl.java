package com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.impl;

import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** Default implementation of a SubTypeID. */
public class SubTypeIDImpl implements SubTypeID {

    private final String fName;
    private final MainTypeID fMainTypeID;

    /** Create a new SubTypeID with a given name and main type ID. */
	public SubTypeIDImpl(final String name, final MainTypeID mainTypeID) {
		Validate.notNull(mainTypeID);
		this.fName = name;
		this.fMainTypeID = mainTypeID;
	}

	@Override
	public String getName() {
		return fName != null ? fName : "";
	}

	@Override
	public MainTypeID getMainTypeID() {
		return fMainTypeID;
	}

	/** Tells whether the type is being processed in a sequence
     * @return true if the type is being processed in a sequence, false otherwise. */
    @Override
    public boolean isInProcessingSequence() {
    	return fMainTypeID.isInProcessingSequence();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        if(obj instanceof SubTypeIDImpl) {
            final SubTypeID that = (SubTypeID)obj;
            return getName().equals(that.getName()) && getMainTypeID().equals(that.getMainTypeID());
        }

        return false;
    }

    /**
     * Hashes the main type's name rather than the main type. This agrees with equals because
     * MainTypeIDImpl equality is by name.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(getName()).append(getMainTypeID().getName()).toHashCode();
    }
}
