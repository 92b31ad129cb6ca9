/*
 * Installs one toolkit-wide mouse listener that, after each press, decides on the event queue
 * whether keyboard focus should go back to the focused browser. Four conditions must all hold: the
 * click landed outside a browser component, the clicked component counts as non-focusable by its
 * class-name prefix, the focus owner is a browser component, and no overlay popup is showing.
 * install must come before uninstall, since uninstall removes whatever the static field holds.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.toolbox.matlab.jcefapp.JcefClient;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * This AWT event listener returns focus back to the cef browser, if focus has moved
 * to a non-focusable component (like a toolstrip button).  No action is taken
 * while a popup is showing (like those in toolstrip menus), so that the focus
 * remains in those popups.
 */
class CEFBrowserAwtEventListener implements AWTEventListener {

    /**
     * Kept so uninstall can remove the same object; each install replaces this reference, so
     * uninstall can only remove the latest instance.
     */
    static CEFBrowserAwtEventListener listener;

    private CEFBrowserAwtEventListener() {
    }

    static void install() {
        listener = new CEFBrowserAwtEventListener();
        // The MOUSE_EVENT_MASK filter means only mouse events reach eventDispatched.
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK);
    }

    static void uninstall() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
    }

    @Override
    public void eventDispatched(final AWTEvent event) {
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            // The check is queued so it runs after the current press has finished dispatching,
            // when the focus owner reflects that click.
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    if (shouldReturnFocusBackToBrowser(event)) {
                        JcefClient.getInstance().getFocusedBrowser().setFocus(true);
                    }
                }
            });
        }
    }

    private boolean shouldReturnFocusBackToBrowser(AWTEvent event) {

        // This cast holds because the listener is registered only for mouse events and only
        // presses get here.
        Component clickedComponent = ((MouseEvent) event).getComponent();
        Component focusOwner       = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        return !CEFBrowserFocusManager.isBrowserComponent(clickedComponent)    &&
                isNonFocusableComponent(clickedComponent)                     &&
                 CEFBrowserFocusManager.isBrowserComponent(focusOwner)        &&
                 !isPopupShowing(clickedComponent);
    }

    private boolean isToolstrip(Component comp) {
        if (comp == null) {
            return false;
        }
        return comp.getClass().getName().startsWith("com.mathworks.toolstrip");
    }

    private boolean isToolstripGallery(Component comp) {
        if (comp == null) {
            return false;
        }
        return comp.getClass().getName().startsWith("com.mathworks.toolstrip.components.gallery.view");
    }

    private boolean isDocumentTab(Component comp) {
        if (comp == null) {
            return false;
        }
        return comp.getClass().getName().startsWith("com.mathworks.widgets.desk.DTDocumentTabs");
    }

    private boolean isDocumentTabCloseButton(Component comp) {
        if (comp == null) {
            return false;
        }
        return comp.getClass().getName().startsWith("com.mathworks.widgets.desk.DTDocumentTabs$CloseButton");
    }

    private boolean isNonFocusableComponent(Component comp) {
        // For example, a toolstrip button counts as non-focusable, but a class under the gallery
        // view package or the document tab close button does not, so clicks on those leave focus
        // alone.
        if ((isToolstrip(comp) && !isToolstripGallery(comp)) || (isDocumentTab(comp) && !isDocumentTabCloseButton(comp))) {
            return true;
        }
        return false;
    }

    private boolean isPopupShowing(Component comp) {
        // A null manager is treated as no popup showing.
        OverlayManager manager = OverlayManagers.get(comp);
        if (manager != null && manager.isPopupShowing()) {
            return true;
        }
        return false;
    }
}
