/*
 * Builds the vertical alignment group the same way, with top, center and bottom alignments and the
 * matching distributions.
 */
package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.AlignmentIcon;

/**
 * Vertical implementation of the AlignmentGroup.
 * 
 */
class VAlignmentGroup extends AlignmentGroup {

    /**
     * Each code indexes the shared NAMES table for the button name. For example, TOP_DISTRIBUTION
     * works out to 11, which gives "Distribute Top".
     */
    private static final int[] V_COMMANDS = { AlignmentPanel.OFF, AlignmentPanel.TOP_ALIGNMENT,
            AlignmentPanel.CENTER_ALIGNMENT, AlignmentPanel.BOTTOM_ALIGNMENT, AlignmentPanel.INSIDE_DISTRIBUTION,
            AlignmentPanel.TOP_DISTRIBUTION, AlignmentPanel.CENTER_DISTRIBUTION, AlignmentPanel.BOTTOM_DISTRIBUTION, };

    /**
     * Setup loops over the icon count and reads V_COMMANDS at the same index, so this array must
     * match it in length and order.
     */
    private static final AlignmentIcon[] V_ICONS = { AlignmentIcon.NO_ALIGN, AlignmentIcon.VALIGN_JUST_TOP,
            AlignmentIcon.VALIGN_JUST_CENTER, AlignmentIcon.VALIGN_JUST_BOTTOM, AlignmentIcon.VALIGN_DIST_INSIDE,
            AlignmentIcon.VALIGN_DIST_TOP, AlignmentIcon.VALIGN_DIST_CENTER, AlignmentIcon.VALIGN_DIST_BOTTOM };

    protected VAlignmentGroup() {
        setup(ResourceManager.getString("groupbox.vertical"), V_ICONS, V_COMMANDS);
    }

}
