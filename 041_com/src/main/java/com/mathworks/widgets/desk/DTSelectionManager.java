package com.mathworks.widgets.desk;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessToolBar;
import com.mathworks.toolstrip.accessories.TSRobot;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * <B>Manages the selection state of {@link DTOccupant}s.</B>
 * <P>
 * The workspace keeps track of a few different clients:
 *   The currently selected client
 *   The previously selected client
 * </P>
 */
class DTSelectionManager
    implements PropertyChangeListener, AWTEventListener
{
    /**
     * The desktop whose clients, frames and toolstrip this manager tracks. Events from other
     * desktops are ignored.
     */
    private Desktop fDesktop;

    /**
     * The currently selected occupant
     */
    private DTClient fSelectedClient;

    /**
     * The secondary selection is a docked singleton client in a group.  When such a client
     * is selected it becomes the "secondary selection" instead of the "selected client".
     */
    private DTClient fSecondarySelection;

    /**
     * Selection lock prevents the ability to change the current selection.  See lock() and unlock().
     */
    private int fLockCount;

    /**
     * The highest selection order handed out so far.
     */
    private int fSelectionCount;

    private boolean fIsEnabled;

    /**
     * Set when a mouse press dismissed a menu, so the press is refired on the following release.
     */
    private boolean fPressDismissedMenu;

    /**
     * The component the mouse last entered.
     */
    private Component fComponentUnderMouse;

    /**
     * The contextual tab group currently being considered for selection while hovering over the toolstrip
     */
    private DTGroup fPreselectedGroup;

    DTSelectionManager(Desktop desktop)
    {
        fDesktop = desktop;
        // fIsEnabled starts false, so this call registers the AWT listener. A later
        // setEnabled(true) returns early and never registers it twice.
        setEnabled(true);
    }
    
    /**
     * Adds or removes this manager as an application-wide AWT listener. Motion events are
     * requested only when the desktop uses a toolstrip, because only the toolstrip preselection
     * handles MOUSE_MOVED.
     */
    void setEnabled(boolean enable) {
        if (enable == fIsEnabled) {
            return;
        }
        if (enable) {
            long listenerMask = AWTEvent.MOUSE_EVENT_MASK;
            if (fDesktop.useToolstrip()) {
                listenerMask |= AWTEvent.MOUSE_MOTION_EVENT_MASK;
            }
            Toolkit.getDefaultToolkit().addAWTEventListener(this, listenerMask);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
        fIsEnabled = enable;
    }
    
    void add(DTClient client)
    {
        // Keeps fSelectionCount at least as high as any added client's order, so new orders land
        // above every existing one. For example, adding a client with order 7 while the count is 5
        // raises the count to 7, and the next selection gets 8.
        if (client.getSelectionOrder() > fSelectionCount)
            fSelectionCount = client.getSelectionOrder();

        client.addPropertyListener(this);
    }

    void remove(DTClient client)
    {
        // The client is dropped from both selection fields without setSelected(false), so it gets
        // no deselection call.
        client.removePropertyListener(this);

        if (client == fSelectedClient)
            fSelectedClient = null;

        if (client == fSecondarySelection)
            fSecondarySelection = null;
    }

    DTClient getSelectedClient()
    {
        return fSelectedClient;
    }

    DTClient getSecondarySelection()
    {
        return fSecondarySelection;
    }

    DTClient getPreviousSelected()
    {
        // Picks the client with the highest selection order other than the current selection.
        // Starting at -1 lets order 0 qualify. The result is null when no other client exists. On
        // equal orders the first client found wins, since the test is strict.
        DTClient result = null;
        int lastSelectionOrder = -1;

        for (DTClient client : fDesktop.getClients()) {
            if (client != fSelectedClient && client.getSelectionOrder() > lastSelectionOrder) {
                result = client;
                lastSelectionOrder = client.getSelectionOrder();
            }
        }

        return result;
    }

    /**
     * Returns the previous Occupant selected in this frame, if it exists.
     * Otherwise, returns null.
     */
    DTClient getPreviousSelectedInFrame(DTFrame frame)
    {
        DTClient result = null;
        int lastSelectionOrder = -1;

        for (DTClient client : fDesktop.getClients()) {
            // Same scan as getPreviousSelected, limited to clients located in the given frame.
            // Clients with no location are skipped.
            if (client != fSelectedClient && client.getSelectionOrder() > lastSelectionOrder
                    && client.getLocation() != null
                    && client.getLocation().getFrame() == frame) {
                result = client;
                lastSelectionOrder = client.getSelectionOrder();
            }
        }

        return result;
    }

    DTClient getMostRecentlySelected()
    {
        // Falls back to the highest-ordered other client when nothing is primarily selected.
        return fSelectedClient != null ? fSelectedClient : getPreviousSelected();
    }

    /**
     * Select the specified Occupant.
     */
    void selectClient(DTClient client, boolean shouldClickTable)
    {
        // While locked, the request is dropped, not queued. unlock() does not replay it.
        if (fLockCount == 0) {
            client.setSelected(true, shouldClickTable);
        }
    }

    void clearSelection()
    {
        if (fSelectedClient != null) {
            // Temp variable is necessary because fSelectedClient.setSelected
            // may reset fSelectedClient to null.
            DTClient client = fSelectedClient;
            fSelectedClient = null;
            client.setSelected(false);
        }
    }

    /**
     * Prevents selection change until unlock() is called.  Calls can be nested:
     * each lock() must be matched with a call to unlock() and until they have
     * all been matched selection changes will be prevented.
     */
    void lock()
    {
        fLockCount++;
    }

    /**
     * Allows selection change to resume.  Has no effect if lock() had not been previously called.
     * If a selected occupant exists at the end of the last unlock(), it is given keyboard focus.
     */
    void unlock()
    {
        // Extra unlock calls are ignored, so the count never goes negative. Focus moves to the
        // selection only on the outermost unlock.
        if (fLockCount > 0) {
            fLockCount--;
            if (fLockCount == 0 && fSelectedClient != null)
                fSelectedClient.requestFocus();
        }
    }

    int getNextSelectionOrder()
    {
        // Pre-increment: with a count of 0 the first order returned is 1. Each call returns more
        // than the last, until normalizeSelectionOrder resets the count.
        return ++fSelectionCount;
    }
    
    Component getComponentUnderMouse() {
        return fComponentUnderMouse;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        // Keeps fSelectedClient and fSecondarySelection in step with clients reporting their own
        // "Occupant Selected" changes.
        DTClient selectedClient = (DTClient) e.getSource();
        if (selectedClient != null && "Occupant Selected".equals(e.getPropertyName())) {
            if ((Boolean) e.getNewValue()) {
                // Stamped before the identity check, so reselecting the current client still moves
                // it to the top of the order.
                selectedClient.setSelectionOrder(++fSelectionCount);
                if (selectedClient != fSelectedClient)
                {
                    // A docked singleton in a group becomes the secondary selection and leaves the
                    // primary selection as it is.
                    boolean isSecondarySelection = selectedClient.isSingleton() &&
                            selectedClient.getGroup() != null &&
                            selectedClient.getLocation() != null &&
                            selectedClient.getLocation().isDocked();

                    // The old selections are deselected only after the fields are updated, so that a
                    // client reacting to its deselection is no longer the "officially selected" one.
                    DTClient oldSelectedClient = fSelectedClient;
                    DTClient oldSecondarySelection = fSecondarySelection;

                    if (isSecondarySelection) {
                        fSecondarySelection = selectedClient;
                    } else {
                        fSelectedClient = selectedClient;

                        // Clear fSecondarySelection if no longer applicable.
                        if (fSecondarySelection != null &&
                                (selectedClient.getGroup() != fSecondarySelection.getGroup() ||
                                fSecondarySelection.getGroup().isSelected())) {
                            // Dropped when the new primary selection is in another group, or when
                            // the secondary's group is itself selected.
                            fSecondarySelection = null;
                        }
                    }

                    // Now we unselect the old selectedClient and fSecondarySelection, if they were replaced.
                    if (oldSecondarySelection != null && oldSecondarySelection != fSecondarySelection) {
                        // Deselecting fires propertyChange again with false. The fields no longer
                        // name the old client by then, so that call leaves the new fields alone.
                        oldSecondarySelection.setSelected(false);
                    }
                    if (oldSelectedClient != null && oldSelectedClient != fSelectedClient) {
                        oldSelectedClient.setSelected(false);
                    }
                }
            } else if (selectedClient == fSelectedClient) {
                // A client that deselects itself only clears the field naming it. No other client
                // is selected in its place.
                fSelectedClient = null;
            } else if (selectedClient == fSecondarySelection) {
                fSecondarySelection = null;
            }
        }
    }
    
    private boolean shouldRefireMousePressedEvent(AWTEvent event)
    {
        // Returns true only when a menu path is open, the source is not a menu element, its
        // doNotCancelPopup property is not "HidePopupKey", and the look and feel sets
        // PopupMenu.consumeEventOnClose.
        MenuElement[] pathElements = MenuSelectionManager.defaultManager().getSelectedPath();
        if (pathElements == null || pathElements.length == 0) {
            return false;
        } else {
            Object source = event.getSource();
            if (source == null) {
                return false;
            } else {
                boolean consumeEventOnClose = (source instanceof JComponent
                                                   && "HidePopupKey".equals(String.valueOf(((JComponent) source).getClientProperty("doNotCancelPopup"))))
                                                  || !UIManager.getBoolean("PopupMenu.consumeEventOnClose")
                                                  || (source instanceof MenuElement);
                return !consumeEventOnClose;
            }
        }
    }

    public void eventDispatched(AWTEvent event)
    {
        // Sees every mouse event in the application, so each branch returns early for components
        // outside this desktop.
        int id = event.getID();
        if (id == MouseEvent.MOUSE_PRESSED) {
            final MouseEvent mEvent = (MouseEvent) event;
            // Only presses in this desktop's main frame, with heavyweight clients accommodated,
            // take this path. The replayed copy keeps the original time, modifiers, point and
            // click count. It passes through this listener again and is handled normally only if
            // no menu path is open by then.
            if (fDesktop.accommodateHeavyweightClients() && fDesktop.hasMainFrame() &&
                    (getDesktopFrame(mEvent.getComponent()) == fDesktop.getMainFrame())) {
                MenuElement[] pathElements = MenuSelectionManager.defaultManager().getSelectedPath();
                if (pathElements != null && pathElements.length > 0) {
                    // A menu is showing: consume the press and refire it later.
                    mEvent.consume();
                    // Redispatch the mousePressedEvent after the menu pops.
                    new DeferredRunnable(4) {
                        protected void doTask() {
                            mEvent.getComponent().dispatchEvent(new MouseEvent(
                                    mEvent.getComponent(), mEvent.getID(), mEvent.getWhen(), mEvent.getModifiers(),
                                    mEvent.getPoint().x, mEvent.getPoint().y, mEvent.getClickCount(),
                                    mEvent.isPopupTrigger()));
                        }
                    }.run();
                    return;
                }
            }   
            // Cleared on every press that gets this far, so a release refires only for the latest
            // press.
            fPressDismissedMenu = false;
            Component awtComp = mEvent.getComponent();
            if (fDesktop.useToolstrip()) {
                OverlayManager overlayManager = OverlayManagers.get(awtComp);
                // While an overlay popup shows, the press changes no selection and
                // fPressDismissedMenu stays false.
                if (overlayManager != null && overlayManager.isPopupShowing()) {
                    return; // don't change selection
                }
                
                // First, make sure any client associated with a non-global toolstrip tab is selected.
                ToolstripTabContentPanel panel = (ToolstripTabContentPanel) SwingUtilities.getAncestorOfClass(
                        ToolstripTabContentPanel.class, awtComp);
                // The IS_GLOBAL_TAB attribute is unboxed without a null check, so every tab
                // reached here needs it set.
                if (panel != null && !panel.getTab().getAttribute(DTToolstripFactory.IS_GLOBAL_TAB)) {
                    DTMultipleClientFrame desktopFrame = getDesktopFrame(panel);
                    if (desktopFrame != null) {
                        // The flag passed is true unless the pressed component is a combo box or a
                        // text field.
                        desktopFrame.reselectToolstripClient(!toolstripComponentIsFocusable(awtComp));
                    }
                }
                
                // Next, make sure any client associated with a tool bar component is selected.
                JToolBar toolBar = (JToolBar) SwingUtilities.getAncestorOfClass(JToolBar.class, awtComp);
                if (toolBar != null && awtComp instanceof JComponent) {
                    DTMultipleClientFrame desktopFrame = getDesktopFrame(toolBar);
                    if (desktopFrame != null) {
                        Toolstrip toolstrip = TSRobot.getToolstripFor(desktopFrame);
                        if (toolstrip != null) {
                            QuickAccessToolBar qatb = TSRobot.getQuickAccessToolBar(toolstrip);
                            // Quick access toolbar buttons carry a tool path. The client is
                            // reselected only when that tool's tab is not global.
                            if (qatb != null && toolBar == qatb.getComponent()) {
                                TSToolPath toolPath = (TSToolPath) ((JComponent) awtComp).getClientProperty("tool path");
                                if (toolPath != null) {
                                    ToolstripTab tab = toolstrip.getModel().get(toolPath.getTabName());
                                    if (tab != null && !tab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB)) {
                                        desktopFrame.reselectToolstripClient(!toolstripComponentIsFocusable(awtComp));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Coordinates are relative to the pressed component, so a negative value or one beyond
            // its size means the press lies outside it.
            if (PlatformInfo.isMacintosh() && (mEvent.getX() < 0 || mEvent.getX() > awtComp.getWidth() ||
                    mEvent.getY() < 0 || mEvent.getY() > awtComp.getHeight())) {
                // A press outside the bounds of a main frame is consumed so it triggers no actions.
                Window window = SwingUtilities.windowForComponent(mEvent.getComponent());
                if (window instanceof DTFrame && ((DTFrame) window).isMainFrame()) {
                    mEvent.consume();
                    return;
                } 
            }
            boolean selectByKeyboard = false;
            // Presses on a title bar itself never change selection here.
            if (awtComp instanceof DTTitleBar) {
                return; //ignore!
            } else {
                DTInternalFrame intFrame =
                        (DTInternalFrame) SwingUtilities.getAncestorOfClass(DTInternalFrame.class, awtComp);
                // Presses outside any internal frame, or in a frame of another desktop, are
                // ignored.
                if (intFrame == null || intFrame.getOccupant().getDesktop() != fDesktop) {
                    return;
                }
                // If this press dismisses a menu, refire it on the following release.
                fPressDismissedMenu = shouldRefireMousePressedEvent(event);
                DTOccupant clientOcc = intFrame.getOccupant();
                if (!clientOcc.isSelected()) {
                    if (awtComp instanceof DTTitleButton) {
                        // Clear any selection so that the user won't have to make successive mouse pressed
                        // events to move up the menu hierarchy.
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                    }
                    // Selection goes by keyboard when the component can't take focus, or when a
                    // minimized client gets a popup-trigger or popup-precursor press.
                    selectByKeyboard = (!awtComp.isFocusable() && !awtComp.isFocusTraversable())
                                       || (clientOcc.getLocation() != null && clientOcc.getLocation().isMinimized()
                                                                              && (mEvent.isPopupTrigger() || MJUtilities
                                                                                      .isPopupPrecursor(mEvent)));
                    clientOcc.setSelected(true, true, selectByKeyboard);
                }
            }
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            if (fPressDismissedMenu) {
                fPressDismissedMenu = false;
                Object source = event.getSource();
                assert source != null;
                if (source instanceof Component) {
                    Component awtComp = (Component) source;
                    // refire the event as if it had not been consumed before.
                    MouseEvent mEvent = (MouseEvent) event;
                    // The refired press is built from the release, so it carries the release's
                    // time and point with the MOUSE_PRESSED id.
                    awtComp.dispatchEvent(
                            new MouseEvent(awtComp, MouseEvent.MOUSE_PRESSED, mEvent.getWhen(), mEvent.getModifiers(),
                                           mEvent.getPoint().x, mEvent.getPoint().y, mEvent.getClickCount(),
                                           mEvent.isPopupTrigger()));
                }
            }
        } else if (id == MouseEvent.MOUSE_ENTERED) {
            // An exit clears the field only if it still names the exited component, so a late exit
            // does not wipe a newer enter.
            fComponentUnderMouse = (Component) event.getSource();
        } else if (id == MouseEvent.MOUSE_EXITED) {
            if (fComponentUnderMouse == event.getSource()) {
                fComponentUnderMouse = null;
            }
        } else if (id == MouseEvent.MOUSE_MOVED) {
            MouseEvent mouseEvent = (MouseEvent) event;
            Component component = mouseEvent.getComponent();
            DTMultipleClientFrame frame = getDesktopFrame(component);
            // Moves outside this desktop's main frame leave fPreselectedGroup unchanged.
            if ((frame != null) && frame.isMainFrame()) {
                DTGroup toolstripSelection = null;
                Toolstrip toolstrip = TSRobot.getToolstripFor(frame);
                if (toolstrip != null) {
                    String tabName = toolstrip.getCurrentTab();
                    if (tabName != null) {
                        ToolstripTab tab = toolstrip.getModel().get(tabName);
                        DTGroup group = tab.getAttribute(DTToolstripFactory.CONTEXTUAL_TAB_GROUP);
                        if (group != null) {
                            // A contextual tab's group is a candidate only while the mouse is
                            // inside the current tab's component within the toolstrip.
                            if (component == toolstrip.getComponent() ||
                                    SwingUtilities.isDescendingFrom(component, toolstrip.getComponent())) {
                                Component tabComponent = tab.getComponent();
                                Point p = SwingUtilities.convertPoint(component, mouseEvent.getPoint(), tabComponent);
                                // The bounds test is in tab coordinates, with the right and bottom
                                // edges exclusive.
                                if (p.x >= 0 && p.x < tabComponent.getWidth() && p.y >= 0 && p.y < tabComponent.getHeight()) {
                                    toolstripSelection = group;
                                }
                            }
                        }
                    }
                }
                // Only changes are acted on. The old group stops considering selection, and an
                // already selected group is never preselected, so the field becomes null for it.
                if (toolstripSelection != fPreselectedGroup) {
                    if (fPreselectedGroup != null) {
                        fPreselectedGroup.setConsideringSelection(false);
                    }
                    if (toolstripSelection != null) {
                        if (toolstripSelection.isSelected()) {
                            toolstripSelection = null;
                        } else {
                            toolstripSelection.setConsideringSelection(true);
                        }
                    }
                    fPreselectedGroup = toolstripSelection;
                }
            }
        }
    }

    private DTMultipleClientFrame getDesktopFrame(Component component)
    {
        // A window passed in is used as is. The result is null unless that window is a
        // DTMultipleClientFrame of this desktop.
        Window w = (component instanceof Window) ? (Window) component : SwingUtilities.windowForComponent(component);
        if (w instanceof DTMultipleClientFrame) {
            DTMultipleClientFrame frame = (DTMultipleClientFrame) w;
            if (frame.getDesktop() == fDesktop) {
                return frame;
            }
        }
        return null;
    }

    private boolean toolstripComponentIsFocusable(Component component)
    {
        // Combo boxes and text fields are the toolstrip controls that count as focusable here.
        return component instanceof JComboBox || component instanceof JTextField;
    }

    /**
     * Renormalize the selection order (z-order) so there are no gaps and the spans equals the number of clients.
     */
    void normalizeSelectionOrder(List<DTOccupant> clients)
    {
        // Sorted highest order first, then renumbered from n down to 1, keeping relative order.
        // For example, orders 9, 4 and 2 become 3, 2 and 1, and the count becomes 3, so the next
        // order handed out is 4. The caller's list is not reordered.
        List<DTOccupant> sorted = new ArrayList<DTOccupant>(clients);
        Collections.sort(sorted, new OrderComparator());
        int lastOrder = sorted.size();
        for (int i = 0; i < lastOrder; i++) {
            sorted.get(i).setSelectionOrder(lastOrder - i);
        }
        fSelectionCount = sorted.size();
    }

    static class OrderComparator implements Comparator<DTOccupant> {
        public int compare(DTOccupant o1, DTOccupant o2)
        {
            // Descending by selection order, so the most recently selected comes first.
            return o2.getSelectionOrder() - o1.getSelectionOrder();
        }

        public boolean equals(Object o)
        {
            // The comparator holds no state, so all instances are equal.
            return o instanceof OrderComparator;
        }
    }
}
