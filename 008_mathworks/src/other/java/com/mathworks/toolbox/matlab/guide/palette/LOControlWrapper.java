/*
 * Wraps one AWT component placed in a layout designer, recording its selection flag, integer type
 * code, parent wrapper and a LayoutWrapperOwner that holds child wrappers in layers. All geometry
 * (hit tests, resize-handle lookup, handle drawing) is computed in base coordinates from
 * getBaseLocation, which adds up locations along the AWT parent chain until a RuntimeArea. Adding
 * a child first records it in fWrapperOwner, then links its parent and places its control into
 * this control's container through addToLayout, which ends in the overridable setup hook. Removal
 * runs the opposite way: the control leaves the container, cleanUp recurses over base children,
 * then the owner forgets the wrapper. buildWrapper is the factory that picks the wrapper class
 * from the type code.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.toolbox.matlab.guide.LayoutStackingArea;
import com.mathworks.toolbox.matlab.guide.RuntimeArea;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/** This is the class representing each component that is placed
* in the designer window. It is a composite pattern usage.
*/
public class LOControlWrapper implements LOWrapperOwner {

    /**
     * The wrapped component, also returned as the bean; the geometry methods dereference it
     * directly, so they need it to be non-null.
     */
    private Component fControl;
    /**
     * Type code fixed at construction; tested against the ranges in isEnclosure, isEnclosable and
     * canEnclose.
     */
    private int fType;
    private boolean fSelected;
    /**
     * Set by addWrapper on the parent; stays null for a top-level wrapper, which makes
     * getBaseLocation use the control's own location.
     */
    private LOControlWrapper fParent;
    /**
     * Holds the child wrappers and their layers; every child query and change is delegated here.
     */
    protected LayoutWrapperOwner fWrapperOwner; 

    public LOControlWrapper(Component controlFromBean, boolean selected, int controlType) {
        fSelected = selected;
        fControl = controlFromBean;
        fType = controlType;
        // Must come after fType is set, because isEnclosure reads it; earlier it would see the
        // default 0.
        fWrapperOwner = new LayoutWrapperOwner(isEnclosure());
    }

    //find the composite that this point is in
    //return null if nothing found, otherwise the child that is containing the
    //point
    LOControlWrapper findContainer(Point p) {
    	return fWrapperOwner.findContainer (p);
    }

    public int getTop() {
        return getBaseLocation().y;
    }

    public int getLeft() {
        return getBaseLocation().x;
    }

    public int getBottom() {
        // Example: base y 10 and height 20 give bottom 30.
        return getBaseLocation().y + fControl.getSize().height;
    }

    public int getRight() {
        return getBaseLocation().x + fControl.getSize().width; 
    }

    public int getControlType() {
        return fType;
    }

    /**
     * All four edges are inclusive, so a control at base x 10 with width 20 accepts x from 10
     * through 30.
     */
    public boolean ptInControlRect(Point p) {
        boolean ret = false;
          
        Point pt = getBaseLocation();
        Dimension dim = fControl.getSize();

        int left = pt.x;
        int top = pt.y;
        int right = left + dim.width;
        int bottom = top + dim.height;
          
        if( p.x >= left && p.x <= right && p.y >= top && p.y <= bottom )
            ret = true;              
          
        return ret;
      
    }

    /**
     * Moves by the control's parent-relative location, not its base location; getLocation returns
     * a copy, so the translated point must be written back with setLocation.
     */
    public void offsetRect(int dx, int dy) {
        Point pt = fControl.getLocation();
        pt.translate(dx, dy);
        fControl.setLocation(pt.x, pt.y);
    }

    /**
     * True only when all four control edges lie inside the inclusive rectangle in base
     * coordinates. Example: rectangle (0,0,100,100) and a control at (10,10) sized 50x50 has edges
     * 10..60 and passes; a control at x 20 with width 90 has right edge 110 and fails.
     */
    public boolean objInRect(int left, int top, int width, int height) {
        boolean ret = true;

		int right = left + width;
		int bottom = top + height;
       
		Point pt = getBaseLocation();
		Dimension dim = fControl.getSize();

		int ctrlLeft = pt.x;
		int ctrlTop = pt.y;
		int ctrlRight = ctrlLeft + dim.width;
		int ctrlBottom = ctrlTop + dim.height;
        
        if( ctrlLeft < left || ctrlLeft > right )
            ret = false;
            
        if( ctrlRight < left || ctrlRight > right )
            ret = false;
            
        if( ctrlBottom < top || ctrlBottom > bottom )
            ret = false;
            
        if( ctrlTop < top || ctrlTop > bottom )
            ret = false;
            
        return ret;
    }

