package com.mathworks.bde.controllers;

import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.SelectionHandles;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This class provides resizing handling for Block objects on the BlockDiagramEditor.
 *
 */
public class BlockResizeDragHandler
        extends BaseDragHandler {
    /**
     * Fixed corners plus the moving corner, refilled on every press.
     */
    private Point otherPoint1 = new Point();
    private Point otherPoint2 = new Point();
    private Point movingPoint = new Point();

    /**
     * This method is to handle a mouse press event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void press(MouseEvent e, DiagramController controller) {
        Block b = (Block) controller.getCurrentElement();
        SelectionHandles.findFixedCorners(otherPoint1, otherPoint2, movingPoint, b, e);
        // Stored as an offset from the mouse. With the corner at (100,50) and a press at (97,48),
        // the offset is (3,2), so the corner keeps that distance while dragging.
        movingPoint.x -= e.getX();  // This var will give us an offset into the moving
        movingPoint.y -= e.getY();  // block corner. Needed to set the block size when
                                    // the mouse moves around.
    }

    /**
     * This method is to handle a mouse drag event to resize the block.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void drag(MouseEvent e, DiagramController controller) {
        Block block = (Block) controller.getCurrentElement();
        // Zero-size rectangle at the first corner, grown to enclose the second corner and the
        // moved one.
        Rectangle r = new Rectangle(otherPoint1);
        r.add(otherPoint2); // this now represents the fixed rect
        r.add(e.getX() + movingPoint.x, e.getY() + movingPoint.y);
        // Clamped before setBounds so the block stays inside the diagram.
        constrainBlockSize(block, r);
        block.setBounds(r);
    }

    /**
     * This method is to keep the block in the constrain size.
     *
     * @param b    Block determine the block to be constrained.
     * @param area Rectangle is to determine the area of the drawing.
     */
    private void constrainBlockSize(Block b, Rectangle area) {
        // Origin clamps also shrink width and height so the opposite edges stay put. The width checks below use the clamped origin.
        if (area.x < 0) {
            area.width += area.x;
            area.x = 0;
        }
        if (area.y < 0) {
            area.height += area.y;
            area.y = 0;
        }
        int r = area.x + area.width;
        int lowerRight = area.y + area.height;
        int maxX = b.getDiagram().getWidth();
        int maxY = b.getDiagram().getHeight();
        // With diagram width 500, x 450 and width 80, the width becomes 50.
        if (r > maxX) {
            area.width = maxX - area.x;
        }
        if (lowerRight > maxY) {
            area.height = maxY - area.y;
        }
    }
}
