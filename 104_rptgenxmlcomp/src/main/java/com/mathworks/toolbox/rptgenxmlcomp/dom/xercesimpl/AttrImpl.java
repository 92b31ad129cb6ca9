package com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;

import java.util.EnumSet;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;

/**
 * ComparisonAttribute provides an interface for hiding information from the
 * comparator engine.
 * <p>
 * <code>ComparisonAttribute</code> uses bitfields to track information about
 * the state of an attribute on a particular ComparisonNode. This information
 * determines:
 * <p>
 * - <code>EditType</code> · Eg. is the attribute updated, unmatched
 * <p>
 * - <code>VisibilityState</code> · Is the attribute marked visible?
 * <p>
 * - <code>MatchState</code> · Is it approved?
 * <p>
 * AttrImpl uses a mask class to provide a consistent interface for external entities
 * that is hidden from the comparator engine.
 */
public class AttrImpl extends org.apache.xerces.dom.AttrImpl implements ComparisonAttribute {

	/**
	 * Layout of mStatusFlags: bits 0-1 hold edit types, bits 2-4 filters, bit 5 visibility and bit
	 * 6 approval. Bit 7 is unused, which keeps every mask positive as a byte.
	 */
	final static byte MASK_EDIT_UPDATED = 0x01;
	final static byte MASK_EDIT_UNMATCHED = 0x02;

	/**
	 * The lookup arrays are indexed by enum ordinal, so their entries must follow the declaration
	 * order of the matching enum constants. An ordinal past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final static byte[] sEditTypeToMask = { MASK_EDIT_UPDATED,
			MASK_EDIT_UNMATCHED };

	final static byte MASK_EDITED = MASK_EDIT_UPDATED | MASK_EDIT_UNMATCHED;

	final static byte[] sCompositeEditTypeToMask = { MASK_EDITED };

	final static byte MASK_FILTER_0 = 0x04;
	final static byte MASK_FILTER_1 = 0x08;
	final static byte MASK_FILTER_2 = 0x10;

	/**
	 * Filter index i maps to bit 2+i, so the valid indices are 0 to 2 and getMaxFilters reports 3.
	 */
	final static byte[] sFilterToMask = { MASK_FILTER_0, MASK_FILTER_1,
			MASK_FILTER_2 };
	
	final static byte MASK_FILTER_ALL = MASK_FILTER_0 | MASK_FILTER_1
			| MASK_FILTER_2;

	final static byte MASK_VISIBLE_SELF = 0x20;

	final static byte[] sVisibilityStateToMask = { MASK_VISIBLE_SELF };

	final static byte MASK_VISIBILITY_STATE = MASK_VISIBLE_SELF;

	final static byte MASK_APPROVED = 0x40;

	final static byte[] sMatchStateToMask = { MASK_APPROVED };

	final static byte MASK_MATCH_STATE = MASK_APPROVED;

	/**
	 * The VisibilityMask class is a friend class to ComparisonAttribute such
	 * that it doesn't need to expose the gory details of the internal mask
	 * representation.
	 * 
	 */
	private static class VisibilityMaskImpl implements VisibilityMask {
		// By default, the attribute is visible
		private int mMask = 0;
		
		/**
		 * Builds a mask from the given filters and match states.
		 * 
		 * @param aFilters
		 * 		a <code>List</code> of the filters that you wish to include
		 * @param aMatchState
		 * 		any of the <code>MatchState</code>s to be included
		 */
		private VisibilityMaskImpl(
				List<Integer> aFilters,
				EnumSet<MatchState> aMatchState) {
			/*
			 * Loop through the filters and add on for each filter passed in
			 */
			for (Integer i : aFilters) {
				// The assert runs only with assertions enabled. Otherwise an index of 3 or more,
				// or a negative one, throws ArrayIndexOutOfBoundsException on the next line.
				assert i < sFilterToMask.length;
				mMask |= sFilterToMask[i];
			}
			/*
			 * Loop through the matched states and add in the requested types
			 */
			for (MatchState m : aMatchState) {
				// sMatchStateToMask has one entry, so only the match state with ordinal 0 can be
				// added here.
				mMask |= sMatchStateToMask[m.ordinal()];
			}
		}
	}
	
