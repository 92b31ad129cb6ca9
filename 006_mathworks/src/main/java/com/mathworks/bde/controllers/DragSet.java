/*
 * Captures the selected blocks, plus each line whose start and end blocks are both selected, as
 * one set that can be moved, painted over another view and dropped into a diagram. Block positions
 * are recorded once at construction, so move always offsets from those starting positions. The
 * same element objects travel: removeAll takes them out of one diagram, and addBlocksToDiagram
 * adds them to the drop view's diagram, selects the blocks and reattaches the lines to their
 * recorded blocks.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DragSet
{
    /**
     * Blocks first, then the lines joining two of them, in the order init appends them; move
     * relies on that order.
     */
    protected ElementCollection dragList = null;
    /**
     * For each carried line, the start block and the end block it joined at capture time, used to
     * reconnect it on drop.
     */
    private HashMap startBlocks = new HashMap();
    private HashMap endBlocks = new HashMap();
    /**
     * Row 0 holds x and row 1 holds y of each block, indexed by the block's position in dragList.
     */
    private int[][] initialBlockLocations;
    /**
     * Scratch rectangle that each bounds query overwrites.
     */
    private Rectangle bounds = new Rectangle();

    public DragSet(Diagram diagram)
    {
        init(diagram);
    }

    private void init(Diagram diagram) {
        Vector blocks = new Vector();

        // Collect the selected blocks.
        ElementCollection elements = diagram.getSelectionManager().getSelection();

        for (Iterator iter = elements.iterator(); iter.hasNext();)
        {
            Object o = iter.next();
            if (o instanceof Block)
            {
                blocks.add(o);
            }
        }
        // Sized after filtering, so only blocks get slots; a selection with no blocks gives
        // zero-length rows.
        initialBlockLocations = new int[2][blocks.size()];
        Point location = new Point();
        int blockIndex=0;
        for (Iterator iter = blocks.iterator();
             iter.hasNext();)
        {
            DiagramElement element = (DiagramElement)iter.next();
            element.getLocation(location);
            initialBlockLocations[0][blockIndex] = location.x;
            initialBlockLocations[1][blockIndex++] = location.y;
        }


        // Lines whose both ends are dragged blocks travel with them.
        for (Iterator iter = diagram.getElements().iterator();
             iter.hasNext();)
        {
            Object o = iter.next();
            if (o instanceof Line)
            {
                Line line = (Line)o;
                Block end = line.getEndBlock();
                Block start = line.getStartBlock();
                if (blocks.contains(end) && blocks.contains(start))
                {
                    blocks.add(line);
                    startBlocks.put(line, start);
                    endBlocks.put(line, end);
                }
            }
        }
        dragList = new ElementCollection(blocks);
    }

    /**
     * diffX and diffY are the total offset since capture: a block first at (40,10) moved by (5,-3)
     * lands at (45,7), whatever earlier calls passed.
     */
    public void move(int diffX, int diffY, Diagram dragDiagram)
    {
        dragDiagram.deferPainting();
        int index=0;
        for(Iterator iterator=dragList.iterator(); iterator.hasNext();)
        {
            DiagramElement element = (DiagramElement)iterator.next();
            // Lines come after all blocks, so the first non-block ends the block section and its
            // index range.
            if (!(element instanceof Block)) break;
            ((Block)element).setLocation(initialBlockLocations[0][index]+diffX,initialBlockLocations[1][index]+diffY);
            index++;
        }
        dragDiagram.stopDeferringPainting();
    }

    public void paint(Graphics2D g2d, DiagramView targetView, DiagramView sourceView)
    {
        // Paint blocks/lines at new locations

        Point sourceLocation = sourceView.getLocationOnScreen();
        Point targetLocation = targetView.getLocationOnScreen();

        double sourceScale = sourceView.getScale();
        double scale = targetView.getScale();
        // Zero when both views share a scale; with source scale 1 and target scale 2 it is 1, so
        // an element at x 30 is shifted a further 30.
        double deltaScale = (scale / sourceScale) - 1.0;
        int deltaX = targetLocation.x - sourceLocation.x;
        int deltaY = targetLocation.y - sourceLocation.y;

        // The screen offset between the views, divided by the source scale, moves the origin into
        // the target view; the matching translate after the loop restores it.
        g2d.translate(deltaX / sourceScale, deltaY / sourceScale);
        for (Iterator iterator = dragList.iterator(); iterator.hasNext();)
        {
            DiagramElement element = (DiagramElement)iterator.next();
            element.getOuterBounds(bounds);
            double tx = bounds.x * deltaScale;
            double ty = bounds.y * deltaScale;
            g2d.translate(tx, ty);
            element.paint(g2d, null);
            g2d.translate(-tx, -ty);
        }
        g2d.translate(-deltaX / sourceScale, -deltaY / sourceScale);

    }

    /**
     * Adds the dragged elements to the view's diagram at the drop location.
     */
    public void addBlocksToDiagram(Point dropLoc, DiagramView view)
    {
        Point transLoc = view.getLocationOnScreen();
        // Negative when the drop point lies right of or below the view origin: a view at screen x
        // 100 with a drop at x 250 gives -150, so a block at bounds.x 20 with scale 2 lands at
        // (20+150)/2 = 85.
        int transX = transLoc.x - dropLoc.x;
        int transY = transLoc.y - dropLoc.y;
        double scale = view.getScale();
        Diagram graphModel = view.getDiagram();

        graphModel.getSelectionManager().clear();

        // Add cached contents to dropped location
        for (Iterator iterator = dragList.iterator(); iterator.hasNext();)
        {
            DiagramElement element = (DiagramElement)iterator.next();
            element.getOuterBounds(bounds);
            int x = (int)((bounds.x - transX) / scale);
            int y = (int)((bounds.y - transY) / scale);
            graphModel.add(element);
            graphModel.moveToFront(element);
            if (element instanceof Block)
            {
                ((Block)element).setLocation(x, y);
                graphModel.getSelectionManager().add(element);
            }
            else
            {
                Line line = (Line)element;
                // Lines are not repositioned; they are reattached to the blocks recorded in init.
                line.setStartConnection((ConnectionPoint)startBlocks.get(line));
                line.setEndConnection((ConnectionPoint)endBlocks.get(line));
            }
         }
        selectFirstAndOnlyBlock();
    }

    private Rectangle blockBounds = new Rectangle();
    private Rectangle total = new Rectangle();

    /**
     * Only blocks count: each offset is shifted by the view-to-drop translation but not scaled,
     * while width and height are multiplied by the view scale. The union builds in the shared
     * total field, which is returned as is and keeps its earlier contents when there are no
     * blocks.
     */
    public Rectangle getBlockBoundsInCurrentDiagram(Point dropLoc, DiagramView view)
    {
        Point transLoc = view.getLocationOnScreen();
        int transX = transLoc.x - dropLoc.x;
        int transY = transLoc.y - dropLoc.y;
        double scale = view.getScale();
        boolean first = true;
        for (Iterator iterator = dragList.iterator(); iterator.hasNext();)
        {
            DiagramElement element = (DiagramElement)iterator.next();
            if (element instanceof Block)
            {
                element.getOuterBounds(bounds);
                blockBounds.x = bounds.x - transX;
                blockBounds.y = bounds.y - transY;
                blockBounds.width = (int)(bounds.width*scale);
                blockBounds.height = (int)(bounds.height*scale);
                if (first)
                {
                    first = false;
                    total.x = blockBounds.x;
                    total.y = blockBounds.y;
                    total.width = blockBounds.width;
                    total.height = blockBounds.height;
                }
                else
                {
                    total.add(blockBounds);
                }
            }
        }
        return total;
    }

    /**
     * Applies only when exactly one element was dragged and it is a block.
     */
    public void selectFirstAndOnlyBlock()
    {
        // A single dragged block is marked as resizing.
        if(dragList.size() == 1)
        {
            DiagramElement elem =
                (DiagramElement)dragList.iterator().next();
            if (elem instanceof Block)
            {
                ((Block) elem).setResizing(true);
            }
        }
    }

    /**
     * Removes every dragged element, blocks and lines, from the given diagram in one call.
     */
    public void removeAll(Diagram localGraphModel)
    {
        localGraphModel.remove(DiagramElement.getElementsAsArray(dragList.getCollection()));
    }

    public void clear()
    {
            dragList.clear();
    }

    public ElementCollection getDraggedBlocks()
    {
        return dragList;
    }

    /**
     * Calls move with a zero offset on the view's current selection; a null selection is skipped.
     */
    public void verifyLocations(DiagramView view) {
        ElementCollection selected = view.getDiagram().getSelectionManager().getSelection();
        if (selected != null)
        {
            selected.move(0,0);
        }
    }
}
