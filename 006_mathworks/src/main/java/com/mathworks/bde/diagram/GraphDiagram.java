/*
 * Extends Diagram with graph edits on blocks: cloning, splitting a block so that each extra line
 * gets its own copy, joining copies back by identifier, and hiding and showing blocks. Copies made
 * by clone and split share one SharedBlockStyle with the original, so their style stays in step;
 * join gives the surviving block its own style again. Split copies are found later by matching
 * getIdentifier against the original.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.BlockStyle;
import com.mathworks.bde.elements.blocks.SharedBlockStyle;
import com.mathworks.bde.elements.lines.Line;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class GraphDiagram extends Diagram {
    public void clone(Block block) {
        // The copy shares the original's style, is added to the selection, then joins the diagram
        // at the front, so hit testing finds it first.
        SelectionMgr selMgr = getSelectionManager();
        Block cloned = (Block) block.copy();
        shareBlockStyle(block, cloned);
        selMgr.add(cloned);
        add(cloned);
        moveToFront(cloned);
    }

    public void split(Block block) {
        if (block != null)
            splitBlock(block);
        else
            splitSelected();
    }

    public void splitSelected() {
        SelectionMgr selMgr = getSelectionManager();
        ElementCollection selectedBlocks = selMgr.getSelection();
        // Iterates over a snapshot because splitBlock adds its copies to this same selection
        // during the loop.
        for (DiagramElement element : new Vector<DiagramElement>(selectedBlocks.getCollection())) {
            if (element instanceof Block)
                splitBlock((Block) element);
        }
    }

    public void splitBlock(Block block) {
        SelectionMgr selMgr = getSelectionManager();
        // Snapshot of the lines, since rewiring a line detaches it from the block. The first line
        // stays with the original and each later line gets its own copy: a block with 3 lines ends
        // up with 2 copies.
        Iterator io = new Vector<Line>(block.getLines()).iterator();
        if (io.hasNext())
            io.next();
        while (io.hasNext()) {
            Line outputLine = (Line) io.next();
            Block cloned = (Block) block.copy();
            shareBlockStyle(block, cloned);
            // Moves whichever end of the line pointed at the original block; the line detaches it.
            if (outputLine.getEndConnection().equals(block))
                outputLine.setEndConnection(cloned);
            else
                outputLine.setStartConnection(cloned);
            selMgr.add(cloned);
            add(cloned);
            moveToFront(cloned);
        }
    }

    /**
     * Reuses the style if it is already shared; otherwise wraps it, attaching the new shared style
     * to the original first so both blocks are registered with it.
     */
    public static void shareBlockStyle(Block block, Block clonedBlock) {
        BlockStyle style = block.getStyle();
        SharedBlockStyle sharedStyle;
        if (style instanceof SharedBlockStyle)
            sharedStyle = (SharedBlockStyle) style;
        else {
            sharedStyle = new SharedBlockStyle(style);
            // Must attach the new style to the original block
            block.setStyle(sharedStyle);
            sharedStyle.addBlock(block);
        }
        clonedBlock.setStyle(sharedStyle);
        sharedStyle.addBlock(clonedBlock);
    }

    protected void unshareBlockStyle(Block block) {
        // Gives the block a fresh BlockStyle built from the shared one, so later changes to the
        // shared style no longer reach it.
        BlockStyle style = block.getStyle();
        if (style instanceof SharedBlockStyle)
            block.setStyle(new BlockStyle(style));
    }

    public void selectSplitBlocks(Block origBlock) {
        // Adds to the current selection without clearing it, and only when more than one block
        // carries the identifier, that is, the original plus at least one copy.
        String blockName = origBlock.getIdentifier();
        Iterator iter = getElements().iterator();
        Vector blockVector = new Vector();
        while (iter.hasNext()) {
            DiagramElement element = (DiagramElement) iter.next();
            if (element instanceof Block) {
                Block block = (Block) element;
                if (blockName.equals(block.getIdentifier()))
                    blockVector.addElement(block);
            }
        }
        int numBlocks = blockVector.size();
        if (numBlocks > 1) {
            for (int j = 0; j < blockVector.size(); j++) {
                Block foundBlock = (Block) blockVector.elementAt(j);
                getSelectionManager().add(foundBlock);
            }
        }
    }

    public Collection getSplitBlockList(Block origBlock) {
        // Empty when origBlock is not in the diagram; otherwise every other block (by equals) that
        // has the same identifier.
        Vector blockVector = new Vector();
        if (isBlockInCollection(origBlock)) {
        String blockName = origBlock.getIdentifier();
        for (Iterator iter = getElements().iterator(); iter.hasNext();) {
            DiagramElement element = (DiagramElement) iter.next();
            if (element instanceof Block) {
                Block block = (Block) element;
                if (blockName.equals(block.getIdentifier()) && !origBlock.equals(block))
                    blockVector.add(block);
            }
        }
        }
        return blockVector;
    }

    private boolean isBlockInCollection(Block origBlock) {
        for (Iterator iter = getElements().iterator(); iter.hasNext();) {
            Object element = iter.next();
            if(element.equals(origBlock)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Join the given block with the other blocks that
     * are represented with the same identifier.
     * @param origBlock - The block the others are joined into.
     * @return true if any blocks were joined.
     */
    public boolean join(Block origBlock) {
        boolean doUpdateGui = false;
        // Each copy's lines are moved to origBlock and detached from the copy before the copy is
        // removed; a line whose two ends are both on the copy has both ends moved.
        Collection splitBlockList = getSplitBlockList(origBlock);
        Iterator io = splitBlockList.iterator();
        while (io.hasNext()) {
            Block splitBlock = (Block) io.next();
            // Snapshot, because detach changes the copy's line list.
            for (Line line : new Vector<Line>(splitBlock.getLines())){
                if(line.getStartConnection().equals(splitBlock))
                    line.setStartConnection(origBlock);
                if (line.getEndConnection().equals(splitBlock))
                    line.setEndConnection(origBlock);
                splitBlock.detach(line);
            }
            remove(splitBlock);
            doUpdateGui = true;
        }
        // Runs even when nothing was joined, so origBlock always ends with an unshared style.
        unshareBlockStyle(origBlock);
        return doUpdateGui;
    }

    // Handling of invisible (hidden) blocks

    public void hide(Block block) {
        // A null block means the action applies to the current selection.
        if (block != null)
            hideBlock(block);
        else
            hideSelected();
    }

    public void hideBlock(Block block) {
        SelectionMgr selMgr = getSelectionManager();
        // A hidden block also leaves the selection.
        block.setVisible(false);
        selMgr.remove(block);
    }

    public void hideSelected() {
        SelectionMgr selMgr = getSelectionManager();
        ElementCollection selectedBlocks = selMgr.getSelection();
        for (Iterator iter = selectedBlocks.iterator(); iter.hasNext();) {
            DiagramElement element = (DiagramElement) iter.next();
            if (element instanceof Block) {
                element.setVisible(false);
            }
        }
        // Only blocks are hidden, but the whole selection is cleared, other elements included.
        selMgr.clear();
    }

    public void show(Block block) {
        block.setVisible(true);
    }

    public void showAll() {
        // Makes every hidden element visible, not just blocks.
        ElementCollection elementCollection = getElements();
        for (Iterator iter = elementCollection.iterator(); iter.hasNext();) {
            DiagramElement element = (DiagramElement) iter.next();
            if (!element.isVisible())
                element.setVisible(true);
        }
    }

    public Collection getHiddenBlocks() {
        // Hidden blocks in diagram order.
        Vector collection = new Vector();
        ElementCollection elementCollection = getElements();
        for (Iterator iter = elementCollection.iterator(); iter.hasNext();) {
            DiagramElement element = (DiagramElement) iter.next();
            if (element instanceof Block) {
                Block b = (Block) element;
                if (!b.isVisible())
                    collection.add(b);
            }
        }
        return collection;
    }
}
