/*
 * Wraps a caller-supplied Collection with diagram operations: hit testing in iteration order, a
 * bounding box over the elements, and moving every block. It keeps the collection rather than
 * copying it, so changes made through the wrapper and changes made to the backing collection are
 * seen on both sides, which Diagram relies on.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;

public class ElementCollection {
    /**
     * Static scratch rectangle shared by every instance and used by getElementsBounds.
     */
    private static Rectangle r = new Rectangle();
    private Collection c;

    public ElementCollection(Collection c) {
        this.c = c;
    }

    public Collection getCollection() {
        return c;
    }

    public boolean remove(DiagramElement element) {
        return c.remove(element);
    }

    public Iterator iterator() {
        return c.iterator();
    }

    public int size() {
        return c.size();
    }

    public boolean contains(DiagramElement element) {
        return c.contains(element);
    }

    public void clear() {
        c.clear();
    }

    public void add(DiagramElement e) {
        c.add(e);
    }

    /**
     * Adds a copy of each element to the given collection; this collection is left unchanged.
     */
    public void copy(Collection copy) {
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            DiagramElement element = (DiagramElement) iter.next();
            copy.add(element.copy());
        }
    }

    public DiagramElement elementAt(Point p) {
        // The first selectable element hit in iteration order wins, so list order decides which of
        // several overlapping elements is returned; null when none is hit.
        Iterator iter = c.iterator();
        DiagramElement el = null;
        while (iter.hasNext()) {
            el = (DiagramElement) iter.next();
            if (el.isSelectable() && el.hit(p))
                return el;
        }
        return null;
    }

    public DiagramElement elementAt(Point p, DiagramElement not) {
        // Same search, but skips one element compared by identity.
        Iterator iter = c.iterator();
        DiagramElement el = null;
        while (iter.hasNext()) {
            el = (DiagramElement) iter.next();
            if (not != el && el.isSelectable() && el.hit(p))
                return el;
        }
        return null;
    }

    public Rectangle getElementsBounds() {
        // Starts from the first element's outer bounds and unions those of each later visible
        // element; an empty collection yields (0,0,0,0).
        Rectangle bbox = new Rectangle();

        if (c.size() > 0) {
            Iterator iter = c.iterator();
            ((DiagramElement) iter.next()).getOuterBounds(bbox);
            DiagramElement el;
            while (iter.hasNext()) {
                el = (DiagramElement) iter.next();
                if (el.isVisible()) {
                    el.getOuterBounds(r);
                    bbox.add(r);
                }
            }
        }
        return bbox;
    }

    public void moveContentsToUpperLeft() {
        // Shifts the bounding box's top-left corner to (20,20): bounds at (150,90) give
        // move(-130,-70). Only blocks are moved.
        Rectangle erect = getElementsBounds();
        int border = 20;
        move(border - erect.x, border - erect.y);
    }

    public void move(int dx, int dy) {
        // Elements that are not blocks keep their positions.
        Iterator iter = c.iterator();
        DiagramElement el;
        while (iter.hasNext()) {
            el = (DiagramElement) iter.next();
            if (el instanceof Block) {
                Block b = (Block) el;
                Rectangle bb = b.getBounds();
                b.setLocation(bb.x + dx, bb.y + dy);
            }
        }
    }
}