	/**
     * Get a new VisibilityMask
     * <p>
     * The mask implementation is hidden within the package, so the comparator
     * engine can test an attribute's state without seeing or modifying it.
     * 
     * @param aFilters
     * 		a <code>List</code> of the filters that you wish to include
     * @param aMatchState
     * 		any of the <code>MatchState</code>s to be included
     * @return
     * 		A new <code>VisibilityMask</code> for the XML DOM.
     */	
	public static VisibilityMask createMask(List<Integer> aFilters,
			EnumSet<MatchState> aMatchState) {
		// Example: filters [0, 2] give the mask 0x04 | 0x10 = 0x14. An attribute with only filter
		// 1 set (0x08) stays visible, while one with filter 2 set does not. An empty filter list
		// and match set give mask 0, which every attribute passes.
		return new VisibilityMaskImpl(aFilters, aMatchState);
	}
	
	/**
	 * @return The number of filters that may be defined on an attribute.
	 */
	public static int getMaxFilters() {
		return sFilterToMask.length;
	}
	
	/**
	 * All flags of this attribute live in this one byte, and a new attribute starts with none set.
	 */
	private byte mStatusFlags = 0;

	/**
     * Construct a ComparisonAttribute
     * 
     */
	protected AttrImpl(final CoreDocumentImpl aDoc, final String aName) {
		super(aDoc, aName);
	}
	
	/**
     * Determine if this attribute has been marked with an {@link com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute.EditType}
	 * @param aEditType
	 * 		the <code>EditType</code> you wish to know the edit status of this attribute for.
	 * @return
	 * 		true if the edit status has been set
	 */
	@Override
	public boolean hasEditType(EditType aEditType) {
		return (mStatusFlags & sEditTypeToMask[aEditType.ordinal()]) != 0;
	}

	/**
     * Set the edit status flag on this attribute
	 * @param aEditType
	 * 		the <code>EditType</code> to set.
	 */	
	@Override
	public void setEditType(EditType aEditType) {
		mStatusFlags |= sEditTypeToMask[aEditType.ordinal()];
	}

	/**
     * Resets the edit status flag on this attribute
	 * @param aEditType
	 * 		the <code>EditType</code> to reset.
	 */	
	@Override
	public void resetEditType(EditType aEditType) {
		// The compound operator narrows the int result of ~ back to a byte, so no cast is needed
		// here. A plain assignment would need one.
		mStatusFlags &= ~sEditTypeToMask[aEditType.ordinal()];
	}

	/**
     * Reset all edit status flags of this attribute.
     * 
	 */	
	@Override
	public void resetEditType() {
		// Clears exactly the bits of MASK_EDITED.
		mStatusFlags &= ~(MASK_EDIT_UPDATED|MASK_EDIT_UNMATCHED);
	}

	/**
     * Determine if this attribute has been marked with an {@link com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute.CompositeEditType}
	 * @param aEditType
	 * 		the <code>CompositeEditType</code> you wish to know the edit status of this attribute for.
	 * @return
	 * 		true if any of the edit statuses has been set
	 */
	@Override
	public boolean hasEditType(CompositeEditType aEditType) {
		// True if either edit bit is set.
		return (mStatusFlags & sCompositeEditTypeToMask[aEditType.ordinal()]) != 0;
	}

	/**
     * Return true if this attribute has been marked with the specified filter index.
	 * 
	 * @param aFilterNumber
	 * 		the filter you wish to know the setting for
	 * @return
	 * 		true if the filter has been set
     * @throws IndexOutOfBoundsException
     *      Parameter <code>aFilterNumber</code> is an invalid filter index.
	 */
	@Override
	public boolean hasFilter(int aFilterNumber) {
		return (mStatusFlags & sFilterToMask[aFilterNumber]) != 0;
	}

	/**
     * Sets the filter index on this attribute
	 * @param aFlagIdx
	 * 		the index you wish to set on this particular attribute
	 * @throws IndexOutOfBoundsException
     *      Parameter <code>aFlagIdx</code> is an invalid filter index.
	 */
	@Override
	public void setFilter(int aFlagIdx) {
		mStatusFlags |= sFilterToMask[aFlagIdx];
	}
	
