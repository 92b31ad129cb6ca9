/*
 * Rotates the unpinned blocks among the focused diagram's action elements by a fixed angle, passed
 * to the diagram manager. The constructor stores the angle before it picks the accelerator,
 * because the angle's sign decides the key binding.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.KeyStroke;

public class RotateBlockAction extends BDEAbstractAction {
	/**
	 * The constructor argument always replaces this default.
	 */
	protected double angleToRotate = Math.PI / 20.0;
	public RotateBlockAction(BDEAppContext theContext, double rotateAngle) {
		super("Rotate Block", theContext);
		angleToRotate = rotateAngle;	
		configureAccelerator();	
	}
	private void configureAccelerator() {
		// A zero or positive angle uses the menu shortcut key with R; a negative angle adds Shift.
		if (angleToRotate >= 0) {
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
		} else {
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK
														| InputEvent.SHIFT_MASK, false));
		}			
	}
	public void actionPerformed(ActionEvent e) {
		Diagram curModel = context.getFocusDiagram();
		if (curModel != null) {
			curModel.getDiagramManager().setBlockOrientation(getUnPinnedBlocks(curModel), angleToRotate);
		}
	}
	/**
	 * Skips elements that are not blocks and blocks that are pinned; the result is an empty array
	 * when none qualify.
	 */
	private Block[] getUnPinnedBlocks(Diagram curModel) {
		Collection<DiagramElement> elements = curModel.getActionElements();
		Collection<Block> blocks = new ArrayList<Block>();
		for (DiagramElement anElement : elements) {
			if (anElement instanceof Block) {
				Block aBlock = (Block) anElement;
				if (!aBlock.isPinned()) {
					blocks.add(aBlock);
				}
			}
		}
		return blocks.toArray(new Block[blocks.size()]);
	}
}
