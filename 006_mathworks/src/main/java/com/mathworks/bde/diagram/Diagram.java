/*
 * Holds a diagram's ordered elements, its selection and its size, and sends changes to diagram
 * listeners (repaint, status, size, added, removed) and to block listeners. elementsList and
 * elements wrap the same list, so removals through the wrapper and direct inserts into the list
 * change one shared order. Repaint requests can be batched: between deferPainting and
 * stopDeferringPainting, clips are merged into one rectangle that is posted once. Adding an
 * element detaches it from any earlier diagram, may grow the diagram and constrain a block, then
 * repaints and notifies listeners.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.graphLayout.FadeLayout;
import com.mathworks.bde.undo.BDEUndoEdit;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Diagram {
    private final transient Collection diagramListeners = new Vector();
    private final transient Collection blockListeners = new Vector();
    /**
     * Scratch rectangle reused by remove to hold an element's outer bounds.
     */
    private final transient Rectangle r = new Rectangle();
    private final transient SelectionMgr selection = new SelectionMgr(this);
    private List elementsList = new Vector();
    /**
     * Wraps elementsList itself, so both fields always see the same contents and order.
     */
    private ElementCollection elements = new ElementCollection(elementsList);
    private String name = "";
    private String status = null;
    private boolean deferPainting = false;
    /**
     * Union of every clip requested while painting is deferred; null when nothing is pending.
     */
    private Rectangle deferedClip = null;
    private int width = 1000;
    /**
     * Default size; setSize may raise either dimension to fit the elements' bounds.
     */
    private int height = 1000;
    private boolean constrainBlocksToFit = true;
    private boolean constrainBlocksDuringDrag = false;
    /**
     * Off by default, so adding blocks does not resize the diagram unless this is enabled.
     */
    private boolean growDiagramToFitBlocks = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void add(DiagramElement element) {
        localAdd(element);
    }

    public void add(DiagramElement[] elements) {
        // Null entries are skipped, and the per-element repaints are merged into a single posted
        // clip.
        deferPainting();
        for (int i = 0; i < elements.length; i++)
            if (elements[i] != null)
                localAdd(elements[i]);
        stopDeferringPainting();
    }

    private void localAdd(DiagramElement element) {
        // An element already present is ignored, so a duplicate add neither reorders it nor
        // notifies listeners.
        if (!elements.contains(element)) {
            Diagram diagram = element.getDiagram();
            if (diagram != null)
                diagram.remove(element);
            elementsList.add(element);
            element.setDiagram(this);
            // Growth runs before constraining, so the diagram can expand to fit the block before
            // constrainBlock adjusts its position.
            growIfNecessary(element);
            constrainIfNecessary(element);
            element.repaint();
            notifyElementAdded(element);
        }
    }

    public void remove(DiagramElement element) {
        // Only an element actually present triggers cleanup; its outer bounds are captured before
        // it is detached, so the area it covered is repainted afterwards.
        if (elements.remove(element)) {
            element.getOuterBounds(r);
            element.setDiagram(null);
            // A removed element is also dropped from the selection.
            selection.remove(element);
            repaint(r);
            notifyElementRemoved(element);
        }
    }

    public void remove(DiagramElement[] elements) {
        for (int i = 0; i < elements.length; i++)
            remove(elements[i]);
    }

    public Diagram copy() {
        // The new diagram gets copies of the elements in the same order (null copies are skipped
        // by add), then this diagram's width and height. setSize will not shrink it below the
        // copied elements' bounds. Name, selection, listeners and constraint flags keep their
        // defaults.
        Diagram dcopy = new Diagram();
        Iterator iter = elements.iterator();
        DiagramElement[] elementscopy = new DiagramElement[elements.size()];
        int index = 0;
        while (iter.hasNext()) {
            DiagramElement element = (DiagramElement) iter.next();
            elementscopy[index++] = element.copy();
        }
        dcopy.add(elementscopy);
        dcopy.setWidth(getWidth());
        dcopy.setHeight(getHeight());
        return dcopy;
    }

    public ElementCollection getElements() {
        return elements;
    }

    public ElementCollection getActionElements() {
        // Actions apply to the selection, or to every element when nothing is selected.
        ElementCollection actionElements = getSelectionManager().getSelection();
        if (actionElements.size() == 0)
            actionElements = getElements();
        return actionElements;
    }

    public DiagramElement[] collection2Array(ElementCollection c) {
        DiagramElement[] elements = new DiagramElement[c.size()];
        Iterator iter = c.iterator();
        int i = 0;
        while (iter.hasNext())
            elements[i++] = (DiagramElement) iter.next();
        return elements;
    }

    public void clearElements() {
        // Empties the list without detaching elements, repainting or notifying listeners.
        elements.clear();
    }

    public void moveToBack(DiagramElement element) {
        // After the removal the list size is the index past the end, so the element is appended
        // last; moveToFront inserts at index 0, which elementAt reaches first when hit testing.
        elements.remove(element);
        elementsList.add(elements.size(), element);
        element.repaint();
    }

    public void moveToFront(DiagramElement element) {
        elements.remove(element);
        elementsList.add(0, element);
        element.repaint();
    }

    public void moveToFront(DiagramElement[] elements) {
        // Deferring merges the repaints of every moved element into one clip.
        deferPainting();
        for (int i = 0; i < elements.length; i++)
            moveToFront(elements[i]);
        stopDeferringPainting();
    }

    public void moveToBack(DiagramElement[] elements) {
        deferPainting();
        for (int i = 0; i < elements.length; i++)
            moveToBack(elements[i]);
        stopDeferringPainting();
    }

    public void addDiagramListener(DiagramListener listener) {
        // A listener already registered (by equals) is not added twice, so it gets each event
        // once.
        if (!diagramListeners.contains(listener))
            diagramListeners.add(listener);
    }

    public void removeDiagramListener(DiagramListener listener) {
        diagramListeners.remove(listener);
        listener = null;
    }

    public void deferPainting() {
        deferPainting = true;
    }

    public void stopDeferringPainting() {
        // The flag is cleared before posting, and nothing is posted when no repaint was requested.
        // Deferral does not nest: one call ends it for every earlier deferPainting.
        deferPainting = false;
        if (deferedClip != null) {
            postDiagramNeedsRepaint(deferedClip);
            deferedClip = null;
        }
    }

    public void repaint(Rectangle clip) {
        if (deferPainting) {
            // A copy is stored so later changes to the caller's rectangle do not alter the pending
            // clip. Merging (0,0,10,10) with (20,20,5,5) gives (0,0,25,25).
            if (deferedClip == null)
                deferedClip = new Rectangle(clip);
            else
                deferedClip.add(clip);
        } else
            postDiagramNeedsRepaint(clip);
    }

    private void postDiagramNeedsRepaint(Rectangle clip) {
        Iterator iter = diagramListeners.iterator();
        DiagramListener listener;
        while (iter.hasNext()) {
            listener = (DiagramListener) iter.next();
            listener.repaintNeeded(clip);
        }
    }

    public void setStatus(String status) {
        // Listeners are notified on every call, even when the status is unchanged.
        this.status = status;
        postDiagramStatusChanged();
    }

    private void postDiagramStatusChanged() {
        Iterator iter = diagramListeners.iterator();
        DiagramListener listener;
        while (iter.hasNext()) {
            listener = (DiagramListener) iter.next();
            listener.statusChanged(status);
        }
    }

    private void postDiagramSizeChanged() {
        Iterator iter = diagramListeners.iterator();
        DiagramListener listener;
        while (iter.hasNext()) {
            listener = (DiagramListener) iter.next();
            listener.diagramSizeChanged();
        }
    }

    private void notifyElementAdded(DiagramElement element) {
        Iterator iter = diagramListeners.iterator();
        DiagramListener listener;
        while (iter.hasNext()) {
            listener = (DiagramListener) iter.next();
            listener.elementAdded(element);
        }
    }

    private void notifyElementRemoved(DiagramElement element) {
        Iterator iter = diagramListeners.iterator();
        DiagramListener listener;
        while (iter.hasNext()) {
            listener = (DiagramListener) iter.next();
            listener.elementRemoved(element);
        }
    }

    public SelectionMgr getSelectionManager() {
        return selection;
    }

    public void addBlockListener(BlockListener listener) {
        // Duplicate registrations are ignored, as with diagram listeners.
        if (!blockListeners.contains(listener))
            blockListeners.add(listener);
    }

    public void removeBlockListener(BlockListener listener) {
        blockListeners.remove(listener);
        listener = null;
    }

    public void postBlockHidden(Block block) {
        Iterator iter = blockListeners.iterator();
        BlockListener listener;
        while (iter.hasNext()) {
            listener = (BlockListener) iter.next();
            listener.blockHidden(block);
        }
    }

    public void postBlockPinned(Block block) {
        Iterator iter = blockListeners.iterator();
        BlockListener listener;
        while (iter.hasNext()) {
            listener = (BlockListener) iter.next();
            listener.blockPinned(block);
        }
    }

    public void postOverBlock(Block block) {
        Iterator iter = blockListeners.iterator();
        BlockListener listener;
        while (iter.hasNext()) {
            listener = (BlockListener) iter.next();
            listener.overBlock(block);
        }
    }

    public void postExitedBlock(Block block) {
        Iterator iter = blockListeners.iterator();
        BlockListener listener;
        while (iter.hasNext()) {
            listener = (BlockListener) iter.next();
            listener.exitedBlock(block);
        }
    }

	 public void postBlockUndoAction(BDEUndoEdit undoableAction) {
		 Iterator iter = blockListeners.iterator();
		 BlockListener listener;
		 while(iter.hasNext()) {
			 listener = (BlockListener)iter.next();
			 listener.blockUndoAction(undoableAction);
		 }
	 }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        setSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        setSize(width, height);
    }

    /**
     * Each dimension becomes the larger of the request and the elements' far edge. With element
     * bounds (100,50,400,300), setSize(300,1000) gives width 500 and height 1000. With no elements
     * the bounds are (0,0,0,0), so a negative request becomes 0. Listeners are told of a size
     * change even when nothing changed.
     */
    public void setSize(int width, int height) {
        // don't shrink the diagram to smaller than the elements it holds;
        // just grow it to be larger if necessary
        Rectangle b = elements.getElementsBounds();
        int maxRight = Math.max(width, b.x + b.width);
        int maxBottom = Math.max(height, b.y + b.height);
        this.width = maxRight;
        this.height = maxBottom;

        postDiagramSizeChanged();
    }

    public void constrainIfNecessary(DiagramElement element) {
        if (element instanceof Block) {
            Block block = (Block) element;
            Rectangle b = block.getBounds();
            // Both flags lead to the same constrainBlock call at the block's current position, so
            // a block is constrained when either flag is set.
            if (isConstrainBlocksToFit())
                block.constrainBlock(b.x, b.y);
            else if (isConstrainBlocksDuringDrag())
                block.constrainBlock(b.x, b.y);
        }
    }

    public void growIfNecessary(DiagramElement element) {
        // Only grows. Each setWidth or setHeight goes through setSize, so growing both dimensions
        // posts two size-change events.
        if (growDiagramToFitBlocks && element instanceof Block) {
            Rectangle r = ((Block) element).getOuterBounds();

            // 	don't let the diagram get smaller when the block is resized to make the block smaller
            if (r.x + r.width > width)
                setWidth(r.x + r.width);
            if (r.y + r.height > height)
                setHeight(r.y + r.height);
        }
    }

    public boolean isGrowDiagramToFitBlocks() {
        return growDiagramToFitBlocks;
    }

    public void setGrowDiagramToFitBlocks(boolean grow) {
        growDiagramToFitBlocks = grow;
    }

    public boolean isConstrainBlocksToFit() {
        return constrainBlocksToFit;
    }

    public void setConstrainBlocksToFit(boolean constrainInsideDiagram) {
        constrainBlocksToFit = constrainInsideDiagram;
    }

    public boolean isConstrainBlocksDuringDrag() {
        return constrainBlocksDuringDrag;
    }

    public void setConstrainBlocksDuringDrag(boolean constrainDuringDrag) {
        constrainBlocksDuringDrag = constrainDuringDrag;
    }

    public Collection getMobileBlocks() {
        // Collects the visible, unpinned blocks among the action elements (the selection, or
        // everything when nothing is selected); a HashSet, so the order is not kept.
        Collection collection = new HashSet();
        ElementCollection selectedBlocks = getActionElements();
        for (Iterator iter = selectedBlocks.iterator(); iter.hasNext();) {
            Object nextelem = iter.next();
            if (nextelem instanceof Block) {
                Block b = (Block) nextelem;
                if (b.isVisible() && !b.isPinned())
                    collection.add(nextelem);
            }
        }
        return collection;
    }

    public Collection getOtherBlocks(Collection mobileBlocks) {
        // The complement for a layout: every visible block in the whole diagram that is not in
        // mobileBlocks. Pinned blocks are included here; hidden ones are not.
        Collection collection = new HashSet();
        ElementCollection elementCollection = getElements();
        for (Iterator iter = elementCollection.iterator(); iter.hasNext();) {
            Object nextelem = iter.next();
            if (nextelem instanceof Block) {
                if (!mobileBlocks.contains(nextelem) && ((Block) nextelem).isVisible()) {
                    collection.add(nextelem);
                }
            }
        }
        return collection;
    }

    public void layout() {
        // Runs the layout with fixed default parameters.
        layout(10.0, 1.0e-5, 500, 0, 500);
    }

    public void layout(double maximumStepSize, double springConstant, int nSteps, double edgeLength, double dMax) {
        // Builds a FadeLayout from the given parameters and runs it on this diagram straight away
        // through LayoutAction.
        FadeLayout layout = new FadeLayout();
        layout.setMaximumStepSize(maximumStepSize);
        layout.setSpringConstant(springConstant);
        layout.setNSteps(nSteps);
        layout.setEdgeLength(edgeLength);
        layout.setDMax(dMax);
        LayoutAction.layoutDiagramNow(this, layout);
    }

}
