package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWCanvas;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A tile does nothing except fill the background.
 * 
 * It is often sufficient to create a blank 'filler' tile and then only
 * carefully create explicit structures.  This is preferable to trying
 * to piece together composite structures out of separate filler tiles.
 */
final class BlankTile extends MWCanvas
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
    * Constructor.
    */
   protected BlankTile(int width, int height)
   {
      setSize(width, height);
   }
   
   /**
    * Draws the structure in a buffered image.
    */
   public void update(Graphics g)
   {
      // Get dimensions, create image if does not exist or is not correct size.
      Dimension d = getSize();
      // Rebuild the buffer on first paint or after a resize. offscreenDim is always set together
      // with the image, so the null check protects the reads that follow.
      if (offscreenImage == null || d.width != offscreenDim.width || d.height != offscreenDim.height)
      {
         if (offscreenGraphics != null) offscreenGraphics.dispose();
         offscreenImage = createImage(d.width,d.height);
         // createImage returns null while the component is not displayable. In that case nothing
         // is painted until a later update.
         if (offscreenImage == null) return;
         offscreenDim = d;
         offscreenGraphics = offscreenImage.getGraphics();
         offscreenGraphics.setFont(new Font("helvetica", Font.PLAIN, 10));
      }
   
      // Fill with background color, set color to forground color, and paint.
      offscreenGraphics.setColor(getBackground());
      offscreenGraphics.fillRect(0, 0, d.width, d.height);
      offscreenGraphics.setColor(getForeground());
      // paint draws over the filled buffer with the foreground color already set.
      paint(offscreenGraphics);
      
      // Draw OffscreenImage on regular graphics context
      g.drawImage(offscreenImage, 0, 0, null);
   }
   
   /**
    * Does nothing - the tile only shows its background.
    */
   public void paint(Graphics g)
   {
   }
}
