/*
 * A stacking panel that hands its name, title, document bounds and runtime bounds over to its
 * owning layout editor, with a fallback when no owner is set. Name and title changes notify the
 * owner after they are stored. Under Swing, reshape ignores bounds changes unless they happen
 * inside setRuntimeBounds, whose flag is raised around the call to the owner.
 */
package com.mathworks.toolbox.matlab.guide;

import java.awt.Rectangle;

/**
 * Runtime panel owned by a Layout Editor. 
 */
public class RuntimeArea extends StackingPanel {
   
    private LayoutEditor fOwner;
    private String fTitle;
    /**
     * Set only through setInRuntimeResize and read only through isInRuntimeResize in this class.
     */
    private boolean fInRuntimeResize;
    
    RuntimeArea(LayoutEditor owner)
    {
        fOwner = owner;
        fInRuntimeResize = false;
    }
    
    public final LayoutEditor getLayoutEditor()
    {
        return fOwner;
    }
    
    public LayoutArea getLayoutArea()
    {
        LayoutArea result = null;
        if (fOwner != null) {
         
            result = fOwner.getLayoutArea();
        }
        return result;
    }
    
    public void setName(String theName)
    {
        // The name is stored by the superclass before the owner is notified, so nameChanged sees
        // the new name.
        super.setName(theName);
        
        if (fOwner != null) {
            
            fOwner.nameChanged();
        }
    }
    
    public String getTitle()
    {
        return fTitle;
    }
    
    public void setTitle(String title)
    {
        fTitle = title;
        if (fOwner != null) {
           
            fOwner.titleChanged();
        }
    }
    
    public Rectangle getDocumentBounds()
    {
        Rectangle result = null;
        if (fOwner != null) {
           
            result = fOwner.getDocumentBounds();
        }
        return result;
    }
    
    public void setDocumentBounds(Rectangle bounds)
    {
        if (fOwner != null) {
           
            fOwner.setDocumentBounds(bounds);
        }
    }
    
    /**
     * True only while setRuntimeBounds is inside the owner's call; it lets reshape accept the
     * bounds that call applies.
     */
    private boolean fInSetRuntimeBounds = false;
    
    /** The bounds of the laid-out window, as the owner keeps them; its own bounds without one. */
    public Rectangle getRuntimeBounds()
    {
        return fOwner == null ? getBounds() : fOwner.getRuntimeBounds();
    }

    public void setRuntimeBounds(Rectangle bounds)
    {
        if (fOwner != null) {
           
            fInSetRuntimeBounds = true;
            fOwner.setRuntimeBounds(bounds);
            fInSetRuntimeBounds = false;
        }
    }
    
    void setInRuntimeResize(boolean state)
    {
        fInRuntimeResize = state;
    }
    
    boolean isInRuntimeResize()
    {
        return fInRuntimeResize;
    }
    
    /**
     * Component.setBounds routes through this method, so under Swing ordinary bounds changes from
     * any caller other than the owner's runtime-bounds path are dropped.
     */
    public void reshape(int x, int y, int width, int height)
    {
        // When using Swing, only bounds applied through setRuntimeBounds take effect.
        if (fOwner.amIUsingSwing() && !fInSetRuntimeBounds) {
            
            return;
        }
        
        super.reshape(x, y, width, height);
    }
}
