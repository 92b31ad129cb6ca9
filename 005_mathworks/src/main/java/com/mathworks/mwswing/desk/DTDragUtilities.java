/*
 * Builds the localized status-bar hints shown while a desktop client, group or document container
 * is dragged, and draws the outlines that mark a drop area. One static flag, set when a drag
 * starts from the keyboard, chooses between the keyboard ("Enter") and mouse ("Release") wording
 * of most hints. getMessage then puts the dragged item's name into the chosen resource string.
 * Outlines go straight to the screen through a native polygon call on Windows when the native
 * library is present; otherwise they are XOR-painted into the given component's graphics.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/*************************************************************************
 *  Utilities for messages and drawings during dragging.
 */
public class DTDragUtilities {

    /** Width of outline in pixels */
    static final int OUTLINE_THICKNESS = 3;
    /** Total height of tab in pixels */
    static final int TAB_HEIGHT = 20;
    /** Total width of tab in pixels */
    static final int TAB_WIDTH = 70;
    /** Width of shoulder from tab */
    static final int TAB_SHOULDER = 5;
    /** Size of beveled portion of tab */
    static final int TAB_BEVEL = 2;

    /**
     * Static and shared by all drags, it keeps its last value until set again, so it must be reset
     * when a keyboard drag ends for mouse wording to return.
     */
    private static boolean sIsDraggingWithKeys = false;

    static final void setIsDraggingWithKeys(boolean draggingWithKeys) {
        sIsDraggingWithKeys = draggingWithKeys;
    }

    static final boolean isDraggingWithKeys() {
        return sIsDraggingWithKeys;
    }

    static final String getToMoveThis(Object dragContext) {
        return getMessage(dragContext,
                sIsDraggingWithKeys ? "status.ToMoveThisWithKeys" : "status.ToMoveThis");
    }

    static final String getToResizeThis(Object dragContext) {
        return getMessage(dragContext,
                sIsDraggingWithKeys ? "status.ToResizeThisWithKeys" : "status.ToResizeThis");
    }

    static final String getToNorth(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoNorth" : "status.ReleasetoNorth");
    }

    static final String getToSouth(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoSouth" : "status.ReleasetoSouth");
    }

    static final String getToEast(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoEast" : "status.ReleasetoEast");
    }

    static final String getToWest(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoWest" : "status.ReleasetoWest");
    }

    static final String getToTab(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoTab" : "status.ReleasetoTab");
    }

    static final String getToLeaveHint(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoLeave" : "status.ReleasetoLeave");
    }

    static final String getToOutlineHint(Object dragContext) {
        return getMessage(dragContext, sIsDraggingWithKeys ? "status.EntertoOutline" : "status.ReleasetoOutline");
    }

    /**
     * Uses the same key whatever the keyboard flag holds.
     */
    static final String getToOutsideHint(Object dragContext) {
        return getMessage(dragContext, "status.ReleasetoOutside");
    }

    /**
     * Ignores the drag context, so no name is inserted.
     */
    static String getDocumentElsewhereHint(Object dragContext) {
        return Desktop.sRes.getString("status.MoveDocumentElsewhere");
    }

    /**
     * Fills argument {0} of the resource pattern with a client's short title, a group's title, or
     * the resource "Documents" title for a document container; any other context leaves the
     * argument null, which MessageFormat renders as the text null.
     */
    static final String getMessage(Object dragContext, String key) {
        String dragName = null;
        if (dragContext instanceof DTClient) {
            dragName = ((DTClient)dragContext).getShortTitle();
        } else if (dragContext instanceof DTGroup) {
            dragName = ((DTGroup)dragContext).getTitle();
        } else if (dragContext instanceof DTDocumentContainer) {
            dragName = Desktop.sRes.getString("title.Documents");
        }
        Object[] values = new Object[] { dragName };
        return MessageFormat.format(Desktop.sRes.getString(key), values);
    }

    static void showHint(DTFrame frame, String hintText) {
        // Does nothing when drag-and-drop hints are off or no frame is given.
        if (Desktop.dragAndDropHintsEnabled() && frame != null)
            frame.setStatusText(hintText);
    }

    /** Draws an outline, used to represent bounds of an area. */
    static void drawOutline(Component c, Rectangle bounds) {
        drawOutline(c, bounds.x, bounds.y, bounds.width, bounds.height, false);
    }

    /** Draws an outline of the bounds; forceAWT as in the five-number form. */
    public static void drawOutline(Component c, Rectangle bounds, boolean forceAWT) {
        drawOutline(c, bounds.x, bounds.y, bounds.width, bounds.height, forceAWT);
    }

    /** Draws an outline, used to represent bounds of an area. */
    static void drawOutline(Component c, int x, int y, int w, int h) {
        drawOutline(c, x, y, w, h, false);
    }

