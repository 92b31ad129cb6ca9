package com.mathworks.bde.components;

import com.mathworks.bde.controllers.BaseDragHandler;
import com.mathworks.bde.controllers.DiagramController;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Overview of the diagram view in whichever DiagramScrollPane last gained focus. The inherited
 * scale maps diagram units to overview pixels. It is set only by scaleToFit, never from the
 * previewed view's zoom.
 */
public class DiagramOverview extends DiagramView implements AdjustmentListener, ComponentListener {
  
  private final transient Color boxColor = new Color (0.6784f, 0.698f, 0.8118f, 0.2f);
  private final transient Color boxEdgeColor = new Color (0.6784f, 0.698f, 0.8118f);
  /** position and size of box showing what part of the diagramview is shown in the scrollpane it overviews */
  private Rectangle boxPosition = new Rectangle();
  /** dummy diagram used when the overview has no diagram to show */
  private static Diagram emptyDiagram = new Diagram();
  
  private DiagramScrollPane pane;

  /** Cached image of overview diagram for overview image. */
  private transient Image image = null;
  /** Set when the cached overview image is no longer valid and needs to be repainted. */
  private boolean imageIsDamaged = true;

  public DiagramOverview(){
    // call constructor with dummy diagram so that in
    // DiagramView.setDiagram(dia) listeners that are for example controls 
    // on dialog (ZoomSlider is a DiagramViewListener) get notified.
    super(emptyDiagram);
    // Registers this as the one static overview shared by all scroll panes. If a pane already has
    // focus, focusChanged runs here, before the listener and drag handlers below are installed.
    DiagramScrollPane.setOverview(this);
    addComponentListener(this);
    OverviewEventHandler eventHandler = new OverviewEventHandler();
    setBackgroundDragHandler(eventHandler);
    setElementDragHandler(eventHandler);
    setShowGrid(false);
  }
  
  /**
   * Sets the diagramview to preview to the given.
   * @param pane the scrollpane whose diagramview is to be previewed by the overview
   */
  public void focusChanged(DiagramScrollPane pane) {
    // Detach from the previous pane so its scrolling and resizing stop driving this overview.
    if(this.pane != null){
      this.pane.getDiagramView().removeComponentListener(this);
      this.pane.getHorizontalScrollBar().removeAdjustmentListener(this);
      this.pane.getVerticalScrollBar().removeAdjustmentListener(this);
    }
    this.pane = pane;
    if(this.pane != null){
      DiagramView view = this.pane.getDiagramView();
      setDiagram(view.getDiagram());
      this.pane.getHorizontalScrollBar().addAdjustmentListener(this);
      this.pane.getVerticalScrollBar().addAdjustmentListener(this);
      // A resize of the previewed view reaches componentResized and rescales the overview.
      view.addComponentListener(this);
      scaleToFit();
    }
  }
   
  @Override
  public void repaint(Rectangle damagedArea){
    // Every repaint path marks the cached image damaged, so the diagram is rendered again on the
    // next paint.
    imageIsDamaged = true;
    super.repaint(damagedArea);      
  }  

  @Override
  public void repaint(int x, int y, int width, int height) {
    imageIsDamaged = true;
    super.repaint(x, y, width, height);
  }
  
  @Override
  public void repaint(){
    imageIsDamaged = true;
    super.repaint();
  }
  
  /**
   * Sets the scale of the overview diagram. NOTE: The scale of the view is
   * ignored; the overview is never scaled, but the previews content is.
   * @param scale the scale of the overview diagram to be set.
   */
  @Override
  public void setScale(double scale) {
    // Assigns the inherited field directly instead of calling the superclass setter. The repaint
    // marks the cache damaged, so the image is redrawn at the new scale.
    this.scale = scale;
    repaint();
  }
  
  /**
   * Paints the overview graphics. 
   * If no diagramview is focused any more a canvas is painted in gray.
   * Uses a cached image (transient field) for painting to improve the performance.
   * The diagram overview image is only repainted (into the buffered image) if it has been damaged.
   * The scrollpane area is ploted on the overview diagram image. The cached image is used otherwise.
   * @param g graphics canvas to be painted on.
   */
  
