/*
 * Base for undoable block edits: it holds the edited block, which subclasses reach through
 * getBlock, and declares undo, redo and their descriptions.
 */
package com.mathworks.bde.undo;

import com.mathworks.bde.elements.blocks.Block;

public abstract class BDEUndoEdit 
{
	private Block block;
	
	public abstract void undo();
	
	public abstract void redo(); 
	
	public abstract String getUndoDescription();
	
	public abstract String getRedoDescription();
	
	public BDEUndoEdit(Block block) 
	{
		this.block = block;
	}
	
	public Block getBlock() 
	{
		return block; 
	}

}
