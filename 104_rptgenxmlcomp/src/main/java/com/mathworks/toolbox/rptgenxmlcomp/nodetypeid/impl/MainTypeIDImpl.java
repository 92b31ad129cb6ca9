package com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.impl;

import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.TypeID;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.builder.HashCodeBuilder;

/** Default implementation of a MainTypeID. */
public class MainTypeIDImpl implements MainTypeID {

    private final String fName;
    private final AtomicBoolean fInProcessingSequence = new AtomicBoolean();
    private final ConcurrentHashMap<String, SubTypeID> fSubTypeRegister = new ConcurrentHashMap<String, SubTypeID>();

    /** Create a new MainTypeID with a given name. */
    public MainTypeIDImpl(String name) {
        // A null name becomes "", so two types built with null names are equal.
        fName = getTypeName(name);
    }

    @Override
    public String getName() {
        return fName;
    }

    /** Tells whether the type is being processed in a sequence
     * @return true if the type is being processed in a sequence, false otherwise. */
    @Override
    public boolean isInProcessingSequence() {
    	return fInProcessingSequence.get();
    }

    /**
     * Returns the register's live values view, so sub-types registered later appear in it.
     */
    @Override
    public Collection<SubTypeID> getSubTypeIDs() {
		return fSubTypeRegister.values();
	}

    /**
     * Only MainTypeIDImpl instances can be equal, and only by name. hashCode uses the name alone
     * to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        if(obj instanceof MainTypeIDImpl) {
            final TypeID that = (TypeID)obj;
            return getName().equals(that.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(getName()).toHashCode();
    }

    /**
     * putIfAbsent makes every caller registering the same name get the same instance, even when
     * calls race. The freshly built candidate is dropped if one already exists.
     */
    @Override
	public SubTypeID registerSubTypeID(String subType) {
		final String subTypeName = getTypeName(subType);
		final SubTypeID aSubTypeID = new SubTypeIDImpl(subTypeName, this);
		final SubTypeID previousSubTypeID = fSubTypeRegister.putIfAbsent(subTypeName, aSubTypeID);
		return previousSubTypeID == null ? fSubTypeRegister.get(subTypeName) : previousSubTypeID;
	}

	/**
	 * Sets a value indicating whether the type is being processed in a sequence.
	 * @param inProcessingSequence True if the type is being processed in a sequence, false otherwise.
	 */
    public void setInProcessingSequence(final boolean inProcessingSequence) {
		this.fInProcessingSequence.set(inProcessingSequence);
	}

    /**
     * Gets a valid name for the type.
     * @param name The type name (if non-null) or null.
     * @return a valid (non-null) type name.
     */
    private static String getTypeName(String name) {
        return name == null ? "" : name;
    }
}
