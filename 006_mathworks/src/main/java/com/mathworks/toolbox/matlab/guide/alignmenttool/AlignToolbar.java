package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.toolbox.matlab.guide.LayoutArea;

/**
 * The align panel in the GUIDE LAF, used in a separate window.
 *
 */
public class AlignToolbar extends AlignmentPanel {
    
    private LayoutArea fLayoutArea;

    //============================================================================
    /**
     * Constructor
     * @param area
     */
    public AlignToolbar(LayoutArea area) {
        super();
        fLayoutArea = area;
    }

    /**
     * Align
     * @param vAlignment
     * @param vDist
     * @param hAlignment
     * @param hDist
     */
    public void doAlign(int vAlignment, int vDist, int hAlignment, int hDist) {
        // A distance of -1 means fixed spacing is off in that direction.
        fLayoutArea.doAlignDist(vAlignment, vDist, hAlignment, hDist);
    }
    
}
