package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.toolbox.matlab.guide.ResourceManager;

/**
 * The group of alignment control components (buttons, labels, text fields) for 
 * vertical distribution/alignment.
 * This is used to group all the controls that position components by 
 * their heights.
 *
 */
class VAlignmentGroup extends AlignmentGroup {
    
    // The vertical command is used to send the action needed, and 
    // then used to get the button (from the Vector of buttons) back, if it was
    // the selected button.
    // Each command is associated with the icon at the same index
    // in the array of icons below.  The size of each of the arrays below is equal.
    private static final int[] V_COMMANDS = { 
        AlignmentPanel.OFF, 
        AlignmentPanel.TOP_ALIGNMENT,  
        AlignmentPanel.CENTER_ALIGNMENT,  
        AlignmentPanel.BOTTOM_ALIGNMENT, 
        AlignmentPanel.INSIDE_DISTRIBUTION, 
        AlignmentPanel.TOP_DISTRIBUTION,  
        AlignmentPanel.CENTER_DISTRIBUTION,  
        AlignmentPanel.BOTTOM_DISTRIBUTION, 
    };

    //the order below is important; make sure the above lines not  
    // shuffled and line up in the same order
    private static final String[] V_ICONS = { 
        "NoAlign.gif",  
        "VTopJustifyAlign.gif", 
        "VCenterJustifyAlign.gif",  
        "VBottomJustifyAlign.gif", 
        "VInsideDist.gif",  
        "VTopDist.gif",  
        "VCenterDist.gif",  
        "VBottomDist.gif",
    };
    
    /**
     * V_COMMANDS[i] pairs with V_ICONS[i]. setup puts the first four in the Align row and the rest
     * in the Distribute row, so both arrays must keep the same length and order. Some values, such
     * as CENTER_ALIGNMENT, are shared with the horizontal group, and doAlign tells them apart by
     * argument position.
     */
    protected VAlignmentGroup() {
        setup(ResourceManager.getString("groupbox.vertical"),V_ICONS,V_COMMANDS);
    }
    
} //class VAlignmentGroup
