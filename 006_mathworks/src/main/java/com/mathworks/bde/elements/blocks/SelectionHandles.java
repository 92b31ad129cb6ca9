/*
 * Static helpers for the resize handles of a selected block: hit-testing a mouse point against
 * eight handle zones around the block's outer bounds, choosing the matching resize cursor, finding
 * which points stay fixed during a drag, and painting the handles. hitLocation is the shared core;
 * setCursor, findFixedCorners and isResizeLocation all classify the event through it, so they
 * agree on the zone. The handle size is static and mutable, so setSelectionBlockSize changes
 * hit-testing and painting for every block at once.
 */
package com.mathworks.bde.elements.blocks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class SelectionHandles {

    public static final Color RESIZE_COLOR = new Color(255, 51, 0);
    protected static BasicStroke handleStroke = new BasicStroke();
    /**
     * Zone codes returned by hitLocation; BODY means no handle was hit.
     */
    public static final int TOP_RIGHT = 0;
    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int RIGHT_CENTER = 4;
    public static final int LEFT_CENTER = 5;
    public static final int TOP_CENTER = 6;
    public static final int BOTTOM_CENTER = 7;
    public static final int BODY = 8;
    /**
     * Side of a square handle in pixels, used for both painting and hit zones.
     */
    private static int selectionBlockSize = 7;
    /**
     * Length of the corner ticks drawn for blocks that cannot be resized.
     */
    private static int nonSelectionBlockSize = 3;

    private static int hiliteWidth = 3;
    private static int selectionWidth = 2;

    /**
     * Every value hitLocation returns has a case here, so each event gets a cursor; the body gets
     * the default arrow.
     */
    public static void setCursor(MouseEvent me, Block b) {
        int type = hitLocation(b, me);
        Cursor c = null;
        switch (type) {
            case TOP_CENTER:
                c = new Cursor(Cursor.N_RESIZE_CURSOR);
                break;
            case BOTTOM_CENTER:
                c = new Cursor(Cursor.S_RESIZE_CURSOR);
                break;
            case RIGHT_CENTER:
                c = new Cursor(Cursor.E_RESIZE_CURSOR);
                break;
            case LEFT_CENTER:
                c = new Cursor(Cursor.W_RESIZE_CURSOR);
                break;
            case TOP_RIGHT:
                c = new Cursor(Cursor.NE_RESIZE_CURSOR);
                break;
            case TOP_LEFT:
                c = new Cursor(Cursor.NW_RESIZE_CURSOR);
                break;
            case BOTTOM_RIGHT:
                c = new Cursor(Cursor.SE_RESIZE_CURSOR);
                break;
            case BOTTOM_LEFT:
                c = new Cursor(Cursor.SW_RESIZE_CURSOR);
                break;
            case BODY:
                c = new Cursor(Cursor.DEFAULT_CURSOR);
                break;
            default:
                break;
        }
        me.getComponent().setCursor(c);
    }

    /**
     * Fills the three points in place for the zone under the mouse, using getBounds rather than
     * the outer bounds used for hit-testing. For a corner, first and second are both the opposite
     * corner and third is the dragged corner; for an edge, first and second are the ends of the
     * opposite edge and third is the middle of the dragged edge. With bounds (10,20,100,50) and
     * TOP_RIGHT, first and second become (10,70) and third (110,20). For BODY the points are left
     * unchanged.
     */
    public static void findFixedCorners(Point first, Point second, Point third, Block b, MouseEvent me) {
        Rectangle r = b.getBounds();
        int type = hitLocation(b, me);
        switch (type) {
            case TOP_RIGHT:
                first.x = second.x = r.x;
                first.y = second.y = r.y + r.height;
                third.x = r.x + r.width;
                third.y = r.y;
                break;
            case TOP_LEFT:
                first.x = second.x = r.x + r.width;
                first.y = second.y = r.y + r.height;
                third.x = r.x;
                third.y = r.y;
                break;
            case BOTTOM_RIGHT:
                first.x = second.x = r.x;
                first.y = second.y = r.y;
                third.x = r.x + r.width;
                third.y = r.y + r.height;
                break;
            case BOTTOM_LEFT:
                first.x = second.x = r.x + r.width;
                first.y = second.y = r.y;
                third.x = r.x;
                third.y = r.y + r.height;
                break;
            case RIGHT_CENTER:
                first.x = r.x;
                first.y = r.y;
                second.x = r.x;
                second.y = r.y + r.height;
                third.x = r.x + r.width;
                third.y = r.y + r.height / 2;
                break;
            case LEFT_CENTER:
                first.x = r.x + r.width;
                first.y = r.y + r.height;
                second.x = r.x + r.width;
                second.y = r.y;
                third.x = r.x;
                third.y = r.y + r.height / 2;
                break;
            case TOP_CENTER:
                first.x = r.x;
                first.y = r.y + r.height;
                second.x = r.x + r.width;
                second.y = r.y + r.height;
                third.x = r.x + r.width / 2;
                third.y = r.y;
                break;
            case BOTTOM_CENTER:
                first.x = r.x;
                first.y = r.y;
                second.x = r.x + r.width;
                second.y = r.y;
                third.x = r.x + r.width / 2;
                third.y = r.y + r.height;
                break;

        }

    }

    /**
     * Draws nothing unless the block is resizing. Resizable blocks get an outline inset 3 pixels
     * plus eight white-filled handles with foreground borders; others get only short L-shaped
     * ticks at the four outer corners.
     */
    protected static void paintResize(Block b, Graphics2D g2) {
        if (b.isResizing()) {
            Color foreground = b.getContextForeground();
            g2.setStroke(handleStroke);
            Rectangle outer = b.getOuterBounds();

            int x = outer.x;
            int y = outer.y;

            if (b.isResizeable()) {

                // Handle origins: for outer bounds (0,0,100,60) and size 7, left_off is 27,
                // top_off 47, right_off 93 and bottom_off 53, which centres the middle handles and
                // puts the far ones flush with the right and bottom edges.
                int left_off = ((outer.height / 2) - (selectionBlockSize / 2)) + y;
                int top_off = ((outer.width / 2) - (selectionBlockSize / 2)) + x;
                int right_off = (outer.width - selectionBlockSize) + x;
                int bottom_off = (outer.height - selectionBlockSize) + y;

                //draw outer box
                g2.setColor(foreground);
                // The extra minus 1 keeps the stroked outline inside the inset area, since
                // drawRect covers width+1 by height+1 pixels.
                g2.drawRect(x + 3, y + 3, outer.width - 6 - 1, outer.height - 6 - 1);

                // Handles are filled white first and outlined afterwards, so each shows as a
                // bordered white square over the block.
                g2.setColor(Color.white);

                //fill handles
                //left center
                g2.fillRect(x, left_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //top left
                g2.fillRect(x, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //top right
                g2.fillRect(right_off, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //top center
                g2.fillRect(top_off, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom left
                g2.fillRect(x, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom right
                g2.fillRect(right_off, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom center
                g2.fillRect(top_off, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //right center
                g2.fillRect(right_off, left_off, selectionBlockSize - 1, selectionBlockSize - 1);

                //draw borders of handles
                g2.setColor(foreground);
                //left center
                g2.drawRect(x, left_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //top left
                g2.drawRect(x, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //top right
                g2.drawRect(right_off, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //top center
                g2.drawRect(top_off, y, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom left
                g2.drawRect(x, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom right
                g2.drawRect(right_off, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //right center
                g2.drawRect(right_off, left_off, selectionBlockSize - 1, selectionBlockSize - 1);
                //bottom center
                g2.drawRect(top_off, bottom_off, selectionBlockSize - 1, selectionBlockSize - 1);
            } else {
                // Each pair of lines draws one corner tick of length nonSelectionBlockSize along
                // both edges meeting at that corner.
                g2.drawLine(x, y, x + nonSelectionBlockSize, y);
                g2.drawLine(x, y, x, y + nonSelectionBlockSize);
                g2.drawLine(x + outer.width - nonSelectionBlockSize, y, x + outer.width, y);
                g2.drawLine(x + outer.width, y, x + outer.width, y + nonSelectionBlockSize);
                g2.drawLine(x, y + outer.height, x, y + outer.height - nonSelectionBlockSize);
                g2.drawLine(x, y + outer.height, x + nonSelectionBlockSize, y + outer.height);
                g2.drawLine(x + outer.width - nonSelectionBlockSize, y + outer.height, x + outer.width, y + outer.height);
                g2.drawLine(x + outer.width, y + outer.height, x + outer.width, y + outer.height - nonSelectionBlockSize);
            }

        }
    }

    /**
     * True for any of the eight handle zones.
     */
    public static boolean isResizeLocation(Block b, MouseEvent me) {
        int selection = hitLocation(b, me);
        return selection != BODY;
    }

    /**
     * Picks a column by x, then lets hitVertical pick the row. For outer bounds (0,0,100,60) and
     * size 7 the columns are x 0..6, 47..53 and 94..100, the rows y 0..6 and 54..60, and the
     * centre row 27..34. The middle column passes BODY as its centre value, so the block's centre
     * is never a handle. Columns are tested left, middle, right, so where they overlap on a narrow
     * block the earlier one wins; any other x, including points outside the bounds, is BODY.
     */
    public static int hitLocation(Block b, MouseEvent me) {
        int selection = BODY;
        Rectangle r = b.getOuterBounds();
        int x = me.getX();
        int y = me.getY();

        int left = r.x + r.width / 2 - selectionBlockSize / 2;

        if ((x >= r.x) && (x < r.x + selectionBlockSize)) {
            selection = hitVertical(y, r, TOP_LEFT, BOTTOM_LEFT, LEFT_CENTER);
        } else if ((x >= left) && (x < left + selectionBlockSize)) {
            selection = hitVertical(y, r, TOP_CENTER, BOTTOM_CENTER, BODY);
        } else if ((x <= r.x + r.width) && (x > r.x + r.width - selectionBlockSize)) {
            selection = hitVertical(y, r, TOP_RIGHT, BOTTOM_RIGHT, RIGHT_CENTER);
        } else {
            selection = BODY;
        }
        return selection;
    }

    /**
     * Same scheme vertically: top band, then bottom band, then a centre band whose upper limit is
     * inclusive, making it one pixel taller than a handle.
     */
    private static int hitVertical(int y, Rectangle b, int top, int bottom, int center) {
        int selection = BODY;
        int topGutter = b.y + b.height / 2 - selectionBlockSize / 2;

        if ((y >= b.y) && (y < b.y + selectionBlockSize)) {
            selection = top;
        } else if ((y <= b.height + b.y) && (y > (b.height + b.y) - selectionBlockSize)) {
            selection = bottom;
        } else if ((y >= topGutter) && (y <= topGutter + selectionBlockSize)) {
            selection = center;
        } else {
            selection = BODY;
        }
        return selection;
    }

    /**
     * Affects every block, since the size is static.
     */
    public static void setSelectionBlockSize(int _selectionblocksize) {
        selectionBlockSize = _selectionblocksize;
    }

    public static int getSelectionBlockSize() {
        return selectionBlockSize;
    }

    public static int getHiliteWidth() {
        return hiliteWidth;
    }

    public static int getSelectionWidth() {
        return selectionWidth;
    }
}
