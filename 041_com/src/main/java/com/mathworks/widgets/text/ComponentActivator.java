package com.mathworks.widgets.text;

import javax.swing.text.JTextComponent;

/**
 * A ComponentActivator can be used to intercept a component that
 * is being installed into the editor.
 *     
 */
public interface ComponentActivator {

    /**
     * A client property which language writers can set on a component to install the provided
     * <code>ComponentActivator</code> properly. The property name is "ComponentActivator".
     * 
     * To uninstall the component, return false from activateComponent.
     */
    public static final String COMPONENT_ACTIVATOR_CLIENT_PROPERTY = "ComponentActivator";

    /**
     * Method called by the editor when the editor is
     * activating the component.
     * @param component component to install into editor.
     * @return returns false if component should be removed, true if component should be installed.
     */ 
    public boolean activateComponent(JTextComponent component);
}
