package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;

/**
 * Hooks beyond java.beans.PropertyEditor: an icon, the owning frame, and optional attached data
 * identified by getDataKey and delivered through setData.
 */
public interface EnhancedPropertyEditor {

    /**
     *  Return the icon for this editor
     */
    public Image getIcon();

    /**
     * Set the frame that the property editor is associated with
     */
    public void setFrame(Frame frame);

    /**
     *  support attached values
     */
    public boolean hasAttachedData();

    /**
     *  return the attached data key
     */
    public String getDataKey();

    /**
     * Set the data structure
     */
    public void setData(Object data);

}
