package com.mathworks.bde.elements;

import com.mathworks.bde.elements.blocks.BlockStyle;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JTextField;

/**
 * An element whose text can be edited in place.
 */
public interface EditableText
{
	/**
	 * Set the text of the block
	 */
	public void setText(String newName);

	/**
	 * Get the text of the block; can be null
	 */
	public String getText();

	/**
	 * Prepare a text area for editing; assume all setup is done except setting the text and sizes
	 */
	public void setupTextArea(JTextField a);

	public void setTruncateName(boolean b);

	public boolean isTruncateName();

	/**
	 * Get the text position
	 */
	public Point getTextLocation();

	/**
	 * Gets the size of the text area
	 */
	public Dimension getTextDimension();

	/**
	 * Get the style of the block
	 */
	public BlockStyle getStyle();

	/**
	 * Set the style of the block
	 */
	public void setStyle(BlockStyle aStyle);

	/**
	 * Notification that editing of the text is complete
	 */
	public void finished();

}
