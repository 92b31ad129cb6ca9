package com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

/**
 * ElementImpl provides an implementation for the DOM interface
 * <code>ComparisonNode</code> enabling internal heuristics to remain hidden
 * from external user interfaces.
 * 
 * <p>
 * <code>ComparisonNode</code> uses bitfields to track information about
 * the state of a node object: match state, edit type, filters and
 * visibility state.
 * <p>
 * ElementImpl provides an implementation of {@link ComparisonNode} that
 * inherits the DOM implementation defined in its superclass <code>ElementImpl
 * </code> class. Additionally some structural utility methods are added to assist with
 * comparator implementation.
 * 
 * <p>{@link VisibilityMask} is a mask class used by the comparator engine to
 * reference fields pertaining to filter or flag status on a node.
 */
public class ElementImpl extends org.apache.xerces.dom.ElementImpl implements
		ComparisonNode {

	// Match state flags
	static final int MASK_LOCK = 0x01; 
	/**
	 * Layout of fStatusFlags: bits 0-3 hold match state, 4-11 edit types, 12-27 filters and 28-29
	 * visibility. Bits 30-31 are unused, and the methods of this class never set the reserved
	 * bits.
	 */
	static final int MASK_APPROVED = 0x02; 
	static final int MASK_RESERVED_1 = 0x04; 
	static final int MASK_RESERVED_2 = 0x08; 
	
    // Mask used to obtain MatchState
    static final int[] sMatchStateToMask = { MASK_LOCK, MASK_APPROVED };

    // All match state flags
    static final int MASK_MATCH_STATE = MASK_LOCK | MASK_APPROVED;

    // Edit Type Flags
    static final int MASK_EDIT_ATTR     = 0x10;
    static final int MASK_EDIT_TEXT     = 0x20;
    static final int MASK_EDIT_MOVED    = 0x40;
    static final int MASK_EDIT_ALIGNED  = 0x80;
    static final int MASK_EDIT_UNMATCHED= 0x100;
    static final int MASK_EDIT_DESCENDANT= 0x200;
    static final int MASK_EDIT_RESERVED_1  = 0x400;
    static final int MASK_EDIT_RESERVED_2  = 0x800;

    /**
     * Entries are looked up by EditType ordinal, so their order must follow the enum's declaration
     * order. A new edit type needs an entry at the matching position.
     */
    static final int[] sEditTypeToMask = {    
        MASK_EDIT_ATTR,
        MASK_EDIT_TEXT,
        MASK_EDIT_MOVED,
        MASK_EDIT_ALIGNED,
        MASK_EDIT_UNMATCHED,
        MASK_EDIT_DESCENDANT
    };
    
    /**
     * The composite values are UPDATED 0x30, DISPLACED 0xC0, SELF_EXCEPT_ATTR 0x1E0, SELF 0x1F0
     * and SELF_OR_DESCENDANT 0x3F0.
     */
    static final int MASK_EDIT_UPDATED      = MASK_EDIT_ATTR | MASK_EDIT_TEXT;
    static final int MASK_EDIT_DISPLACED    = MASK_EDIT_MOVED | MASK_EDIT_ALIGNED;
    static final int MASK_EDIT_SELF_EXCEPT_ATTR	= MASK_EDIT_TEXT |
															MASK_EDIT_MOVED |
															MASK_EDIT_ALIGNED |
															MASK_EDIT_UNMATCHED;
	static final int MASK_EDIT_SELF = MASK_EDIT_SELF_EXCEPT_ATTR | MASK_EDIT_ATTR;
	static final int MASK_EDIT_SELF_OR_DESCENDANT = MASK_EDIT_SELF | MASK_EDIT_DESCENDANT;

	/**
	 * Indexed by CompositeEditType ordinal. A composite test is true when any one of its bits is
	 * set.
	 */
	static final int[] sCompositeEditTypeToMask = {    
        MASK_EDIT_UPDATED,
        MASK_EDIT_DISPLACED,
        MASK_EDIT_SELF_EXCEPT_ATTR,
        MASK_EDIT_SELF,
        MASK_EDIT_SELF_OR_DESCENDANT
    };    
    
    // Filter Status Flags
    static final int MASK_FILTER_00 = 0x1000;
    /**
     * Filter index i maps to bit 12+i, so indices 0 to 15 are valid and getMaxFilters reports 16.
     */
    static final int MASK_FILTER_01 = 0x2000;
    static final int MASK_FILTER_02 = 0x4000;
    static final int MASK_FILTER_03 = 0x8000;
    static final int MASK_FILTER_04 = 0x10000;
    static final int MASK_FILTER_05 = 0x20000;
    static final int MASK_FILTER_06 = 0x40000;
    static final int MASK_FILTER_07 = 0x80000;
    static final int MASK_FILTER_08 = 0x100000;
    static final int MASK_FILTER_09 = 0x200000;
    static final int MASK_FILTER_10 = 0x400000;
    static final int MASK_FILTER_11 = 0x800000;
    static final int MASK_FILTER_12 = 0x1000000;
    static final int MASK_FILTER_13 = 0x2000000;
    static final int MASK_FILTER_14 = 0x4000000;
    static final int MASK_FILTER_15 = 0x8000000;

    // Mask used to obtain a filter
    static final int[] sFilterToMask = {
        MASK_FILTER_00,
        MASK_FILTER_01,
        MASK_FILTER_02,
        MASK_FILTER_03,
        MASK_FILTER_04,
        MASK_FILTER_05,
        MASK_FILTER_06,
        MASK_FILTER_07,
        MASK_FILTER_08,
        MASK_FILTER_09,
        MASK_FILTER_10,
        MASK_FILTER_11,
        MASK_FILTER_12,
        MASK_FILTER_13,
        MASK_FILTER_14,
        MASK_FILTER_15
    };
    
    /**
     * Equals 0xFFFF000, the sixteen filter bits.
     */
    static final int MASK_FILTER_ALL = MASK_FILTER_00 | MASK_FILTER_01 | MASK_FILTER_02 | MASK_FILTER_03 |
    					MASK_FILTER_04 | MASK_FILTER_05 | MASK_FILTER_06 | MASK_FILTER_07 |
    					MASK_FILTER_08 | MASK_FILTER_09 | MASK_FILTER_10 | MASK_FILTER_11 |
    					MASK_FILTER_12 | MASK_FILTER_13 | MASK_FILTER_14 | MASK_FILTER_15;
    // Visibility State
    
    static final int MASK_VISIBLE_SELF = 0x10000000;
    static final int MASK_VISIBLE_DESCENDANT = 0x20000000;

    /**
     * Indexed by VisibilityState ordinal: ordinal 0 maps to bit 28 and ordinal 1 to bit 29.
     */
    static final int[] sVisibilityStateToMask = {
    	MASK_VISIBLE_SELF,
    	MASK_VISIBLE_DESCENDANT
    };
    
    static final int MASK_VISIBILITY_STATE = MASK_VISIBLE_SELF | MASK_VISIBLE_DESCENDANT;

	/**
	 * The VisibilityMask class is a friend class to ComparisonNode such that it doesn't need to 
	 * expose the gory details of the internal mask representation.  
	 * 
	 */
	private static class VisibilityMaskImpl implements VisibilityMask {
		// By default, the node is visible
		private int fMask = 0;
		
		/**
		 * Builds a mask from the given filters and match states.
		 * 
		 * @param aFilters
		 * 		a <code>List</code> of the filters that you wish to include
		 * @param aMatchState
		 * 		any of the <code>MatchState</code>s to be included
		 */
		private VisibilityMaskImpl(
				List<Integer> aFilters, EnumSet<MatchState> aMatchState) {
			/*
			 * Loop through the filters and add on for each filter passed in
			 */
			for (Integer i : aFilters) {
				// Runs only with assertions enabled. Otherwise an index of 16 or more, or below 0,
				// throws ArrayIndexOutOfBoundsException on the next line.
				assert i < sFilterToMask.length;
				fMask |= sFilterToMask[i];
			}
			/*
			 * Loop through the matched states and add in the requested types
			 */
			for (MatchState m : aMatchState) {
				// Example: filters [0, 15] plus the match state with ordinal 0 give 0x1000 |
				// 0x8000000 | 0x01 = 0x8001001.
				fMask |= sMatchStateToMask[m.ordinal()];
			}
		}
	}
	
    /**
     * Get a new VisibilityMask
     * <p>
     * The mask implementation is hidden within the package, so the comparator
     * engine can test a node's state without seeing or modifying it.
     * 
     * @param aFilters
     * 		a <code>List</code> of the filters that you wish to include
     * @param aMatchState
     * 		any of the <code>MatchState</code>s to be included
     * @return
     * 		A new <code>VisibilityMask</code> for the XML DOM.
     */		
	public static VisibilityMask createMask(
			List<Integer> aFilters, EnumSet<MatchState> aMatchState) {
		// Edit and visibility bits never enter a mask, so only filters and match states can hide a
		// node. An empty filter list and match set give mask 0, which every node passes.
		return new VisibilityMaskImpl(aFilters, aMatchState);
	}
	/**
	 * @return The number of filters that may be defined on a Node.
	 */	
	public static int getMaxFilters() {
		return sFilterToMask.length;
	}
	
	/**
	 * The comparison partner of this node.
	 */
	private ComparisonNode fPartner;
	
	/**
	 * Null until setTypeID is called. Before then, the type methods below throw
	 * NullPointerException.
	 */
	private SubTypeID fTypeID;
	
	/** A bitfield of flags used for comparison. */
	private int fStatusFlags;
	
	/**
	 * Created lazily by getId. It is random rather than derived from the element's content, so two
	 * partnered elements get unrelated ids.
	 */
	private UUID fId;

	/**
	 * Constructs an element with the specified name.
	 * 
	 * @param ownerDoc
	 *            The document we belong to.
	 * @param name
	 *            The qualified name of the Element.
	 */
	public ElementImpl(CoreDocumentImpl ownerDoc, String name) {
		super(ownerDoc, name);
		fPartner = null;
		fTypeID = null;
		fStatusFlags = 0;
	}
	
	/**
	 * Returns the identifier of this element, generating a random UUID on
	 * first use.
	 */	
	public UUID getId() {
		// Once assigned, the id stays fixed for this object; reset does not clear it.
		if (fId == null) {
			fId = UUID.randomUUID();
		}
		return fId;
	}

	/**
	 * Provides the Main Type extracted from the Sub Type.
	 * 
	 * @return
	 * 		The main type for this node.
	 */
	public MainTypeID getMainTypeID() {
		return fTypeID.getMainTypeID();
	}

	/**
	 * Provides the Sub Type ID.
	 * 
	 * @return
	 * 		the sub type for this node.
	 */
	public SubTypeID getSubTypeID() {
		return fTypeID;
	}
	/**
	 * Return true if the sub type of this node is in the processing sequence.
	 */
	public boolean isInProcessingSequence() {
		return this.fTypeID.isInProcessingSequence();
	}

	/**
	 * Checks if the subtype of this node equals the subtype passed in.
	 * 
	 * @param aSubTypeId
	 *            the subtype to be compared to.
	 * @return true if the type of this equals aSubTypeId, false otherwise.
	 */
	public boolean isSubTypeID(SubTypeID aSubTypeId) {
		return this.fTypeID.equals(aSubTypeId);
	}

	/**
	 * Checks if the type of this node matches the type of the
	 * node passed in.
	 * 
	 * @param aElement
	 *            the other element to get the type from
	 * @return true if the other node has the subtype of this node.
	 */
	public boolean compareTypeID(ComparisonNode aElement) {
		assert(aElement != null);
		// Asks the other node, so that node's type must be set. If this node's type is null, the
		// result is false rather than an exception.
		return aElement.isSubTypeID(this.fTypeID);
	}
	// CHECKSTYLE:OFF
	/**
	 * Set the typeID for this element.
	 */
	public void setTypeID(SubTypeID aTypeID) {
		this.fTypeID = aTypeID;
	}


	/**
	 * @see com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode#setPartner(com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode)
	 */
	public void setPartner(ComparisonNode aNode) {
		// Sets one direction only. parentsPartnered needs both nodes pointing at each other.
		this.fPartner = aNode;
	}

	/**
	 * Will reset the partner to NULL.
	 */
	public void resetPartner() {
		fPartner = null;
	}

	/**
	 * @return the partner node for this comparison node.
	 */
	public ComparisonNode getPartner() {
		return fPartner;
	}
	
	/**
	 * Lets you know if the partner property is set.
	 */
	public boolean hasPartner() {
		return (fPartner != null) ? true : false;
	}

	// CHECKSTYLE:ON
	/**
	 * @return true if the parent element or document has a partner.
	 */
	public boolean parentHasPartner() {
		boolean partner = false;

		// A node with no parent throws NullPointerException at the switch.
		final Node parent = getParentNode();
	
		switch (parent.getNodeType()) {
		// The casts assume element parents are ComparisonNode and the document is a
		// ComparisonDocument, as elements created through DocumentImpl are.
		case Node.ELEMENT_NODE:
			partner = ((ComparisonNode) parent).hasPartner();
			break;
		case Node.DOCUMENT_NODE:
			partner = ((ComparisonDocument) parent).hasPartner();
			break;
		// Any other kind of parent, such as a document fragment, counts as having no partner.
		default:
			break;
		}
		
		return partner;
	}

	/**
	 * Check if parent Elements are partners of each other.
	 * 
	 * @param aElement
	 *            the Element hierarchy to check if this parent is its partner.
	 * @return true if parent Elements are partners of each other.
	 */
	public boolean parentsPartnered(ComparisonNode aElement) {
		boolean partnered = false;

		final Node parent = getParentNode();
		final Node otherParent = aElement.getParentNode();

		// Parents of different node types, such as an element and a document, are never treated as
		// partners.
		if (parent.getNodeType() != otherParent.getNodeType()) {
			return false;
		}
		
		switch (parent.getNodeType()) {
		case Node.ELEMENT_NODE:
			// Each parent must point at the other; a one-way link gives false.
			partnered = ((ComparisonNode) parent).getPartner() == otherParent
					&& ((ComparisonNode) otherParent).getPartner() == parent;
			break;
		case Node.DOCUMENT_NODE:
			partnered = ((ComparisonDocument) parent).getPartner() == otherParent
					&& ((ComparisonDocument) otherParent).getPartner() == parent;
			break;
		default:
			break;
		}

		return partnered;
	}

	/**
     * Determines if this node has the specified MatchState.
     * 
     * @param aMatchState 
     *   the match state to check
     * @return
     *   True if the specified match state is set on this node.     
	 */
	public boolean hasMatchState(MatchState aMatchState) {
		return (fStatusFlags & sMatchStateToMask[aMatchState.ordinal()]) != 0;
	}

	/**
     * Set the specified match state flag on this node. 
	 */
	public void setMatchState(MatchState aMatchState) {
		fStatusFlags |= sMatchStateToMask[aMatchState.ordinal()];
	}
	/**
     * Resets the specified match state flag 
	 * 
	 * @param aMatchStateState
	 *                The flag to reset.
	 */
	public void resetMatchState(MatchState aMatchStateState) {
		fStatusFlags &= ~sMatchStateToMask[aMatchStateState.ordinal()];
	}

	/**
     * Resets all match states.
	 * 
	 */
	public void resetMatchState() {
		fStatusFlags &= ~MASK_MATCH_STATE;
	}

	/**
     * Determines if the node has been marked with the specified edit type.
     * 
     * @param aEditType
     *  		some from <code>EditType</code>
     * 
     * @return
     * 		true if the aEditType was set on the node 
	 */
	public boolean hasEditType(EditType aEditType) {
		return (fStatusFlags & sEditTypeToMask[aEditType.ordinal()]) != 0;
	}

	/**
     * Set the specified edit type flag on this node. 
	 */
	public void setEditType(EditType aEditType) {
		fStatusFlags |= sEditTypeToMask[aEditType.ordinal()];
	}

	/**
     * Reset the specified edit type flag on this node. 
     * @param aEditType
     * 				Remove the flag from the node
	 */
	public void resetEditType(EditType aEditType) {
		fStatusFlags &= ~sEditTypeToMask[aEditType.ordinal()];
	}

	/**
     * Reset all edit type flags on this node. 
	 */
	public void resetEditType() {
		// Also clears the descendant edit bit, because MASK_EDIT_SELF_OR_DESCENDANT covers all six
		// edit types (0x3F0). The reserved edit bits are left alone.
		fStatusFlags &= ~MASK_EDIT_SELF_OR_DESCENDANT;
	}

	/**
     * Determines if the node has any of the edit types of the composite
     * edit type.
     * 
     * @param aEditType
     *  		some from <code>CompositeEditType</code>
     * 
     * @return
     * 		true if any of the edit types was set on the node 
	 */
	public boolean hasEditType(CompositeEditType aEditType) {
		return (fStatusFlags & sCompositeEditTypeToMask[aEditType.ordinal()]) != 0;
	}

	/**
     * Return true if this node has been marked with the specified filter index.
	 */
	public boolean hasFilter(int aFilterNumber) {
		// An index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
		return (fStatusFlags & sFilterToMask[aFilterNumber]) != 0;
	}
	/**
     * Sets the filter index on this node
	 * @param aFilterNumber
	 * 		the index you wish to set on this particular node
	 */
	public void setFilter(int aFilterNumber) {
		fStatusFlags |= sFilterToMask[aFilterNumber];
	}
	
	/**
     * Resets the filter index on this node
	 * @param aFilterNumber
	 * 		the index you wish to reset on this particular node
	 */
	public void resetFilter(int aFilterNumber) {
		fStatusFlags &= ~sFilterToMask[aFilterNumber];
	}
	
	/**
     * Reset all filter flags of this node.
	 */	
	public void resetFilter() {
		fStatusFlags &= ~MASK_FILTER_ALL;
	}
	
	/**
     * Verify if this node should be visible.
     * 
	 * @param aMask
	 * 		the mask of filters and match states to test against
	 * @return
	 * 		true if none of the flags in the mask are set
	 */
	public boolean isVisible(VisibilityMask aMask) {
		// Only masks built by this class's createMask can be passed. An attribute mask is a
		// different class and throws ClassCastException.
		return (fStatusFlags & ((VisibilityMaskImpl)aMask).fMask) == 0;
	}

	/**
     * Return true if the specified visibility state is set on this node. 
	 */
	public boolean hasVisibilityState(VisibilityState aVisibilityState) {
		return (fStatusFlags & sVisibilityStateToMask[aVisibilityState.ordinal()]) != 0;
	}

	/**
     * Set the specified visibility state flag on this node. 
	 */
	public void setVisibilityState(VisibilityState aVisibilityState) {
		fStatusFlags |= sVisibilityStateToMask[aVisibilityState.ordinal()];
	}

	/**
	 * Remove the specified visibility state flag from the node
	 */
	public void resetVisibilityState(VisibilityState aVisibilityState) {
		fStatusFlags &= ~sVisibilityStateToMask[aVisibilityState.ordinal()];
	}
	
	/**
     * Reset all visibility state flags on this node. 
 	 */
	public void resetVisibilityState() {
		fStatusFlags &= ~MASK_VISIBILITY_STATE;
	}
	
	/**
     * Return true if any visibility state flag is set on this node. 
	 */
	public boolean hasVisibilityState() {
		// True when either the self bit or the descendant bit is set.
		return (fStatusFlags & MASK_VISIBILITY_STATE) != 0;
	}
	
	/**
	 * Removes all status flags from the node.
	 */
	public void resetFlags() {
		// Clears every bit, including filters and reserved bits, but leaves the partner, type ID
		// and id unchanged.
		fStatusFlags = 0;
	}

	// CHECKSTYLE:ON
	/**
	 * Will remove all comparison specific data.
	 * 
	 * @see #resetFlags()
	 * @see #resetPartner()
	 */
	public void reset() {
		// Clears the flags and the partner, but keeps the type ID and the id.
		resetFlags();
		resetPartner();
	}
}
