package com.mathworks.toolbox.matlab.guide.dragdrop;

import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The drag on the layout area while a palette tool other than select is chosen: the marquee drawn
 * gives the new object's bounds (a click gives its preferred size at the point), the container
 * under the press point encloses it, and the palette goes back to the select tool.
 */
public class AddDrag extends MarqueeDrag
{
    private final int fToolID;

    public AddDrag(LayoutArea layoutArea, int toolID)
    {
        super(layoutArea);
        fToolID = toolID;
    }

    /** Forgets the marquee of an unfinished drag. */
    public void resetTracker()
    {
        fStartPt = null;
        fCurrentPt = null;
    }

    public void mouseReleased(MouseEvent event)
    {
        super.mouseReleased(event);
        if (fStartPt == null)
            return;
        Object bean = ToolRegistry.buildObject(fToolID);
        if (bean == null)
            return;
        Rectangle r = getBounds();
        if (r == null || r.width <= 2 || r.height <= 2)
        {
            Dimension d = bean instanceof Component ? ((Component)bean).getPreferredSize() : new Dimension(60, 20);
            r = new Rectangle(fStartPt.x, fStartPt.y, d.width, d.height);
        }
        getSnapRect(r);
        LOControlWrapper parent = fLayoutArea.findContainer(new Point(fStartPt));
        fLayoutArea.addObject(ToolRegistry.getType(fToolID), bean, r, parent);
        resetTracker();
        fLayoutArea.getPalette().resetToSelectTool();
    }

    protected void constrainMarquee(boolean metaMask)
    {
    }
}
