package com.mathworks.bde.actions;

import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;

/** Pins the block given at construction (the layout no longer moves it), or unpins a pinned one. */
public class PinBlockAction extends BDEAbstractAction {
    private final Block block;

    public PinBlockAction(BDEAppContext context, Block block) {
        super(block.isPinned() ? "Unpin Block" : "Pin Block", "playback_play.gif", context);
        this.block = block;
    }

    public void actionPerformed(ActionEvent e) {
        block.setPinned(!block.isPinned());
    }
}
