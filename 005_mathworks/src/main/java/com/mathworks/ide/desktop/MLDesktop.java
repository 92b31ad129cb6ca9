package com.mathworks.ide.desktop;

import java.awt.Component;

/**
 * FOR MATLAB INTERNAL USE ONLY<br><br>
 * Representation of the MATLAB Desktop
 */
public class MLDesktop {
    /**
     * Get the main MATLAB Desktop instance.
     * @return The defining instance of the MLDesktop.
     */
    public static MLDesktop getMLDesktop() { return null; }

    /**
     * Add a component to the MATLAB Desktop with a default frame title.
     *
     * @param component
     * The component to be added to the desktop. <code>component</code>
     * is used as the content pane of the resulting client.
     * @param path
     * The fully qualified location
     * used to position the client in the Desktop GUI.
     * @param key
     * The preference key to store the client's position, size,
     * and state.
     * @return
     * A DTClient for referencing the client within the Desktop GUI.
     *
     * @see com.mathworks.ide.desktop.DTClient#getDockPath
     */
    public static DTClient addClient (Component component, DTDockPath path, String key)
		{ return null; }

    /**
     * Add a component to the MATLAB Desktop.
     * FOR INTERNAL USE ONLY.
     *
     * @param component
     * The component to be added to the desktop.
     * @param path
     * The fully qualified location
     * used to position the client in the desktop.
     * @param key
     * The preference key to store the client's position, size,
     * and state.
     * @param asNewWindow
     * whether the client is added as a new window
     * @return
     * A DTClient for referencing
     * the client within the desktop.
     *
     * @see com.mathworks.ide.desktop.DTClient#getDockPath
     */
    public static DTClient addClient (
        Component component, DTDockPath path,
        String key, boolean asNewWindow) { return null; }
}
