package com.mathworks.mwswing.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane PLAF class. When the split pane has a heavyweight ancestor below its window, the
 * dragged divider is drawn as an XOR rectangle directly on the split pane instead of using the
 * default drag painting. Continuous layout is not supported.
 */
public class XORSplitPaneUI extends BasicSplitPaneUI
{
    private Rectangle fLastDrawRectangle;
    private boolean fUseXORDrawing = false;
    
    private final Color fDividerDragColor;
    private final Color fBackgroundColor;

    /**
     * Constructs an instance of this PLAF UI class.
     * @param aBackgroundColor the optional background color to use when drawing
     */
    public XORSplitPaneUI(Color aBackgroundColor)
    {
        super();
        fDividerDragColor = UIManager.getColor("SplitPaneDivider.draggingColor");
        setContinuousLayout(false); // Continuous layout is not supported in this class.
        fBackgroundColor = aBackgroundColor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContinuousLayout(boolean aValue)
    {
        if(aValue)
        {
            throw new IllegalArgumentException("This UI class does not support continuous layout.");
        }
        super.setContinuousLayout(aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startDragging()
    {
        // Decided once per drag, before any drawing. drawLastRect checks this flag, so it must not
        // change while a rectangle is on screen.
        fUseXORDrawing = isInNonFrameHeavyweightAncestor();
        // Clears any rectangle left from an earlier drag, so the first clearRect draws nothing.
        fLastDrawRectangle = null;
        super.startDragging();
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    protected void finishDraggingTo(int location)
    {
        super.finishDraggingTo(location);
        // Erases the last XOR rectangle; nulling it afterwards stops a second erase from drawing
        // it back.
        clearRect();
        fLastDrawRectangle = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dragDividerTo(int location)
    {
        if(fUseXORDrawing)
        {
            if(getLastDragLocation() != location)
            {
                clearRect();
                // With a horizontal split, location 150, dividerSize 5 and height 300, this gives
                // Rectangle(150, 0, 5, 300).
                fLastDrawRectangle = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ?
                        new Rectangle(location, 0, dividerSize, splitPane.getHeight()) :
                        new Rectangle(0, location, splitPane.getWidth(), dividerSize);
                drawLastRect();
            }
        } else {
            super.dragDividerTo(location);
        }
    }

    private void clearRect()
    {
        // Drawing the same XOR rectangle a second time erases it.
        drawLastRect();
    }

    private void drawLastRect()
    {
        if(fLastDrawRectangle != null && fUseXORDrawing)
        {
            Graphics2D g = (Graphics2D) splitPane.getGraphics();
            if(fBackgroundColor != null)
            {
                g.setColor(fBackgroundColor);
            }
            g.setXORMode(fDividerDragColor);
            g.fillRect(fLastDrawRectangle.x, fLastDrawRectangle.y, fLastDrawRectangle.width, fLastDrawRectangle.height);
            // Disposes the Graphics that getGraphics created for this one drawing.
            g.dispose();
        }
    }

    private boolean isInNonFrameHeavyweightAncestor()
    {
        Component lTest = splitPane;
        boolean lIsLightweight = true;
        // Walks from the split pane up to, but not including, its Window, and stops at the first
        // heavyweight component. The Window itself is never tested, so a heavyweight window alone
        // gives false.
        while(lTest != null && !(lTest instanceof Window) && lIsLightweight)
        {
            lIsLightweight = lTest.isLightweight();
            lTest = lTest.getParent();
        }
        return !lIsLightweight;
    }
}
