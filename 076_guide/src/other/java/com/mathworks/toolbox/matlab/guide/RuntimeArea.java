package com.mathworks.toolbox.matlab.guide;

import java.awt.Rectangle;

/**
 * This component is the canvas of the layout and is
 * implemented as a stacking panel.
 */
public class RuntimeArea extends StackingPanel 
{
    /** A reference to the owning layout editor */
    private LayoutEditor fOwner;
    
    /** Current title */
    private String fTitle;
    
    /** is true if we are currently resizing */
    private boolean fInRuntimeResize;
    
    /** Bounds last passed to setRuntimeBounds */
    private Rectangle fRuntimeBounds;
    
    /**
     * Construct a runtime area for a layout editor
     * @param lo its layout editor
     */
    RuntimeArea(LayoutEditor lo)
    {
        fOwner = lo;
        fInRuntimeResize = false;
    }
    
    /**
     * @return its layout editor
     */
    public final LayoutEditor getLayoutEditor()
    {
        return fOwner;
    }
    
    /**
     * Gives the LayoutArea.
     * @return the LayoutArea
     */
    public LayoutArea getLayoutArea()
    {
        // Returns null when there is no owner.
        if (fOwner != null)
            return fOwner.getLayoutArea();
        return null;
    }

    /**
     * Assigns the name and notifies the owner
     * @param name new name
     */
    @Override
    public void setName(String name)
    {
        super.setName(name);
        if (fOwner != null)
            fOwner.nameChanged();
    }

    /**
     * Fetches the title
     * @return the title
     */
    public String getTitle()
    {
        return fTitle;
    }

    /**
     * Assigns a new title
     * @param title the new title
     */
    public void setTitle(String title)
    {
        fTitle = title;
        if (fOwner != null)
            fOwner.titleChanged();
    }

    /**
     * Fetches the documented bounds of the app
     * @return the bounds of the app
     */
    public Rectangle getDocumentBounds()
    {
        if (fOwner != null)
            return fOwner.getDocumentBounds();
        return null;
    }


    /**
     * Sets the documented bounds of the app
     * @param newBounds the new app bounds
     */
    public void setDocumentBounds(Rectangle newBounds)
    {
        if (fOwner != null)
            fOwner.setDocumentBounds(newBounds);
    }
    
    /**
     * True only while fOwner.setRuntimeBounds runs, so that reshape lets that call through.
     */
    private boolean fInSetRuntimeBounds = false;
    
    /**
     * Resizes the app
     * @param newBounds the new bounds of the app
     */
    public void setRuntimeBounds(Rectangle newBounds)
    {
        // The clone keeps the requested bounds for getRuntimeBounds. The caller's rectangle is
        // then changed in place below.
        fRuntimeBounds = (Rectangle) newBounds.clone();
        if (fOwner != null)
        {
            Rectangle docBounds = getDocumentBounds();
            if(docBounds != null) {
                // Only the size comes from the caller. The position is forced to the document's
                // origin, or to (0, 0) when there are no document bounds.
                newBounds.x = docBounds.x;
                newBounds.y = docBounds.y;
            } else {
                newBounds.x = 0;
                newBounds.y = 0;
            }
            fInSetRuntimeBounds = true;
            fOwner.setRuntimeBounds(newBounds);
            fInSetRuntimeBounds = false;
        }            
    }

    /**
     * @return the bounds last passed to setRuntimeBounds
     */
    public Rectangle getRuntimeBounds()
    {
        // Null until setRuntimeBounds has been called once.
        return fRuntimeBounds;
    }

    /**
     * @param doIt the new state of InRuntimeResize
     */
    void setInRuntimeResize(boolean doIt)
    {
        fInRuntimeResize = doIt;
    }

    /**
     * @return true if we are resizing
     */
    boolean isInRuntimeResize()
    {
        return fInRuntimeResize;
    }

    /**
    * This method overrides the standard reshape() method. 
    * When the owner is using Swing, the reshape is ignored
    * unless it originates from the setRuntimeBounds() method.
    */
    @Override
    public void reshape(int x, int y, int width, int height) 
    { 
        // With Swing, reshape calls from anywhere but setRuntimeBounds are dropped, so only that
        // method moves or sizes this area.
        if(fOwner.amIUsingSwing() && !fInSetRuntimeBounds) {
            return;
        }
        super.reshape(x, y, width, height);
    } 

}
