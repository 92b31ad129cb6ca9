package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;

import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Base interface for comparison DOM XML nodes. These nodes extend
 * the W3C element node and have extra information added to them which is
 * necessary for comparison.
 *
 * <p>Standard operations such as setting or retrieving attribute values etc
 * can be carried out with reference to the standard W3C element node
 * interface.
 */
public interface ComparisonNode extends Element {

    /**
     * High level match state enumeration.
     */
    public enum MatchState {
        /**
         * This node has been marked to take part in a matching operation.
         */
        LOCK,

        /** Matched and updated node has been approved. */
        APPROVED
    }

    /**
     * Simple edit type information.
     */
    public enum EditType {
        /** Indicates an attribute of the node has been edited in some way. */
        ATTR,

        /** Indicates the node's text value has been edited in some way. */
        TEXT,

        /** Indicates the node has been moved. */
        MOVED,

        /** Indicates the node has been aligned. */
        ALIGNED,

        /** Indicates the node has not been matched. */
        UNMATCHED,

        /** Indicates a descendant of the node has been edited in some way. */
        DESCENDANT
    }

    /**
     * Composite edit type information, combining simple edit types.
     */
    public enum CompositeEditType {
        /** Indicates the node has been edited in some way (i.e. has been
         * updated (more than just moved) or has been unmatched).
         */
        UPDATED,

        /** Indicates a node has been displaced (i.e. has been moved or has
         * been aligned).
         */
        DISPLACED,

        /** Indicates the node has been edited in some way excluding any
         * edits to its attributes.
         */
        SELF_EXCEPT_ATTRIBUTE,

        /** Indicates the node has been edited in some way including any
         * edits to its attributes.
         */
        EDITED,

        /** Indicates the node or any of its descendants has been edited in
         * some way.
         */
        SELF_OR_DESCENDANT
    }

    /**
     * Marker interface which is used to determine the visibility of nodes in
     * a document.
     */
    public interface VisibilityMask { }

    /**
     * Enumeration defining the visibility of the node or of its descendants.
     */
    public enum VisibilityState {

        /** Visibility of the node. */
        SELF,

        /** Visibility of the node's descendants. */
        DESCENDANT
    }

    /**
     * @return This nodes main type ID.
     */
    public MainTypeID getMainTypeID();

    /**
     * @return This nodes sub-type ID.
     */
    public SubTypeID getSubTypeID();

    /**
     * Compares the sub-type ID with the supplied value.
     *
     * @param pTypeID - ID to compare.
     *
     * @return <code>true</code> if the supplied value equals the node's sub
     * type ID.
     */
    public boolean isSubTypeID(final SubTypeID pTypeID);

    /**
     * Compares the type IDs of this node and the given node.
     *
     * @param pNode - given node.
     *
     * @return <code>true</code> if the sub type IDs of the two nodes are equal.
     */
    public boolean compareTypeID(final ComparisonNode pNode);

    /**
     * @return <code>true</code> if this node is part of a processing sequence.
     */
    public boolean isInProcessingSequence();

    /**
     * Assigns a sub-type ID to a node.
     *
     * @param pTypeID - ID to assign.
     */
    public void setTypeID(final SubTypeID pTypeID);

    /**
     * Assigns a partner node to this one.
     *
     * @param pNode - partner node.
     */
    public void setPartner(final ComparisonNode pNode);

    /**
     * Removes any partnering from the currently assigned node (if any).
     */
    public void resetPartner();

    /**
     * @return The partner node.
     */
    public ComparisonNode getPartner();

    /**
     * @return <code>true</code> if this node has a partner.
     */
    public boolean hasPartner();

    /**
     * @return <code>true</code> if this node's parent has a partner.
     */
    public boolean parentHasPartner();

    /**
     * Compares two sets of parental nodes to see if they are partnered.
     *
     * @param pNode - second node.
     *
     * @return <code>true</code> if the parents of the two nodes are partnered.
     */
    public boolean parentsPartnered(final ComparisonNode pNode);

    /**
     * Determines if the node possesses the supplied state.
     *
     * @param pState - comparison state to check for.
     *
     * @return <code>true</code> if the supplied state is found.
     */
    public boolean hasMatchState(final MatchState pState);

    /**
     * Adds the supplied state to the node.
     *
     * @param pState - state to add.
     */
    public void setMatchState(final MatchState pState);

    /**
     * Removes the supplied state from the node.
     *
     * @param pState - state to remove.
     */
    public void resetMatchState(final MatchState pState);

    /**
     * Removes all states held by this node.
     */
    public void resetMatchState();

    /**
     * Checks if the node possesses the specified edit type.
     *
     * @param pEditType - edit type to check for.
     *
     * @return <code>true</code> if the node is marked with that edit type.
     */
    public boolean hasEditType(final EditType pEditType);

    /**
     * Adds the specified edit type to the node.
     *
     * @param pEditType - edit type to add
     */
    public void setEditType(final EditType pEditType);

    /**
     * Removes the specified edit type from the node.
     *
     * @param pEditType - edit type to remove.
     */
    public void resetEditType(final EditType pEditType);

    /**
     * Removes all edit type information from the node.
     */
    public void resetEditType();

    /**
     * Checks if the node possesses the specified composite edit type.
     *
     * @param pEditType - composite edit type to check for.
     *
     * @return <code>true</code> if the node is marked with that edit type.
     */
    public boolean hasEditType(final CompositeEditType pEditType);

    /**
     * Has the node been flagged with the supplied filter.
     *
     * @param pFilter - filter.
     *
     * @return <code>true</code> if the filter is set for the node.
     */
    public boolean hasFilter(final int pFilter);

    /**
     * Sets the supplied filter for the node.
     *
     * @param pFilter - filter.
     */
    public void setFilter(final int pFilter);

    /**
     * Removes the supplied filter for the node.
     *
     * @param pFilter - filter.
     */
    public void resetFilter(final int pFilter);

    /**
     * Resets all filter flags.
     */
    public void resetFilter();

    /**
     * Checks if the supplied visibility state is set for the node.
     *
     * @param pState - state to check for.
     *
     * @return <code>true</code> if the state is set.
     */
    public boolean hasVisibilityState(final VisibilityState pState);

    /**
     * @return <code>true</code> if at least one visibility state is set.
     */
    public boolean hasVisibilityState();
    
    /**
     * Sets the supplied state for the node.
     *
     * @param pState - state to set.
     */
    public void setVisibilityState(final VisibilityState pState);

    /**
     * Removes the supplied state from the node.
     *
     * @param pState - state to remove.
     */
    public void resetVisibilityState(final VisibilityState pState);

    /**
     * Resets all visibility flags.
     */
    public void resetVisibilityState();

    /**
     * Determines if the node is visible.
     *
     * @param pMask - mask to use for visibility assessment.
     *
     * @return <code>false</code> if the node is not visible.
     */
    public boolean isVisible(final VisibilityMask pMask);

    /**
     * Resets match and edit type flags but leaves labels intact.
     */
    public void resetFlags();

    /**
     * Resets all internal data held by the node to default values.
     */
    public void reset();

    /**
     * @return ID associated with this node.
     */
    public UUID getId();
}
