/*
 * Records one named visual property of a block with its old and new values. Undo and redo both
 * pass the stored value through doAction, which picks the matching Block setter by the property
 * name.
 */
package com.mathworks.bde.undo;

import com.mathworks.bde.elements.blocks.Block;

import java.awt.Color;
import java.awt.Font;

public class BDEUndoBlockPropertyEdit extends BDEUndoEdit 
{
	private String property;
	private Object oldValue, newValue;
	
	public BDEUndoBlockPropertyEdit(Block block, String property, Object oldValue, Object newValue)
	{
		super(block);
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	public void undo() 
	{
		doAction(oldValue);
	}
	
	public void redo() 
	{
		doAction(newValue); 
	}
	
	/**
	 * The parameter is the value to apply, not the property name. It is cast to Color, Font or
	 * Integer to match the setter, and a name that matches none of the six strings changes
	 * nothing.
	 */
	public void doAction(Object property) 
	{
		if (this.property.equals("Background")) 
			getBlock().setBackground((Color) property);
		else if (this.property.equals("Foreground")) 
			getBlock().setForeground((Color) property);
		else if (this.property.equals("Font"))
			getBlock().setFont((Font) property);
		else if (this.property.equals("TextColor"))
			getBlock().setTextColor((Color) property);
		else if (this.property.equals("TextPosition"))
			getBlock().setTextPosition((Integer) property);
		else if (this.property.equals("Shape"))
			getBlock().setShape((Integer) property); 
	}
	
	/**
	 * For example, a property of Font gives the label Font Set for both undo and redo.
	 */
	public String getUndoDescription() 
	{
		return property + " Set"; 
	}
	
	public String getRedoDescription() 
	{
		return property + " Set";
	}

}
