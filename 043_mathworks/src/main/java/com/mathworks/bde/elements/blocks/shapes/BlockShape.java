package com.mathworks.bde.elements.blocks.shapes;

import com.mathworks.bde.elements.blocks.Block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * This class contains the information to paint a Block's 
 * shape.  This class can contain a new shape entirely (e.g. 
 * an oval) or it can use an image to apply style to the block 
 * (e.g. a block shape may include an icon loaded from an 
 * external file).
 */
public class BlockShape
{
  /** String names mapped onto the associated text positions */
  public static final String [] TEXT_LOCATION = {"top", "left", "bottom", "right", "center", "none" };
  
  /** Block shape names */
  public static String [] SHAPES = {"none", "oval", "rectangle", "round rectangle", "3d rectangle" };
  
  /** Map from shape names to BlockShape instances */
  private static HashMap<String, BlockShape> SHAPES_MAP;
  
  /** Shape constants -- indexes into SHAPES array */
  public static final int NONE = 0;
  /**
   * These indexes must match the order of the first five SHAPES entries, which
   * initializeBlockShapes keeps at the front.
   */
  public static final int OVAL = 1;
  public static final int RECT = 2;
  public static final int ROUNDRECT = 3;
  public static final int THREEDRECT = 4;
  
  /** Basic block colors -- used for creating block icons */
  private static final Color FOREGROUND = new Color(135, 154, 205);
  private static final Color BACKGROUND = new Color(225, 230, 242);

  /** My block shape name */
  private String name;
  
  /** My image */
  private ImageIcon image = null;
  
