package com.mathworks.bde.actions;

import com.mathworks.bde.components.BlockUI;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/** Opens the properties of a block (text, font, colors, shape) in a dialog over the frame. */
public class ShowBlockPropertiesAction extends BDEAbstractAction {
    private final Block block;
    private final JFrame frame;

    public ShowBlockPropertiesAction(Block block, JFrame frame) {
        super("Block Properties...", (BDEAppContext) null);
        this.block = block;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        JDialog dialog = new JDialog(frame, "Block Properties");
        dialog.getContentPane().add(new BlockUI(block).getOpenDialogPropertyPanel(), BorderLayout.CENTER);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }
}
