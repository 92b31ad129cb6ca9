package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;
import com.mathworks.toolbox.matlab.guide.RuntimeArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple wrapper around a bean.
 */
public class LOControlWrapper implements LOWrapperOwner {
    private Component fControl;
    private int       fType;
    private boolean   fSelected;
    private Vector    fConnections; // the wrappers to which this is connected
    private LOControlWrapper fParent;

    protected LayoutWrapperOwner fWrapperOwner;

    /* our bean resize handle locations */
    static final int NO_HANDLE = 0;
    public static final int BR_HANDLE = 1;
    public static final int TR_HANDLE = 2;
    public static final int TL_HANDLE = 3;
    public static final int BL_HANDLE = 4;
    
    /* inset from the selected rect where we draw the handle */
    private static final int HANDLE_INSET  = 2;
    private static final int HANDLE_OUTSET = 3;
    private static final int HANDLE_SIZE   = 5;

    public LOControlWrapper (Component control, boolean selected, int type ) {
        fSelected = selected;
        fControl = control;
        fType = type;
        // The owner is built once from the type; setControl later does not rebuild it.
        fWrapperOwner = new LayoutWrapperOwner(isEnclosure());
    }
        
    LOControlWrapper findContainer(Point pt) {
        return fWrapperOwner.findContainer(pt);
    }

    /**
     * Returns the top location of the control
     */
    public int getTop() {
        return getBaseLocation().y;
    }

    /**
     * Returns the left location of the control;
     */
    public int getLeft() {
        return getBaseLocation().x;
    }

     /**
      * Returns the bottom location of the control;
      */
    public int getBottom() {
        return getBaseLocation().y + fControl.getSize().height;
    }

     /**
      * Returns the right location of the control.
      */
    public int getRight() {
        return getBaseLocation().x + fControl.getSize().width;
    }

    /**
      * Returns the type of this control
      */
    public int getControlType() {
        return fType;
    }

    
    /**
      * Returns true if this point is over the control.
      */
    public boolean ptInControlRect(Point pt) {
        Point controlLoc = getBaseLocation();
        Dimension controlSize = fControl.getSize();
        
        int left = controlLoc.x;
        int top = controlLoc.y;
        int right = controlLoc.x + controlSize.width;
        int bottom = controlLoc.y + controlSize.height;
        
        // All four bounds are inclusive, so one pixel past the size still hits: a control at
        // (10,10) sized 20x20 accepts (30,30).
        return  (pt.x >= left && pt.x <= right &&
                pt.y >= top && pt.y <= bottom);
    }

    /**
      * Offsets the wrapper by the specified amount.
      */
    public void offsetRect(int xDiff, int yDiff) {
        // This moves the control relative to its AWT parent, not in base coordinates.
        Point p = fControl.getLocation();
        p.translate(xDiff, yDiff);
        fControl.setLocation(p.x, p.y);
    }

   /**
    * Returns true if the object is completely contained in the rect.
    */
    public boolean objInRect(int left, int top, int rectWidth, int rectHeight) {
        boolean  bInRect = true;
        int      right,bottom;
        Point location = getBaseLocation();
        Dimension controlSize = fControl.getSize();
        
        right = left + rectWidth;
        bottom = top + rectHeight;
        int l = location.x;
        int t = location.y;
        int r = location.x + controlSize.width;
        int b = location.y + controlSize.height;
        // Every edge must lie inside the rect, bounds inclusive. With the rect (0,0,100,50), a
        // control at (10,10) sized 90x40 fits exactly, but one 91 wide does not.
        if ((l < left) || (l > right))
            bInRect = false;
        if ((r < left) || (r > right))
            bInRect = false;
        if ((b < top) || (b > bottom))
            bInRect = false;
        if ((t < top) || (t > bottom))
            bInRect = false;
        return bInRect;
    }

    /**
      * Sets the control that is represented by this wrapper.
      */
    void setControl(Component control) {
        fControl = control;
    }

