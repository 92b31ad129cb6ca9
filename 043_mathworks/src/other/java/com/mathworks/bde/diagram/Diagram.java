/*
 * Keeps a diagram's elements in one list ordered front to back, with index 0 as the front,
 * together with a selection, a size and two listener sets. Adding, removing and reordering run
 * under the diagram's own lock and report to weakly referenced DiagramListeners, while block
 * events go to BlockListeners. Repaints can be deferred, so a batch of changes posts one merged
 * clip area. setSize never lets the size fall below the elements' extent. Hiding and showing
 * blocks and constraint checks are handed to the DiagramManager.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.controllers.BDEDropTarget;
import com.mathworks.bde.controllers.BlockDroppedEvent;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.CompartmentBlock;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class Diagram implements BDEDropTarget {
    public enum MoveType {X, Y, WIDTH, HEIGHT};

    /**
     * Both managers yield WeakReference entries, and every post method skips references whose
     * listener has been collected.
     */
    private final transient ListenerManager<DiagramListener> diagramListeners = new ListenerManager<DiagramListener>();
    private final transient ListenerManager<BlockListener> blockListeners = new ListenerManager<BlockListener>();
    /**
     * Shared scratch rectangle; remove fills it under the lock before repainting the area the
     * element occupied.
     */
    private final transient Rectangle r = new Rectangle(); // recycled local instance to prevent garbage collection
    private final transient SelectionManager selection = new SelectionManager(this);

    /**
     * Index 0 is the front element. As a copy-on-write list its iterators walk a snapshot, so
     * loops over getElements see no changes made during the loop.
     */
    protected List<DiagramElement> elementsList = new CopyOnWriteArrayList<DiagramElement>();
    private String name = "";
    private String status = null;
    /**
     * A plain flag, not a count: with nested batches the first stopDeferringPainting ends deferral
     * and flushes the clip.
     */
    private boolean deferPainting = false;
    private Rectangle deferedClip = null;

    public static final int DEFAULT_WIDTH = 100000;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_WIDTH;

    private int initWidth = 500;
    private int initHeight = 500;

    private boolean constrainBlocksDuringDrag = false;
    private boolean growDiagramToFitBlocks = false;

    private boolean ignorePinDuringDrag = false;
    /**
     * DragSet forces this flag true around its batched block moves and then restores it.
     */
    private boolean ignoreSecondaryBlocksDuringBoundsChange = false;

    private DiagramManager diagramManager = new DiagramManager(this);

    /**
     * Drops listeners and elements without notifying anyone or resetting each element's diagram.
     */
    public void cleanup() {
        diagramListeners.clear();
        blockListeners.clear();
        elementsList.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DiagramManager getDiagramManager() {
        return diagramManager;
    }

    // Block drop & Line drop methods
    public void addConstraintChecker(ConstraintChecker checker) {
        diagramManager.addConstraintChecker(checker);
    }

    public void handleDrop(BlockDroppedEvent event) {
        event.accept();
    }

    // DiagramElement-related methods
    public void add(DiagramElement element) {
        localAdd(element);
    }

    public void add(DiagramElement[] elements) {
        // Null entries are skipped, and deferral is on for the batch, so repaint requests reaching
        // this diagram are merged into one.
        deferPainting();

        for (int i = 0; i < elements.length; ++i) {
            if (elements[i] != null) localAdd(elements[i]);
        }

        stopDeferringPainting();
    }

    private void localAdd(DiagramElement element) {
        synchronized (this) {
            // Duplicates are ignored by an equality test. An element still owned by another
            // diagram is removed from it first, so it belongs to one diagram at a time.
            if (!elementsList.contains(element)) {   // don't add the same element twice
                Diagram oldDiagram = element.getDiagram();
                if (oldDiagram != null) oldDiagram.remove(element);
                elementsList.add(element);
                element.setDiagram(this);

                // Growth happens before the repaint and the added notification, so listeners
                // already see the enlarged size.
                growIfNecessary(element);

                element.repaint();
                notifyElementAdded(element);
            }
        }
    }

    public void remove(DiagramElement element) {
        synchronized (this) {
            // Nothing happens for an element not in the list. Otherwise lines are cleaned up, the
            // element is detached and deselected, and its former outer bounds are repainted before
            // listeners hear of the removal.
            if (elementsList.remove(element)) {   // remove returns true only if it removed the element
                if (element instanceof Line) ((Line)element).cleanupAfterRemove();
                element.setDiagram(null);
                element.getOuterBounds(r);
                selection.remove(element);
                repaint(r);
                notifyElementRemoved(element);
                element = null;
            }
        }
    }

    public void remove(DiagramElement[] elements) {
        // remove is a synchronized method so no need to sync here
        for (int i = 0; i < elements.length; ++i) {
            // Each call takes the lock separately, so other threads may change the list between
            // elements.
            remove(elements[i]);
        }
    }

    public Diagram copy() {
        Diagram copy = new Diagram();
        Iterator it = elementsList.iterator();
        DiagramElement[] newElements = new DiagramElement[elementsList.size()];
        int index = 0;
        while (it.hasNext()) {
            DiagramElement de = (DiagramElement)it.next();
            newElements[index++] = de.copy();
        }

        // Copies are appended in order, then moved to the front from last to first: [a,b,c]
        // becomes [c,a,b], then [b,c,a], then [a,b,c] again. moveToFront skips compartment blocks,
        // so they fall behind the rest.
        copy.add(newElements);
        for (int i = newElements.length - 1; i >= 0; --i) {
            copy.moveToFront(newElements[i]);
        }
        return copy;
    }

    public Collection<DiagramElement> getElements() {
        return elementsList;
    }

    public Rectangle getElementsBounds() {
        return DiagramElement.getElementsBounds(elementsList);
    }

    //
    // return the selected elements.  if there are no selected elements then return
    // all elements
    public Collection<DiagramElement> getActionElements() {
        // Returns the live selection or element collection, not a copy; an empty selection means
        // every element.
        Collection<DiagramElement> elements = getSelectionManager().getSelection();
        if (elements.size() == 0) elements = getElements();
        return elements;
    }

    public void clearElements() {
        elementsList.clear();
    }

    public void moveToBack(DiagramElement element) {
        synchronized (this) {
            elementsList.remove(element);


            // Compartments go to the very end. Other elements go just before the first
            // compartment, or to the end when there is none, so they stay in front of every
            // compartment.
            if (element instanceof CompartmentBlock) {
                elementsList.add(elementsList.size(), element);
            } else {
                final int firstCompartment = findLocationOfFirstCompartment();
                if (firstCompartment == -1) {
                    elementsList.add(elementsList.size(), element);
                } else {
                    elementsList.add(firstCompartment, element);
                }
            }

            element.repaint();
        }
    }

    public void moveToBack(DiagramElement[] elements) {
        deferPainting();

        for (int i = 0; i < elements.length; ++i) {
            moveToBack(elements[i]);
        }

        stopDeferringPainting();
    }

    public void moveToBack(Collection<DiagramElement> elements) {
        deferPainting();

        for (DiagramElement element : elements) {
            moveToBack(element);
        }

        stopDeferringPainting();
    }

    public void moveToFront(DiagramElement element) {
        synchronized (this) {
            // Null and compartment blocks are left in place; anything else is removed and
            // reinserted at index 0.
            if (element != null && !(element instanceof CompartmentBlock)) {
                elementsList.remove(element);
                elementsList.add(0, element);
                element.repaint();
            }
        }
    }

    public void moveToFront(DiagramElement[] elements) {
        deferPainting();

        for (int i = 0; i < elements.length; ++i) {
            moveToFront(elements[i]);
        }

        stopDeferringPainting();
    }

    public void moveToFront(Collection<DiagramElement> elements) {
        deferPainting();

        for (DiagramElement element : elements) {
            moveToFront(element);
        }

        stopDeferringPainting();
    }

    public boolean isInFront(Block anchor, Block blockB) {
        // A smaller index is nearer the front. An absent blockB has index -1, so it counts as in
        // front of any anchor that is present.
        final int anchorIndex = elementsList.indexOf(anchor);
        final int bIndex = elementsList.indexOf(blockB);
        return bIndex < anchorIndex;
    }

    public void moveBlockInFront(Block anchor, Block block) {
        // Places block just ahead of anchor: with [x, anchor, block], removing block and inserting
        // at anchor's index 1 gives [x, block, anchor]. The anchor must be in the list, or indexOf
        // returns -1 and the insert throws.
        synchronized (this) {
            elementsList.remove(block);
            final int anchorIndex = elementsList.indexOf(anchor);
            elementsList.add(anchorIndex, block);
        }
    }


    /**
     * Returns -1 when the list holds no compartment block.
     */
    private int findLocationOfFirstCompartment() {
        for (int i = 0; i < elementsList.size(); ++i) {
            DiagramElement element = (DiagramElement)elementsList.get(i);
            if (element instanceof CompartmentBlock) return i;
        }
        return -1;
    }

    // Diagram Listener methods
    public void addDiagramListener(DiagramListener listener) {
        diagramListeners.addListener(listener);
    }

    public void removeDiagramListener(DiagramListener listener) {
        diagramListeners.removeListener(listener);
    }

    public void deferPainting() {
        deferPainting = true;
    }

    public void stopDeferringPainting() {
        // Clears the flag first, then posts one repaint for the union of every clip gathered while
        // deferring, if any.
        deferPainting = false;
        if (deferedClip != null) {
            postDiagramNeedsRepaint(deferedClip);
            deferedClip = null;
        }
    }

    public void repaint(Rectangle clipBounds) {
        // While deferring, clips are merged: (0,0,10,10) then (20,20,5,5) leave (0,0,25,25). The
        // first clip is copied, so the caller's rectangle is not kept.
        if (deferPainting) {
            if (deferedClip == null) {
                deferedClip = new Rectangle(clipBounds);
            } else {
                deferedClip.add(clipBounds);
            }
        } else {
            postDiagramNeedsRepaint(clipBounds);
        }
    }

    private void postDiagramNeedsRepaint(Rectangle clipBounds) {
        for (Iterator iter = (Iterator)diagramListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            DiagramListener listener = (DiagramListener)ref.get();
            if (listener != null) listener.repaintNeeded(clipBounds);
        }
    }

    public void setStatus(String status) {
        // The status is stored before listeners are told, and each listener receives the new
        // value.
        this.status = status;
        postDiagramStatusChanged();
    }

    private void postDiagramStatusChanged() {
        for (Iterator iter = diagramListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            DiagramListener listener = (DiagramListener)ref.get();
            if (listener != null) listener.statusChanged(status);
        }
    }


    private void postDiagramSizeChanged() {
        for (Iterator iter = diagramListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            DiagramListener listener = (DiagramListener)ref.get();
            if (listener != null) listener.diagramSizeChanged();
        }
    }

    private void notifyElementAdded(DiagramElement element) {
        for (Iterator iter = diagramListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            DiagramListener listener = (DiagramListener)ref.get();
            if (listener != null) listener.elementAdded(element);
        }
    }

    private void notifyElementRemoved(DiagramElement element) {
        for (Iterator iter = diagramListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            DiagramListener listener = (DiagramListener)ref.get();
            if (listener != null) listener.elementRemoved(element);
        }
    }

    // Selection Manager
    public SelectionManager getSelectionManager() {
        return selection;
    }

    // Block Listener Methods
    public void addBlockListener(BlockListener listener) {
        blockListeners.addListener(listener);
    }

    public void removeBlockListener(BlockListener listener) {
        blockListeners.removeListener(listener);
    }

    public void postBlockHidden(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.blockHidden(block);
        }
    }

    public void postBlockPinned(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference)(iter.next());
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.blockPinned(block);
        }
    }

    public void postOverBlock(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference)(iter.next());
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.overBlock(block);
        }
    }

    public void postExitedBlock(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.exitedBlock(block);
        }
    }

    public void postBlockNameChanged(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.blockNameChanged(block);
        }
    }

    public void postBlockSingleClick(Block block) {
        for (Iterator iter = blockListeners.iterator(); iter.hasNext();) {
            WeakReference ref = (WeakReference) iter.next();
            BlockListener listener = (BlockListener)ref.get();
            if (listener != null) listener.singleClickBlock(block);
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        setSize(this.width, height);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        setSize(width, this.height);
    }

    public void setConstrainBlocksToFit(boolean value) {

    }

    public void setSize(int width, int height) {
        // Neither side may end smaller than the far edge of the elements' bounds: with bounds
        // (100,10,50,100), setSize(120,80) gives 150 by 110. Listeners are told even when nothing
        // changed.
        Rectangle elementsBounds = this.getElementsBounds();

        final int newWidth = Math.max(width, elementsBounds.x + elementsBounds.width);
        final int newHeight = Math.max(height, elementsBounds.y + elementsBounds.height);
        this.width= newWidth;
        this.height = newHeight;

        postDiagramSizeChanged();
    }

    public int getInitWidth() {
        return initWidth;
    }

    public int getInitHeight() {
        return initHeight;
    }

    /**
     * Only stored and returned; these values never feed width or height.
     */
    public void setInitSize(int width, int height) {
        this.initWidth = width;
        this.initHeight = height;
    }

    private void growIfNecessary(DiagramElement element) {
        // Only blocks grow the diagram, and only while growDiagramToFitBlocks is set. Each axis
        // grows to the block's outer far edge through setSize, which also applies the
        // elements-bounds minimum.
        if (growDiagramToFitBlocks && element instanceof Block) {
            Block block = (Block)element;
            Rectangle r = block.getOuterBounds();
            if (r.x + r.width > width) {
                setWidth(r.x + r.width);
            }
            if (r.y + r.height > height) {
                setHeight(r.y + r.height);
            }
        }
    }

    public boolean isGrowDiagramToFitBlocks() {
        return growDiagramToFitBlocks;
    }

    public void setGrowDiagramToFitBlocks(boolean growDiagramToFitBlocks) {
        this.growDiagramToFitBlocks = growDiagramToFitBlocks;
    }

    public boolean isConstrainBlocksDuringDrag() {
        return constrainBlocksDuringDrag;
    }

    public void setConstrainBlocksDuringDrag(boolean constrainBlocksDuringDrag) {
        this.constrainBlocksDuringDrag = constrainBlocksDuringDrag;
    }

    public boolean isIgnorePinDuringDrag() {
        return ignorePinDuringDrag;
    }

    public void setIgnorePinDuringDrag(boolean ignorePinDuringDrag) {
        this.ignorePinDuringDrag = ignorePinDuringDrag;
    }

    public boolean isIgnoreSecondaryBlocksDuringBoundsChange() {
        return ignoreSecondaryBlocksDuringBoundsChange;
    }

    public void setIgnoreSecondaryBlocksDuringBoundsChange(boolean ignoreSecondaryBlocksDuringBoundsChange) {
        this.ignoreSecondaryBlocksDuringBoundsChange = ignoreSecondaryBlocksDuringBoundsChange;
    }


    /**
     * Collects visible, unpinned blocks from the selection, or from all elements when nothing is
     * selected; the HashSet drops duplicates and order.
     */
    public Collection<Block> getMobileBlocks() {
        Collection<Block> blocks = new HashSet<Block>();
        for (Object o : getActionElements()) {
                if (o instanceof Block) {
                Block block = (Block) o;
                if (block.isVisible() && !block.isPinned()) {
                    blocks.add(block);
                }
            }
        }
        return blocks;
    }

    /**
     * Returns visible blocks not in exceptBlocks; lines and other non-block elements are never
     * included.
     */
    public Collection<Block> getOtherBlocks(Collection<Block> exceptBlocks) {
        Collection<Block> otherBlocks = new HashSet<Block>();

        for (Object o : getElements()) {
            if (o instanceof Block) {
                if (!exceptBlocks.contains(o)) {
                    final Block block = (Block) o;
                    if (block.isVisible()) {
                        otherBlocks.add(block);
                    }
                }
            }
        }

        return otherBlocks;
    }

    //
    // here there be hiding code
    //

    public void hide(Block rightClickedBlock) {
        // A right-clicked block is hidden alone and the selection is left untouched; only with
        // null is the whole selection hidden.
        if (rightClickedBlock != null) {
            hideBlock(rightClickedBlock);
        } else {
            hideSelected();
        }
    }

    public void hideBlock(Block block) {
        SelectionManager selectionManager = getSelectionManager();

        getDiagramManager().setBlocksAndDescendentsVisible(new Block[]{block}, false);
        // Unlike the array overload, this one also removes the block from the selection.
        selectionManager.remove(block);
    }

    public void hideBlock(Block[] block) {

        getDiagramManager().setBlocksAndDescendentsVisible(block, false);
    }

    public void hideSelected() {
        final Collection elementsSelected = selection.getSelection();

        getDiagramManager().setBlocksAndDescendentsVisible(DiagramElement.toBlockArray(elementsSelected), false);

        // The whole selection is cleared once hiding is done.
        selection.clear();
    }

    public void show(Block block) {
        getDiagramManager().setBlocksAndAncestorsVisible(new Block[]{block});
    }

    public void show(Block[] blocks) {
        getDiagramManager().setBlocksAndAncestorsVisible(blocks);
    }

    public void showAll() {
        // Makes each hidden element visible directly, lines included, without going through the
        // diagram manager.
        for (DiagramElement o : elementsList) {
            if (!o.isVisible()) {
                o.setVisible(true);
            }
        }
    }

    public Collection<Block> getHiddenBlocks() {
        // Returns a new list of the blocks whose isVisible is false, in front-to-back order.
        Vector<Block> hiddenBlocks = new Vector<Block>();
        for (DiagramElement element : elementsList) {
            if (element instanceof Block) {
                final Block block = (Block) element;
                if (!block.isVisible()) hiddenBlocks.add(block);
            }
        }
        return hiddenBlocks;
    }
}
