package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * 
 * ShowBlockTextAction shows or hides block text:
 * 
 * (1) for a single block, when no context is given
 * (2) for all blocks acted on in the focus diagram otherwise
 * 
 */

public class ShowBlockTextAction extends BDEAbstractAction {

    /**
     * The block the action was created for. In the multi-block case its text state decides the
     * direction for every block.
     */
    private Block block;
    //if non-null, act on all selected blocks
    private BDEAppContext context = null;

    public ShowBlockTextAction(String name, Block b) {
        // super receives a null context; this class keeps its own context field, which hides the
        // inherited one.
        super(name, null, null);
        this.block = b;
        configureName(b, name);
    }
    
    public ShowBlockTextAction(String name, Block b, BDEAppContext context) {
        super(name, null, null);
        this.block = b;
        this.context = context;
       configureName(b, name);
    }
    
    // text position 5 means the text is hidden
    private void configureName(Block b, String name) {
        // The label is fixed when the action is built and is not updated after a toggle.
        if (b.getTextPosition() == 5) {
            setName("Show " + name);
        } else {
            setName("Hide " + name);
        }
    }
    
    public void actionPerformed(ActionEvent event) {
        // if context is null then this action is intended
        // to operate on the source block
        if (context == null) {
            setBlockTextPosition(block);            
        } else {
            // iterate over selected blocks
            // toggle text visibility based
            // on current visibility state
            final Diagram diagram = context.getFocusDiagram();
            if (diagram != null) {
                // Every block is set to the same state, following the source block, rather than
                // each block toggling on its own.
                boolean addText = (block.getTextPosition() == 5);
                for(Iterator i = diagram.getActionElements().iterator(); i.hasNext(); ) {
                    final DiagramElement elt = (DiagramElement)i.next();
                    if (elt instanceof Block) setBlockTextPosition((Block)elt, addText);
                }
            }
        }
    }

    /* toggle logic hidden from view objects */
    private void setBlockTextPosition(Block b) {
        if (b.getTextPosition() == 5) {
            // Restores the position the text had before it was hidden.
            b.setTextPosition(b.getLastTextPosition());
        } else {
            b.setTextPosition(5);
        }
    }
    
    /* require that we know which direction we want */
    private void setBlockTextPosition(Block b, boolean addText) {
        if (addText) showText(b);
        else hideText(b);
    }
    
    /**
     * Does nothing when the text is already shown, so repeated calls leave the block unchanged.
     */
    private void showText(Block b) {
        if (b.getTextPosition() == 5) {
            b.setTextPosition(b.getLastTextPosition());
        }
    }
    
    /**
     * Does nothing when the text is already hidden.
     */
    private void hideText(Block b) {
        if (b.getTextPosition() != 5) {
            b.setTextPosition(5);
        }
    }
}