    /**
      * Returns the control associated with this wrapper.
      */
    public Component getControl() {
        return fControl;
    }

    /**
     * @return the object to persist
     */
    public Object getBean() {
        return getControl();
    }
    
    /**
     * @return true if this item requires to be laid out
     */
    public final boolean getNeedsLayout() {
        return fControl != null && fControl instanceof Container;
    }

    boolean isLightweight() {
        return true;
    }
    
    /**
     * @return true if this is a bean, false if lightweight
     */
    public boolean isBean() {
        return false;
    }
    
    /**
     * @return true if this is an instance of GObject
     */
    public boolean isGObject() {
        return false;
    }

    /**
     * Set selected.
     */
    public void setSelected(boolean selected) {
        fSelected = selected;
    }

    /** 
     * Returns true if the object is currently selected.
     */
    public boolean isSelected() {
        return fSelected;
    }

    /**
     * Returns true if this wrapper is an enclosure.
     */
    public boolean isEnclosure() {
        // fType is never reassigned, so whether a wrapper is an enclosure is fixed at
        // construction.
        return fType == 17;
    }

    /**
     * returns true if this control is enclosable.
     */
    public boolean isEnclosable() {
        //
        // non-controls can never be enclosed
        //
        if ((fType > 22) && (fType < 64))
            return false;
        return true;
    }

    /**
     * Returns true if this element can enclose the control indicated by the
     * specified control type. (tests if it is legal to enclose this object).
     */
    boolean canEnclose(int controlType) {
        // This is the same excluded range, 23 through 63, that isEnclosable uses; both must change
        // together.
        return isEnclosure() && (controlType < 23 || controlType > 63);
    }

    /**
     * If the point is over a resize handle the handle code is returned.
     */
    public int findResizeHandle(Point pt) {
        Point controlLoc = getBaseLocation();
        Dimension controlSize = fControl.getSize();
        int controlLeft, controlRight, controlTop, controlBottom, h;
        
        //
        // the right and bottom handle rects are just inside of the component
        //
        controlLeft = controlLoc.x;
        // Right and bottom hit boxes start HANDLE_INSET inside the far edge, while left and top
        // ones start HANDLE_OUTSET outside the near edge. Each box is HANDLE_SIZE+1 pixels, bounds
        // inclusive. For a control at (10,10) sized 40x20, BR covers x 48..53 and y 28..33, and TL
        // covers x 7..12 and y 7..12.
        controlRight = controlLoc.x + controlSize.width - HANDLE_INSET;
        controlTop = controlLoc.y;
        controlBottom = controlLoc.y + controlSize.height - HANDLE_INSET;
   
        //
        // check to see if the point is over a resize handle
        //
        h = BR_HANDLE;
        // Bottom/right
        if ((pt.x >= controlRight) && (pt.x <= controlRight + HANDLE_SIZE) &&
            (pt.y >= controlBottom) && (pt.y <= controlBottom + HANDLE_SIZE)) {
            return h;
        }
        
        h = TR_HANDLE;
        if ((pt.x >= controlRight) && (pt.x <= controlRight + HANDLE_SIZE) &&
            (pt.y >= controlTop - HANDLE_OUTSET ) && (pt.y <= controlTop - HANDLE_OUTSET +HANDLE_SIZE)) {
            return h;
        }
        
        h = TL_HANDLE;
        if ((pt.x >= controlLeft - HANDLE_OUTSET) && (pt.x <= controlLeft - HANDLE_OUTSET +HANDLE_SIZE) &&
            (pt.y >= controlTop - HANDLE_OUTSET) && (pt.y <= controlTop - HANDLE_OUTSET + HANDLE_SIZE)) {
            return h;
        }
        
        h = BL_HANDLE;
        if ((pt.x >= controlLeft - HANDLE_OUTSET) && (pt.x <= controlLeft - HANDLE_OUTSET + HANDLE_SIZE) &&
            (pt.y >= controlBottom) && (pt.y <= controlBottom + HANDLE_SIZE)) {
            return h;
        }
        return NO_HANDLE;
    }
    
