package com.mathworks.bde.components;

import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ScrollPaneConstants;

/**
 * Scrollpane that contains a DiagramView to be scrolled through.
 */
public class DiagramScrollPane extends MJScrollPane implements FocusListener, ComponentListener {
  
  /**
   * overview and lastPaneToGetFocus are static, so every pane shares one overview and one focus
   * record.
   */
  private DiagramView view;
  private static DiagramOverview overview = null;
  private static DiagramScrollPane lastPaneToGetFocus = null;
  private boolean initialized = false;
  private boolean libraryBehavior = false;
  
  /** 
   * Creates a scrollpane without a view.
   */
  public DiagramScrollPane(){
  }
  
  /**
   * Builds a scrollpane from the given nested component.
   * @param view the component to be scrolled through.
   */
  public DiagramScrollPane(DiagramView view){
    // The no-argument constructor leaves view null. Almost every method here dereferences it.
    super(view);
    this.view = view;
    this.view.addFocusListener(this);
    addComponentListener(this);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
  }
  
  /**
   * Get the view that is scrolled through in this scrollpane.
   * @return the view contained in this scrollpane.
   */
  public DiagramView getDiagramView(){
    return view;
  }
  
  /**
   * Sets the scale of the view. 
   * @param scale the scale of the view.
   */
  private void zoomTo(double scale){
    view.setScale(scale);
  }
  
  /** 
   * Zoom to the desired level. Keep the center of the current view in the center of the view.
   */
  public void zoomToKeepingCenter(double scale){
    // First get the view location in the diagram view before we do anything
    Rectangle viewRect = getViewport().getViewRect();
    // The centre is stored in diagram units (view pixels divided by the old scale). Example:
    // x=100, width=400 at scale 2 gives 150. At scale 3 the new x is 150*3-200=250.
    double xCenter = (viewRect.x + viewRect.width/2.0)/view.getScale();
    double yCenter = (viewRect.y+viewRect.height/2.0)/view.getScale();

    view.setScale(scale);
    
    // Now compute where we would have to pan so that xCenter, yCenter is in the center of the view again
    Rectangle rect = getViewport().getViewRect();
    int x = (int)(xCenter*scale - rect.width/2) ;
    int y = (int)(yCenter*scale - rect.height/2);
    
    // Make sure that we're not panning off the end
    Dimension size = view.getSize();
    // The far-edge clamp runs before the zero clamp, so 0 wins when the view is smaller than the
    // viewport.
    if (size.width < x + rect.width)
      x = size.width - rect.width;
    if (size.height < y + rect.height)
      y = size.height - rect.height;
    // Now make sure x,y are positive if we've gone off the edge
    if (x < 0)
      x =0;
    if (y < 0)
      y =0;
    
    Point panto = new Point(x,y);
    getViewport().setViewPosition(panto);
    revalidate();
  }
  
  /**
   * Scrolls the contained component to a given position. Automatically prevents
   * scrolling beyond the left or upper edge or the right or lower edge.
   * @param x x coordinate to scroll to.
   * @param y y coordinate to scroll to.
   */
  private void panTo(int x, int y) {
    double z =  view.getScale();

    // x and y are diagram units, converted to view pixels with the current zoom.
    int u = (int)Math.round(x*z);
    int v = (int)Math.round(y*z);
    
    if(u< 0) u=0;
    if(v< 0) v=0;
    
    // This local shadows the field; this.view is the diagram view.
    Rectangle view = getViewRectangle();
    Dimension subSize = this.view.getSize();
    
    // The far-edge clamp comes after the zero clamp here, so it decides when the view is smaller
    // than the viewport.
    if(u+view.width > subSize.width)  u = subSize.width-view.width;
    if(v+view.height > subSize.height) v = subSize.height-view.height;
  
    Point panto = new Point(u,v);
    getViewport().setViewPosition(panto);
  }
  
