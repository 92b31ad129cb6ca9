/*
 * Draws a blue elbow-shaped arrow from a source control to a target control, standing for the
 * event glue that links them. The constructor registers the wrapper with both ends, and reconnect
 * and disconnect add or drop the glue link and both registrations together. paint hides the arrow
 * unless both ends are visible, picks a vertical or horizontal route from the controls' centers,
 * and hands the edge points to drawConnection. Selection and every hit test are no-ops, so the
 * arrow can't be picked with the mouse.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.beans.glue.EventGlue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 *
 * This class wraps an EventGlue object, and draws a connection
 * line between the two objects that the EventGlue connects.
 *
 */
public class LOGlueWrapper extends LOControlWrapper {
    /**
     * The glue bean, returned by getBean and told to reconnect or disconnect along with the two
     * end registrations.
     */
    private EventGlue fGlue;
    private LOControlWrapper fSource;
    private LOControlWrapper fTarget;

    /**
     * Route codes chosen in paint and read by the switch in drawConnection.
     */
    private static final int DOWN_DIRECTION = 1;
    private static final int UP_DIRECTION = 2;
    private static final int RIGHT_DIRECTION = 3;
    private static final int LEFT_DIRECTION = 4;

    /**
     * Pixel distances back from the target edge: the elbow sits STEM_OFFSET away, and the
     * arrowhead base sits BASE_OFFSET away and reaches BASE_WIDTH to each side, so the head is 8
     * wide.
     */
    private static final int STEM_OFFSET = 12;
    private static final int BASE_OFFSET = 9;
    private static final int BASE_WIDTH = 4;

    /**
     * A null control, not enclosable, and type GLUE, which LayoutWrapperOwner maps to GLUE_LAYER.
     */
    public LOGlueWrapper(EventGlue glue, LOControlWrapper src, LOControlWrapper targ) {
        super(null, false, LayoutType.GLUE);
        fGlue = glue;
        fSource = src;
        fTarget = targ;

        fSource.addConnection(this);
        fTarget.addConnection(this);
    }

    public Object getBean() {
        return fGlue;
    }

    public final LOControlWrapper getSource() {
        return fSource;
    }
    public final LOControlWrapper getTarget() {
        return fTarget;
    }

    /** This function will traverse the hierarchy of the wrapper passed in to see if it is visible
    */
    private static boolean isWrapperVisible(LOControlWrapper wrapper) {
        // A wrapper with no parent counts as visible. Otherwise every ancestor must be visible and
        // the parent's sublayer must still hold the wrapper.
        LOControlWrapper parent = wrapper.getParent();
        boolean result = true;
        if(parent != null) {
            result = isWrapperVisible(parent) && parent.getSublayer().contains(wrapper);
        }

        return result;
    }

    public void paint(Graphics g) {
        // Skipping the arrow when either end is hidden avoids drawing a line to a control that
        // isn't shown.
        if(!isWrapperVisible(fSource) || !isWrapperVisible(fTarget)) {
            return;
        }

        Point basePoint1 = fSource.getBaseLocation();
        Point basePoint2 = fTarget.getBaseLocation();
        Dimension dim1 = fSource.getControl().getSize();
        Dimension dim2 = fTarget.getControl().getSize();
        Point line1 = new Point(0,0);
        Point line2 = new Point(0,0);

        Point centerPoint1 = new Point(basePoint1.x + dim1.width/2, basePoint1.y + dim1.height/2);
        Point centerPoint2 = new Point(basePoint2.x + dim2.width/2, basePoint2.y + dim2.height/2);
        // yOff holds the horizontal gap between centers and xOff the vertical gap. Centers (50,20)
        // and (60,100) give yOff 10 and xOff 80, so the arrow routes DOWN. A tie also routes
        // vertically.
        int yOff = Math.abs(centerPoint1.x - centerPoint2.x);
        int xOff = Math.abs(centerPoint1.y - centerPoint2.y);
        int direction;
        if(xOff >= yOff) {
            if(centerPoint1.y <= centerPoint2.y) {
                direction = DOWN_DIRECTION;
                // DOWN runs from the source's bottom-center to the target's top-center.
                line1.x = basePoint1.x + dim1.width/2;
                line1.y = basePoint1.y + dim1.height;
                line2.x = basePoint2.x + dim2.width/2;
                line2.y = basePoint2.y;
            }
            else {
                direction = UP_DIRECTION;
                line1.x = basePoint1.x + dim1.width/2;
                line1.y = basePoint1.y;
                line2.x = basePoint2.x + dim2.width/2;
                line2.y = basePoint2.y + dim2.height;
            }
        }
        else {
            // When the horizontal gap is larger, the arrow leaves the source's right or left edge
            // at mid-height and reaches the target's facing edge.
            if(centerPoint1.x <= centerPoint2.x) {
                direction = RIGHT_DIRECTION;
                line1.x = basePoint1.x + dim1.width;
                line1.y = basePoint1.y + dim1.height/2;
                line2.x = basePoint2.x;
                line2.y = basePoint2.y + dim2.height/2;
            }
            else {
                direction = LEFT_DIRECTION;
                line1.x = basePoint1.x;
                line1.y = basePoint1.y + dim1.height/2;
                line2.x = basePoint2.x + dim2.width;
                line2.y = basePoint2.y + dim2.height/2;
            }
        }
        drawConnection(g, direction, line1, line2);
    }