    /**
     * Return true if the point is over a resize handle.
     */
    public boolean ptOverResizehandle(Point pt) {
        return findResizeHandle(pt) != NO_HANDLE;
    }

    /**
     * Draws handles at the corners of this object.
     */
    public void drawHandles(Graphics g) {
        // Handle squares are 5 pixels, drawn HANDLE_INSET up and left of each corner. For a
        // control at (10,10) the top-left one starts at (8,8).
        int  handleStart = 5;
        Point controlLoc = getBaseLocation();
        Dimension controlSize = fControl.getSize();
        // The caller's colour is restored at the end.
        Color oldColor = g.getColor();
        
        // Top/left
        g.setColor(Color.black);
        g.fillRect(controlLoc.x - HANDLE_INSET, controlLoc.y - HANDLE_INSET,
                    handleStart,handleStart);
        // Top/right
        g.fillRect(controlLoc.x + controlSize.width - HANDLE_INSET - 1, 
                    controlLoc.y -  HANDLE_INSET,handleStart,handleStart);
        // Bot/left
        g.fillRect(controlLoc.x -  HANDLE_INSET,
                    controlLoc.y + controlSize.height - HANDLE_INSET - 1, 
                    handleStart,handleStart);
        // Bot/right
        g.fillRect(controlLoc.x + controlSize.width - HANDLE_INSET - 1,
                    controlLoc.y + controlSize.height - HANDLE_INSET - 1, 
                    handleStart,handleStart);
        
        // Outline the black with White
        g.setColor(Color.white);
        g.drawRect(controlLoc.x - HANDLE_INSET,
                   controlLoc.y - HANDLE_INSET,
                   handleStart,handleStart);
        g.drawRect(controlLoc.x + controlSize.width - HANDLE_INSET - 1,
                   controlLoc.y -  HANDLE_INSET,
                    handleStart,handleStart);
        g.drawRect(controlLoc.x - HANDLE_INSET,
                    controlLoc.y + controlSize.height - HANDLE_INSET - 1, 
                    handleStart,handleStart);
        g.drawRect( controlLoc.x + controlSize.width - HANDLE_INSET - 1, 
                    controlLoc.y + controlSize.height - HANDLE_INSET - 1, 
                    handleStart,handleStart);
        
        g.setColor(oldColor);
    }

    /**
     * Paints this object
     */
    public void paint(Graphics g) {
        Rectangle bounds;
        Graphics controlGraphics;
        Rectangle r = g.getClipBounds();
        if (fControl == null) {
            return;
        }
        bounds = fControl.getBounds();
        // A null clip means nothing is clipped, so the control is always painted.
        if (r == null || bounds.intersects(r)) {
            // The child graphics are translated and clipped to getBounds, which is relative to the
            // AWT parent rather than to the base location.
            controlGraphics =
              g.create(bounds.x, bounds.y, bounds.width, bounds.height);
            controlGraphics.setColor(Color.black);
            try {
                fControl.paint(controlGraphics);
            } finally {
                // Disposing in finally releases the created Graphics even if the control's paint
                // throws.
                controlGraphics.dispose();
            }
        }
    }

    /**
     * Adds a connection to the passed-in wrapper.
     */
    void addConnection(LOControlWrapper wrapper) {
        // The Vector is created lazily, so connections() returns null until the first add.
        // Duplicates are kept, and removeElement drops only the first match.
        if (fConnections == null) {
            fConnections = new Vector();
        }
        fConnections.addElement(wrapper);
    }

    /**
     * Removes the connection to the passed-in element
     */
     void removeConnection(LOControlWrapper wrapper)
    {
        if (fConnections != null)
            fConnections.removeElement(wrapper);
    }