	/**
     * Resets the filter index on this attribute
	 * @param aFlagIdx
	 * 		the index you wish to reset on this particular attribute
     * @throws IndexOutOfBoundsException
     *      Parameter <code>aFlagIdx</code> is an invalid filter index.
	 */
	@Override
	public void resetFilter(int aFlagIdx) {
		mStatusFlags &= ~sFilterToMask[aFlagIdx];
	}
	
	/**
     * Reset all filter flags of this attribute.
     * 
	 */	
	@Override
	public void resetFilter() {
		mStatusFlags &= ~(MASK_FILTER_0|MASK_FILTER_1|MASK_FILTER_2);
	}
	
	/**
     * Verify if this attribute should be visible.
     * 
	 * @param aMask
	 * 		the mask of filters and match states to test against
	 * @return
	 * 		true if none of the flags in the mask are set
	 */
	@Override
	public boolean isVisible(VisibilityMask aMask) {
		// Only masks built by this class's createMask can be passed. A node mask is a different
		// class and throws ClassCastException.
		VisibilityMaskImpl vm = (VisibilityMaskImpl) aMask;
		
		// Edit and visibility bits never enter a mask, so they never hide an attribute.
		return (mStatusFlags & vm.mMask) == 0;
	}
	
	/**
	 * Return true if the visibility state is set.
	 * @param aVisibilityState
	 * 		a state that indicates the attribute's visibility
	 * @return
	 * 		true if the <code>VisibilityState</code> is set
	 */
	@Override
	public boolean hasVisibilityState(VisibilityState aVisibilityState) {
		return (mStatusFlags & sVisibilityStateToMask[aVisibilityState.ordinal()]) != 0;
	}

	/**
	 * Will set the aVisibilityState
	 * 
	 * @param aVisibilityState
	 * 		the state to set
	 */		
	@Override
	public void setVisibilityState(VisibilityState aVisibilityState) {
		// Only the visibility state with ordinal 0 has an entry.
		mStatusFlags |= sVisibilityStateToMask[aVisibilityState.ordinal()];
	}
	
	/**
	 * Will reset the specified aVisibilityState
	 * 
	 * @param aVisibilityState
	 * 		removes the flag if set
	 */
	@Override
	public void resetVisibilityState(VisibilityState aVisibilityState) {
		mStatusFlags &= ~sVisibilityStateToMask[aVisibilityState.ordinal()];	
	}

	/**
	 * Will reset any aVisibilityStates
	 * 
	 */
	@Override
	public void resetVisibilityState() {
		mStatusFlags &= ~MASK_VISIBLE_SELF;	
	}
	
	/**
	 * Will let you see if the <code>MatchState</code> has been set
	 * 
	 * @param aMatchState
	 * 		a state that indicates the attribute's state when being compared to partners.
	 * @return
	 * 		true if the <code>MatchState</code> is set
	 */
	@Override
	public boolean hasMatchState(MatchState aMatchState) {
		return (mStatusFlags & sMatchStateToMask[aMatchState.ordinal()]) != 0;
	}

	/**
	 * Will set the MatchState
	 * 
	 * @param aMatchState
	 * 		the state to set
	 */
	@Override
	public void setMatchState(MatchState aMatchState) {
		mStatusFlags |= sMatchStateToMask[aMatchState.ordinal()];
	}
	
	/**
	 * Will remove the MatchState
	 * 
	 * @param aMatchState
	 * 		the state to remove
	 */
	@Override
	public void resetMatchState(MatchState aMatchState) {
		mStatusFlags &= ~sMatchStateToMask[aMatchState.ordinal()];
	}
	
	/**
	 * Will reset MatchState
	 * 
	 */
	@Override
	public void resetMatchState() {
		mStatusFlags &= ~MASK_APPROVED;
	}
	
	/**
	 * Will clear all status flags
	 */
	@Override
	public void reset() {
		// Clears filters, approval and visibility as well as edit types.
		mStatusFlags = 0;
	}
	
	@Override
	public void internValue() {
		// Interning lets equal values share one String instance.
		setValue(getValue().intern());
	}
}
