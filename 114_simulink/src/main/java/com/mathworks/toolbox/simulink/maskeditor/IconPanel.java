/*
 * Draws one image loaded from the mask editor resources path, asks for the image's own size, and
 * centers the image vertically; setImage swaps the image and repaints.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class IconPanel extends Component
{
  private Image fImage;
  private static final int LEFT_MARGIN = 0;
  
  IconPanel(String name)
  {
    setImage(name);
  }
  
  public void setImage(String name)
  {
    fImage = new MWImageResource("/com/mathworks/toolbox/simulink/maskeditor/resources/" + name).getImage();
    repaint();
  }
  
  public Dimension getPreferredSize()
  {
    Dimension d;
    if (fImage != null) {
      d = new Dimension(0 + fImage.getWidth(null), fImage.getHeight(null));
    } else {
      d = new Dimension();
    }
    return d;
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
    if (fImage != null)
    {
      int height = getSize().height;
      int imageHeight = fImage.getHeight(null);
      // Example: a panel 40 high and an image 16 high give y=12, while a panel shorter than the
      // image gives a negative y.
      int startY = (height - imageHeight) / 2;
      g.drawImage(fImage, 0, startY, this);
    }
  }
}