    /**
     * Returns an enumeration of the wrappers this is connected to, or null
     * if there are no connections.
     */
    public Enumeration connections() {
        // Callers must handle a null result.
        Enumeration enumern = null;
        if (fConnections != null) {
            enumern = fConnections.elements();
        }
        return enumern;
    }

    void setParent(LOControlWrapper wrapper) {
        fParent = wrapper;
    }
    
    /**
     * @return the parent or null if top level
     */
    public final LOControlWrapper getParent() {
        return fParent;
    }

    /**
     * Returns the base location for this component.
     */
    public Point getBaseLocation() {
        // A wrapper with no parent wrapper reports its raw AWT location, without walking the
        // containers.
        if (getParent() == null) {
            return getControl().getLocation();
        } else {
            Point ret = getControl().getLocation();
            // Walks up the AWT parents, adding each one's offset, and stops before the first
            // RuntimeArea or at the top, so the result is relative to that RuntimeArea. For
            // example, a control at (5,5) in a panel at (20,30) whose parent is the RuntimeArea
            // gives (25,35). Component.getLocation returns a new Point, so translating it never
            // moves the control.
            for (Container parent = getControl().getParent(); parent != null && !(parent instanceof RuntimeArea); parent = parent.getParent()) {
                final Point loc = parent.getLocation();
                ret.translate(loc.x, loc.y);
            }
            return ret;
        }
    }

    /**
     * point or rect to local coordinates
     */
    public void translateFromBaseCoordinates(Point pt) {
        Point controlLoc = getBaseLocation();
        pt.translate(-controlLoc.x, -controlLoc.y);
    }
    
    /**
     * point or rect to global coordinates
     */
    public void translateToBaseCoordinates(Point pt) {
        Point controlLoc = getBaseLocation();
        pt.translate(controlLoc.x, controlLoc.y);
    }

    
    /**
     * Returns the draw layer of objects that this control encloses.
     */
    public final Vector getSublayer() {
        return fWrapperOwner.getLayer(this);
    }

    /**
     * Returns a vector of vectors of wrappers for this container.
     */
    public Vector[] getLayers() {
        return fWrapperOwner.getLayers();
    }

    LOControlWrapper findControl(Point pt) {
        return fWrapperOwner.findControl(pt);
    }

    /**
     * Inserts the passed-in wrapper into this object.
     */
    public void addWrapper(LOControlWrapper wrapper, int z, boolean edit) {
        fWrapperOwner.addWrapper(wrapper, z, edit);
        // A z of -2 only registers the wrapper with the owner; the parent link and the AWT add are
        // skipped.
        if (z != -2) {
            wrapper.setParent(this);
            Component c = wrapper.getControl();
            // The wrapper's parent is this wrapper at this point, so this wrapper's control must
            // be a Container or the cast throws.
            Container pc = (Container) wrapper.getParent().getControl();
            if (c != null && pc != null) {
                // need to add my guys to my view
                pc.add(c, pc.getComponentCount());
                // Type 12 controls are cast to MWCheckbox by the group helpers, so they must be
                // MWCheckbox instances.
                if (wrapper.getControlType() == 12) {
                    addToExclusiveGroup(wrapper, pc);
                }
            }
        }
    }

    /**
     * Removes the passed-in wrapper from this object. The passed-in wrapper
     * must exist within this container.
     */
    public void removeWrapper(LOControlWrapper wrapper, boolean cut) {
        if (wrapper.getControlType() == 12) {
            removeFromExclusiveGroup(wrapper);
        }
        final Component comp = wrapper.getControl();
        // The control is removed from whichever container currently holds it.
        if (comp != null && comp.getParent() != null) {
            comp.getParent().remove(comp);
        }
        fWrapperOwner.removeWrapper(wrapper, cut);
    }
    
