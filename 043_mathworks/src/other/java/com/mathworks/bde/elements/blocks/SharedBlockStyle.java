package com.mathworks.bde.elements.blocks;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.HashSet;

/**
 * Subclass of BlockStyle that repaints the blocks using this style
 * whenever any part of the style is changed.  Note: if any of the
 * style's properties are changed directly (not through this
 * SharedBlockStyle instance), the blocks will not be repainted.
 */
public class SharedBlockStyle extends BlockStyle
{
	/** Register of all the blocks that use this shared style */
	private Collection<Block> blocks = new HashSet<Block>();
	
	/**
	 * Create a new SharedBlockStyle instance based on the default 
	 * style instance of BlockStyle
	 * @param blockStyle default style for the SharedBlockStyle
	 */
	public SharedBlockStyle(BlockStyle blockStyle)
	{
		super(blockStyle);
	}

	/**
	 * Add a block to the list of blocks that currently access this 
	 * style
	 * @param block block to add
	 */
	public void addBlock(Block block)
	{
	  blocks.add(block);
	}
	
	/**
	 * Find all blocks that currently access this style and 
	 * call repaint on them
	 */
  private void notifyBlocks()
  {
    // Java runs field initialisers after the super constructor. If BlockStyle's constructor calls
    // these overridden setters, blocks is still null at that point.
    if (blocks != null)
    {
      for (Block block : blocks)
      {
        block.repaint();
      }
    }
  }
  
  
  @Override
  public void setFont(Font font)
  {
    // The style is updated before the repaint, so blocks draw with the new value.
    super.setFont(font);
    notifyBlocks();
  }
	
  
	@Override
	public void setBlockShapeName(String blockShapeName)
	{
		super.setBlockShapeName(blockShapeName);
		notifyBlocks();
	}
	
	
  @Override
  public void setForeground(Color foreground)
  {
    super.setForeground(foreground);
    notifyBlocks();
  }
	
	
  @Override
  public void setBackground(Color background)
  {
    super.setBackground(background);
    notifyBlocks();
  }
	
	
  @Override
  public void setTextColor(Color textColor)
  {
    super.setTextColor(textColor);
    notifyBlocks();
  }
	
	
  @Override
  public void setTextPosition(int textPosition)
  {
    super.setTextPosition(textPosition);
    notifyBlocks();
  }

  		
	@Override
	public void setImageString(String imageURL)
	{
		super.setImageString(imageURL);
    notifyBlocks();
	}

	
	@Override
  public void setUseIcon(boolean use) 
  {
    super.setUseIcon(use);
    notifyBlocks();
  }
}
