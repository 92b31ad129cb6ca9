package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;

/** Selects every copy split from the block given at construction. */
public class SelectSplitBlocksAction extends BDEAbstractAction {
    private final Block block;

    public SelectSplitBlocksAction(BDEAppContext context, Block block) {
        super("Select Split Blocks", "playback_play.gif", context);
        this.block = block;
    }

    public void actionPerformed(ActionEvent e) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        ((GraphDiagram) diagram).selectSplitBlocks(block);
    }
}
