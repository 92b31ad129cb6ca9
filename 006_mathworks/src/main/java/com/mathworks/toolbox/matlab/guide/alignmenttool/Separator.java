package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwt.MWCanvas;

import java.awt.Dimension;

/**
 * Separator - square space of the given size between one component and another
 *
 */
class Separator extends MWCanvas {
    
    private int fSize;
    
    /**
     * Used with size 4 as the gap between a row label and its buttons.
     */
    protected Separator(int sizeParam) {
        super(); 
        fSize = sizeParam;
        // opaque, so the gap is painted rather than showing through
        setOpaque(true);
    } //constructor

    //---------------------------------------------------------------------------
    public Dimension getPreferredSize() {
        // A square preferred size, for example 4 by 4 pixels for size 4.
        return new Dimension(fSize,fSize);
    } //getPreferredSize
    
} //class Separator
