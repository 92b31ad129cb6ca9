/*
 * Records a block's position before and after a move, so undo puts it back at the old coordinates
 * and redo at the new ones. Both descriptions are the same fixed label.
 */
package com.mathworks.bde.undo;

import com.mathworks.bde.elements.blocks.Block;

public class BDEUndoBlockMoveEdit extends BDEUndoEdit
{
	/**
	 * Only these coordinates are stored, so undo and redo restore position and no other block
	 * state.
	 */
	private int oldLocationX, oldLocationY; 
	private int newLocationX, newLocationY; 
	
	public BDEUndoBlockMoveEdit(Block block, int oldLocationX, int oldLocationY, int newLocationX, int newLocationY) 
	{
		super(block);
		this.oldLocationX = oldLocationX; 
		this.oldLocationY = oldLocationY;
		this.newLocationX = newLocationX; 
		this.newLocationY = newLocationY; 
	}
	
	public void undo() 
	{
		getBlock().setLocation(oldLocationX, oldLocationY);
	}
	
	public void redo() 
	{
		getBlock().setLocation(newLocationX, newLocationY);
	}
	
	public String getUndoDescription() 
	{
		return "Block Move"; 
	}
	
	public String getRedoDescription() 
	{
		return "Block Move";
	}
	
}
