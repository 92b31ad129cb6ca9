/*
 * Wires zoom controls onto a Swing component. configureZoom adds a mouse-wheel listener built from
 * the zoom actions, then binds keyboard shortcuts through the component's input and action maps to
 * the zoom-in and zoom-out actions. Nothing is installed until configureZoom runs, and each call
 * adds another wheel listener.
 */
package com.mathworks.html;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class LightweightBrowserZoomPlugin {
    private final JComponent fBrowserComponent;
    private final BrowserZoomActions fZoomActions;

    public LightweightBrowserZoomPlugin(final JComponent browserComponent,
                                        final BrowserZoomActions zoomActions) {
        fBrowserComponent = browserComponent;
        fZoomActions = zoomActions;
    }
    
    public void configureZoom() {
        fBrowserComponent.addMouseWheelListener(new ZoomMouseListener(fZoomActions));
        
        // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, the shortcuts fire when focus is on the
        // component or on any child inside it.
        InputMap inputMap = fBrowserComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = fBrowserComponent.getActionMap();
        // The modifier is Command on macOS and Control elsewhere. For example, on a Mac Command+=
        // zooms in.
        int os = isMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        int os_shift = os | InputEvent.SHIFT_DOWN_MASK;

        // Zoom In
        KeyStroke zoomIn1_key = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, os, false);
        // Shift variants are bound as well, so the shortcut still works on layouts where plus is
        // typed with Shift on the equals key.
        KeyStroke zoomIn2_key = KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, os_shift, false);
        KeyStroke zoomIn3_key = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, os, false);
        KeyStroke zoomIn4_key = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, os_shift, false);
        KeyStroke zoomIn5_key = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, os, false);
        KeyStroke zoomIn6_key = KeyStroke.getKeyStroke(KeyEvent.VK_ADD, os_shift, false);
        // All six keystrokes map to this one key, and the action map resolves that key to the
        // zoom-in action.
        String zoomIn_action = "lightweightbrowser.action.zoomin";
        inputMap.put(zoomIn1_key, zoomIn_action);
        inputMap.put(zoomIn2_key, zoomIn_action);
        inputMap.put(zoomIn3_key, zoomIn_action);
        inputMap.put(zoomIn4_key, zoomIn_action);
        inputMap.put(zoomIn5_key, zoomIn_action);
        inputMap.put(zoomIn6_key, zoomIn_action);
        actionMap.put(zoomIn_action, fZoomActions.getZoomInAction());

        // Zoom Out
        KeyStroke zoomOut1_key = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, os, false);
        KeyStroke zoomOut3_key = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, os, false);
        String zoomOut_action = "lightweightbrowser.action.zoomout";
        inputMap.put(zoomOut1_key, zoomOut_action);
        inputMap.put(zoomOut3_key, zoomOut_action);
        actionMap.put(zoomOut_action, fZoomActions.getZoomOutAction());
    }

    /**
     * A missing os.name property counts as not Mac.
     */
    private static boolean isMac() {
        final String osName = System.getProperty("os.name");

        return (osName != null) && osName.startsWith("Mac");
    }
}
