package com.mathworks.mwswing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Custom mouse wheel event handling class which redirects mouse wheel events to
 * the component that owns the keyboard focus, instead of the component under
 * the mouse.<P>
 *
 * This class acts as a global AWTEventListener and is ordinarily enabled based on
 * the "Mouse Wheel Redirector" system setting.
 */
public class MouseWheelRedirector implements AWTEventListener {

    /**
     * Created lazily by setEnabled and then reused, so the object removed from the Toolkit is the
     * same one that was added.
     */
    private static MouseWheelRedirector sInstance;
    private static boolean sIsEnabled = false;

    private boolean fRedirectIsInProgress = false;

    private MouseWheelRedirector() {
        super();
    }

    /**
     * Causes {@link #eventDispatched} to either perform or suspend all
     * redirect operations, by adding or removing the global listener.
     *
     * @param enabled  boolean which, if true, enables redirect event handling.
     */
    static void setEnabled(final boolean enabled)
    {
        // Acting only on a change keeps the listener registered at most once. Repeated calls with
        // the same value do nothing.
        if (enabled != sIsEnabled) {
            sIsEnabled = enabled;
            if (sInstance == null) {
                sInstance = new MouseWheelRedirector();
            }
            if (enabled) {
                Toolkit.getDefaultToolkit().addAWTEventListener(sInstance, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            }
            else {
                Toolkit.getDefaultToolkit().removeAWTEventListener(sInstance);
            }
        }
    }

    /**
     * @return  {@code true} if the redirect event-listening is active, {@code false} if not.
     */
    public static boolean isEnabled()
    {
        return sIsEnabled;
    }

    /**
     * Implements AWTEventListener, redirecting MouseWheelEvents to the focus owner
     * (or the popup scroll pane of its combo box) when it differs from the source
     * of the event.
     *
     * @param event  AWTEvent about to be dispatched. Only events of type
     * MouseWheelEvent will be further evaluated for a possible redirect.
     */
    public void eventDispatched(final AWTEvent event) {

        if (event.getID() == MouseEvent.MOUSE_WHEEL) {
            // Ignore the wheel event this listener dispatches itself.
            if (fRedirectIsInProgress) {
                return;
            }
            // Set before dispatching the replacement event, because that event passes back through
            // this listener synchronously and must be ignored there. It has to be cleared again on
            // every path.
            fRedirectIsInProgress = true;

            // Now, evaluate the original event for an apparent intent to redirect.
            final MouseWheelEvent mwEvent = (MouseWheelEvent) event;
            final Component sourceComponent = mwEvent.getComponent();
            // The event source is assumed to be non-null here.
            final Container sourceComponentParent = sourceComponent.getParent();

            // No redirect performed if the event occurred outside a frame or if we're
            // dealing with a pop-up sourced wheel event.
            if (!(SwingUtilities.windowForComponent(sourceComponent) instanceof JFrame) ||
                    sourceComponentParent instanceof JPopupMenu ||
                    (sourceComponent instanceof JScrollPane && sourceComponentParent instanceof JLayeredPane))
            {
                /* emtpy statement */
            }
            else {
                // The focus owner is looked up at the moment of each wheel event, not cached.
                final KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                Component receiverComp = focusMgr.getFocusOwner();

                // If no cmp has focus, or if the source is a window and the focus owner
                // is a heavyweight component, then no redirect intended.
                if (receiverComp == null || (sourceComponent instanceof Window && receiverComp.isLightweight() == false)) {
                    /* emtpy statement */
                }
                else {
                    // Send the event to the popup of a combo box that holds the focus.
                    final MJComboBox cb = (MJComboBox) SwingUtilities.getAncestorOfClass(MJComboBox.class, receiverComp);
                    // If the focus is inside an MJComboBox with a popup scroll pane, that scroll
                    // pane receives the wheel instead of the focused component.
                    if (cb != null && cb.getPopupScrollPane() != null) {
                        receiverComp = cb.getPopupScrollPane();
                    }

                    // Now, if the (possibly adjusted) "receiver" isn't deemed to be the source, then we are
                    // about to perform a redirect.
                    if (receiverComp != sourceComponent) {

                        // OK, we have a redirect to perform. Get rid of any cell viewer preview.
                        if (CellViewer.getInstance().isShowing()) {
                            // The cell viewer preview is hidden before the target scrolls beneath
                            // it.
                            CellViewer.getInstance().hide();
                        }

                        // Convert original source coordinate system to that of the target receiver
                        // and dispatch a new wheel event there, consuming the existing one.
                        final Point pnt = SwingUtilities.convertPoint(sourceComponent, mwEvent.getX(), mwEvent.getY(), receiverComp);
                        // The copy keeps the time, modifiers, click count and scroll values, and
                        // only its source and point change. For example, if the source sits at
                        // (100,50) and the receiver at (0,0) in a shared parent, the point (10,20)
                        // becomes (110,70). The original is then consumed, so it is not processed
                        // normally as well.
                        receiverComp.dispatchEvent(new MouseWheelEvent(receiverComp,
                                                                       MouseEvent.MOUSE_WHEEL,
                                                                       mwEvent.getWhen(),
                                                                       mwEvent.getModifiers(),
                                                                       pnt.x,
                                                                       pnt.y,
                                                                       mwEvent.getClickCount(),
                                                                       mwEvent.isPopupTrigger(),
                                                                       mwEvent.getScrollType(),
                                                                       mwEvent.getScrollAmount(),
                                                                       mwEvent.getWheelRotation()));
                        ((MouseWheelEvent) event).consume();
                    }
                }
            }

            // Cleared so the next user wheel event is evaluated again.
            fRedirectIsInProgress = false;
        }
    }
}
