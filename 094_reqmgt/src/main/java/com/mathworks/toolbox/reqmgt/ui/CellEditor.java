/*
 * A borderless text field that Table uses as its in-place cell editor. It draws a one-pixel black
 * rectangle inside its edges after normal painting.
 */
package com.mathworks.toolbox.reqmgt.ui;

import com.mathworks.mwt.MWTextField;

import java.awt.Color;
import java.awt.Graphics;

class CellEditor extends MWTextField {
    public CellEditor() {
        setBevelOn(false);
    }
    
    public int getBorderWidth() {
        return 1;
    }
    
    public void paint(Graphics g) {
        super.paint(g);
        
        int width = getSize().width;
        int height = getSize().height;
        int bPadding = getBorderWidth();
        
        g.setColor(Color.black);
        g.drawRect(bPadding, bPadding, width - 2*bPadding, height - 2*bPadding);
    }
}
