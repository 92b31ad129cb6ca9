/*
 * Base type for anything drawn on a diagram. It holds the outer bounds, the owning diagram and
 * flags for selection, resizing, highlight and visibility. Each flag setter repaints the element's
 * bounds through its diagram, which does nothing until setDiagram has been called. By default an
 * element is unselectable, ignores clicks, paints nothing and refuses connection. Static helpers
 * turn collections into arrays, join their bounds and find the first selectable element under a
 * point.
 */
package com.mathworks.bde.elements;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;

public abstract class DiagramElement {
    public final static Color SELECTION_COLOR = new Color(255, 51, 0);

    protected Rectangle outerBounds = new Rectangle();
    protected Diagram diagram = null;
    private boolean selected = false;
    private boolean resizing = false;
    private boolean hilited = false;
    private boolean visible = true;
    private boolean resizeable = false;

    /**
     * Copies into the caller's rectangle so no object is made. The no-argument form returns the
     * field itself, so changing that rectangle moves the element.
     */
    public void getOuterBounds(final Rectangle r) {
        r.x = outerBounds.x;
        r.y = outerBounds.y;
        r.width = outerBounds.width;
        r.height = outerBounds.height;
    }

    public Rectangle getOuterBounds() {
        return outerBounds;
    }

    public void getLocation(final Point p) {
        p.x = outerBounds.x;
        p.y = outerBounds.y;
    }

    public boolean isResizeable() {
        return resizeable;
    }

    protected void setResizeable(final boolean f) {
        this.resizeable = f;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean f) {
        selected = f;
        // Deselecting also ends resizing, so a resize state never outlives the selection.
        if (!f) {
            setResizing(f);
        }
        this.repaint();
    }

    public boolean isResizing() {
        return resizing;
    }

    public void setResizing(final boolean f) {
        // An element that is not resizeable ignores the request, and resizing stays false.
        if (isResizeable()) {
            resizing = f;
            this.repaint();
        }
    }

    public boolean isHilited() {
        return hilited;
    }

    public void setHilited(final boolean f) {
        hilited = f;
        this.repaint();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean f) {
        visible = f;
        this.repaint();
    }

    /**
     * False here, so SelectionManager and elementAt skip an element unless its subclass returns
     * true.
     */
    public boolean isSelectable() {
        return false;
    }

    public void doubleClick(final JFrame parent, final MouseEvent e) {

    }

    public void singleClick(final MouseEvent e) {

    }

    public void repaint() {
        if (diagram != null) {
            diagram.repaint(outerBounds);
        }
    }

    public boolean hit(final Point p) {
        return outerBounds.contains(p);
    }

    public boolean intersects(final Rectangle r) {
        return outerBounds.intersects(r);
    }

    public abstract DiagramElement copy();

    public boolean canLineBeConnected(final Line l) {
        return true;
    }

    public boolean connectIfPossible(Line l) {
        return false;
    }

    public void setDiagram(final Diagram d) {
        diagram = d;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    /**
     * Copies only the bounds and the highlight flag. Selection, resizing, visibility, resizeable
     * and the diagram keep the copy's own values.
     */
    protected void copyProperties(final DiagramElement de) {
        de.outerBounds.x = outerBounds.x;
        de.outerBounds.y = outerBounds.y;
        de.outerBounds.width = outerBounds.width;
        de.outerBounds.height = outerBounds.height;
        de.hilited = hilited;
    }

    public void paint(Graphics2D g, ImageObserver obs) {
		;
	}

	public static DiagramElement[] getElementsAsArray(final Collection<DiagramElement> c) {
        // Sizing the array to the collection lets toArray fill it instead of allocating another.
        return c.toArray(new DiagramElement[c.size()]);
    }

	public static Block[] toBlockArray(final Collection<DiagramElement> c) {
        // Non-block elements are dropped, so the result can be shorter than the collection, or
        // empty.
        final ArrayList<Block> l = new ArrayList<Block>();
        for (DiagramElement element : c) {
            if (element instanceof Block) {
                l.add((Block)element);
            }
        }
        return l.toArray(new Block[l.size()]);
    }

    public static Rectangle getElementsBounds(final Collection<DiagramElement> c) {
        Rectangle rNeeded = new Rectangle();
        final Rectangle rChild = new Rectangle();
        // An empty collection gives a zero-size rectangle at 0,0. The first element seeds the
        // result whether or not it is visible; later elements count only when visible.
        // Rectangle.add grows the result to the union, so (0,0,10,10) with (20,5,10,10) gives
        // (0,0,30,15).
        if (c.size() > 0) {
            Iterator<DiagramElement> it = c.iterator();
            DiagramElement element = it.next();
            element.getOuterBounds(rNeeded);
            while (it.hasNext()) {
                element = it.next();
                if (element.isVisible()) {
                    element.getOuterBounds(rChild);
                    rNeeded.add(rChild);
                }
            }
        }
        return rNeeded;
    }

    public static Rectangle getBlockBounds(final Collection<Block> c) {
        Rectangle rNeeded = new Rectangle();
        final Rectangle rChild = new Rectangle();
        // Same union rule as getElementsBounds, applied to a collection of blocks.
        if (c.size() > 0) {
            Iterator it = c.iterator();
            DiagramElement element = (DiagramElement)it.next();
            element.getOuterBounds(rNeeded);
            while (it.hasNext()) {
                element = (DiagramElement)it.next();
                if (element.isVisible()) {
                    element.getOuterBounds(rChild);
                    rNeeded.add(rChild);
                }
            }
        }
        return rNeeded;
    }

    public static DiagramElement elementAt(final Collection<DiagramElement> c, final Point p) {
        // Returns the first match in the collection's iteration order, or null when no selectable
        // element is hit.
        for (DiagramElement de : c) {
            if (de.isSelectable() && (de.hit(p))) {
                return de;
            }
        }
        return null;
    }

    public static DiagramElement elementAt(final Collection<DiagramElement> c,
                                           final Point p,
                                           final DiagramElement elementToExclude) {
        for (DiagramElement de : c) {
            // Compared by identity, so an equal but distinct element is not excluded.
            if (elementToExclude != de && de.isSelectable() && (de.hit(p))) {
                return de;
            }
        }
        return null;
    }

}
