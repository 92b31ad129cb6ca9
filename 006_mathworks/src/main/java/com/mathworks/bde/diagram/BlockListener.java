/*
 * Callbacks that Diagram's postBlock methods send to every registered listener, one per block
 * event plus one carrying an undoable edit.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.undo.BDEUndoEdit;

public interface BlockListener {
   public void blockPinned(Block block);
   public void blockHidden(Block block);
   public void overBlock(Block block);
   public void exitedBlock(Block block);
	public void blockUndoAction(BDEUndoEdit undoableAction);
}