  /**
   * Scrolls the contained component by a given vector. Automatically prevents
   * scrolling beyond the left or upper edge or the right or lower edge.
   * @param i shift in x direction in pixels.
   * @param j shift in y direction in pixels.
   */
  public void panBy(int i, int j) {
    double z =  view.getScale();
    Rectangle view = getViewRectangle();
    
    // The position is converted back to diagram units before the shift is added. panTo then
    // multiplies by z, so i=10 at z=2 moves 20 view pixels.
    int u = (int)Math.round(view.x/z+i);
    int v = (int)Math.round(view.y/z+j);
    panTo(u,v);
  }
  
  /**
   * Zooms the contained component so that it fits into the current view.
   * @param width the width of the rectangle to be fitted into the view.
   * @param height the height of the rectangle to be fitted into the view.
   */
  private void zoomToFit(int width, int height){
    Rectangle view = getViewRectangle();
    // Safety check for zero
    if (view.width == 0 || view.height == 0)
        return;
    // width and height are diagram units; the factor is viewport pixels per unit.
    double z1 = (double)view.width/width;
    double z2 = (double)view.height/height;
    // scale to the side that needs less zoom
    if(z1<z2)
      zoomTo(z1);
    else
      zoomTo(z2);
  }

  /**
   * Zooms to the content of the diagram with frame that prevents the content of the diagram to be next to the border of the view. 
   */
  private void zoomToFitElements(){
    Rectangle bounds = view.getDiagram().getElements().getElementsBounds();
    if(bounds != null)
      zoomToFit(2*bounds.x+bounds.width, 2*bounds.y+bounds.height);
  }
  
  /**
   * Pan so that the given point is in the center of the view.
   * @param x the x pos of the point that should be centered in the view (in pixel coordinates).
   * @param y the y pos of the point that should be centered in the view (in pixel coordinates).
   */
  public void panToCenter(int x, int y){
    Rectangle view = getViewRectangle();
    double z = this.view.getScale();
    // Compound division on int fields truncates. Example: an 800-pixel viewport at z=2 is 400
    // units, so x=500 pans to 300, which is 600 pixels, centring 1000.
    view.width /= z;
    view.height /= z;
    panTo(x - view.width/2, y-view.height/2);
  }
  
	/**
	 * Pan so that center of the selection bounds is in the center of the view.
	 */
	public void pantToCenterSelection(){
		ElementCollection selection = view.getDiagram().getSelectionManager().getSelection();
		if(selection.size() > 0)
  		panToCenter(selection.getElementsBounds());
	}
  
  /**
   * Pan so that the given rectangle's center is in the center of the view.
   * @param bounds (in pixel coordinates) of the rect
   */
  private void panToCenter(Rectangle bounds){
    if(bounds != null)
      panToCenter(bounds.x+bounds.width/2, bounds.y+bounds.height/2);
  }

  /**
   * Put the elements of the diagram in the center of the view.
   */
  private void panToCenterElements(){
    // With no elements the bounds are null and nothing happens.
    panToCenter(view.getDiagram().getElements().getElementsBounds());
  }
  
  /**
   * Causes the underlying zoomable or scalable sized component
   * to resize to match the element bounds + border
   */
  public void sizeDiagramToFitElements()
  {
	  view.sizeDiagramViewCentering();
  }
  
  /**
   * Alignes the contained component in its current view so that it is 
   * centered. The zoom level is changed so that all elements are within
   * the current view.
   */
  public void centerAndFitElements(){
    // Zoom must come first, because centring reads the new scale.
    zoomToFitElements();
    panToCenterElements();
  }

  /**
   * Centers and fits the selected elements. 
   * Changes the zoom level so that all elements are within the current view.
   */
  public void centerAndFitSelection(){
    ElementCollection selection = view.getDiagram().getSelectionManager().getSelection();
    if(selection.size() > 0){
        Rectangle bounds = selection.getElementsBounds();
        if(bounds != null){
          zoomToFit(bounds.width, bounds.height);
          // make sure that we get the correct viewport rectangle 
          revalidate();
          double z =  view.getScale();
          Rectangle view = getViewRectangle();
          double x = (bounds.x+bounds.width/2)*z-view.width/2;
          double y = (bounds.y+bounds.height/2)*z-view.height/2;
          Point panto = new Point((int)x,(int)y);
          getViewport().setViewPosition(panto);
        }
    }
  }

