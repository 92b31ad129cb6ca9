package com.mathworks.toolbox.distcomp.configui.properties;

import javax.swing.JComponent;

/**
 * An object that wraps a JComponent that has a value of some kind, and can get
 * and set this value. Wrappers can implement specialized methods to access the
 * underlying JComponent for property-specific methods, e.g. getting and setting
 * the preferred size, size of JTextFields, etc. This out-of-the-box component
 * does not require the use of an event queue. All component state, including
 * mandatory aspect, ands (de)serialization work can be done on any thread. Any
 * UI updates or retrieval though must be done on the AWT thread.
 */
public interface PropertyValue
{
    /**
     * Set the value that should be shown on the JComponent provided by
     * getJComponent. State updates are performed directly to the wrapped
     * component so can be performed on any thread.
     */
    void setValue(Object newVal);

    /**
     * Gets the value of the underlying JComponent. State updates are performed
     * directly to the wrapped component so can be performed on any thread.
     * 
     * @return the type of the value is specific to this wrapper.
     */
    Object getValue();

    /**
     * Returns true if this wrapper is comprised of components that should take
     * up the remaining vertical space available in the parent container.
     */
    boolean isRowGrowable();

    /**
     * Returns true if this wrapper is comprised of components that should take
     * up the remaining horizontal space available in the parent container.
     */
    boolean isColGrowable();

    /**
     * Get the JComponent encapsulated by this object. In most cases this
     * represents a the graphical property-value pair. In other cases, however,
     * it might simply be a simple ConfigLabel instance, such as for read-only
     * property wrappers. This is the component that should be added to the
     * PropertyFrame by the PropertyChecker. Work performed on this component
     * must be done on the AWT thread.
     */
    JComponent getJComponent();
}
