/*
 * Tracks which desktop client is the main, the secondary and the previously selected one, updated
 * from "Client Selected" property changes that registered clients fire. A global AWT mouse
 * listener selects the occupant of any internal frame of this desktop that is pressed, and for
 * title-bar presses defers the occupant's focus until the release. When a press closes an open
 * popup menu, the matching release is replayed as a press so the click still reaches its target. A
 * lock counter makes selectClient do nothing while held, and unlock refocuses the main selection
 * once the count returns to zero. Selection order numbers come from one shared counter that grows
 * with each selection and is reset by normalizeSelectionOrder.
 */
package com.mathworks.mwswing.desk;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class DTSelectionManager implements PropertyChangeListener, AWTEventListener {

    /**
     * The secondary slot holds a docked singleton in a group; the previous slot keeps the last
     * main selection after it is cleared, for getMostRecentlySelected.
     */
    private DTClient fSelectedClient, fSecondarySelection, fPreviousSelection;
    private int fLockCount; // numbered as in counting semaphore
    /**
     * Highest order number issued so far; new numbers are always one above it.
     */
    private int fSelectionCount;
    private boolean fIsEnabled;
    /**
     * Set by a press that closed a popup menu, consumed by the next release.
     */
    private boolean fPressDismissedMenu;
    private DTOccupant fOccupantAwaitingFocus;
    private Desktop fDesktop;

    DTSelectionManager(Desktop dt) {
        fDesktop = dt;
        // fIsEnabled starts false, so this call registers the mouse listener.
        setEnabled(true);
    }

    void setEnabled(boolean b) {
        // Keeps add and remove paired so the listener is registered at most once.
        if (b == fIsEnabled) {
            return;
        }
        if (b) {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
        fIsEnabled = b;
    }

    void add(DTClient client) {
        int order = client.getSelectionOrder();
        // Example: counter 3 and a client with order 7 raises the counter to 7, so the next number
        // issued is 8.
        if (order > fSelectionCount) {
            fSelectionCount = order;
        }
        client.addPropertyListener(this);
    }

    void remove(DTClient client) {
        // Drops the client from every slot so none of them points at a removed client.
        client.removePropertyListener(this);
        if (client == fSelectedClient) {
            fSelectedClient = null;
        }
        if (client == fSecondarySelection) {
            fSecondarySelection = null;
        }
        if (client == fPreviousSelection) {
            fPreviousSelection = null;
        }
    }

    DTClient getSelectedClient() {
        return fSelectedClient;
    }
    
    DTClient getMostRecentlySelected() {
        return (fSelectedClient != null) ? fSelectedClient : fPreviousSelection;
    }

    /**
     * While any lock is held the request is ignored; the fields change only when the client
     * reports selection through propertyChange.
     */
    void selectClient(DTClient dtc, boolean grow) {
        if (fLockCount == 0) {
            dtc.setSelected(true, grow);
        }
    }

    void clearSelection() {
        if (fSelectedClient != null) {
            // Fields change before deselecting, so a false notification from this client leaves
            // fPreviousSelection as set here.
            fPreviousSelection = fSelectedClient;
            fSelectedClient = null;
            fPreviousSelection.setSelected(false);
        }
    }

    void lock() {
        // Nested locks each need a matching unlock.
        ++fLockCount;
    }

    void unlock() {
        // Surplus unlocks at zero are ignored, so the count never goes negative.
        if (fLockCount > 0) {
            --fLockCount;
            if (fLockCount == 0 && fSelectedClient != null) {
                fSelectedClient.requestFocus();
            }
        }
    }

    int getNextSelectionOrder() {
        return ++fSelectionCount;
    }

    public void propertyChange(PropertyChangeEvent e) {
        DTClient source = (DTClient) e.getSource();
        // Reference comparison, so only the same interned literal matches.
        if (e.getPropertyName() != "Client Selected") {
            return;
        }
        if (((Boolean) e.getNewValue()).booleanValue()) {
            // Every selection, even of the current main client, takes a fresh number.
            source.setSelectionOrder(++fSelectionCount);
            if (source != fSelectedClient) {
                DTClient oldMain = fSelectedClient;
                DTClient oldSecond = fSecondarySelection;
                // a docked singleton inside a group becomes the secondary selection
                boolean makeSecond = source.isSingleton() && source.getGroup() != null &&
                                     source.getLocation() != null && source.getLocation().isDocked();
                if (makeSecond) {
                    fSecondarySelection = source;
                } else {
                    fSelectedClient = source;
                    // The secondary survives only if it is in the new main's group and that group
                    // is not itself selected.
                    if (fSecondarySelection != null && (source == null ||
                                   source.getGroup() != fSecondarySelection.getGroup() ||
                                   fSecondarySelection.getGroup().isSelected())) {
                        fSecondarySelection = null;
                    }
                }
                // Old selections are deselected only after the fields are updated, so their false
                // notifications no longer match a current slot.
                if (oldSecond != null && oldSecond != fSecondarySelection) {
                    oldSecond.setSelected(false);
                }
                if (oldMain != null && oldMain != fSelectedClient) {
                    oldMain.setSelected(false);
                }
            }
        } else {
            // A deselected main becomes the previous selection; a deselected secondary is simply
            // dropped.
            if (source == fSelectedClient) {
                fPreviousSelection = fSelectedClient;
                fSelectedClient = null;
            } else if (source == fSecondarySelection) {
                fSecondarySelection = null;
            }
        }
    }

    private boolean shouldRefireMousePressedEvent(AWTEvent e) {
        MenuElement[] menuPath = MenuSelectionManager.defaultManager().getSelectedPath();
        // Replay only matters while a menu path is open.
        if (menuPath == null || menuPath.length == 0) {
            return false;
        }
        Object source = e.getSource();
        if (source == null) {
            return false;
        }
        boolean result = false;
        if (source instanceof JComponent) {
            // Qualifies unless the component is marked to keep the popup open; otherwise the look
            // and feel must consume the closing press and the source must not be a menu item.
            result = !"HidePopupKey".equals(String.valueOf(((JComponent)source).getClientProperty("doNotCancelPopup")))
                    && UIManager.getBoolean("PopupMenu.consumeEventOnClose") && !(source instanceof MenuElement);
        } else {
            result = UIManager.getBoolean("PopupMenu.consumeEventOnClose") && !(source instanceof MenuElement);
        }
        return result;
    }

    public void eventDispatched(AWTEvent e) {
        int eventID = e.getID();
        if (eventID == MouseEvent.MOUSE_PRESSED) {
            // Cleared on every press so a stale flag never reaches a later release.
            fPressDismissedMenu = false;
            MouseEvent mEvt = (MouseEvent) e;
            Component c = mEvt.getComponent();
            boolean isTB = c instanceof DTTitleBar;
            boolean isFocusable = c.isFocusable() || c.isFocusTraversable();
            // The frame class is looked up once and cached in the static field.
            DTInternalFrame idtf = (DTInternalFrame) SwingUtilities.getAncestorOfClass(
                    internalFrameClass == null ? internalFrameClass =
                    lookupClass("com.mathworks.mwswing.desk.DTInternalFrame") : internalFrameClass, c);
            if (idtf != null && idtf.getOccupant().getDesktop() == fDesktop) {
                fPressDismissedMenu = shouldRefireMousePressedEvent(e);
                DTOccupant occupant = idtf.getOccupant();
                if (!occupant.isSelected()) {
                    // The second argument is true only for a focusable component other than the
                    // title bar.
                    occupant.setSelected(true, isFocusable && !isTB);
                    if (isTB) {
                        // For a title-bar press the frame takes focus now and the occupant's focus
                        // is requested on release.
                        idtf.requestFocus();
                        fOccupantAwaitingFocus = occupant;
                    } else if (!isFocusable) {
                        // A non-focusable target cannot take focus, so the occupant is asked
                        // directly.
                        occupant.requestFocus();
                    }
                }
            }
        } else if (eventID == MouseEvent.MOUSE_RELEASED) {
            if(fPressDismissedMenu) {
                fPressDismissedMenu = false;
                Object source = e.getSource();
                assert (source != null);
                if(source instanceof Component) {
                    Component component = (Component)source;
                    MouseEvent mouseEvent = (MouseEvent)e;
                    // convert release into press to propagate to new location
                    component.dispatchEvent(new MouseEvent(component,
                            MouseEvent.MOUSE_PRESSED,
                            mouseEvent.getWhen(),
                            mouseEvent.getModifiers(),
                            mouseEvent.getPoint().x,
                            mouseEvent.getPoint().y,
                            mouseEvent.getClickCount(),
                            mouseEvent.isPopupTrigger()));
                }
            }
            if (fOccupantAwaitingFocus != null) {
                fOccupantAwaitingFocus.requestFocusLater();
                fOccupantAwaitingFocus = null;
            }
        }
    }

    /**
     * Renumbers a sorted copy from len down to 1, keeping relative order; example: orders 9, 4, 12
     * become 2, 1, 3 and the counter becomes 3.
     */
    void normalizeSelectionOrder(List list) {
        List clone = new ArrayList(list);
        Collections.sort(clone, new OrderComparator());
        int len = clone.size();
        for (int i = 0; i < len; i++) {
            ((DTClient) clone.get(i)).setSelectionOrder(len - i);
        }
        fSelectionCount = clone.size();
    }

    /**
     * Filled on first use through lookupClass.
     */
    static Class internalFrameClass, selectionManagerClass;
    
    static class OrderComparator implements Comparator {
        public int compare(Object a, Object b) {
            DTClient c1 = (DTClient) a, c2 = (DTClient) b;
            // Higher order sorts first.
            return c2.getSelectionOrder() - c1.getSelectionOrder();
        }

        public boolean equals(Object o) {
            return o instanceof OrderComparator;
        }
    }

    static Class lookupClass(String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an unchecked error, so the lazy lookup in
            // eventDispatched needs no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
