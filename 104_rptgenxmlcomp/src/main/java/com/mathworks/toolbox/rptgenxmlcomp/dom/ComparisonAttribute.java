package com.mathworks.toolbox.rptgenxmlcomp.dom;

import org.w3c.dom.Attr;

/**
 * An attribute with additional information necessary for comparison.
 */
public interface ComparisonAttribute extends Attr {

    /**
     * High level attribute match state enumeration.
     */
    public enum MatchState {
        /** Matched and updated attribute has been approved. */
        APPROVED
    }

    /**
     * Simple attribute edit types enumeration.
     */
    public enum EditType {
        /** Attribute has been updated. */
        UPDATED,

        /** The attribute has not been matched to an attribute in the partner
         * node.
         */
        UNMATCHED
    }

    /**
     * Composite attribute edit types.
     */
    public enum CompositeEditType {
        /** Indicates an attribute has been edited in some way (i.e. has been
         * updated or unmatched).
         */
        EDITED
    }

    /**
     * Marker interface which is used to determine the visibility of attributes.
     */
    public interface VisibilityMask { }

    /**
     * Enumeration used to indicate the visibility of the attribute.
     */
    public enum VisibilityState {

        /** Visibility of the attribute. */
        SELF;
    }

    /**
     * Checks if the Attribute possess the supplied state.
     *
     * @param pState - state to check for.
     *
     * @return <code>true</code> if the state is found.
     */
    public boolean hasMatchState(final MatchState pState);

    /**
     * Adds the supplied state to the Attribute.
     *
     * @param pState - state to add.
     */
    public void setMatchState(final MatchState pState);

    /**
     * Removes the supplied state from the Attribute.
     *
     * @param pState - state to remove.
     */
    public void resetMatchState(final MatchState pState);

    /**
     * Removes all states held by the Attribute.
     */
    public void resetMatchState();

    /**
     * Checks if the Attribute possess the specified edit type.
     *
     * @param pEditType - edit type to check for.
     *
     * @return <code>true</code> if the Attribute is marked with that edit type.
     */
    public boolean hasEditType(final EditType pEditType);

    /**
     * Adds the specified edit type to the Attribute.
     *
     * @param pEditType - edit type to add
     */
    public void setEditType(final EditType pEditType);

    /**
     * Removes the specified edit type from the Attribute.
     *
     * @param pEditType - edit type to remove.
     */
    public void resetEditType(final EditType pEditType);

    /**
     * Removes all edit type information from the Attribute.
     */
    public void resetEditType();

    /**
     * Checks if the Attribute possess the specified edit type.
     *
     * @param pEditType - composite edit type to check for.
     *
     * @return <code>true</code> if the Attribute is marked with that edit
     * type.
     */
    public boolean hasEditType(final CompositeEditType pEditType);

    /**
     * Has the attribute been flagged with the supplied filter.
     *
     * @param pFilter - filter.
     *
     * @return <code>true</code> if the filter is set for the attribute.
     */
    public boolean hasFilter(final int pFilter);

    /**
     * Sets the supplied filter for the attribute.
     *
     * @param pFilter - filter.
     */
    public void setFilter(final int pFilter);

    /**
     * Removes the supplied filter for the attribute.
     *
     * @param pFilter - filter.
     */
    public void resetFilter(final int pFilter);

    /**
     * Resets all filter flags.
     */
    public void resetFilter();

    /**
     * Checks if the supplied visibility state is set for the attribute.
     *
     * @param pState - state to check for.
     *
     * @return <code>true</code> if the state is set.
     */
    public boolean hasVisibilityState(final VisibilityState pState);

    /**
     * Sets the supplied state for the attribute.
     *
     * @param pState - state to set.
     */
    public void setVisibilityState(final VisibilityState pState);

    /**
     * Removes the supplied state from the attribute.
     *
     * @param pState - state to remove.
     */
    public void resetVisibilityState(final VisibilityState pState);

    /**
     * Resets all visibility flags.
     */
    public void resetVisibilityState();

    /**
     * Determines if the attribute is visible.
     *
     * @param pMask - mask to use for visibility assessment.
     *
     * @return <code>false</code> if the attribute is not visible.
     */
    public boolean isVisible(final VisibilityMask pMask);

    /**
     * Resets all internal data held by the attribute to default values.
     */
    public void reset();

    /**
     * Interns the attribute's value.
     */
    public void internValue();
}
