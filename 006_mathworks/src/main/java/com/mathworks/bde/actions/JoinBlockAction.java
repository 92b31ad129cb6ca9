package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;

/** Joins the copies split from the block given at construction back into it. */
public class JoinBlockAction extends BDEAbstractAction {
    private final Block block;

    public JoinBlockAction(BDEAppContext context, Block block) {
        super("Join Blocks", "playback_play.gif", context);
        this.block = block;
    }

    public void actionPerformed(ActionEvent e) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        if (((GraphDiagram) diagram).join(block) && context.getFocusView() != null) context.getFocusView().repaint();
    }
}
