/*
 * Builds the status-bar hints shown during docking drags, supplies the shared drop-outline painter
 * and its window and XOR variants, and provides drag geometry and drop-logging helpers. The
 * keyboard-drag flag is static state shared by every hint getter and by outline windows, so it
 * must be set before hints or windows are created. The painter is created once and chosen by what
 * the graphics system supports: translucent windows, then shaped transparent windows, then XOR
 * drawing on the component itself. A drag calls show repeatedly as the pointer moves and hide when
 * it ends; each painter keeps the last outline so the next call can replace or erase it.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTDropOutlinePainter.OutlineType;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The DTDragUtilities class contains static methods used in Desktop docking operations.
 */
public class DTDragUtilities
{
    /**
     * Stroke width in pixels for every outline; the drawing code insets each edge by half of it so
     * the stroke stays within the requested bounds.
     */
    static final int OUTLINE_THICKNESS = 4;
    /**
     * Height of the strip across the top of a tabbed outline; only the right-hand tab part of this
     * strip is outlined or filled.
     */
    static final int TAB_HEIGHT = 20;
    static final int TAB_WIDTH = 70;
    static final int TAB_SHOULDER = 5;
    static final int TAB_BEVEL = 2;

    /**
     * Fully transparent; under the Src composite, filling with it clears pixels instead of leaving
     * them unchanged.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    /**
     * Light blue fill with alpha 64 of 255, used by the translucent window behind the outline.
     */
    private static final Color TRANSLUCENT_BACKGROUND = new Color(128, 192, 255, 64);
    /**
     * Outline color unless high contrast mode is on; see getOutlineColor.
     */
    private static final Color OPAQUE_OUTLINE = new Color(64, 128, 255);

    /**
     * True while the drag is driven from the keyboard; it selects the Enter rather than Release
     * hint keys and gives new outline windows a move cursor.
     */
    private static boolean sIsDraggingWithKeys = false;
    /**
     * Created on first use by getDropOutlinePainter and then shared by every later drag.
     */
    private static DTDropOutlinePainter sDropOutlinePainter = null;

    private DTDragUtilities()
    {
    }

    static void setIsDraggingWithKeys(boolean aIsDraggingWithKeys)
    {
        sIsDraggingWithKeys = aIsDraggingWithKeys;
    }

    static boolean isDraggingWithKeys()
    {
        return sIsDraggingWithKeys;
    }

