package com.mathworks.widgets;

import javax.swing.JComponent;

/**
 * ComponentBuilder provides a common interface for obtaining a component, both
 * components owned by the builder and components created via the builder.
 */
public interface ComponentBuilder {
   /**
    * This is a standard name for a property key to set on any GUI instances
    * that need to be exposed for GUI testing.
    */
   String GUI_TEST_PROPERTY = "mwjavaguitest.instance";

/**
 * Returns a component.
 * @return the component.
 */
   JComponent getComponent();
}
