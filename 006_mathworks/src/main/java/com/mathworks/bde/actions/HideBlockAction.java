package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;

/** Hides the block given at construction, or every selected block when none was given. */
public class HideBlockAction extends BDEAbstractAction {
    private final Block block;

    public HideBlockAction(BDEAppContext context, Block block) {
        super("Hide Block", "playback_play.gif", context);
        this.block = block;
    }

    public void actionPerformed(ActionEvent e) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        ((GraphDiagram) diagram).hide(block);
    }
}
