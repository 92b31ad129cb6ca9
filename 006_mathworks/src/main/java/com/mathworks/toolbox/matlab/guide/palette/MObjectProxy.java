package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.LayoutArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Base class for proxy components for ML objects (e.g. UDD and HG objects, Java components).
 */

public abstract class MObjectProxy extends Container {

    protected int fType;  // object type as encoded by MObjectProxy.ML_XXX
    protected int fStyle; 
    protected Component fComponent;
    protected MObjectWrapper fWrapper;

    //
    //  Height of the enclosing container, used to flip the y coordinate
    //  of the position when placing this proxy.
    protected int fParentHeight;

    //
    //  Definitions of mlobject types
    //
    public static final int ML_UDD_OBJECT = 0;
    public static final int ML_HG_UICONTROL = 1;
    public static final int ML_HG_AXES = 2;
    public static final int ML_HG_UIPANEL = 3;
    public static final int ML_JAVA_AWT = 4;
    public static final int ML_JAVA_SWING = 5;
    public static final int ML_ACTIVEX = 6;

    /**
     * Order must match the ML_XXX constants, since getTypeString indexes this array by fType. A
     * type outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    static final String[] MLOBJECT_TYPE_NAMES = {
        "udd", "uicontrol", "axes", "uipanel", "awt", "swing", "activex"
    };

    
    //
    //  Subclasses must implement the following abstract methods:
    //
    protected abstract Component buildComponent();  // Build peer no-op bean
    
    // ------------------------------------------------------------------
    //  Non-abstract protected methods that all subclasses inherit and can
    //  customize, if needed.
    // ------------------------------------------------------------------

    /**
     *  Actual component embedded in this proxy.
     */
    Component getComponent() { return fComponent; }

    /**
     * Return whether the component for this proxy has yet been created.
     * 
     * @return whether the component for this proxy has yet been created
     */
    public boolean isProxyCreated() {
        return fComponent != null;
    }

    
    /**
     *  getType returns the type of this object.
     *
     *  @return object type as defined by MObjectProxy.ML_XXX.
     */
    public int getType() { return fType; }
    
    /**
     * getTypeString returns a string describing the object type.
     */
    public String getTypeString() { return MLOBJECT_TYPE_NAMES[fType]; }
    
    
    /**
     *  getStyle returns the 'style' of this object.
     */
    public int getStyle() { return fStyle; }
    
    /**
     * getStyleString returns a string describing the style.
     */
    public String getStyleString() { return null; }

    /**
     * Returns strings that can be used to show a short name for this object: its style string,
     * else its type string; none before its component is built.
     */
    public java.util.ArrayList<String> getDisplayStrings() {
        java.util.ArrayList<String> displayStrings = new java.util.ArrayList<String>();
        if (isProxyCreated())
            displayStrings.add(getStyleString() != null ? getStyleString() : getTypeString());
        return displayStrings;
    }


    //------------------------------------------------------------------
    //  Routines related to the ordering of properties and callbacks
    //------------------------------------------------------------------
    public Object[] getProxyData() { return null; }

    /**
     * Sets the property and callback data for this mlobject proxy.  Does
     * nothing by default.
     */
    public void setProxyData(Object[] data) { }


    /**
     * The wrapper associated the proxied object.
     */
    MObjectWrapper getWrapper() { return fWrapper; }
    void setWrapper(MObjectWrapper wrapper) {
        fWrapper = wrapper;
    }
    
