package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.controllers.BlockDroppedEvent;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.indicator.IndicatorBlock;
import com.mathworks.bde.elements.blocks.shapes.BlockShape;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A block that contains the blocks lying within its bounds.
 */
public class CompartmentBlock extends IndicatorBlock implements BlockContainer{
    /** Foreground color of compartment blocks */
    public static Color BAR = new Color(135, 154, 205);

    private Rectangle candidateBounds = new Rectangle();
    private Rectangle otherBounds = new Rectangle();
    private HashSet<Block> contents = new HashSet<Block>();


    /**
     * Default constructor.
     */
    public CompartmentBlock() {
        setupBlock("");
    }

    /**
     * Constructor
     * @param base The name of the block.
     */
    public CompartmentBlock(String base) {
        setupBlock(base);
    }

    private void setupBlock(String base) {
        // setup initial block parameters
        setBounds(20, 100, 50, 20); // reasonable default size
        setName(base);
        setSizeToFitName();
        setSize(100,100);
        // Indexes SHAPES directly rather than through a BlockStyle constant.
        setBlockShapeName(BlockShape.SHAPES[3]);
        setBackground(Color.white);
        setForeground(BAR);
        setTextPosition(BlockStyle.BOTTOM);
        setBorderWidth(3);
        style.setMinimumWidth(80);
    }

    /**
     * Add a block to the compartment contents.
     *
     * @param block The block to add.
     */
    public void addToContents(Block block) {
        contents.add(block);
    }

    /**
     * Get the blocks added to the compartment contents.
     *
     * @return The set of contained blocks.
     */
    public HashSet<Block> getContents() {
        // Returns the live set, so changes made by callers affect this compartment. Duplicates are
        // ignored.
        return contents;
    }

    /**
     * Utility method to get all Blocks of the diagram within the bounds of this compartment.
     *
     * @return The blocks lying within the bounds.
     */
    public ArrayList<Block> getBlocksWithinBounds() {
        ArrayList<Block> blocks = new ArrayList<Block>();
        for (DiagramElement kid : getDiagram().getElements()) {
            if (kid instanceof Block && !kid.equals(this)) {
                Block block = (Block)kid;
                // candidateBounds is a reused scratch field shared by these methods.
                block.getBounds(candidateBounds);
                // Containment is inclusive: a block whose bounds equal this compartment's counts
                // as inside.
                if (bounds.contains(candidateBounds)) {
                    blocks.add(block);
                }
            }
        }
        return blocks;
    }
    
    /**
     * Returns direct children only: plain blocks not inside any top-level inner compartment,
     * followed by those compartments. For example, if A holds B and B holds x, A's only child is
     * B.
     */
    public ArrayList<Block> getChildren() {
        ArrayList<Block> kids = new ArrayList<Block>();
        ArrayList<Block> compartments = new ArrayList<Block>();
        for (DiagramElement element : getDiagram().getElements()) {
            if (element instanceof Block && !element.equals(this)) {
                Block block = (Block)element;
                block.getBounds(candidateBounds);
                if (bounds.contains(candidateBounds)) {
                    if (block instanceof CompartmentBlock) {
                        compartments.add(block);
                    } else {
                        kids.add(block);
                    }
                }
            }
        }
        
        // add in only the highest level of compartments
        ArrayList<Block> topLevelCompartments = new ArrayList<Block>();
        for (Block block : compartments) {
            boolean isTop = true;
            block.getBounds(candidateBounds);
            for (Block other : compartments) {
                // Two inner compartments with equal bounds contain each other, so neither counts
                // as top level.
                if (block.equals(other)) continue;
                other.getBounds(otherBounds);
                if (otherBounds.contains(candidateBounds)) {
                    isTop = false;
                    break;
                }
            }
            if (isTop) {
                topLevelCompartments.add(block);
            }
        }
        
        // now strip out all kids that are in compartments
        ArrayList<Block> realKids = new ArrayList<Block>();
        for (Block kid : kids) {
            boolean isTopLevel = true;
            kid.getBounds(candidateBounds);
            for (Block compartment : topLevelCompartments) {
                compartment.getBounds(otherBounds);
                if (otherBounds.contains(candidateBounds)) {
                    isTopLevel = false;
                    break;
                }
            }
            if (isTopLevel) {
                realKids.add(kid);
            }
        }
        realKids.addAll(topLevelCompartments);
        return realKids;
    }

    /**
     * Handler for drop events.
     *
     * @param event The drop event; its source is the dropped block.
     */
    @Override
    public void handleDrop(BlockDroppedEvent event) {
        Block dropped = (Block)event.getSource();
        // The event is accepted and consumed only when the dropped block lies wholly inside;
        // otherwise it is left untouched.
        if (getBounds().contains(dropped.getBounds())) {
            Rectangle r = dropped.getBounds();
            if (getBounds().contains(r)) {
                event.accept();
            }
            event.consume();
        }
    }
}
