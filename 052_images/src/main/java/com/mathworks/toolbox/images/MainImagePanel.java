package com.mathworks.toolbox.images;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * MainImagePanel was developed to provide the image panel
 * for the MainImageScrollPane.  The MainImagePanel
 * provides the means for the mouse motion listener which is used
 * in order to implement the XHair mode.  When in XHair
 * mode specific context dependent information is provided on
 * the main image in the image scroll pane.
 */
public class MainImagePanel extends ImagePanel {
  
  // XHairRect associated with the contextual xhair of the image scroll pane
  private ContextRect fPixelRegionRect = null;
  // RectangleHandler which manages the mouse motion for the XHair Rect
  private ContextRectMouseListener fRectangleHandlerPixReg = null;
  // pixelRegionHandler
  private PixelRegionListener fPixelRegionHandler = null;
  
  // boolean indicating whether or not the pixel region rectangle is drawn
  private boolean fEnableDraw = false;
  
  /**
   * Constructs an image panel with no image associated with it.
   */
  public MainImagePanel() {
    // A zero-size placeholder rectangle means getPixelRegionRect is never null. The XHair listener
    // is created once and reused across enable and disable calls.
    setPixelRegionRect(new ContextRect(new Point(0, 0), 0., 0., this));
    setRectangleHandlerPixReg(new XHairMouseListener(this,getPixelRegionRect()));
  }
  
  public MainImagePanel(BufferedImage image) {
    this();
    setBufImage(image);
  }

  /**
   * Sets the pixel XHair rect associated with the main image panel.
   * @param rect Rectangle which is drawn by the main image panel
   */
  private void setPixelRegionRect(ContextRect rect){
    fPixelRegionRect = rect;
  }
  
  /**
   * Gets the pixel region rect associated with the main image panel.
   * @return region rect which is drawn by the main image panel.
   */
  ContextRect getPixelRegionRect() {
    return fPixelRegionRect;
  }

  /**
   * @param rect rectangle defining the location of the pixel region.
   */
  void enablePixelRegion(Rectangle2D rect, PixelRegionListener pixelRegionHandler){
    // setup the pixelHandler
    fPixelRegionHandler = pixelRegionHandler;
    // display the XHair Rectangle
    setPixelRegionImageRect(rect);
    // enable drawing of the XHair Rectangle
    fEnableDraw = true;
    // Repaint so that paintComponent draws the rectangle now that drawing is enabled. Listeners
    // are not connected here; connectPixelRegionListeners must be called separately.
    repaint();
  }
  
  /**
   * Drawing stops and the listeners are removed. The rectangle's bounds are kept for the next
   * enablePixelRegion call.
   */
  void disablePixelRegion(){
    fEnableDraw = false;
    repaint();
    disconnectPixelRegionListeners();
  }

  /**
   * This uses the handler passed to enablePixelRegion, so that must be called first. Calling this
   * twice registers each listener twice.
   */
  void connectPixelRegionListeners(){
    addMouseListener(getRectangleHandlerPixReg());
    addMouseMotionListener(getRectangleHandlerPixReg());
    addMouseMotionListener(fPixelRegionHandler);
  }

  void disconnectPixelRegionListeners(){
    removeMouseListener(getRectangleHandlerPixReg());
    removeMouseMotionListener(getRectangleHandlerPixReg());
    removeMouseMotionListener(fPixelRegionHandler);
  }
  
  /**
   * Sets the Mouse Motion Listener of the Image Panel.<br>
   * Provides a means to listen for the drawing associated with the XHair mode.
   */
  private void setRectangleHandlerPixReg(ContextRectMouseListener marqHandler){
    fRectangleHandlerPixReg = marqHandler;
  }
 
  /**
   * Gets the Mouse Motion Listener of the Image Panel which handles
   * the drawing events associated with the XHair mode.
   */
  private ContextRectMouseListener getRectangleHandlerPixReg() {
    return fRectangleHandlerPixReg;
  }
  
  /**
   * Sets the pixel region rectangle location, i.e. the x and y coordinates of the rectangle.
   * @param rect Rectangle2D with the upper left hand corner indicating the location of the XHair rect.
   */
  public void setPixelRegionImageRect(Rectangle2D rect){
    // This updates the single shared rectangle that the XHair listener also holds.
    getPixelRegionRect().setRect(rect);
  }
  
  /**
   * Returns the rectangle used to draw the XHair.  This rectangle defines the x and y coordinates of the
   * pixel region selected in the main image.
   */
  Rectangle2D getPixelRegionImageRect() {
    return getPixelRegionRect().getFrame();
  }
  
  /**
   * Draws the rectangle used to designate the pixel region, i.e. the XHair Rectangle,
   * on the Main Image Scroll Pane.
   */
  private void drawPixelRegionRect(Graphics2D g2){
    getPixelRegionRect().drawRectWithXHair(g2);
  }
  
  /**
   * Paints the Image Panel just like a normal Image Panel, except also paints the XHair rectangle
   * on top of the image panel when the pixel region is enabled.
   * @param g Graphics Context.
   */
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    // The image is painted first so that the XHair rectangle appears on top of it.
    super.paintComponent(g2);
    if (fEnableDraw)
      drawPixelRegionRect(g2);
  }
}
