package com.mathworks.beans.editors.iconeditor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Classic scan-line fill with a segment stack to avoid deep recursion.
 */
class PaintToolPaintBucket extends PaintTool {

    private static final int Y = 0;
    private static final int XL = 1;
    private static final int XR = 2;
    private static final int DY = 3;
    /**
     * push() drops any segment beyond this many, so the fill can stop short on very fragmented
     * regions.
     */
    private static final int MAX = 10000;

    private Segment[] fStack = new Segment[MAX];
    private int fStackPointer = 0;

    PaintToolPaintBucket(IconEditorArea area) {
        super(area);
    }

    /**
     * A segment records its parent row y and a direction. It is kept only if row y+dy lies inside
     * the pixmap. Example: y=0, dy=-1 gives row -1 and is dropped.
     */
    private void push(int y, int xl, int xr, int dy) {
        int newY = y + dy;
        Dimension size = getArea().getPixMap().getSize();
        if (fStackPointer < 10000 && newY >= 0 && newY < size.height) {
            fStack[fStackPointer++] = new Segment(y, xl, xr, dy);
        }
    }

    /**
     * Advances the segment to the row it is meant to scan.
     */
    private Segment pop() { 
        Segment s = fStack[--fStackPointer];
        s.y += s.dy;
        return s;
    }

    private synchronized void doPaintBucketTool(Point pt) {
        int x, y;
        int xl, xr;
        byte m;
        int start;

        IconEditorArea area = getArea();
        Dimension size = area.getPixMap().getSize();
        byte fillColor = area.getSelectedFG();

        // convert from area coordinates to pixmap coordinates
        pt = area.areaToPixMap(pt.x, pt.y);
        x = pt.x;
        y = pt.y;
        m = area.getPixelIndex(x, y);
        // Returning here is required: if the target already has the fill colour, filled pixels
        // would still match m and the loop would never finish.
        if (m == fillColor) return;
        push(y, x, x, 1); // needed in some cases 
        // The stack is last in, first out, so this seed scans row y first. The seed above then
        // scans row y+1.
        push(y+1, x, x, -1); // seed segment (popped 1st)
        while (fStackPointer > 0)
        {
            Segment s = pop();
            y = s.y;
            xl = s.xl;
            xr = s.xr;
            int dy = s.dy;

            // segment of scan line y for xl <= x <= xr  
            // will be filled later
            // find left side, filling along the way
            x = xl;
            // Fills leftward from xl while pixels match; x stops on the first non-matching column
            // or at -1.
            while (x >= 0 && area.getPixelIndex(x, y) == m) {
                area.setPixel(x--, y, fillColor, false);
            }

            boolean fill = true;
            // Here the pixel at xl itself did not match, so nothing was filled to its left.
            if (x >= xl) {
                // nothing filled on the left: find next span
                x++;
                while (x <= xr && area.getPixelIndex(x, y) != m) {
                    x++;
                }
                start = x;
                fill = x <= xr;
            } else {
                start = x+1;
                // leak on left? 
                if (start < xl) {
                    // The span reaches left past the parent's range, so the row back in the
                    // opposite direction must also be scanned over that extra part.
                    push(y, start, xl-1, -dy);
                }
                // xl was already filled by the leftward scan, so the rightward scan starts after
                // it.
                x = xl+1;
            }

            if (fill) {
                do { 
                    // find right side, filling along the way
                    while (x < size.width && area.getPixelIndex(x, y) == m) {
                        area.setPixel(x++, y, fillColor, false);
                    }
                 
                    // Pushes the filled span so the next row in the current direction gets scanned
                    // beneath it.
                    push(y, start, x-1, dy);
                    // leak on right?
                    if (x > xr+1)
                        push(y, xr+1, x-1, -dy);

                    // find next span
                    x++;
                    while (x <= xr && area.getPixelIndex(x, y) != m) {
                        x++;
                    }
                    start = x;
                } while (x <= xr);
            }
        }

        // The pixels above were set with a false flag; the pixmap, preview and area are refreshed
        // once here.
        area.getPixMap().newPixels();
        area.getPreview().repaint();
        area.repaint();
    }

    public void mousePressed(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doPaintBucketTool(e.getPoint());
        }
    }
}