  /**
   * Paint the foreground for this block shape.
   * @param g The Graphics2D to paint on.
   * @param x X-position of the block.
   * @param y Y-position of the block.
   * @param w Width of the block.
   * @param h Height of the block.
   */
  public void paintForeground(Graphics2D g, int x, int y, int w, int h)
  {
  }

  
  /**
   * Paint the background of this block shape.
   * @param g The Graphics2D to paint on.
   * @param x X-position of the block.
   * @param y Y-position of the block.
   * @param w Width of the block.
   * @param h Height of the block.
   */
  public void paintBackground(Graphics2D g, int x, int y, int w, int h)
  {
  }

  
  /**
   * Paint the border this block shape.
   * @param g Used to paint the border.
   * @param x X-position of the block.
   * @param y Y-position of the block.
   * @param w Width of the block.
   * @param h Height of the block.
   * @param amount Rounding arc diameter, usually.
   * @param stroke The Stroke to paint the border width.
   */
  public void paintBorder(Graphics2D g, int x, int y, int w, int h, int amount, Stroke stroke)
  {
  }
  
  
  /**
   * Get the image for this BlockShape.  If the image has not already 
   * been created, call createBlockShapeImage to create the image.
   * @return The image for this Block Shape.
   */
	public ImageIcon getImage()
	{
		// The image is built once with the default colours and then cached. Later colour changes
		// do not affect it.
		if (image == null) 
			image = new ImageIcon(createBlockShapeImage());
		return image;
	}
	
	
  /**
   * Create an image of a scaled-down block shape using the default colors.
   * @return The scaled-down BufferedImage of the block shape.
   */
	public BufferedImage createBlockShapeImage()
	{
	  return createBlockShapeImage(BACKGROUND, FOREGROUND);
	}
	
	
  /**
   * Create an image of a scaled-down block shape using a block's colors.
   * @param block the Block whose colors should be used to draw the image.
   * @return The scaled-down BufferedImage of the block shape.
   */
  public BufferedImage createBlockShapeImage(Block block)
  {
    return createBlockShapeImage(block.getBackground(), block.getForeground());
  }
	
	
	/**
	 * Create the actual block shape image.
   * @return The scaled-down BufferedImage of the block shape.
	 */
	private BufferedImage createBlockShapeImage(Color background, Color foreground)
	{
	  final int BLOCK_WIDTH = 30;
	  final int BLOCK_HEIGHT = 12;
	  // Example: a 32x16 ARGB image. The 30x12 shape is drawn at y=2, leaving 2 transparent pixels
	  // above and below. The base class paints nothing, so "none" gives a fully transparent image.
	  BufferedImage blockImage = 
	    new BufferedImage(BLOCK_WIDTH + 2, BLOCK_HEIGHT + 4, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = blockImage.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	  
    // Draw the background.
    g.setColor(background);
    paintBackground(g, 0, 2, BLOCK_WIDTH, BLOCK_HEIGHT);
	  
	  // Draw the foreground.
    g.setColor(foreground);
	  paintForeground(g, 0, 2, BLOCK_WIDTH, BLOCK_HEIGHT);
	  g.dispose();

	  return blockImage;
	}


  /**
   * Get the name of this shape.
   * @return the shape's name.
   */	  
  public String getName()
	{
		return name;
	}

	
	/**
	 * Set the name of this block shape
	 * @param name the name of block shape
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	

	/**
	 * Initialize the list of available block shapes.  
	 */
	public static void initializeBlockShapes()
	{
	  // This must run before any getShape call, or SHAPES_MAP is still null.
	  try
	  {
		  // Read information about custom block shapes from an XML file.
		  InputStream blockShapesFile = BlockShape.class.getResource("/com/mathworks/bde/elements/blocks/shapes/blockshapes.xml").openStream();
	    XMLDecoder d = new XMLDecoder(new BufferedInputStream(blockShapesFile));
	    // The built-in shapes are registered only after this read succeeds. If the resource is
	    // missing or the decoding fails, the stack trace is printed and the map stays as it was.
	    BlockShape [] customBlockShapes = (BlockShape [])d.readObject();
	    d.close();
		
	    // Set up the list of runtime block shapes to include the default block
	    // shapes as well as the custom ones found above.
	    SHAPES_MAP = new HashMap<String, BlockShape>();

	    String [] addedShapes = new String[SHAPES.length + customBlockShapes.length];
	      
	    // Add the default block shapes
	    BlockShape noneShape = new BlockShape();
	    noneShape.setName(SHAPES[NONE]);
	    SHAPES_MAP.put(noneShape.getName(), noneShape);
	    OvalBlockShape ovalShape = new OvalBlockShape();
	    ovalShape.setName(SHAPES[OVAL]);
	    SHAPES_MAP.put(ovalShape.getName(), ovalShape);
	    RectBlockShape rectShape = new RectBlockShape();
	    rectShape.setName(SHAPES[RECT]);
	    SHAPES_MAP.put(rectShape.getName(), rectShape);
	    RoundRectBlockShape roundRectShape = new RoundRectBlockShape();
	    roundRectShape.setName(SHAPES[ROUNDRECT]);
	    SHAPES_MAP.put(roundRectShape.getName(), roundRectShape);
	    Rect3DBlockShape threeDRectShape = new Rect3DBlockShape();
	    threeDRectShape.setName(SHAPES[THREEDRECT]);
	    SHAPES_MAP.put(threeDRectShape.getName(), threeDRectShape);

	    for (int i = 0; i < SHAPES.length; i++)
	      addedShapes[i] = SHAPES[i];
	    
	    for (int i = 0; i < customBlockShapes.length; i++)
	    {
	      addedShapes[SHAPES.length + i] = customBlockShapes[i].getName();
	      // A custom shape named like a built-in replaces it in the map. Both names stay in
	      // SHAPES.
	      SHAPES_MAP.put(customBlockShapes[i].getName(), customBlockShapes[i]);
	    }
	    // SHAPES is replaced, so index lookups now also cover the custom shapes, in the order they
	    // were read.
	    SHAPES = addedShapes;
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		}
	}


	/**
	 * Return the shape at the specified index.
	 * @param index index into SHAPES
	 * @return the BlockShape registered under that name
	 */
	public static BlockShape getShape(int index)
	{
	  // The index is not checked, so an out-of-range value throws ArrayIndexOutOfBoundsException.
	  return SHAPES_MAP.get(SHAPES[index]);
	}


  public static BlockShape getShape(String shapeName)
  {
    int shapeIndex = getBlockShapeIndex(shapeName);
    if (shapeIndex != -1)
      return SHAPES_MAP.get(SHAPES[shapeIndex]);
    // An unknown name, or null, gives null.
    return null;
  }


  /**
   * Return the index number for the named block shape.
   * @param blockShapeName The BlockShape name to return the index number of.
   * @return The index into SHAPES.  If the name does not exist, -1 is returned.
   */
  private static int getBlockShapeIndex(String blockShapeName)
  {
    for (int i = 0; i < SHAPES.length; i++)
    {
      if (SHAPES[i].equals(blockShapeName))
        return i;
    }
    return -1;
  }
}