    private void drawConnection(Graphics g, int direction, Point line1, Point line2) {
        g.setColor(Color.blue);
        switch(direction) {
            case DOWN_DIRECTION:
                // This draws a stem to 12 px above the target, a horizontal jog to the target's x,
                // a short drop to 9 px above, and then a triangle whose tip stops 1 px above the
                // target's top edge.
                g.drawLine(line1.x, line1.y, line1.x, line2.y-STEM_OFFSET);
                g.drawLine(line1.x, line2.y-STEM_OFFSET, line2.x, line2.y-STEM_OFFSET);
                g.drawLine(line2.x, line2.y-STEM_OFFSET, line2.x, line2.y-BASE_OFFSET);
                g.drawLine(line2.x-BASE_WIDTH, line2.y-BASE_OFFSET, line2.x+BASE_WIDTH, line2.y-BASE_OFFSET);
                g.drawLine(line2.x-BASE_WIDTH, line2.y-BASE_OFFSET, line2.x, line2.y-1);
                g.drawLine(line2.x+BASE_WIDTH, line2.y-BASE_OFFSET, line2.x, line2.y-1);
                break;
            case UP_DIRECTION:
                // UP mirrors DOWN, but the tip lands exactly on the target's bottom edge.
                g.drawLine(line1.x, line1.y-1, line1.x, line2.y+STEM_OFFSET);
                g.drawLine(line1.x, line2.y+STEM_OFFSET, line2.x, line2.y+STEM_OFFSET);
                g.drawLine(line2.x, line2.y+STEM_OFFSET, line2.x, line2.y+BASE_OFFSET);
                g.drawLine(line2.x-BASE_WIDTH, line2.y+BASE_OFFSET, line2.x+BASE_WIDTH, line2.y+BASE_OFFSET);
                g.drawLine(line2.x-BASE_WIDTH, line2.y+BASE_OFFSET, line2.x, line2.y);
                g.drawLine(line2.x+BASE_WIDTH, line2.y+BASE_OFFSET, line2.x, line2.y);
                break;

            case RIGHT_DIRECTION:
                // RIGHT turns the elbow 12 px left of the target and points the head rightward.
                g.drawLine(line1.x, line1.y, line2.x-STEM_OFFSET, line1.y);
                g.drawLine(line2.x-STEM_OFFSET, line1.y, line2.x-STEM_OFFSET, line2.y);
                g.drawLine(line2.x-STEM_OFFSET, line2.y, line2.x-BASE_OFFSET, line2.y);
                g.drawLine(line2.x-BASE_OFFSET, line2.y-BASE_WIDTH, line2.x-BASE_OFFSET, line2.y+BASE_WIDTH);
                g.drawLine(line2.x-BASE_OFFSET, line2.y-BASE_WIDTH, line2.x-1, line2.y);
                g.drawLine(line2.x-BASE_OFFSET, line2.y+BASE_WIDTH, line2.x-1, line2.y);
                break;

            case LEFT_DIRECTION:
                // LEFT mirrors RIGHT, with its elbow 12 px right of the target.
                g.drawLine(line1.x-1, line1.y, line2.x+STEM_OFFSET, line1.y);
                g.drawLine(line2.x+STEM_OFFSET, line1.y, line2.x+STEM_OFFSET, line2.y);
                g.drawLine(line2.x+STEM_OFFSET, line2.y, line2.x+BASE_OFFSET, line2.y);
                g.drawLine(line2.x+BASE_OFFSET, line2.y-BASE_WIDTH, line2.x+BASE_OFFSET, line2.y+BASE_WIDTH);
                g.drawLine(line2.x+BASE_OFFSET, line2.y-BASE_WIDTH, line2.x, line2.y);
                g.drawLine(line2.x+BASE_OFFSET, line2.y+BASE_WIDTH, line2.x, line2.y);
                break;

            default:
                g.drawLine(line1.x, line1.y, line2.x, line2.y);
        }
        // Restoring black keeps later drawing on the same Graphics from coming out blue.
        g.setColor(Color.black);
    }

    /** The EventGlue should not be able to be selected so this is okay.
    */
    public void setSelected(boolean selected) {}
    /**
     * Returning false here and in the two lines below keeps clicks, rubber-band selection and
     * resize handles from ever catching the glue.
     */
    public boolean ptInControlRect(Point pt) { return false; }
    public boolean objInRect(int x, int y, int wid, int hgt) { return false; }
    public boolean ptOverResizehandle(Point pt) { return false; }

    /** Make sure that the layout information is still correct.
    */
    public void reconnect() {
        // The glue link is restored first, and then both ends list this wrapper again.
        fGlue.reconnect();
        fSource.addConnection(this);
        fTarget.addConnection(this);
    }
    public void disconnect() {
        // Both ends drop this wrapper after the glue is disconnected, so neither end keeps a link
        // to a dead connection.
        fGlue.disconnect();
        fSource.removeConnection(this);
        fTarget.removeConnection(this);
    }
}