    void setControl(Component control) {
        fControl = control;
    }
  
    public Component getControl() {
        return fControl;
    }
  
    public Object getBean() {
        return getControl();
    }

    /**
     * True for any Container control, whether or not it holds children.
     */
    public final boolean getNeedsLayout() {
      return ((fControl != null) && (fControl instanceof Container));
    }
  
    boolean isLightweight() {
      return true;
    }
  

    public boolean isBean() {
      return false;
    }
  
    public boolean isGObject() {
      return false;
    }
  
    public void setSelected(boolean selected) {
        fSelected = selected;
    }
  
    public boolean isSelected() {
        return fSelected;
    }
  
    public boolean isEnclosure() {
        // Only type code 17 counts; the result also decides, at construction, how fWrapperOwner is
        // created.
        return (fType == 17);
    }
  
    public boolean isEnclosable() {
        // Codes outside the closed range 23..63 pass: 22 and 64 are enclosable, 23 and 63 are not.
        return ((fType < 23) || (fType > 63));
    }
  
    /**
     * Needs both this wrapper to be an enclosure and the candidate code to pass the same range
     * test as isEnclosable.
     */
    boolean canEnclose(int control) {
        return (isEnclosure()
                && ((control < 23)
                    || (control > 63)));
    }

    /**
     * Handle geometry in pixels, passed through ResolutionUtils.scaleSize; each handle is a
     * HANDLE_SIZE square offset from an edge by HANDLE_INSET or HANDLE_OUTSET.
     */
    private static final int HANDLE_INSET = ResolutionUtils.scaleSize(2);
    private static final int HANDLE_OUTSET = ResolutionUtils.scaleSize(3);
    private static final int HANDLE_SIZE = ResolutionUtils.scaleSize(5);

    /**
     * Handles are tested in the order BR, MR, TR, TL, ML, BL, MT, MB and the first hit wins, so
     * where boxes overlap on a small control the earlier one is returned. Example with inset 2 and
     * size 5: a control at base (10,10) sized 40x20 has its BR box at x 48..53, y 28..33,
     * inclusive.
     */
    public LayoutHandleEnum findResizeHandle(Point pt) {

    	//BR
        Point handlePt = getBaseLocation();
        Dimension dim = fControl.getSize();
        int left = handlePt.x + dim.width - HANDLE_INSET;
        int top = handlePt.y + dim.height - HANDLE_INSET;
        int right = left + HANDLE_SIZE;
        int bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.BR_HANDLE;
       
        //MR
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x + dim.width - HANDLE_INSET;
        // Integer division: a height of 21 puts the middle at 10.
        top = handlePt.y + (dim.height/2) - HANDLE_INSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.MR_HANDLE;
       
        //TR
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x + dim.width - HANDLE_INSET;
        top = handlePt.y - HANDLE_OUTSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.TR_HANDLE;
       
        //TL
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x - HANDLE_OUTSET;
        top = handlePt.y - HANDLE_OUTSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.TL_HANDLE;
       
        //ML
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x - HANDLE_OUTSET;
        top = handlePt.y + (dim.height/2) - HANDLE_OUTSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.ML_HANDLE;
       
        //BL
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x - HANDLE_OUTSET;
        top = handlePt.y + dim.height - HANDLE_INSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.BL_HANDLE;
       
        //MT
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x + (dim.width/2) - HANDLE_OUTSET;
        top = handlePt.y - HANDLE_INSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.MT_HANDLE;
       
        //MB
        handlePt = getBaseLocation();
        dim = fControl.getSize();
        left = handlePt.x + (dim.width/2) - HANDLE_OUTSET;
        top = handlePt.y + dim.height - HANDLE_INSET;
        right = left + HANDLE_SIZE;
        bottom = top + HANDLE_SIZE;
       
        if( pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom )
            return LayoutHandleEnum.MB_HANDLE;

        // Returned when the point misses all eight boxes.
        return LayoutHandleEnum.NO_HANDLE;       
    }
  
    public boolean ptOverResizehandle(Point pt) {
      // Reruns the full handle search and keeps only whether any handle was hit.
      return (findResizeHandle(pt) != LayoutHandleEnum.NO_HANDLE);
    }
  