    /**
     * One shared font, applied to every built component in init.
     */
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);
     
    /**
     * With no data, updateProxy is skipped, so the proxy keeps its current bounds.
     */
    final void init(int type, int style) {
        init(type, style, null);
  
    }
    
    /**
     *  init performs initialization of this proxy component.  
     *
     *  @param type a MObjectProxy.ML_XXX object type.
     *  @param style the style of the object
     *  @param data additional data passed to updateProxy, if not null.
     */
    final void init(int type, int style, Object data) {
        fType = type;
        fStyle = style;
        
        // Recreate the component. If there was a previous one, make sure it's removed first.
        if (fComponent != null) {
            // The old component is detached first, so the proxy holds at most one built child
            // after each init.
            remove(fComponent);
            fComponent = null;
        }
        
        fComponent = buildComponent();
        if (fComponent != null) {
            fComponent.setFont(DEFAULT_FONT);
            
            // BorderLayout CENTER stretches the component to fill the proxy's bounds, so placing
            // the proxy also places the component.
            setLayout(new BorderLayout());
            add(fComponent, BorderLayout.CENTER);
        }
        
        if (data != null) {
            // Position is applied before the wrapper sync below, so the sync sees the rebuilt and
            // placed proxy.
            updateProxy(data);
        }
        
        //  Next, sync the wrapper with the object, if there is a wrapper.
        if (fWrapper != null) {
            fWrapper.syncWithMObject();
        }
    }
    
    /**
     *  updateProxy is called whenever information in the UDD bean changes.
     */
    public void updateProxy(Object data)
    {
        if (data instanceof UDDObject) {
            updatePosition((UDDObject) data);
        }    
    }
    
    
    /**
     * updatePosition reads the position of the bean in units 4 and places
     * the proxy component accordingly.  The units of the bean are restored
     * afterwards.
     * 
     * @param obj is the current bean for the object. 
     */
    public void updatePosition(UDDObject obj)
    {
        if (obj == null) {
            return;
        }
        
        // If Units is missing or not an Integer, 4 is assumed and Units is never written.
        int units = 4; // Start with default units of 4.
        Object propValue = obj.getPropertyValue("Units");
        if ((propValue != null) && (propValue instanceof Integer)) {
            units = ((Integer) propValue).intValue();
        }
                
        //  Temporarily switch to units 4 to read the position.
        if (units != 4) obj.setPropertyValue("Units", new Integer(4));
        // Units is changed only around this one read and is restored right after.
        propValue = obj.getPropertyValue("Position");
        if (units != 4) obj.setPropertyValue("Units", new Integer(units)); // Set units back to those we got in


        // Make sure we've built a reasonable position
        if ((propValue != null) && (propValue instanceof HGRectangle)) {
            updateComponentPosition((HGRectangle) propValue);
        }
    }
    
    
    private void updateComponentPosition(final HGRectangle bounds) {
        // Bounds and layout are touched only on the event dispatch thread. Calls from other
        // threads are queued, so the new position appears later, not on return.
        if (SwingUtilities.isEventDispatchThread()) {
            updateComponentPositionAWT(bounds);
        } else { 
            SwingUtilities.invokeLater(new Runnable() { public void run() { updateComponentPositionAWT(bounds); } });
        }    
    }

    
    protected void updateComponentPositionAWT(HGRectangle bounds) {       
        //  Next get the current dimensions of the component.  This is
        //  what we will be modifying.
        Rectangle curBounds = getBounds();

        if ((bounds != null) && (bounds instanceof HGRectangle)) {
            Container parent = getParent();

            //  Force an update of the parent height.
            if (parent != null) {
                // The parent height is refreshed on each call. With no parent, the last value is
                // used, which is 0 before any parent was seen.
                fParentHeight = parent.getSize().height;
            }

            curBounds.x = (int) Math.round(bounds.getX());
            // Flips y using the parent height. Example: parent height 300, y 50, height 20 gives
            // 300 - (50 + 20) = 230.
            curBounds.y = fParentHeight - (int) (Math.round(bounds.getY()) + Math.round(bounds.getHeight()));
            curBounds.width = (int) Math.round(bounds.getWidth());
            curBounds.height = (int) Math.round(bounds.getHeight());
        }

        // A null bounds still re-applies the unchanged bounds and forces a layout.
        setBounds(curBounds);
        LayoutArea.forceLayout(this);
    }

    
    //
    //  Only uipanels enclose other objects; ActiveX objects cannot be enclosed.
    //  
    boolean isEnclosure() {                  
        return (fType == ML_HG_UIPANEL); 
    }
    
    public boolean isEnclosable() {
        return (fType != ML_ACTIVEX);  
    }
    
    /**
     * True only for a uipanel proxy, and never for an ActiveX type.
     */
    boolean canEnclose(int type) { return (isEnclosure() && (type != ML_ACTIVEX)); }
    
}
