package com.mathworks.mwswing;

import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JTabbedPane;
import javax.swing.JViewport;

/**
 * A more flexible version of JTabbedPane.
 */
public class MJTabbedPane extends JTabbedPane {
    // List of currently attached listeners.
    private final Hashtable<MouseListener, TabMouseListener> fTabListenerTable = 
        new Hashtable<MouseListener, TabMouseListener>();

    public MJTabbedPane() {
        super();
        addSafetyListeners();
    }

    public MJTabbedPane(final int tabPlacement) {
        super(tabPlacement);
        addSafetyListeners();
    }

    private void addSafetyListeners() {
        // Checked only at construction. Enabling threading checks later does not add these
        // listeners.
        if (MJUtilities.threadingChecksEnabled()) {
            addChangeListener(new ChangeSafetyListener(this));
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /**
     * Adds a tab listener to this tabbed pane.
     * 
     * @param listener
     *            tab listener to add.
     */
    public void addTabListener(MouseListener listener) {
        // This should always be a mouse motion listener (i.e., a filtered
        // mouse adapter).
        Assert._assert(listener instanceof MouseMotionListener);

        // Keyed by the caller's listener so removeTabListener can find the wrapper that was
        // actually attached. The wrapper casts the listener to MouseMotionListener, so a listener
        // that isn't one fails with ClassCastException.
        TabMouseListener tabbedListener = new TabMouseListener(listener);
        fTabListenerTable.put(listener, tabbedListener);
        attachTabListener(tabbedListener);
    }

    private void attachTabListener(TabMouseListener listener) {
        // This condition must match detachTabListener's. With wrap layout, on Mac, or when
        // getVersion() is not 5, events are taken on the pane itself. Otherwise they are taken on
        // the views inside the tab viewports.
        if ((getTabLayoutPolicy() == WRAP_TAB_LAYOUT)
                || (PlatformInfo.isMacintosh()) || (PlatformInfo.getVersion() != 5)) {
            // Listen for mouse actions occurring within this.
            MJUtilities.addFirstMouseListener(this, listener);
            addMouseMotionListener(listener);
        } else {
            // For the scroll layout, listen on the views of the viewports
            // holding the tabs instead of on this.
            int componentCount = getComponentCount();
            for (int i = 0; i < componentCount; i++) {
                Component component = getComponent(i);
                // Find child components which are not tabs but viewports.
                if ((component instanceof JViewport)
                        && (indexOfComponent(component) == -1)) {
                    Component panel = ((JViewport) component).getView();
                    MJUtilities.addFirstMouseListener(panel, listener);
                    panel.addMouseMotionListener(listener);
                }
            }
        }
    }

    /**
     * Removes a tab listener from this tabbed pane.
     * 
     * @param listener
     *            tab listener to remove.
     */
    public void removeTabListener(MouseListener listener) {
        // A listener never added is ignored.
        TabMouseListener tabbedListener = (TabMouseListener) fTabListenerTable
                .remove(listener);
        if (tabbedListener != null) {
            detachTabListener(tabbedListener);
        }
    }

    private void detachTabListener(TabMouseListener listener) {
        // Evaluated with the current policy, so it must run before the policy changes.
        if ((getTabLayoutPolicy() == WRAP_TAB_LAYOUT)
                || (PlatformInfo.isMacintosh()) || (PlatformInfo.getVersion() != 5)) {
            // Listen for mouse actions occurring within this.
            removeMouseListener(listener);
            removeMouseMotionListener(listener);
        } else {
            // See method attachTabListener(TabMouseListener)
            // for the matching attachment of MouseListeners.
            int componentCount = getComponentCount();
            for (int i = 0; i < componentCount; i++) {
                Component component = getComponent(i);
                // Find child components which are not tabs but viewports.
                if ((component instanceof JViewport)
                        && (indexOfComponent(component) == -1)) {
                    Component panel = ((JViewport) component).getView();
                    panel.removeMouseListener(listener);
                    panel.removeMouseMotionListener(listener);
                }
            }
        }
    }

    /**
     * Overridden to adjust mouse listener attachment to the new layout
     * policy. See method attachTabListener(TabMouseListener) for details.
     * 
     * @param layoutPolicy
     *            new layout policy to use.
     */
    public void setTabLayoutPolicy(int layoutPolicy) {
        if (layoutPolicy != getTabLayoutPolicy()) {
            // Detach listeners before the policy change and reattach them afterwards.
            Collection listeners = fTabListenerTable.values();
            // On Mac both policies listen on the pane itself, so nothing needs moving.
            if ((listeners.size() > 0) && (!PlatformInfo.isMacintosh())) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    detachTabListener(((TabMouseListener) iterator.next()));
                }
            }

            // Detach under the old policy, change it, then reattach under the new one. This way
            // each listener leaves exactly the components it was added to.
            super.setTabLayoutPolicy(layoutPolicy);

            if ((listeners.size() > 0) && (!PlatformInfo.isMacintosh())) {
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    attachTabListener(((TabMouseListener) iterator.next()));
                }
            }
        }
    }

    /**
     * Returns the index of the tab at the given location.
     * 
     * @param location
     *            location within tabbed pane component space.
     * @return tab index, or <code>-1</code> if no tab is at the location.
     */
    public int indexAtLocation(final Point location) {
        return indexAtLocation(location.x, location.y);
    }

    /**
     * Returns the index of the tab at the given mouse event. This method handles
     * the fact that the given mouse event may be occurring
     * on a child component and not on the tabbed pane itself.
     * 
     * @param e
     *            mouse event.
     * @return tab index, or <code>-1</code> if no tab is at the event
     *         location.
     */
    public int indexFromMouse(MouseEvent e) {
        // In wrap layout events come from the pane. In scroll layout they may come from a
        // viewport's view.
        if ((getTabLayoutPolicy() == WRAP_TAB_LAYOUT)
                || (e.getComponent() instanceof JTabbedPane)) {
            return indexAtLocation(e.getX(), e.getY());
        } else {
            // Expects the source's parent to be the viewport, as attachTabListener arranges.
            // Coordinates are shifted by the viewport's position before the lookup.
            Component eventSource = e.getComponent();
            Component viewport = eventSource.getParent();
            return indexAtLocation(e.getX() + viewport.getX(), e.getY()
                    + viewport.getY());
        }
    }

    /**
     * Forwards mouse events to the wrapped listener only when they occur
     * over a tab.
     */
    class TabMouseListener implements MouseListener, MouseMotionListener {
        // Encapsulated listener
        MouseListener fListener;

        // Encapsulated listener
        MouseMotionListener fMotionListener;

        // Flag indicating whether the interaction which registered
        // a given action was instantiated from a tab or somewhere
        // else (for instance blank space in the tabbed pane).
        boolean fDragStartedOnTab;

        // Last tab known to have been entered, used for finding tab transitions.
        int fOverTab;

        public TabMouseListener(MouseListener listener) {
            fListener = listener;
            // Precondition from addTabListener is that the listener implements both interfaces.
            fMotionListener = (MouseMotionListener) listener;
        }

        public void mouseClicked(MouseEvent e) {
            if (indexFromMouse(e) != -1) {
                fListener.mouseClicked(e);
            }
        }

        /*
         * Records whether the press started on a tab. The mouse press
         * event only gets sent off if it is on a tab.
         */
        public void mousePressed(MouseEvent e) {
            if (indexFromMouse(e) == -1) {
                // Reset on every press, so a drag begun on blank space never forwards drags or the
                // release.
                fDragStartedOnTab = false;
            } else {
                fDragStartedOnTab = true;

                fListener.mousePressed(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Send the release whenever the press started on a tab, so that
            // a gesture started on a tab always completes.
            if (fDragStartedOnTab) {
                // Forwarded even when the release happens off any tab.
                fListener.mouseReleased(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
            // Recorded even when -1, so a later exit is forwarded only if a tab was entered.
            fOverTab = indexFromMouse(e);
            if (fOverTab != -1) {
                fListener.mouseEntered(e);
            }
        }

        public void mouseExited(java.awt.event.MouseEvent e) {
            if (fOverTab != -1) {
                // Cleared before forwarding so the next tab reached in mouseMoved counts as a new
                // entry.
                fOverTab = -1;
                fListener.mouseExited(e);
            }
        }

        public void mouseMoved(MouseEvent e) {
            int tab = indexFromMouse(e);
            // Crossing tabs sends a synthetic exit for the old tab, then an entry for the new one,
            // both with this event's source, time and position. Moving from tab 1 to tab 2 gives
            // exited then entered, and this move itself is not forwarded.
            if (tab != fOverTab) {
                if (fOverTab != -1) {
                    fListener.mouseExited(new MouseEvent(e.getComponent(),
                            MouseEvent.MOUSE_EXITED, e.getWhen(), e
                                    .getModifiers(), e.getX(), e.getY(), e
                                    .getClickCount(), e.isPopupTrigger()));
                }
                if (tab != -1) {
                    fListener.mouseEntered(new MouseEvent(e.getComponent(),
                            MouseEvent.MOUSE_ENTERED, e.getWhen(), e
                                    .getModifiers(), e.getX(), e.getY(), e
                                    .getClickCount(), e.isPopupTrigger()));
                }
                fOverTab = tab;

            } else if (fOverTab != -1) {
                // Moves are forwarded only while staying over the same tab.
                fMotionListener.mouseMoved(e);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (fDragStartedOnTab) {
                // Forwarded wherever the pointer now is, as long as the press began on a tab.
                fMotionListener.mouseDragged(e);
            }
        }
    }
}