  @Override
  public void paintComponent(Graphics g){
    if(pane == null){
      g.setColor(Color.gray);
      g.fillRect(0, 0, getWidth(), getHeight());
      return;
    }
    Graphics2D g2d = ((Graphics2D)g);
    // Repaint contents of the diagram view into an image cached in the object.
    // If the overview is clean, skip the repainting and display the cached overview extremely quickly.
    if(imageIsDamaged){
      // Only the current clip area is redrawn into the image. Pixels outside it keep their earlier
      // contents.
      paintToImage(g2d.getClip());
    }
    g2d.drawImage(image, 0, 0, null);
    // Draw in the overview scrollpanerectangle
    g2d.scale(scale, scale);
    Rectangle view = pane.getViewRectangle();
    double z = pane.getDiagramView().getScale();
    g2d.setColor(boxColor);
    // scale the square and the edge down, so zooming is not factor for dragging
    g2d.fillRect((int)(view.x/z), (int)(view.y/z), (int)(view.width/z-2/scale), (int)(view.height/z-2/scale));
    g2d.setColor(boxEdgeColor);
    g2d.drawRect((int)(view.x/z), (int)(view.y/z), (int)(view.width/z-2/scale), (int)(view.height/z-2/scale));
  }
  
  
  /** 
   * Update the size of the overview image - only if needed. 
   * If the size if already OK, this routine does nothing to save CPU cycles.
   */
  private void resizeImage(){
    // A new image starts fully transparent, so it is marked damaged to be painted completely.
    if(image == null || getWidth() != image.getWidth(null) || getHeight() != image.getHeight(null)){
      image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
      imageIsDamaged = true;
    }
  }
  
  private void paintToImage(Shape clip) {
    resizeImage();
    Graphics2D imgGraphics = (Graphics2D)image.getGraphics();
    imgGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    imgGraphics.setClip(clip);
    super.paintComponent(imgGraphics);
    imgGraphics.dispose();
    imageIsDamaged = false;
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height){
    super.setBounds(x,  y, width, height);
    // Any change of the overview's own bounds refits the whole diagram into it.
    scaleToFit();
  }
  
  /**
   * Scale the overview image to fit the current view. Calls setScale.
   */
  private final void scaleToFit(){
    if(pane == null) return;
    Rectangle subSize = pane.getDiagramView().getBounds();
    double z = pane.getDiagramView().getScale();
    // View bounds are the diagram size times z, so z*overviewWidth/viewWidth is overview pixels
    // per diagram unit. Example: view 2000x1000 at z=2 in a 200x200 overview gives 0.2 and 0.4.
    // The smaller one, 0.2, keeps the whole diagram visible. A zero-width view yields an infinite
    // factor, not an exception.
    double xFactor = z*getWidth()/subSize.width;
    double yFactor = z*getHeight()/subSize.height;
    if(xFactor < yFactor){
      setScale(xFactor);
    }else{
      setScale(yFactor);
    }
    setPreferredSize(new Dimension(100,100));
  }

  /**
   * Catch a resize of the frame (dialog) and scale the image to fit to the 
   * new size.
   */
  public void componentResized(ComponentEvent e) {
      scaleToFit();
  }
  
  /**
   * Scrolling the overview scrollpane (through the scrollbars) should change the 
   * rectangle in the overview that indicates which part of the diagram is visible.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    // repaint old drawed rectangle
    super.repaint(boxPosition.x, boxPosition.y, boxPosition.width, boxPosition.height);
    double z = pane.getDiagramView().getScale();
    // get new rectangle
    boxPosition = pane.getViewRectangle();
    boxPosition.x = (int)Math.round(boxPosition.x/z);
    boxPosition.y = (int)Math.round(boxPosition.y/z);
    boxPosition.width = (int)(boxPosition.width/z);
    boxPosition.height = (int)(boxPosition.height/z);
    // repaint the box at the new position
    super.repaint(boxPosition.x, boxPosition.y, boxPosition.width, boxPosition.height);
  }
  public void componentMoved(ComponentEvent e) {/*Intentionally left empty*/}
  public void componentShown(ComponentEvent e) {/*Intentionally left empty*/} 
  public void componentHidden(ComponentEvent e) {/*Intentionally left empty*/}

  /** Added elements do not reset the image.
   */
  @Override
  public void elementAdded(DiagramElement element) {/*do nothing*/}

  /**
   * Controls the scrolling of the overview. Mouseevents in the overview will lead
   * to a center scrolling of the diagramview.
   */  
  class OverviewEventHandler extends BaseDragHandler{

    private Point p = new Point();
    
    /**
     * Put the point clicked in the center of the view.
     */
    @Override
    public void press(MouseEvent e, DiagramController controller) {
      if(pane != null){
        Point p2 = controller.getMouseDownPoint();
        p.x = p2.x;
        p.y = p2.y;
        // panToCenter takes diagram units, which panTo multiplies by the view zoom. The
        // controller's point is passed in those units. p remembers it as the start for drag
        // deltas.
        pane.panToCenter(p.x, p.y);
      }
    }

    /**
     * Pan the view by the distance dragged in the overview.
     */
    @Override
    public void drag(MouseEvent e, DiagramController controller) {
      if(pane != null){
        Point p2 = controller.getMouseCurrentPoint();
        // Pans by the distance moved since the last press or drag, then advances p so the next
        // drag is incremental. A drag with no press measures from (0,0).
        pane.panBy(p2.x - p.x, p2.y - p.y);
        p.x = p2.x;
        p.y = p2.y;
      }
    }

  }
}
