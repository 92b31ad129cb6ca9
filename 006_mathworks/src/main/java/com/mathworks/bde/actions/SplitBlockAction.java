package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;

/** Splits the block given at construction into a copy for each of its lines, or every selected block when none was given. */
public class SplitBlockAction extends BDEAbstractAction {
    private final Block block;

    public SplitBlockAction(BDEAppContext context, Block block) {
        super("Split Block", "playback_play.gif", context);
        this.block = block;
    }

    public void actionPerformed(ActionEvent e) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        ((GraphDiagram) diagram).split(block);
    }
}