    /**
     * Like the other hint getters below, this picks the keyboard key when sIsDraggingWithKeys is
     * set and the mouse key otherwise, then formats it through getMessage.
     */
    static String getToMoveThis(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys
                                      ? "status.ToMoveThisWithKeys"
                                      : "status.ToMoveThis");
    }

    static String getToResizeThis(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys
                                      ? "status.ToResizeThisWithKeys"
                                      : "status.ToResizeThis");
    }

    static String getToNorth(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoNorth"
                                                         : "status.ReleasetoNorth");
    }

    static String getToSouth(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoSouth"
                                                         : "status.ReleasetoSouth");
    }

    static String getToEast(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoEast"
                                                         : "status.ReleasetoEast");
    }

    static String getToWest(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoWest"
                                                         : "status.ReleasetoWest");
    }

    static String getToTab(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoTab" : "status.ReleasetoTab");
    }

    static String getToLeaveHint(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoLeave" : "status.ReleasetoLeave");
    }

    static String getToOutlineHint(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoOutline"
                                                         : "status.ReleasetoOutline");
    }

    /**
     * Uses the mouse key in both modes, so the keyboard flag has no effect on this hint.
     */
    static String getToOutsideHint(Object aOccupant)
    {
        return getMessage(aOccupant, "status.ReleasetoOutside");
    }

    static String getMinimizeToNorth(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoMinimizeNorth"
                                                         : "status.ReleasetoMinimizeNorth");
    }

    static String getMinimizeToSouth(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoMinimizeSouth"
                                                         : "status.ReleasetoMinimizeSouth");
    }

    static String getMinimizeToEast(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoMinimizeEast"
                                                         : "status.ReleasetoMinimizeEast");
    }

    static String getMinimizeToWest(Object aOccupant)
    {
        return getMessage(aOccupant, sIsDraggingWithKeys ? "status.EntertoMinimizeWest"
                                                         : "status.ReleasetoMinimizeWest");
    }

    /**
     * Resolves the key through the owning Desktop's strings and passes the title as the sole
     * format argument; the desktop comes from the load itself.
     */
    static String getMessage(Object aOccupant, String aKey)
    {
        String title;
        Desktop desktop;
        if (aOccupant instanceof DTOccupant) {
            title = ((DTOccupant) aOccupant).getShortTitle();
            desktop = ((DTOccupant) aOccupant).getDesktop();
        }
        else if (aOccupant instanceof DTDocumentContainer) {
            desktop = ((DTDocumentContainer) aOccupant).getDesktop();
            title = desktop.getString("title.Documents");
        }
        else {
            // Any other load type yields a null hint, which showHint passes on to the frame
            // unchanged.
            return null;
        }

        Object[] args = new Object[]{title};
        return MessageFormat.format(desktop.getString(aKey), args);
    }

    /**
     * Does nothing when drag-and-drop hints are turned off or no frame is given; a null hint is
     * passed here when a drag ends.
     */
    static void showHint(DTFrame aFrame, String aHint)
    {
        if (Desktop.dragAndDropHintsEnabled() && aFrame != null) {
            aFrame.setStatusText(aHint);
        }
    }

    /**
     * Later capability checks are skipped because the first choice is cached. Translucency is
     * preferred, then per-pixel transparency via window shapes, with XOR painting as the last
     * resort.
     */
    static DTDropOutlinePainter getDropOutlinePainter()
    {
        if (sDropOutlinePainter == null) {
            if (GraphicsUtils.isTranslucencySupported()) {
                sDropOutlinePainter = new WindowOutlinePainter(true);
            }
            else if (GraphicsUtils.isTransparencySupported()) {
                sDropOutlinePainter = new WindowOutlinePainter(false);
            }
            else {
                sDropOutlinePainter = new XOROutlinePainter();
            }
        }
        return sDropOutlinePainter;
    }

    /**
     * True for either window-based painter, translucent or shaped.
     */
    static boolean usesWindow(DTDropOutlinePainter aPainter)
    {
        return aPainter instanceof WindowOutlinePainter;
    }

    /**
     * True only for the shaped-window painter that is built without translucency.
     */
    static boolean usesTransparentWindow(DTDropOutlinePainter aPainter)
    {
        return aPainter instanceof WindowOutlinePainter && !((WindowOutlinePainter) aPainter).fTranslucent;
    }

    /**
     * Draws outlines directly on the target component in XOR mode, so drawing the same shape a
     * second time restores the pixels underneath. It remembers the last bounds, type and component
     * so that outline can be erased.
     */
    private static class XOROutlinePainter implements DTDropOutlinePainter
    {
        private Rectangle fPreviousBounds;
        private OutlineType fPreviousType;
        private Component fPreviousComponent;

        /**
         * Erases the previous outline by redrawing it, then draws the new one and records it; a
         * null component only erases.
         */
        public void show(Component aComponent, int aX, int aY, int aWidth, int aHeight, OutlineType aType)
        {
            Graphics2D g = null;

            if (fPreviousBounds != null) {
                g = (Graphics2D) fPreviousComponent.getGraphics();
                drawOutline(g, fPreviousBounds, fPreviousType);
            }

            // When the outline moves to another component, the old component's graphics is
            // released and one is fetched from the new component.
            if (g != null && aComponent != fPreviousComponent) {
                g.dispose();
                g = null;
            }

            // Clearing the record here means a following hide has nothing to erase.
            if (aComponent == null) {
                fPreviousBounds = null;
                fPreviousComponent = null;
                return;
            }

            if (g == null) {
                g = (Graphics2D) aComponent.getGraphics();
            }

            // Recorded before drawing, so the next show or hide can XOR exactly this shape away
            // again.
            fPreviousBounds = new Rectangle(aX, aY, aWidth, aHeight);
            fPreviousType = aType;
            fPreviousComponent = aComponent;

            drawOutline(g, fPreviousBounds, aType);

            g.dispose();
        }

        /**
         * Erases the last outline by redrawing it in XOR mode. The release flag makes no
         * difference here because no window is held.
         */
        public void hide(boolean aRelease)
        {
            if (fPreviousBounds != null) {
                Graphics2D g = (Graphics2D) fPreviousComponent.getGraphics();
                drawOutline(g, fPreviousBounds, fPreviousType);
                fPreviousBounds = null;
                fPreviousComponent = null;
                g.dispose();
            }
        }

        private static void drawOutline(Graphics2D aGraphics, Rectangle aBounds, OutlineType aType)
        {
            if (aType == OutlineType.RECTANGLE) {
                drawRectOutline(aGraphics, aBounds);
            }
            else {
                drawTabOutline(aGraphics, aBounds);
            }
        }

        /**
         * For bounds (0,0,100,50), adjustment is 2 and reduction is 6, giving drawRect(2,2,94,44)
         * with a 4-pixel stroke.
         */
        private static void drawRectOutline(Graphics2D aGraphics, Rectangle aBounds)
        {
            aGraphics.setXORMode(Color.gray);
            aGraphics.setStroke(new BasicStroke(OUTLINE_THICKNESS));

            int adjustment = OUTLINE_THICKNESS / 2;
            int reduction = OUTLINE_THICKNESS + 2;

            int x = aBounds.x + adjustment;
            int y = aBounds.y + adjustment;
            int width = aBounds.width - reduction;
            int height = aBounds.height - reduction;
            aGraphics.drawRect(x, y, width, height);
        }

        /**
         * Traces the body and a tab at its top right. Start on the left edge at tab height, go
         * down, across the bottom, up the right edge, left by the tab width, then down to tab
         * height.
         */
        private static void drawTabOutline(Graphics2D aGraphics, Rectangle aBounds)
        {

            Point refPoint = aBounds.getLocation();

            int adjustment = OUTLINE_THICKNESS / 2;
            int reduction = OUTLINE_THICKNESS + 2;


            refPoint.x += adjustment;
            refPoint.y += adjustment;
            int yfrom = refPoint.y;
            int xfrom = refPoint.x;
            int width = aBounds.width - reduction;
            int height = aBounds.height - reduction;

            int xPoints[] = new int[7];
            int yPoints[] = new int[7];

            xPoints[0] = xfrom;
            yPoints[0] = yfrom + TAB_HEIGHT;

            xPoints[1] = xfrom;
            yPoints[1] = yfrom + height;

            xPoints[2] = xfrom + width;
            yPoints[2] = yPoints[1];

            xPoints[3] = xPoints[2];
            yPoints[3] = yfrom;

            // The tab width comes from getTabWidth on the reduced width; for a width of 294 it is
            // 98, so this corner lies 98 pixels left of the right edge.
            xPoints[4] = xPoints[3] - getTabWidth(width);
            yPoints[4] = yPoints[3];

            xPoints[5] = xPoints[4];
            yPoints[5] = yPoints[0];

            xPoints[6] = xPoints[0];
            yPoints[6] = yPoints[0];

            aGraphics.setXORMode(Color.gray);
            aGraphics.setStroke(new BasicStroke(OUTLINE_THICKNESS));

            // Point 6 repeats point 0, and drawPolygon closes the shape itself, so only the first
            // six points are passed.
            aGraphics.drawPolygon(xPoints, yPoints, xPoints.length - 1);
        }
    }

    /**
     * The tab is a third of the width, capped at 150: a width of 300 gives 100, and a width of 600
     * gives 150.
     */
    private static int getTabWidth(final int aDropObjectWidth)
    {
        return Math.min(150, aDropObjectWidth / 3);
    }

    /**
     * Shows the outline in a separate undecorated window placed over the drop area, using either
     * an alpha-filled window or a window cut to the outline's shape.
     */
    private static class WindowOutlinePainter implements DTDropOutlinePainter
    {
        private OutlineWindow fOutlineWindow;
        private boolean fTranslucent;

        WindowOutlinePainter(boolean aTranslucent)
        {
            fTranslucent = aTranslucent;
        }

        /**
         * The window is rebuilt whenever the size changes and only moved when the size stays the
         * same; its parent is the window holding the component.
         */
        public void show(Component aComponent, int aX, int aY, int aWidth, int aHeight, OutlineType aType)
        {
            if (fOutlineWindow != null) {
                if (fOutlineWindow.getWidth() != aWidth || fOutlineWindow.getHeight() != aHeight) {
                    fOutlineWindow.dispose();
                    fOutlineWindow = null;
                }
            }

            if (fOutlineWindow == null) {
                try {
                    // With a null component the window has no parent, and the given coordinates
                    // are used unconverted as screen coordinates.
                    Window frame = aComponent == null ? null : SwingUtilities.windowForComponent(aComponent);
                    fOutlineWindow = fTranslucent ? new TranslucentOutlineWindow(frame) : new TransparentOutlineWindow(frame);
                }
                catch (Exception exception) {
                    exception.printStackTrace(System.out);
                    Log.logException(exception);
                }
            }

            Point pt = new Point(aX, aY);

            Rectangle clip = null;

            if (aComponent != null) {
                // Window bounds are in screen coordinates, so the component-relative origin is
                // converted first.
                SwingUtilities.convertPointToScreen(pt, aComponent);

                Rectangle bounds = new Rectangle(0, 0, aComponent.getWidth(), aComponent.getHeight());
                // When the outline extends past the component, the clip is the component's area
                // relative to the outline window. For component 200x100 and outline
                // (150,0,100,100), the clip is (-150,0,200,100), which keeps window x 0 to 50.
                if (!bounds.contains(new Rectangle(aX, aY, aWidth, aHeight))) {
                    bounds.x -= aX;
                    bounds.y -= aY;
                    clip = bounds;
                }
            }

            // Type and clip are set before setBounds because the shaped window rebuilds its shape
            // from them inside setBounds.
            fOutlineWindow.setOutlineType(aType);
            fOutlineWindow.setClipRect(clip);

            fOutlineWindow.setBounds(pt.x, pt.y, aWidth, aHeight);

            if (!fOutlineWindow.isVisible()) {
                fOutlineWindow.setVisible(true);
            }
        }

        /**
         * Releasing disposes the window so the next show builds a new one; otherwise the window is
         * only hidden and can be reused.
         */
        public void hide(boolean aRelease)
        {
            if (fOutlineWindow != null) {
                if (aRelease) {
                    fOutlineWindow.dispose();
                    fOutlineWindow = null;
                }
                else {
                    fOutlineWindow.setVisible(false);
                }
            }
        }
    }

    /**
     * Base for both outline windows. It is non-focusable so showing it does not take focus from
     * the frame being dragged in.
     */
    private static class OutlineWindow extends Window
    {
        protected OutlineType fOutlineType = OutlineType.RECTANGLE;
        protected Rectangle fClipRect;

        OutlineWindow(Window aParent) throws Exception
        {
            super(aParent);

            setFocusable(false);

            if (DTDragUtilities.isDraggingWithKeys()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
        }

        /**
         * Repaints only when the type actually changes; setting the same type again does nothing.
         */
        void setOutlineType(OutlineType aType)
        {
            if (aType != fOutlineType) {
                fOutlineType = aType;
                repaint();
            }
        }

        /**
         * Has no effect until the next paint, or until setBounds in the shaped subclass.
         */
        void setClipRect(Rectangle aRect)
        {
            fClipRect = aRect;
        }

        /**
         * Strokes the outline inset by half the thickness. For a 300x200 rectangle this is
         * drawRect(2,2,296,196).
         */
        protected void drawOutline(Graphics2D aG, int width, int height)
        {
            int thickness = OUTLINE_THICKNESS;
            int adjustment = thickness / 2;

            aG.setColor(getOutlineColor());
            aG.setStroke(new BasicStroke(thickness));

            if (fOutlineType == OutlineType.RECTANGLE) {
                aG.drawRect(adjustment, adjustment, width - thickness, height - thickness);
            }
            else {
                // For 300x200 the tab is 100 wide starting at x=200, and the points run (2,22),
                // (202,22), (202,2), (298,2), (298,198), (2,198).
                int tabWidth = getTabWidth(width);
                int tabLeftEdge = width - tabWidth;
                int xPoints[] = new int[6];
                int yPoints[] = new int[6];

                xPoints[0] = adjustment;
                yPoints[0] = TAB_HEIGHT + adjustment;

                xPoints[1] = tabLeftEdge + adjustment;
                yPoints[1] = yPoints[0];

                xPoints[2] = xPoints[1];
                yPoints[2] = adjustment;

                xPoints[3] = width - adjustment;
                yPoints[3] = yPoints[2];

                xPoints[4] = xPoints[3];
                yPoints[4] = height - adjustment;

                xPoints[5] = xPoints[0];
                yPoints[5] = yPoints[4];

                aG.drawPolygon(xPoints, yPoints, xPoints.length);
            }
        }
    }

    /**
     * In high contrast mode the color is black or white, whichever contrasts with the UI "control"
     * color; otherwise it is the fixed blue.
     */
    private static Color getOutlineColor()
    {
        return MJUtilities.isHighContrast()
                ? ColorUtils.getBlackOrWhiteContrasting(UIManager.getColor("control"))
                : OPAQUE_OUTLINE;
    }

    /**
     * Paints a translucent fill plus the outline; per-pixel alpha shows through because the
     * background is fully transparent.
     */
    private static class TranslucentOutlineWindow extends OutlineWindow
    {
        TranslucentOutlineWindow(Window aParent) throws Exception
        {
            super(aParent);
            // When PlatformInfo.getVersion() returns 10, the whole window gets a uniform 0.33
            // opacity instead of a transparent background.
            if (PlatformInfo.getVersion() == 10) {
                setOpacity(0.33f);
            }
            else {
                setBackground(new Color(0, 0, 0, 0));
            }
        }

        public void paint(Graphics g)
        {
            int width = getWidth();
            int height = getHeight();
            Graphics2D g2D = (Graphics2D) g;

            // Src makes each fill replace the pixels, alpha included, rather than blend with what
            // was there.
            g2D.setComposite(AlphaComposite.Src);

            if (fClipRect != null) {
                g2D.setClip(fClipRect.x, fClipRect.y, fClipRect.width, fClipRect.height);
            }

            // A tabbed outline clears the strip left of the tab and fills the tab and the body
            // below the strip.
            if (fOutlineType == OutlineType.RECTANGLE) {
                g.setColor(TRANSLUCENT_BACKGROUND);
                g.fillRect(0, 0, width, height);
            }
            else {
                int tabWidth = getTabWidth(width);
                int tabLeftEdge = width - tabWidth;
                g.setColor(TRANSPARENT_COLOR);
                g.fillRect(0, 0, tabLeftEdge, TAB_HEIGHT);
                g.setColor(TRANSLUCENT_BACKGROUND);
                g.fillRect(tabLeftEdge, 0, tabWidth, TAB_HEIGHT);
                g.fillRect(0, TAB_HEIGHT, width, height - TAB_HEIGHT);
            }
            drawOutline(g2D, width, height);
        }
    }

    /**
     * Uses no alpha; instead the window's shape is cut down to the outline band, so only the
     * stroked pixels exist on screen.
     */
    private static class TransparentOutlineWindow extends OutlineWindow
    {
        /**
         * Type and clip state from the last shape rebuild, compared in setBounds to skip needless
         * rebuilds.
         */
        protected OutlineType fPreviousOutlineType = OutlineType.RECTANGLE;
        protected boolean fPreviouslyHadClip = false;

        TransparentOutlineWindow(Window aParent) throws Exception
        {
            super(aParent);
        }

        public void setBounds(int x, int y, int width, int height)
        {
            int oldWidth = getWidth();
            int oldHeight = getHeight();
            boolean hasClip = fClipRect != null;

            super.setBounds(x, y, width, height);

            // The shape is rebuilt when the size or type changes, and on every call while a clip
            // is present or was present last time.
            if (width != oldWidth ||
                    height != oldHeight ||
                    fPreviousOutlineType != fOutlineType ||
                    hasClip ||
                    fPreviouslyHadClip) {

                fPreviousOutlineType = fOutlineType;
                fPreviouslyHadClip = hasClip;

                Rectangle bounds = new Rectangle(0, 0, width, height);
                Area clip = new Area(bounds);

                if (fOutlineType == OutlineType.RECTANGLE) {
                    // For 300x200, removing the inner (4,4,292,192) leaves a 4-pixel frame.
                    bounds.grow(-OUTLINE_THICKNESS, -OUTLINE_THICKNESS);
                    clip.subtract(new Area(bounds));
                }
                else {
                    // Same rule as getTabWidth. For 300x200 the code removes the strip
                    // (0,0,200,20), the tab interior (204,4,92,24) and the body interior
                    // (4,24,292,172).
                    int tabWidth = Math.min(150, width / 3);
                    int tabLeftEdge = width - tabWidth;

                    clip.subtract(new Area(new Rectangle(0, 0, tabLeftEdge, TAB_HEIGHT)));
                    clip.subtract(new Area(new Rectangle(tabLeftEdge + OUTLINE_THICKNESS, OUTLINE_THICKNESS,
                            tabWidth - (OUTLINE_THICKNESS * 2), TAB_HEIGHT + OUTLINE_THICKNESS)));
                    clip.subtract(new Area(new Rectangle(OUTLINE_THICKNESS, TAB_HEIGHT + OUTLINE_THICKNESS,
                            width - (OUTLINE_THICKNESS * 2), height - (OUTLINE_THICKNESS * 2) - TAB_HEIGHT)));
                }

                // Trims the shape to the part over the component, using the clip computed by
                // WindowOutlinePainter.show.
                if (fClipRect != null) {
                    clip.intersect(new Area(fClipRect));
                }

                setShape(clip);
            }
        }

        /**
         * Only the outline is painted; the shape already hides everything else.
         */
        public void paint(Graphics g)
        {
            drawOutline((Graphics2D) g, getWidth(), getHeight());
        }
    }

    /**
     * Determine the point on a DTTitleBar object that is used as a reference for a drag operation.
     *
     * @param aTitleBar the title bar of interest
     * @return a suitable title bar drag location
     */
    static Point getDragStartPoint(DTTitleBar aTitleBar)
    {
        // Start a little left of the center of the title bar, beyond the drag threshold.
        Point pt = new Point(aTitleBar.getWidth() / 2 - DTDragDetector.DEFAULT_THRESHOLD.width - 2,
                aTitleBar.getHeight() / 2);

        Component c = aTitleBar.getComponentAt(pt);
        if (c != aTitleBar) {
            // A child component covers that point; fall back to just right of
            // whatever sits at the left edge of the title bar.
            pt = new Point(0, 0);

            c = aTitleBar.getComponentAt(pt);
            if (c != aTitleBar) {
                // The point is one pixel right of the child at the left edge, at mid-height; if
                // nothing covers (0,0), the point stays (0,0).
                pt.x = c.getX() + c.getWidth() + 1;
                pt.y = aTitleBar.getHeight() / 2;
            }
        }

        return pt;
    }

    /**
     * Points more than the ratio times each dimension inside every edge give CENTER; otherwise the
     * diagonals choose the edge. For size 100x50 and ratio 0.25, (50,25) gives CENTER, (90,25)
     * gives EAST and (50,5) gives NORTH.
     */
    static int getNearestEdge(Point aPoint, Dimension aSize, float aMaxDepthRatio)
    {
        final int depthDimX = (int) (aMaxDepthRatio * aSize.width);
        final int depthDimY = (int) (aMaxDepthRatio * aSize.height);

        boolean inside =
                aPoint.x > depthDimX && aPoint.x < aSize.width - depthDimX &&
                        aPoint.y > depthDimY && aPoint.y < aSize.height - depthDimY;

        if (inside) {
            return SwingConstants.CENTER;
        }

        // The two diagonals split the area into north, east, south and west triangles.
        boolean eastSlant = aPoint.x * aSize.height > aPoint.y * aSize.width;
        // True above the bottom-left to top-right diagonal. Points exactly on a diagonal fail the
        // strict comparison on that side.
        boolean westSlant = aPoint.x * aSize.height < (aSize.height * aSize.width) - (aPoint.y * aSize.width);

        if (eastSlant) {
            return westSlant ? SwingConstants.NORTH : SwingConstants.EAST;
        }
        else {
            return westSlant ? SwingConstants.WEST : SwingConstants.SOUTH;
        }
    }

    /**
     * Log a drop operation if it involves an occupant.
     *
     * @param aSource        the source for the operation
     * @param aTransferData  the data being transferred
     * @param aFromLocation  the original docking location
     * @param aDropLocation  the drop location
     */
    static void logDrop(Component aSource, Object aTransferData, DTLocation aFromLocation, DTLocation aDropLocation)
    {
        if (aTransferData instanceof DTOccupant) {
            DTOccupant occupant = (DTOccupant) aTransferData;
            String name = occupant.getName();

            // Non-singleton clients are logged under their group's name with ":user_defined"
            // appended, not under their own name.
            if (occupant instanceof DTClient && !occupant.isSingleton()) {
                name = ((DTClient)occupant).getGroup().getName() + ":user_defined";
            }

            // Each location is reduced to text by formatLocation, for example "border" with its
            // edge value or "float external".
            Map<String, String> details = new HashMap<String, String>();
            details.put("fromLocation", formatLocation(aFromLocation));
            details.put("toLocation", formatLocation(aDropLocation));

            UIEventLogger.logUserGesture(name, aSource, "DRAG", getOccupantType(occupant), details);
        }
    }

    private static String getOccupantType(DTOccupant aOccupant)
    {
        // DTGroup is tested first, so a group is reported as DOCUMENT_GROUP whether or not it is a
        // singleton.
        return aOccupant instanceof DTGroup ? "DOCUMENT_GROUP" : aOccupant.isSingleton() ? "PANEL" : "DOCUMENT";
    }

    /**
     * Any location type not matched below is reported as "unknown".
     */
    private static String formatLocation(DTLocation aLocation)
    {
        if (aLocation instanceof DTNestedLocation) {
            return "nest " + ((DTNestedLocation)aLocation).getPath();
        }
        else if (aLocation instanceof DTBorderLocation) {
            return "border " + ((DTBorderLocation)aLocation).getEdgeAttributeValue();
        }
        else if (aLocation instanceof DTTiledLocation) {
            return "tile " +  ((DTTiledLocation)aLocation).getTile();
        }
        else if (aLocation instanceof DTFloatingLocation) {
            return "float " + (((DTFloatingLocation)aLocation).isExternal() ? "external" : "internal");
        }

        return "unknown";
    }
}