  /**
   * Get the view rectangle.
   * @return the viewrectangle.
   */
  public Rectangle getViewRectangle(){
    return getViewport().getViewRect();
  }

  public static void setOverview(DiagramOverview overview) {
    DiagramScrollPane.overview = overview;
    // Hands the overview the pane that currently holds focus, if any.
    if(lastPaneToGetFocus != null){
      lastPaneToGetFocus.notifyOverview();
    }
  }
  
  /**
   * If the overview component exists, set this pane as the currently focused pane for 
   * the overview
   */
  private void notifyOverview(){
    if(overview != null){
      overview.focusChanged(this);
    }
  }
  
  /**
   * On getting the focus, the overview is told this diagramscrollpane should be previewd by it.
   */ 
  public void focusGained(FocusEvent e) {
    // Called for focus on the diagram view, where this listener is registered.
    lastPaneToGetFocus = this;
    notifyOverview(); 
  }
  
  /** 
   * Forgets this pane as the last focused one. The overview keeps showing it
   * until another pane gets the focus.
   */ 
  public void  focusLost(FocusEvent e){
    // The overview keeps showing this pane; only the record used by a later setOverview is
    // cleared.
    lastPaneToGetFocus = null;
  }
  
  
  /**
   * Until initialized, sets the diagram size to the initial size instead of painting.
   */
  @Override
  public void paint(Graphics g){
    //initialized is true after the size of the DiagramScrollPane is set.
    if(initialized){
      // Until initialized, a paint draws nothing. The first call with a non-zero viewport width
      // sizes the diagram instead.
      super.paint(g);
    } else {
        
      Dimension size = getInitialSize();
      if (size.width != 0){
            initialized = true;
            view.getDiagram().setSize(size.width, size.height);
      }
    }
  }
  
  /** 
   * Set whether this scroll pane has been initialized or not 
   */
  public void setInitialized(boolean initialized)
  {
      // Setting false makes the next paint size the diagram again.
      this.initialized = initialized;
  }
  
  /**
   * Returns the client size of the viewport. If library behavior is off and
   * the diagram contains no elements, the width of the vertical scrollbar
   * and the height of the horizontal scrollbar are added.
   *
   * @return Initial size of the user client area of the DiagramScrollPane,
   *         or 0,0 if the viewport has no width yet.
   */
  public Dimension getInitialSize(){
    Dimension size = new Dimension(0,0);
    Rectangle client = getViewport().getViewRect();
    if(client.width != 0) {
      size.width = client.width;
      size.height = client.height;
      // For an empty diagram outside library mode, the initial size includes the scrollbar
      // thicknesses.
      if(!libraryBehavior && view.getDiagram().getElements().size() == 0){
        // View contains no elements - extend size by the SCROLLBARs size.
        size.width += getVerticalScrollBar().getPreferredSize().width;
        size.height += getHorizontalScrollBar().getPreferredSize().height;
      }
    }
    return size;
  }

  /**
   * Resize the view to the elements size.
   */
  public void componentResized(ComponentEvent e) {
    // Only in library mode, a resize sets the view's preferred size to the element bounds plus a
    // mirrored margin. revalidate lets the viewport adopt it.
    if (isLibraryBehavior()) {
      ElementCollection elementBounds = view.getDiagram().getElements();
      Rectangle bounds = elementBounds.getElementsBounds();
      if (bounds != null) {
        Dimension size = new Dimension(2*bounds.x+bounds.width, 2*bounds.y+bounds.height);
        view.setPreferredSize(size);
        view.revalidate();
      }
    }
  }

  /** 
   * Indicate whether or not we should display the scroll pane in library
   * mode which means the view is sized to fit its elements on resize
   */
  public void setLibraryBehavior(boolean behave)
  {
      libraryBehavior = behave;
  }
  
  /** return true if library behaviour is set for this scroll pane */
  public boolean isLibraryBehavior()
  {
      return libraryBehavior;
  }

    @Override
    public void componentHidden(ComponentEvent e) {/*intentionally empty*/
    }

    @Override
    public void componentMoved(ComponentEvent e) {/*intentionally empty*/
    }

    @Override
    public void componentShown(ComponentEvent e) {/*Intentionally empty*/
    }
}