    /**
     * Draws at base coordinates, so g must use the same base space; black squares are filled
     * first, then outlined in white.
     */
    public void drawHandles(Graphics g) {
  
        Point ptHandle = getBaseLocation();
        Dimension dim = fControl.getSize();
        Color saved = g.getColor();
        g.setColor(Color.black);
    
        //TL
        g.fillRect(ptHandle.x - HANDLE_INSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MT
        g.fillRect(ptHandle.x + (dim.width / 2) - HANDLE_INSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //TR
        g.fillRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //BL
        g.fillRect(ptHandle.x - HANDLE_INSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MB
        g.fillRect(ptHandle.x + (dim.width / 2) - HANDLE_INSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //BR
        g.fillRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //ML
        g.fillRect(ptHandle.x - HANDLE_INSET, ptHandle.y + (dim.height / 2) - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MR
        g.fillRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y + (dim.height / 2) - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        // drawRect covers one pixel more than fillRect in each direction, so the white outline
        // frames the black square.
        g.setColor(Color.white);
    
        //TL
        g.drawRect(ptHandle.x - HANDLE_INSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MT
        g.drawRect(ptHandle.x + (dim.width / 2) - HANDLE_INSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //TR
        g.drawRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //BL
        g.drawRect(ptHandle.x - HANDLE_INSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MB
        g.drawRect(ptHandle.x + (dim.width / 2) - HANDLE_INSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);

        //BR
        g.drawRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y + dim.height - HANDLE_OUTSET, HANDLE_SIZE, HANDLE_SIZE);
      
        //ML
        g.drawRect(ptHandle.x - HANDLE_INSET, ptHandle.y + (dim.height / 2) - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        //MR
        g.drawRect(ptHandle.x + dim.width - HANDLE_OUTSET, ptHandle.y + (dim.height / 2) - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
    
        // Restores the caller's color so later painting is not left white.
        g.setColor(saved);
    }
  
    public void paint(Graphics g) {
        // A null clip means no clipping, so the control is always painted.
        Rectangle r = g.getClipBounds();
      
        //just tell control to paint - it knows how to do that
        if( fControl != null ) {
            // getBounds is relative to the control's AWT parent, unlike the base coordinates used
            // elsewhere.
            Rectangle cr = fControl.getBounds();
            if( r == null || cr.intersects(r) ) {
                //translate to the control's location and bounds
                Graphics txG = g.create(cr.x, cr.y, cr.width, cr.height);
                // Gives the control a known starting color instead of whatever g held.
                txG.setColor(Color.black);
                try {
                    fControl.paint(txG);
                } finally {
                    // Disposing in finally releases the derived Graphics even if the control's
                    // paint throws.
                    txG.dispose();
                }
            }
        }
    }

    void setParent(LOControlWrapper parent) {
        fParent = parent;
    }
  
    public final LOControlWrapper getParent() {
        return fParent;
    }

    /**
     * Example: a control at (5,5) in a panel at (20,30) whose parent is a RuntimeArea gives
     * (25,35); the RuntimeArea's own location is not added. The loop also ends at the top of the
     * AWT tree.
     */
    public Point getBaseLocation() {
        if( getParent() == null )
            return getControl().getLocation();
    
        Point ppt = getControl().getLocation();
    
        Container parent = getControl().getParent();
        while( parent != null && !(parent instanceof RuntimeArea)) {
            Point pt = parent.getLocation();
            ppt.translate(pt.x, pt.y);
            parent = parent.getParent();
        }
        return ppt;
    }
  
    /**
     * Changes the argument in place; undoes translateToBaseCoordinates.
     */
    public void translateFromBaseCoordinates(Point ptO) {
    
        Point ppt = getBaseLocation();

        ptO.translate(-ppt.x, -ppt.y);
    }
  
    public void translateToBaseCoordinates(Point ptO) {
    
        Point ppt = getBaseLocation();

        ptO.translate(ppt.x, ppt.y);
    }
  
    public final Vector getSublayer() {
        // Passes this wrapper so the owner can locate the layer that holds it.
        return fWrapperOwner.getLayer (this);    	
    }
  
    //return all wrappers that this wrapper holds
    //if there is more than one layer, return all the layers in
    //zorder (front to back)
    public Vector[] getLayers() {
    	return fWrapperOwner.getLayers();
    }

    //find the control that is containing that point pt
    //return null if nothing found, otherwise the child that is containing the point
    LOControlWrapper findControl(Point pt) {
        return fWrapperOwner.findControl (pt);
  }
  
    /**
     * Owner bookkeeping runs first, for every layer value, including the copy case.
     */
    public void addWrapper(LOControlWrapper wrapper, int layer, boolean needToLayoutContainer){    
        fWrapperOwner.addWrapper (wrapper, layer, needToLayoutContainer);
        
        // With -2 the child gets no parent link and its control is not put into this container.
        if( layer != -2 ) { //this is an indicator that we're copying multiple items from one window to another
            wrapper.setParent(this);
      
            //we need to dynamically layout the new wrapper - this will handle nested containers
            Container container = (Container)getControl();
            if( container != null )
                wrapper.addToLayout(container, layer, needToLayoutContainer);
        }
    }

    public void removeWrapper(LOControlWrapper wrapper, boolean needToLayoutContainer) {
      
        // The control leaves the container and its children are cleaned up before the owner
        // forgets the wrapper.
        Container container = (Container)getControl();
        if( container != null )
            wrapper.removeFromLayout(container, needToLayoutContainer);
    
        fWrapperOwner.removeWrapper(wrapper, needToLayoutContainer);        
    }
  
    //gets the sublayer this wrapper is in, but doesn't recurse down
    public int getIndexOfWrapper(LOControlWrapper wrapper) {
    	return fWrapperOwner.getIndexOfWrapper(wrapper);
    }

    //find the control that matches this bean
    public LOControlWrapper findWrapper(Object bean) {
        LOControlWrapper thisWrapper = null;
      
        // bean must be non-null since equals is called on it; this wrapper is checked before its
        // children are searched.
        if( bean.equals(getBean()) ) 
            thisWrapper = this;
        else 
            thisWrapper = fWrapperOwner.findWrapper (bean);
    
        return thisWrapper;
    }
    
    public Enumeration baseWrappers() {
    	return fWrapperOwner.baseWrappers();      
    }
  
    //This needs to enumerate all layers, so that find wrapper will work on all
    public Enumeration wrappers() {
    	return fWrapperOwner.wrappers();
    }
  
    Enumeration baselayers() {
        return fWrapperOwner.baseLayers();
    }
  
    //returns all layers of a composite wrapper
    Enumeration layers() {
      return fWrapperOwner.layers();
    }
  
    /**
     * Codes 1, 2, 3 and 6 expect an MObjectProxy bean and give a GObjectWrapper; every other code
     * expects a Component. A bean of the wrong class throws ClassCastException at the cast.
     */
    public static LOControlWrapper buildWrapper(int type, Object bean) {
        LOControlWrapper ctrlWrapper = null;
      
        switch(type) {

        case 1:
        case 2: 
        case 3:
        case 6:
            MObjectProxy proxy = (MObjectProxy) bean;
            ctrlWrapper = new GObjectWrapper(proxy);
            break;
        default:
            Component comp = (Component) bean;
            ctrlWrapper = new LOControlWrapper(comp, false, type);
        }
        return ctrlWrapper;
    }
  
    /**
     * For an ordinary container, layer is passed as the index argument of Container.add. setup
     * runs even when container is null.
     */
    public void addToLayout(Container container, int layer, boolean needToLayoutContainer) {
        if( container != null ) {
          
            //if the parent is a layer panel, layer is ignored
            if (container instanceof LayoutStackingArea)
                ((LayoutStackingArea)container).addToLayer(this, 0);
            else
                container.add(getControl(), layer);
          
        }
            
        setup(needToLayoutContainer);
        
    }
    
    /**
     * Empty hook called at the end of addToLayout; subclasses can override it to finish their own
     * setup.
     */
    public void setup (boolean needsToLayoutContainer) {}
  
    /**
     * Mirrors addToLayout: LayoutStackingArea removal goes through removeFromLayer, other
     * containers through remove.
     */
    public void removeFromLayout(Container container, boolean needToLayoutContainer) {
  
        if( container != null ) {
             if (container instanceof LayoutStackingArea)
                ((LayoutStackingArea)container).removeFromLayer(this);
             else
                container.remove(getControl());              
        }
      
        // Runs even when container is null, so children are still cleaned up.
        cleanUp(needToLayoutContainer);       
    }
  
    /**
     * Recurses only through base wrappers, and each child is always called with false, whatever
     * the argument.
     */
    public void cleanUp(boolean needToLayoutContainer) {
        //if there are any children, we need to make sure that we clean those up also
        Enumeration wrappers = fWrapperOwner.baseWrappers();
        while( wrappers.hasMoreElements() ) {
            LOControlWrapper wrapper = (LOControlWrapper)wrappers.nextElement();
            wrapper.cleanUp(false);
        }
              
    }

    /**
     * False for any control that is not a GObjectProxy, whatever arg_style is.
     */
    public boolean isGObjectType(int arg_style) {
        if(getControl() instanceof GObjectProxy) {
            GObjectProxy object = (GObjectProxy) getControl();
            return object.getStyle() == arg_style;
        }
    
        return false;
    }

    /**
     * -1 means the control is not a GObjectProxy.
     */
    public int getGObjectType() {
        if(getControl() instanceof GObjectProxy) {
            GObjectProxy object = (GObjectProxy) getControl();
            return object.getStyle();
        }
        
        return -1;
    }
}