    /**
     * @return the index for the given wrapper or -1 if not found
     */
    public int getIndexOfWrapper(LOControlWrapper w) {
        return fWrapperOwner.getIndexOfWrapper(w);
    }

    /**
     * Tries to find the wrapper for the passed-in object.
     */
    public LOControlWrapper findWrapper(Object control ) {
        LOControlWrapper wrapper;
        
        // The bean is compared by identity before searching the children.
        if (control == getBean())
            wrapper = this;
        else
            wrapper = fWrapperOwner.findWrapper(control );
        
        return wrapper;
    }

    /**
     * Returns an enumerator which will iterate over the list of base wrappers
     * of this wrapper.
     */
    Enumeration baseWrappers() {
        return fWrapperOwner.baseWrappers();
    }
     
    /**
     * Returns an enumerator which iterates over the list of all wrappers
     * under this wrapper.
     */
    public Enumeration wrappers() {
        return fWrapperOwner.wrappers();
    }

    /**
     * returns an enumerator over the layers.
     */
    Enumeration baselayers() {
        return fWrapperOwner.baseLayers();
    }

    /**
     * returns an enumerator over the layers.
     */
    Enumeration layers() {
        return fWrapperOwner.layers();
    }

    private static void addToExclusiveGroup(LOControlWrapper wrapper, Container pc) {
        final MWCheckbox cb = ((MWCheckbox) wrapper.getControl());
        MWExclusiveGroup group;
        // The checkbox gets behaviour 1 here and is reset to 0 on removal.
        cb.setBehavior(1);
        
        // if we have an existing radio button in our parent control, we get the group
        // from the first one we find and set ourselves in that group
        group = null;
        // The first sibling that already has a group wins; grouped items with a null group are
        // skipped.
        for (final Component c : pc.getComponents()) {
            if (c instanceof MWExclusiveGroupItem) {
                final MWExclusiveGroupItem radio = (MWExclusiveGroupItem) c;
                group = radio.getGroup();
                if (group != null) {
                    break;
                }
            }
        }
        // if we didn't find a group, start a new one
        if (group == null) {
            // The new checkbox becomes the group's selection only if it is already checked.
            group = new MWExclusiveGroup();
            cb.setGroup( group );
            if (cb.getState()) {
                group.setSelectedItem(cb);
            }
        } else {
            // The selection is read before joining so it can be restored afterwards.
            final MWExclusiveGroupItem current = group.getSelectedItem();
            cb.setGroup(group);
            if (current == null) {
                if (cb.getState()) {
                    group.setSelectedItem(cb);
                }
            } else {
                // group is not empty
                if (cb.getState()) {
                    cb.setState(false);
                }
                group.setSelectedItem(current);
            }
        }
    }

    private static void removeFromExclusiveGroup(LOControlWrapper wrapper) {
        MWExclusiveGroupItem current;
        final MWCheckbox cb = ((MWCheckbox) wrapper.getControl());
        final MWExclusiveGroup group = cb.getGroup();
        if (group != null) {
            // The selection is read before leaving and restored only when it belonged to another
            // item; removing the selected box does not select a replacement.
            current = group.getSelectedItem();
            cb.setGroup(null);
            if (current != null && current != cb) {
                group.setSelectedItem(current);
            }
        }
        cb.setBehavior(0);
    }
    
    /**
     * Builds the wrapper appropriate for the given control type.
     */
    public static LOControlWrapper buildWrapper(final int type, final Object control) {
        final LOControlWrapper ret;
        // Types 1, 2, 3 and 6 must pass an MObjectProxy and all other types a Component, or the
        // cast throws ClassCastException.
        switch (type) {
        case 1:
        case 2:
        case 3:
        case 6:
            final MObjectProxy bean = (MObjectProxy) control;
            ret = new GObjectWrapper(bean);
            break;
        default:
            final Component comp = (Component) control;
            ret = new LOControlWrapper(comp, false, type);
        }
        return ret;
    }
}
