package com.mathworks.widgets.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointStyle;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class BreakpointRenderUtils {

    private BreakpointRenderUtils() {
    }

    /**
     * Draw an executable mark, the small horizontal line indicating which lines are executable.
     * @param g the graphics
     * @param color the color of the mark
     * @param width the width of the mark
     * @param annotationArea the annotation area
     */
    public static void paintExecutableMark(Graphics2D g, Color color, int width, Rectangle annotationArea) {
        // Vertically centered; 4 px shorter than width. Horizontal centering uses only the area's
        // width, ignoring its x. Example: width 10 and area width 20 give a 6 px line from x 7 to
        // 13.
        int yPosition = annotationArea.y + annotationArea.height / 2;
        int makerWidth = width - 4;
        int xPosition = annotationArea.width / 2 - makerWidth / 2;
        g.setColor(color);
        g.drawLine(xPosition, yPosition, xPosition + makerWidth, yPosition);
    }

    /**
     * Draw a circle breakpoint.
     * @param g the graphics
     * @param color the color of the mark
     * @param width the width and height of the breakpoint
     * @param annotationArea the annotation area
     * @param cross indicates whether or not to draw a cross breakpoint
     * @param style the breakpoint style information
     */
    public static void paintBreakpoint(Graphics2D g, Color color, int width, Rectangle annotationArea, boolean cross,
            BreakpointStyle style) {
        paintBreakpoint(g, color, width, width, annotationArea, style);
        if (cross) {
            // Drawn in color, which paintBreakpoint set last; the diagonals span the same
            // width-square as the circle.
            int left = annotationArea.width / 2 - width / 2;
            int top = annotationArea.y + annotationArea.height / 2 - width / 2;
            g.drawLine(left, top + width, left + width, top);
            g.drawLine(left, top, left + width, top + width);
        }
    }

    /**
     * Draw an intermediate breakpoint, a small circle breakpoint.
     * @param g the graphics
     * @param color the color of the mark
     * @param width the width and height of the breakpoint
     * @param annotationArea the annotation area
     * @param style the breakpoint style information
     */
    public static void paintIntermediateBreakpoint(Graphics2D g, Color color, int width, Rectangle annotationArea,
            BreakpointStyle style) {
        // Half width and half height, so the mark is a circle half the size of a normal breakpoint.
        paintBreakpoint(g, color, width / 2, width / 2, annotationArea, style);
    }

    private static void paintBreakpoint(Graphics2D g, Color color, int width, int height, Rectangle annotationArea,
            BreakpointStyle style) {
        int left = annotationArea.width / 2 - width / 2;
        int top = annotationArea.y + annotationArea.height / 2 - height / 2;
        // Fill with the style background first, then outline in color, so the outline stays on
        // top.
        g.setColor(style.getBackgroundColor());
        g.fillOval(left, top, width, height);
        g.setColor(color);
        g.drawOval(left, top, width, height);
    }

    /**
     * Calculates the standard breakpoint width for the provided STPInterface.
     * @param stpInterface STPInterface 
     * @return normal breakpoint width. Not guaranteed to be even.
     */
    public static int getBreakpointWidth(STPInterface stpInterface) {
        // Half the line height, rounded up to even, never below 5. Examples: height 17 gives 8, 18
        // gives 10, and 8 gives 5.
        int fullLineHeight = stpInterface.getLineHeight();
        int retValue = fullLineHeight / 2;
        retValue = retValue % 2 == 0 ? retValue : retValue +1 ;
        return Math.max(5, retValue);
    }
}
