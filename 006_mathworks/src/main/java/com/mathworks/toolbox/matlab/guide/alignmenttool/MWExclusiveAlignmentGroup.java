package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;

import java.io.Serializable;

/**
 * Exclusive button group that notifies its alignment group whenever
 * the selected button changes.
 *
 */
class MWExclusiveAlignmentGroup extends MWExclusiveGroup implements Serializable {
    
    private AlignmentGroup fAlignGroup;
    private MWExclusiveGroupItem fSelectedItem = null;
    
    protected MWExclusiveAlignmentGroup()
    {
        super();
    } //constructor
    
    //---------------------------------------------------------------------------
    /**
     * Tell the group who its alignment group object is; used to notify
     * the group of changes. 
     */
    protected void setAlignGroup(
        AlignmentGroup alignGroupParam
        )
    {
        // Must be set before any item is selected, because setSelectedItem dereferences it.
        fAlignGroup = alignGroupParam;
    } //setAlignGroup


    //---------------------------------------------------------------------------
    /**
     * Set the 'selected' item. At most one item may be selected. If item is null, clear
     * the selection.
     * Notify AlignmentGroup who can change its items to enable/disable based on selection
     * <p>
     * @param item The item to set selected state for.
     */
    public synchronized void setSelectedItem(MWExclusiveGroupItem item) {
        super.setSelectedItem(item);
        // Runs after the selection changes, so the enable check reads the newly selected button's
        // command.
        fAlignGroup.doDistEnableStates();
    } //setSelectedItem

} //class MWExclusiveAlignmentGroup
