package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A BorderTile is an abstract class describing a tile with a border.
 */

abstract class BorderTile extends MWPanel
{
   
   /**
    * Buffered image - regenerated when window size changes.
    */
   private Image offscreenImage = null;
   
   /**
    * Remember dimensions of image.
    */
   private Dimension offscreenDim;
   
   /**
    * Remember graphics for image.
    */
   private Graphics offscreenGraphics;
   
   /**
    * The side of the border.
    */
   private final int side;
   
   /**
    * Constructor.
    */
   protected BorderTile(int width, int height, int side)
   {
      setSize(width, height);
      // side picks which paintX method draw calls. It must be one of the codes below.
      this.side = side;
   }
   
   /**
    * Side codes passed to the constructor. A value outside 0..7 matches no case in draw, so only
    * the background is painted.
    */
   static final int NORTH = 0;
   static final int NORTHEAST = 1;
   static final int EAST = 2;
   static final int SOUTHEAST = 3;
   static final int SOUTH = 4;
   static final int SOUTHWEST = 5;
   static final int WEST = 6;
   static final int NORTHWEST = 7;
   
   /**
    * Draws the structure in a buffered image.
    */
   public void bufferedPaint(Graphics g)
   {
      // Get dimensions, create image if does not exist or is not correct size.
      Dimension d = getSize();
      // Rebuild the buffer on first paint or after a resize. offscreenDim is always set together
      // with the image.
      if (offscreenImage == null || d.width != offscreenDim.width || d.height != offscreenDim.height)
      {
         if (offscreenGraphics != null) offscreenGraphics.dispose();
         offscreenImage = createImage(d.width,d.height);
         // createImage returns null while the component is not displayable. In that case this
         // paint is skipped.
         if (offscreenImage == null) return;
         offscreenDim = d;
         offscreenGraphics = offscreenImage.getGraphics();
         offscreenGraphics.setFont(new Font("helvetica", Font.PLAIN, 10));
      }

      // Fill with background color, set color to forground color, and draw border.
      offscreenGraphics.setColor(getBackground());
      offscreenGraphics.fillRect(0, 0, d.width, d.height);
      offscreenGraphics.setColor(getForeground());
      // Subclasses draw into the buffer, which is already filled with the background and has the
      // foreground color set.
      draw(offscreenGraphics);
      
      // Draw OffscreenImage on regular graphics context
      g.drawImage(offscreenImage, 0, 0, null);
   }
   
   /**
    * Draws the object.
    */
   public void draw(Graphics g)
   {
      // Subclasses receive the current component size, not the size given to the constructor.
      Dimension d = getSize();
      int h = d.height;
      int w = d.width;
      switch (side)
      {
         case NORTH: paintNorth(g,w,h); break;
         case NORTHEAST: paintNortheast(g,w,h); break;
         case EAST: paintEast(g,w,h); break;
         case SOUTHEAST: paintSoutheast(g,w,h); break;
         case SOUTH: paintSouth(g,w,h); break;
         case SOUTHWEST: paintSouthwest(g,w,h); break;
         case WEST: paintWest(g,w,h); break;
         case NORTHWEST: paintNorthwest(g,w,h); break;
      }
   }
   
   /**
    * paints component.
    */
   public void paint(Graphics g)
   {
      // All painting goes through the offscreen buffer.
      bufferedPaint(g);
   }
   
   /**
    * update paints component.
    */
   public void update(Graphics g)
   {
      // This bypasses the default AWT update, which clears the component before painting. The
      // buffer already covers the whole area, so the clear would only add flicker.
      paint(g);
   }
   
   /**
    * Paints the border on the north side.
    */
   protected abstract void paintNorth(Graphics g, int width, int height);
   
   /**
    * Paints the border on the northeast side.
    */
   protected abstract void paintNortheast(Graphics g, int width, int height);
   
   /**
    * Paints the border on the east side.
    */
   protected abstract void paintEast(Graphics g, int width, int height);
   
   /**
    * Paints the border on the southeast side.
    */
   protected abstract void paintSoutheast(Graphics g, int width, int height);

   /**
    * Paints the border on the south side.
    */
   protected abstract void paintSouth(Graphics g, int width, int height);

   /**
    * Paints the border on the southwest side.
    */
   protected abstract void paintSouthwest(Graphics g, int width, int height);

   /**
    * Paints the border on the west side.
    */
   protected abstract void paintWest(Graphics g, int width, int height);

   /**
    * Paints the border on the northwest side.
    */
   protected abstract void paintNorthwest(Graphics g, int width, int height);
}
