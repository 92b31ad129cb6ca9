/*
 * Builds the horizontal alignment group by passing its icons and command codes to the shared setup
 * in AlignmentGroup, which makes one toggle button for each icon and command pair.
 */
package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.icons.AlignmentIcon;

/**
 * A specific instance of the AlignmentGroup class to handle horizontal
 * alignments.
 * 
 */
class HAlignmentGroup extends AlignmentGroup {

    /**
     * Paired with H_ICONS by index. Setup puts the first four entries on the align row and the
     * rest on the distribute row. Only codes above 6 turn on the spacing controls, so all four
     * distribute buttons do.
     */
    private static final int[] H_COMMANDS = { AlignmentPanel.OFF, AlignmentPanel.LEFT_ALIGNMENT,
            AlignmentPanel.CENTER_ALIGNMENT, AlignmentPanel.RIGHT_ALIGNMENT,
            AlignmentPanel.INSIDE_DISTRIBUTION, AlignmentPanel.LEFT_DISTRIBUTION,
            AlignmentPanel.CENTER_DISTRIBUTION, AlignmentPanel.RIGHT_DISTRIBUTION, };

    private static final AlignmentIcon[] H_ICONS = { AlignmentIcon.NO_ALIGN, AlignmentIcon.HALIGN_JUST_LEFT,
            AlignmentIcon.HALIGN_JUST_CENTER, AlignmentIcon.HALIGN_JUST_RIGHT, AlignmentIcon.HALIGN_DIST_INSIDE,
            AlignmentIcon.HALIGN_DIST_LEFT, AlignmentIcon.HALIGN_DIST_CENTER, AlignmentIcon.HALIGN_DIST_RIGHT };

    protected HAlignmentGroup() {
        setup(ResourceManager.getString("groupbox.horizontal"), H_ICONS, H_COMMANDS);
    }

}
