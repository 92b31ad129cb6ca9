package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.toolbox.matlab.guide.ResourceManager;

/**
 * The group of alignment control components (buttons, labels, text fields) for 
 * horizontal distribution/alignment.
 * This is used to group all the controls that position components by 
 * their widths.
 *
 */
class HAlignmentGroup extends AlignmentGroup {
    
    // The horizontal command is used to send the action needed, and 
    // then used to get the button (from the Vector of buttons) back, if it was
    // the selected button.
    // Each command is associated with the icon at the same index
    // in the array of icons below.  The size of each of the arrays below is equal.
    private static final int[] H_COMMANDS = { 
        AlignmentPanel.OFF,                   
        AlignmentPanel.LEFT_ALIGNMENT, 
        AlignmentPanel.CENTER_ALIGNMENT, 
        AlignmentPanel.RIGHT_ALIGNMENT,  
        AlignmentPanel.INSIDE_DISTRIBUTION, 
        AlignmentPanel.LEFT_DISTRIBUTION, 
        AlignmentPanel.CENTER_DISTRIBUTION,
        AlignmentPanel.RIGHT_DISTRIBUTION, 
        
    };

    //the order below is important; make sure the above lines not  
    // shuffled and line up in the same order
    private static final String[] H_ICONS = { 
        "NoAlign.gif",  
        "HLeftJustifyAlign.gif", 
        "HCenterJustifyAlign.gif",  
        "HRightJustifyAlign.gif", 
        "HInsideDist.gif", 
        "HLeftDist.gif",  
        "HCenterDist.gif", 
        "HRightDist.gif",
    };
    
    /**
     * H_COMMANDS[i] pairs with H_ICONS[i]. setup puts the first four in the Align row and the rest
     * in the Distribute row, so both arrays must keep the same length and order. Some values, such
     * as CENTER_ALIGNMENT, are shared with the vertical group, and doAlign tells them apart by
     * argument position.
     */
    protected HAlignmentGroup() {
        setup(ResourceManager.getString("groupbox.horizontal"),H_ICONS,H_COMMANDS);
    } //constructor
    
} //class HAlignmentGroup
