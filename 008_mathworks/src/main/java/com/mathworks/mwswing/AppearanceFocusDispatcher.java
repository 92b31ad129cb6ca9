package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class implements <code>FocusListener</code> interface.
 * <code>AppearanceFocusDispatcher</code> is able to dispatch to
 * <code>AppearanceFocusListener</code> instances <code>AppearanceFocusEvent</code>
 * events that represent appearances of focus gaining from the view of the end user. When
 * content of the frame or dialog is changed, an end user may having impression that focus
 * is gained again by the editor component but in fact focus was never lost. From technical
 * point of view these two cases represented by different <code>FocusEvent</code> FOCUS_GAINED events, but
 * for the end user appearance of focus is the same.
 *
 * If a <code>FocusEvent</code> focus loss emitted to this class has temporary nature, it is
 * ignored unless the opposite component is unknown or lies in another window.
 *
 * @see FocusEvent
 */
public class AppearanceFocusDispatcher implements FocusListener {

    /**
     * The client property key used to mark a component as a temporary focus owner.
     */
    public static final String TEMPORARY_FOCUS_OWNER_KEY = "temporary-focus-owner";

    /**
     * Listeners are called in the order they were added. Each must be an AppearanceFocusListener
     * or the cast fails during dispatch.
     */
    private Vector fListeners = new Vector();

    /**
     * Invoked when a component gains the keyboard focus.
     */
    public void focusGained(FocusEvent e) {
        // Every gain is passed on, whether or not focus was ever lost, since the purpose is the
        // user-visible appearance.
        AppearanceFocusEvent ev = new AppearanceFocusEvent(e);

        Enumeration listeners = fListeners.elements();
        while (listeners.hasMoreElements()) {
            AppearanceFocusListener listener = (AppearanceFocusListener) listeners.nextElement();

            listener.appearanceFocusGained(ev);
        }
    }

    /**
     * Invoked when a component loses the keyboard focus.
     */
    public void focusLost(FocusEvent e) {

        // Ignore focus moving to a component marked as a temporary focus owner.
        if (isTemporaryFocusOwner(e.getOppositeComponent()))
            return;

        // A permanent focus loss is always dispatched.
        if (!e.isTemporary()) {
            // Permanent losses are dispatched whether or not the opposite component is null.
            dispatchFocusLost(e);
        }
        // A temporary focus loss is dispatched only if the opposite component is unknown
        // or belongs to another window.
        else {
            Component component = e.getComponent();

            Component oppositeComponent = e.getOppositeComponent();

            // An unknown destination is treated like leaving the window.
            if (oppositeComponent == null)
                dispatchFocusLost(e);
            else {
                Window window1 = SwingUtilities.getWindowAncestor(component);

                Window window2 = SwingUtilities.getWindowAncestor(oppositeComponent);

                // A temporary loss within the same window, such as focus moving briefly inside one
                // frame, is not reported.
                if (window1 != window2)
                    dispatchFocusLost(e);
            }
        }
    }

    private void dispatchFocusLost(FocusEvent e) {
        AppearanceFocusEvent ev = new AppearanceFocusEvent(e);

        Enumeration listeners = fListeners.elements();
        while (listeners.hasMoreElements()) {
            AppearanceFocusListener listener = (AppearanceFocusListener) listeners.nextElement();

            listener.appearanceFocusLost(ev);
        }
    }

    /**
     * Adds an AppearanceFocusListener to the listener list.
     * @param l The AppearanceFocusListener to be added 
     */
    public void addAppearanceFocusListener(AppearanceFocusListener l) {
        fListeners.add(l);
    }

    /**
     * Removes an AppearanceFocusListener from the listener list.
     * @param l The AppearanceFocusListener to be removed 
     */
    public void removeAppearanceFocusListener(AppearanceFocusListener l) {
        // A null argument is ignored. Otherwise only the first matching registration is removed.
        if (l != null)
            fListeners.remove(l);
    }

    private static boolean isTemporaryFocusOwner(Component component) {
        if (component instanceof JComponent) {
            // The property must hold a Boolean; any other type fails the cast. A missing value, or
            // a component that is not a JComponent, counts as not temporary.
            Boolean b = (Boolean) ((JComponent) component)
                    .getClientProperty(TEMPORARY_FOCUS_OWNER_KEY);

            if (b != null)
                return b.booleanValue();
        }

        return false;
    }
}