    /** Draws an outline, used to represent bounds of an area. */
    static void drawOutline(Component c, int x, int y, int w, int h, boolean forceAWT) {
        // The native path draws on the screen, so the origin is converted from component to screen
        // coordinates; with a null component, x and y are taken as screen coordinates already.
        if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists() && !forceAWT) {
            Point p = new Point(x, y);
            if (c != null) {
                SwingUtilities.convertPointToScreen(p, c);
            }
            // Five points trace a closed rectangle whose last point repeats the first; for x=100,
            // y=50, w=40, h=30 they are (100,50), (140,50), (140,80), (100,80), (100,50).
            int[] xPoints = new int[5];
            int[] yPoints = new int[5];
            xPoints[0] = xPoints[4] = p.x;
            yPoints[0] = yPoints[4] = p.y;
            xPoints[1] = xPoints[0] + w;
            yPoints[1] = yPoints[0];
            xPoints[2] = xPoints[1];
            yPoints[2] = yPoints[0] + h;
            xPoints[3] = xPoints[0];
            yPoints[3] = yPoints[2];
            // Each pass first moves every point one pixel up and left, then draws, so that example
            // is drawn with corners at (99,49), (98,48) and (97,47).
            for (int i = 0; i < OUTLINE_THICKNESS; i++) {
                for (int j = 0; j < xPoints.length; j++) {
                    --xPoints[j];
                    --yPoints[j];
                }
                NativeJava.drawScreenPolygon(xPoints, yPoints);
            }
        } else {
            // Without a component nothing is drawn on this path.
            if (c != null) {
                Graphics2D g2 = (Graphics2D) c.getGraphics();
                // XOR mode lets an identical second call erase the outline by restoring the pixels
                // it changed.
                g2.setXORMode(Color.gray);
                g2.setStroke(new BasicStroke(OUTLINE_THICKNESS));
                // inset so that the thick stroke stays within the bounds
                g2.drawRect(x + 2,
                        y + 2,
                        w - 4,
                        h - 4);
                g2.dispose();
            }
        }
    }

    /** Draws an outline with a tab on the top middle */
    static void drawTabbedOutline(Component c, int x, int y, int w, int h) {

        // On the native path only the origin is converted to screen coordinates; on the AWT path
        // the origin moves in 2 pixels and the size shrinks by 4, like the inset in drawOutline.
        Point p = new Point(x, y);
        if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
            if (c != null) {
                SwingUtilities.convertPointToScreen(p, c);
            }
        } else {
            // inset so that the thick stroke stays within the bounds
            p.x += 2;
            p.y += 2;
            w -= 4;
            h -= 4;
        }

        int[] xPoints = new int[11];
        int[] yPoints = new int[11];

        // The tab is 70 wide when 70 plus the 5-pixel shoulder fits in w; otherwise it is w minus
        // the shoulder.
        int tw = (TAB_WIDTH + TAB_SHOULDER <= w) ? TAB_WIDTH : w - TAB_SHOULDER;
        // For w=200, h=100 at (0,0), tw=70 and the points run (0,0), (0,80), (125,80), (125,98),
        // (127,100), (193,100), (195,98), (195,80), (200,80), (200,0), (0,0): a body 80 high with
        // a 20-high bevelled tab below its lower edge, ending 5 pixels from the right side.
        xPoints[0] = p.x;
        yPoints[0] = p.y;
        xPoints[1] = xPoints[0];
        yPoints[1] = yPoints[0] + h - TAB_HEIGHT;
        xPoints[2] = xPoints[0] + w - tw - TAB_SHOULDER;
        yPoints[2] = yPoints[1];
        xPoints[3] = xPoints[2];
        yPoints[3] = yPoints[0] + h - TAB_BEVEL;
        xPoints[4] = xPoints[3] + TAB_BEVEL;
        yPoints[4] = yPoints[3] + TAB_BEVEL;
        xPoints[5] = xPoints[2] + tw - TAB_BEVEL;
        yPoints[5] = yPoints[4];
        xPoints[6] = xPoints[5] + TAB_BEVEL;
        yPoints[6] = yPoints[3];
        xPoints[7] = xPoints[6];
        yPoints[7] = yPoints[1];
        xPoints[8] = xPoints[0] + w;
        yPoints[8] = yPoints[7];
        xPoints[9] = xPoints[8];
        yPoints[9] = yPoints[0];
        xPoints[10] = xPoints[0];
        yPoints[10] = yPoints[0];

        if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
            for (int i = 0; i < OUTLINE_THICKNESS; i++) {
                for (int j = 0; j < xPoints.length; j++) {
                    --xPoints[j];
                    --yPoints[j];
                }
                NativeJava.drawScreenPolygon(xPoints, yPoints);
            }
        } else {
            if (c != null) {
                Graphics2D g2 = (Graphics2D) c.getGraphics();
                g2.setXORMode(Color.gray);
                g2.setStroke(new BasicStroke(OUTLINE_THICKNESS));
                // Ten points are passed because drawPolygon closes the shape itself, so the
                // repeated closing point is left out.
                g2.drawPolygon(xPoints, yPoints, xPoints.length - 1);
                g2.dispose();
            }
        }
    }

    /** Returns a suggested drag start point, based on an available label. */
    static Point getDragStartPoint(DTTitleBar titleBar) {
        // First tries a point at mid height, left of the centre by the drag detector's default
        // threshold width plus 2, which must hit the title bar itself rather than a child.
        Point p = new Point(titleBar.getWidth() / 2 - DTDragDetector.DEFAULT_THRESHOLD.width - 2,
                titleBar.getHeight() / 2);
        // If a child covers that point, it falls back to (0,0); if a child sits there as well, the
        // point moves one pixel past that child's right edge, at mid height.
        if (titleBar.getComponentAt(p) != titleBar) {
            p = new Point(0, 0);
            Component comp = titleBar.getComponentAt(p);
            if (comp != titleBar) {
                p.x = comp.getX() + comp.getWidth() + 1;
                p.y = titleBar.getHeight() / 2;
            }
        }
        return p;
    }
}
