package com.mathworks.beans.editors.iconeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Abstract superclass for paint tools. Currently there is a different tool for
 * most paint operations.
 */
abstract class PaintTool extends MouseAdapter implements MouseMotionListener {

    private IconEditorArea fArea;

    /**
     * The constructor registers this tool with the area, so it receives mouse events as soon as it
     * exists. Call dispose() before replacing it, or the old tool keeps responding.
     */
    PaintTool(IconEditorArea area) {
        fArea = area;
        fArea.addMouseListener(this);
        fArea.addMouseMotionListener(this);
    }

    /**
     * Remove any listeners and clean up.
     */
    void dispose() {
        // Both listeners must go, or a discarded tool would still react to presses or drags.
        fArea.removeMouseListener(this);
        fArea.removeMouseMotionListener(this);
    }

    /**
     * Returns the IconEditorArea associated with this tool.
     * @return The IconEditorArea associated with this tool.
     */
    IconEditorArea getArea() {
        return fArea;
    }

    // overriding MouseAdapter
    public void mouseDragged(MouseEvent e) {}

    // overriding MouseAdapter
    public void mouseMoved(MouseEvent e) {}
    
    /**
     * Factory method for constructing requested tool. For an unknown
     * tool type, a null tool is returned. 
     */
    static PaintTool newPaintTool(int type, IconEditorArea area) {
        // Types without a case below, such as 7, leave this null, so callers must check the
        // result.
        PaintTool tool = null;
        switch (type) {
        case 2:       //$FALL-THROUGH$
        case 3:       //$FALL-THROUGH$
        case 4:     
            // Types 2, 3 and 4 share one class; the brush reads the type as its mode to pick a
            // colour.
            tool = new PaintToolBrush(area, type);
            break;
                
        case 5:
            tool = new PaintToolEyedropper(area);
            break;

        case 6:
            tool = new PaintToolPaintBucket(area);
            break;

        case 8:
            tool = new PaintToolLine(area);
            break;
            
        case 9:
            tool = new PaintToolRectangle(area);
            break;     
        }
        
        return tool;
    }
}
