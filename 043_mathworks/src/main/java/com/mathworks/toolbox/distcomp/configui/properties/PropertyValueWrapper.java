package com.mathworks.toolbox.distcomp.configui.properties;

import javax.swing.JComponent;

/**
 * An object that wraps a JComponent that has a value of some kind, and can get
 * and set this value. Wrappers can implement specialized methods to access the
 * underlying JComponent for property-specific methods, e.g. getting and setting
 * the preferred size, size of JTextFields, etc.
 */
public interface PropertyValueWrapper
{
    /**
     * Sets the focus on the underlying component
     */
    void setFocus();
    
    /**
     * Get the value of the underlying JComponent.
     * 
     * @return the type of the value is specific to this wrapper.
     */
    Object getValue();

    /**
     * Set the value that should be shown on the JComponent provided by
     * getJComponent.
     */
    void setValue( Object pNewValue );

    /**
     * Returns true if this wrapper is comprised of components that should take
     * up the remaining vertical space available in the parent container.
     */
    boolean isRowGrowable();

    /**
     * Get the JComponent encapsulated by this object. In most cases this
     * represents a the graphical property-value pair. In other cases, however,
     * it might simply be a simple ConfigLabel instance, such as for read-only
     * property wrappers. This is the component that should be added to the
     * PropertyFrame by the PropertyChecker. Work performed on this component
     * must be done on the AWT thread.
     */
    JComponent getJComponent();
    
    /**
     * If the underlying JComponent allows editing, then this method informs
     * the JComponent that the editing has ended.
     */
    void commitEdit();
}
