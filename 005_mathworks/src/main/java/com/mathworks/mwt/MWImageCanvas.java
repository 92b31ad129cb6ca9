/*
 * Paints one image at the canvas origin, taken either from an Image supplied directly or from an
 * MWImageResource. The two sources are exclusive: setting one clears the other, and painting and
 * sizing both read whichever is set through getImageInternal. The preferred size follows the
 * image's own dimensions once they are known and otherwise falls back to the superclass preferred
 * size.
 */
package com.mathworks.mwt;

import com.mathworks.util.ResLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

public class MWImageCanvas extends MWCanvas {

  private Image fImage;
  private MWImageResource fImageResource;
  
  
  public MWImageCanvas(String resourceName, int width, int height) {
    setImageResource(new MWImageResource(resourceName));
    setPreferredSize(new Dimension(width, height));
  }
  

  public MWImageCanvas(String resourceName) {
    this(resourceName, 0, 0);
  }
  
  public MWImageCanvas(Image image, int width, int height) {
    // setImage blocks until the image has loaded, so a directly supplied image has known
    // dimensions by the time getPreferredSize is asked.
    setImage(image);
    setPreferredSize(new Dimension(width, height));
  }
  
  public MWImageCanvas(Image image) {
    this(image, 0, 0);
  }
  
  public MWImageCanvas(int width, int height) {
    this((Image)null, width, height);
  }
  
  public MWImageCanvas() {
    this((Image)null, 0, 0);
  }
  
  public void setImageResource(MWImageResource resource) {
    fImage = null;
    fImageResource = resource;
  }
  
  public MWImageResource getImageResource() {
    return fImageResource;
  }
  
  public void setImage(Image image) {
    fImageResource = null;
    fImage = image;
    
    ensureImageIsLoaded();
  }
  
  /**
   * Returns only a directly set image; when the canvas draws from a resource this is null, and
   * getImageResource must be used instead.
   */
  public Image getImage() {
    return fImage;
  }
  
  public Dimension getPreferredSize() {
    Image image = getImageInternal();
    // Image.getWidth and getHeight return -1 while a dimension is not yet known, so -1 here covers
    // both a missing image and one still loading.
    int width  = image != null ? image.getWidth(this) : -1;
    int height = image != null ? image.getHeight(this) : -1;
    
    // Example: a loaded 32x32 image yields (32, 32) even if the constructor asked for 16x16, while
    // a missing or unloaded image falls back to the superclass size.
    if ((width == -1) || (height == -1))
      return super.getPreferredSize();
    else
      return new Dimension(width, height);
  }
  
  public void paint(Graphics graphics) {
    super.paint(graphics);
    
    Image image = getImageInternal();
    if (image != null)
      graphics.drawImage(image, 0, 0, this);
  }

  
  private Image getImageInternal() {
    Image image = null;
    
    if (fImage != null)
      image = fImage;
    else if (fImageResource != null)
      image = fImageResource.getImage(this);
      
    return image;
  }
  
  private void ensureImageIsLoaded() {
    if (fImage != null) {
      // Blocks the calling thread until the loader reports the image loaded.
      ResLoader loader = new ResLoader(this);
      loader.addImage(fImage);
      loader.waitForPendingImages();
    }
  }
  

  public static void main(String[] args) {
    MWFrame frame = new MWFrame("test");
    MWPanel panel = new MWPanel(new FlowLayout());
    Image image = new ResLoader(panel).loadImage("/com/mathworks/mwt/resources/folder.gif");
    MWImageCanvas mwImage1 = new MWImageCanvas(image, 16, 16);
    MWImageCanvas mwImage2 = new MWImageCanvas("/com/mathworks/mwt/resources/document.gif", 16, 16);
    panel.add(mwImage1);
    panel.add(new MWLabel("<- Image, Image Resource ->"));
    panel.add(mwImage2);
    frame.add(panel, "Center");
    frame.pack();
    frame.setVisible(true);
  }

}
