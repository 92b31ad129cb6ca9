package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.utils.LayoutUtils;

import java.awt.event.MouseEvent;

/**
 * This class is the default drag in the layout area. It is used to select
 *   layout objects.
 */
public class SelectDrag extends MarqueeDrag {

    /**
     * Captured at press time, so modifier keys released during the drag still extend the
     * selection.
     */
    private boolean fIsExtendSelect;

    public SelectDrag(LayoutArea layoutArea) {
        super(layoutArea);
    }

    public void mousePressed(MouseEvent e) {
        // Shift or the command key adds to the current selection instead of replacing it.
        fIsExtendSelect = e.isShiftDown() || LayoutUtils.isCommandDown(e);
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        // The superclass handles the release before getBounds is read for the selection.
        super.mouseReleased(e);
        fLayoutArea.SelectAllObjectInRectangle(getBounds(), false,
                                               fIsExtendSelect);
    }

    protected void constrainMarquee(boolean constrain) {
        //we don't want to do any constraining for the select drag
    }

}
