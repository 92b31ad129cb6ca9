package com.mathworks.widgets.desk;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJWindow;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A frame that houses exactly one client.
 */
public class DTSingleClientFrame extends DTFrame {

    protected DTClient fClient;
    private DTTitleButton fDockButton;
    private Box fDockButtonBox;

    private boolean fFocusRequestPending;

    private Border fSavedMenuBarBorder;

    private boolean fOtherClosingWhenThisOpened;

    private boolean fRespondingToActivated; // Guard for recursion

    protected int fToolstripUpdateDepth;

    private AttributeChangeListener fToolstripAttributeListener;

    private boolean fOpenReceived; // Set once the window has been opened

    // Full-screen
    private AWTEventListener fFullScreenEventListener;
    private MJWindow fFullScreenTipWindow;
    private MJWindow fFullScreenToolstripWindow;
    private Container fToolstripParent;
    private int fToolstripChildIndex;
    private boolean fWasToolstripCollapsedPriorToFullScreen;
    
    private static final int FULL_SCREEN_TOOLSTRIP_THRESHOLD = ResolutionUtils.scaleSize(5);
    private static final int FULL_SCREEN_RIGHT_EXCLUSION_WIDTH = ResolutionUtils.scaleSize(50);

    /**
     * Create a single client frame.
     * @param desktop parent desktop
     * @param title frame title
     */
    public DTSingleClientFrame(Desktop desktop, String title) {
        super(desktop, title);
        
        // Closing is decided in windowClosing: the client is either docked or put through a close
        // transaction. Disposal happens only through removeClient.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new LocalWindowListener());

        // Captured once at construction. windowClosing ignores a close while another frame is
        // closing, unless that other close was already under way when this frame was created.
        fOtherClosingWhenThisOpened = fDesktop != null && fDesktop.isAnyFrameClosing();
    }

    /**
     * Constructor for subclasses.
     */
    public DTSingleClientFrame() {
        // no-op
    }

    public DTDesktopMenu getDesktopMenu() {
        if (fDesktopMenu == null && fClient != null) {
            fDesktopMenu = new DTDesktopMenu(fDesktop, this, fClient, null);
        }
        return fDesktopMenu;
    }

    // TODO: should we be making actionComponent visible here?
    private void addClientHelper(DTClient client) {
        getContentPane().add(client.getInternalFrame(), BorderLayout.CENTER);
        client.prepareToShow();
        client.getInternalFrame().setTitleBarVisible(false);
        client.getInternalFrame().setBorderVisible(false);
    }

    /**
     * Add a client to this frame that will not immediately be set visible.
     * @param client client to add
     * @param location client location
     */
    public void addClientHidden(DTClient client, DTLocation location) {
        if (fClient != null) {
            throw new IllegalStateException("Attempting to add a second client");
        }
        super.addClientHidden(client, location);
        fClient = client;
        setName(client.getComponentName() + "Frame");
        client.setLocationHidden(refineLocation(location));
        addClientHelper(client);
    }

    /**
     * When addClientHidden already set fClient, super.addClient and addClientHelper are skipped,
     * and only the visible-frame setup runs.
     */
    public void addClient(DTClient client, DTLocation location) {
        boolean clientAlreadySet = false;
        if (fClient == null) {
            super.addClient(client, location);
            // Checked after super.addClient because that call must not itself set fClient.
            if (fClient != null) {
                throw new IllegalStateException("Attempting to add a second client");
            }
            fClient = client;
            setName(client.getComponentName() + "Frame");
        }
        else {
            clientAlreadySet = true;
        }
        assert client == fClient;

        DTFloatingLocation floatingLocation = refineLocation(location);
        floatingLocation.setFrame(this);
        // Full screen is offered only for non-singleton clients.
        if (!client.isSingleton()) {
            setAllowsFullScreen(true);
        }
        client.setLocation(floatingLocation);
        if (!clientAlreadySet) {
            addClientHelper(client);
        }

        // Determine icons and title
        DTGroup group = client.getGroup();
        Icon icon = client.getIcon();
        Icon smallIcon = client.getSmallIcon();
        // Group icons are used only when the client has no large icon, and then the group's small
        // icon replaces the client's too.
        if (icon == null && group != null) {
            icon = group.getIcon();
            smallIcon = group.getSmallIcon();
        }
        setIcon(icon);
        setSmallIcon(smallIcon);
        boolean dockable = canDock(client);

        // Prepare the dock/undock button for placement -- we may not want to show it depending on whether this is a main frame or tabbed client
        fDockButton = new DTTitleButton(SwingConstants.CENTER, client.getName(), client.getShortTitle());
        fDockButton.addActionListener(client.getDockAction());
        fDockButtonBox = Box.createVerticalBox();
        fDockButtonBox.setBorder(BorderFactory.createEmptyBorder(2,2,2,0));
        fDockButtonBox.add(Box.createVerticalGlue());
        fDockButtonBox.add(fDockButton);
        fDockButtonBox.add(Box.createVerticalGlue());
        fDockButtonBox.setVisible(dockable);

        // Deal with menus and toolstrip
        if (fDesktop.useToolstrip() && client.getToolstripTabs().length > 0) {
            fToolstrip = fDesktop.getToolstripFactory().createToolstrip(this);
            String selectedTabToUse = group == null ? null : group.getLastSelectedToolstripTab(); // get the name of the tab last selected for this document (TODO: kind of a bizarre place to keep this info, maybe?)
            // Uses the group's last selected tab if this client still has a tab of that name,
            // otherwise the first tab. With no stored name, the first tab is taken inside the
            // loop.
            ToolstripTab[] tabs = client.getToolstripTabs();
            boolean foundValidTabName = false;
            List contextSets = new ArrayList();
            for (ToolstripTab tab : tabs) {
                fToolstrip.getModel().add(tab);
                if (selectedTabToUse == null) {
                    selectedTabToUse = tab.getName();
                    foundValidTabName = true;
                }
                else if (!foundValidTabName && selectedTabToUse.equals(tab.getName())) {
                    foundValidTabName = true;
                }
                contextSets.addAll(TSFactory.getToolSetsFromTab(tab));
            }
            if (!foundValidTabName && tabs.length > 0) {
                selectedTabToUse = tabs[0].getName();
            }
            if (selectedTabToUse != null) {
                fToolstrip.setCurrentTab(selectedTabToUse);
            }
            
            addToolstrip(fToolstrip, fDesktop.createQuickAccessBar(this));

            // Composite ContextToolSets with global ContextToolSets:
            fTargetingManager.inject(client.getContextActions());
            
            fTargetingManager.setContextToolSets(contextSets);

            // If we don't have a context menu, we can display the client dock button by itself on the right side of the toolstrip
            // If we do have a context menu, put it on top of an actions button and shove them both to the right side of the toolstrip
            if (fClient.getContextMenu() != null || (group != null && group.getContextMenu() != null)) {
                // Show "Actions" button that will drop down the context menu
                fActionsButton = new MJButton(((ContrastingIcon) DTIcon.SHOW_ACTIONS.getIcon()).getLightIcon());
                String[] args = {group != null ? group.getShortTitle() : fClient.getShortTitle()};
                fActionsButton.setToolTipText(MessageFormat.format(fDesktop.getString("tooltip.ShowActionsForThis"), args));
                MJToolBar.configureButton(fActionsButton);
                fActionsButton.setOpaque(false);
                fActionsButton.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        MJPopupMenu menu = new MJPopupMenu();
                        // The popup is rebuilt on every press so it reflects the current client
                        // and group state.
                        menu.setCleanupUponClose(true);
                        menu.add(fClient.getDockAction());
                        fClient.getInternalFrame().contributeToMenu(menu, e);
                        if (group != null) {
                            DTInternalFrame.contributeContextMenuItems(menu, 0, group);
                            menu.add(group.getDockAllAction());
                        }
                        DTMenu.removeRedundantSeparators(menu);
                        menu.show(fActionsButton, 0, fActionsButton.getHeight());
                    }
                });
                fToolstrip.addTabNeighbor((JComponent) Box.createHorizontalStrut(4), SwingConstants.RIGHT);
                fToolstrip.addTabNeighbor(fActionsButton, SwingConstants.RIGHT);
            }
            else {
                // Show just the dock button
                fToolstrip.addTabNeighbor(fDockButtonBox, SwingConstants.RIGHT);
                fDockButton.setActive(true);
            }

            // The initial collapsed state follows an undocked client of the same group that is selected,
            // otherwise the showing group frame, otherwise the group's last recorded collapsed state.
            if (group != null) {
                // Order of preference: a selected undocked frame of the same group, then the
                // showing group frame, then the group's stored flag.
                boolean collapsed;
                DTClient selectedClient = fDesktop.getSelectionManager().getSelectedClient();
                if (selectedClient != null && selectedClient != fClient && selectedClient.getGroup() == group && selectedClient.getLocation() != null && !selectedClient.getLocation().isDocked()) {
                    // just undocked from a client in the same group, use that
                    collapsed = selectedClient.getLocation().getFrame().isToolstripCollapsed();
                }
                else {
                    if (group.isShowing()) {
                        // use the state of the document group
                        collapsed = group.getContainingFrame().isToolstripCollapsed();
                    }
                    else {
                        // use the last collapsed state
                        collapsed = group.getCollapseDocumentToolstrips();
                    }                        
                }
                setToolstripCollapsed(collapsed);
                // Records the collapse state in the group, so the next document frame of the group
                // opens with the same state.
                fToolstripAttributeListener = new AttributeChangeListener() {
                    public void attributeChange(AttributeChangeEvent e) {
                        if (e.getAttribute() == Toolstrip.STATE) {
                            // When a client's toolstrip is changed other documents should reflect that state
                            if (e.getNewValue() == Toolstrip.State.COLLAPSED) {
                                // Record the last collapsed state (TODO: kludgey place for that)
                                fClient.getGroup().setCollapseDocumentToolstrips(true);
                            }
                            else if (e.getNewValue() == Toolstrip.State.EXPANDED) {
                                // Record the last expanded state (TODO: kludgey place for that)
                                fClient.getGroup().setCollapseDocumentToolstrips(false);
                            }
                        }
                        else if (e.getAttribute() == Toolstrip.SELECTED_TAB) {
                            // Only selections made by the user are recorded. Selections made
                            // during updateToolstrip are saved once at its end.
                            if (fToolstripUpdateDepth == 0) {
                                // The selection was not made by updateToolstrip
                                saveTabSelectionInGroup();
                            }
                        }
                    }
                };
                fToolstrip.addAttributeChangeListener(fToolstripAttributeListener);
            }
        }
        else {
            if (fDesktopMenu != null) {
                fDesktopMenu.setClient(fClient); // TODO: possible problem - menu might be docking to the frame prior to the client being docked to (thus locking menu to wrong primary client)
            }
            
            // If this is to be quasi-singleton and if there is no menu bar and no toolbar, show 'undocked' version of frame (which has dock button, etc.)
            if (client.isSingleton() && fDesktop.useToolstrip() && client.getMenuBar() == null && client.getToolBars().length == 0) {
                ((DTClientFrame) fClient.getInternalFrame()).showUndockedControls();
            }
            else {
            
                // Deal with menu bar
                JMenuBar jMenuBar = null;
                if (client.isMenuMergeEnabled()) {
                    jMenuBar = createMenuBar(client, null);
                }
                else {
                    jMenuBar = client.getMenuBar();
                    setMenuBarBorder(jMenuBar);
                }

                // Let the group decide whether toolbars may be rearranged
                if (!client.isSingleton() && group != null) {
                    getToolBarContainer().setAllowRearrangement(group.allowToolBarRearrangement());
                }
                
                // Install menu bar (yes, even if null) and attach dock button -- if we don't have a menu bar, the dock button goes on the right side of the toolbar, otherwise it is the menu bar neighbor
                if (jMenuBar == null) {
                    getToolBarContainer().addRightCorner(fDockButtonBox);
                }
                else {
                    setMenuBarNeighbor(fDockButtonBox);
                }
                // Set even when null, so that no earlier menu bar stays installed.
                setJMenuBar(jMenuBar);
            }
        }

        // Determine status bar
        MJStatusBar statusBar = client.getStatusBar();
        // A null status bar gets a fresh default. The NULL_STATUS_BAR sentinel means no status bar
        // is installed.
        if (statusBar == null) {
            statusBar = new MJStatusBar();
            statusBar.setName("StatusBar");
            setStatusBar(statusBar);
        }
        else if (statusBar != DTClientProperty.NULL_STATUS_BAR) {
            setStatusBar(statusBar);
        }
        setStatusBarVisible(client.wasStatusBarVisible());
        
        // Determine bounds and extended state
        // TODO: if singleton or before late init, don't bother showing controls??
        setBounds(floatingLocation.getFrameBounds());
        if (floatingLocation.isMaximized()) {
            setExtendedState(MAXIMIZED_BOTH);
        }
        else if (floatingLocation.isMinimized() && (client.isSingleton() || fDesktop.isRestoringLayout())) {
            setExtendedState(ICONIFIED);
        }
        
        // Ctrl+Shift+D docks the client only when a main frame exists. mainFrameCreated and
        // mainFrameDestroyed add and remove the same binding.
        if (fDesktop.hasMainFrame()) {
            addRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), client.getDockAction());
        }
    }

    /**
     * Docking needs somewhere to go: a main frame or a group.
     */
    private boolean canDock(DTClient client) {
        DTGroup group = client.getGroup();
        return client.isDockable() &&
                (fDesktop.hasMainFrame() || group != null) &&
                      client.permitUserMoveClient();
    }

    /**
     * Uses fClient, so both add paths must set fClient before calling this. The result is never
     * null and always has its size and location initialized.
     */
    private DTFloatingLocation refineLocation(DTLocation location) {
        Rectangle screenBounds = WindowUtils.getScreenBounds();
        DTFloatingLocation floatingLocation = (location instanceof DTFloatingLocation) ? (DTFloatingLocation) location : null;

        // TODO: necessary?
        if (floatingLocation != null && floatingLocation.isMaximized()) {
            // A maximized location takes its restore bounds as frame bounds, so un-maximizing
            // returns to the pre-maximize size rather than full screen.
            floatingLocation.setFrameBounds(floatingLocation.getRestoreBounds());
        }

        // If we have a last docked location we can use to maintain aspect ratio, do so
        // Otherwise default to 3/8 screen width and 3/8 screen height. (With the toolstrip, the default document frame size is used instead.)
        boolean maintainAspectRatio = fClient.maintainAspectRatio() && fClient.getLastDockedLocation() instanceof DTFloatingLocation;
        // Identity comparison: true only when the location passed in is the very object the client
        // keeps as its last undocked location, and the client was last docked.
        boolean justUndockingWhenWeHadDockedLocation = fClient.getLastLocation() != null && fClient.getLastLocation().isDocked() && floatingLocation == fClient.getLastUndockedLocation();
        boolean sizeInitializedInLocation = floatingLocation != null && floatingLocation.isSizeInitialized();
        // The docked aspect ratio is applied only on a first sizing or when returning to a saved
        // undocked location after being docked. Otherwise the user's own floating size is kept.
        boolean sizeHasBeenPreviouslyAccessed = floatingLocation != null && (floatingLocation.isSizeInitialized() || floatingLocation.hasNormalizedSize());
        if (!sizeInitializedInLocation) {
            final Dimension sizeToUse;

            if (fDesktop.useToolstrip()) {
                sizeToUse = getDefaultDocumentFrameSize(screenBounds.getSize());
            }
            else {
                // Example: a 1920x1080 screen gives 720x405.
                sizeToUse = new Dimension(3 * screenBounds.width / 8, 3 * screenBounds.height / 8);
            }
            if (floatingLocation == null) {
                floatingLocation = new DTFloatingLocation(sizeToUse.width, sizeToUse.height, true);
            }
            else if (floatingLocation.hasNormalizedSize()) {
                floatingLocation.initializeSize(screenBounds.getSize());
            }
            else {
                floatingLocation.setFrameSize(sizeToUse);
            }
        }

        if (!floatingLocation.isLocationInitialized()) {
            if (floatingLocation.hasNormalizedLocation()) {
                floatingLocation.initializeLocation(WindowUtils.getScreenBounds());
            }
            else {
                floatingLocation.setFrameLocation(getCascadeLocation(floatingLocation.getFrameSize()));
            }
        }

        // TODO: does this belong here?
        // Maintain the docked aspect ratio, albeit with size limits (e.g., for full screen multi-monitor cases)
        if (maintainAspectRatio && (justUndockingWhenWeHadDockedLocation || !sizeHasBeenPreviouslyAccessed)) {
            int cachedWidth = fClient.getLastDockedLocation().getFrameWidth();
            int cachedHeight = fClient.getLastDockedLocation().getFrameHeight();
            int sizeWidth = floatingLocation.getFrameWidth();
            int sizeHeight = floatingLocation.getFrameHeight();

            // Only adjust aspect ratio if there's a big enough difference
            int product1 = cachedWidth * sizeHeight;
            int product2 = cachedHeight * sizeWidth;
            // Compares the docked and floating aspect ratios by cross-multiplying, so no division
            // is needed. The added terms allow roughly one pixel of slack in either dimension. For
            // example, docked 400x300 and floating 600x400 give 160000 against 180000, and 180000
            // > 160000+400+400, so the size is adjusted.
            if (product1 > product2 + cachedHeight + sizeWidth || product2 > product1 + cachedWidth + sizeHeight) {
                // The new size keeps the current area but takes the docked shape. For 600x400
                // against 400x300, baseSize 489 and cachedBaseSize 346 give 565x423.
                int baseSize = (int) Math.sqrt(sizeWidth * sizeHeight);
                int cachedBaseSize = (int) Math.sqrt(cachedWidth * cachedHeight);
                sizeWidth = baseSize * cachedWidth / cachedBaseSize;
                sizeHeight = baseSize * cachedHeight / cachedBaseSize;
                // Keeps the frame at least 5 pixels inside the right and bottom screen edges from
                // its current origin. Each clamp scales the other side by the same factor so the
                // ratio holds. For example, 565x423 with maxWidth 500 becomes 500x374.
                int maxWidth = screenBounds.width - floatingLocation.getFrameX() - 5;
                int maxHeight = screenBounds.height - floatingLocation.getFrameY() - 5;
                if (sizeWidth > maxWidth) {
                    sizeHeight = sizeHeight * maxWidth / sizeWidth;
                    sizeWidth = maxWidth;
                }
                if (sizeHeight > maxHeight) {
                    sizeWidth = sizeWidth * maxHeight / sizeHeight;
                    sizeHeight = maxHeight;
                }
            }
            floatingLocation.setFrameSize(sizeWidth, sizeHeight);
        }

        // Partially visible bounding pulls the frame onto the virtual screen. On Linux a negative
        // x is then clamped to 0.
        if (fClient.getUndockedBounding() == DTProperty.Bounding.PARTIALLY_VISIBLE) {
            floatingLocation.ensureVisible(WindowUtils.getVirtualScreenBounds());
            if (floatingLocation.getFrameX() < 0 && PlatformInfo.isLinux()) {
                // Keep the frame from starting left of the screen on Linux
                floatingLocation.setFrameLocation(0, floatingLocation.getFrameY());
            }
        }

        return floatingLocation;
    }

    public void removeClient(DTClient client) {
        DTToolBarContainer toolBarContainer = getToolBarContainer();
        if (fToolstrip == null && toolBarContainer != null) {
            toolBarContainer.removeRightCorner(fDockButtonBox);
        }
        if (fToolstripAttributeListener != null) {
            fToolstrip.removeAttributeChangeListener(fToolstripAttributeListener);
        }
        // The dock button corner and the toolstrip listener are detached before
        // super.removeClient. dispose must run while fClient is still set, because it calls into
        // the client's internal frame.
        super.removeClient(client);

        // TODO: necessary?
        fClient.setLocation(null);

        // If this was the selected client and it is closing, we need to clear the selection
        if (client.isSelected() && client.isClosing()) {
            fDesktop.getSelectionManager().clearSelection();
        }

        // Clean up from heavy-weights anything that still might be reacting to the mouse (like tooltip or dropdown)
        if (client.mayHaveHeavyContent()) {
            Component componentUnderMouse = fDesktop.getSelectionManager().getComponentUnderMouse();
            // A synthetic MOUSE_EXITED lets tooltips or dropdowns in this window close themselves
            // before the window is disposed.
            if (componentUnderMouse != null && SwingUtilities.windowForComponent(componentUnderMouse) == this) {  // HEAVYWEIGHT
                componentUnderMouse.dispatchEvent(new MouseEvent(componentUnderMouse, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 1, false));
            }
        }

        dispose();
        // A closing client keeps its menu bar attached. Otherwise it is removed from this frame so
        // it can be installed elsewhere.
        if (!client.isClosing()) {
            // Remove the client's menu bar unless the client is closing
            setJMenuBar(null);
        }
        
        if (fDesktop.hasMainFrame()) {
            removeRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), client.getDockAction());
        }

        fClient = null;
    }

    public DTClient getClient() {
        return fClient;
    }

    public DTGroup getGroup() {
        return fClient == null ? null : fClient.getGroup();
    }
    
    /**
     * Returns null when there is no toolstrip and no client.
     */
    protected DTToolBarContainer getToolBarContainer() {
        if (usingToolstrip()) {
            return super.getToolBarContainer();
        }
        
        if (fClient != null) {
            return fClient.getInternalFrame().getToolBarContainer();
        }
        
        return null;
    }

    protected DTFloatingLocation getLocationToUpdate() {
        if (fClient == null) {
            return null;
        }
        return fClient.getLastUndockedLocation();
    }

    /**
     * Only menu bars that are not DTMenuBar get the desktop border, and their own border is saved
     * for restoreMenuBarBorder.
     */
    private void setMenuBarBorder(JMenuBar jMenuBar) {
        if (jMenuBar != null && !(jMenuBar instanceof DTMenuBar)) {
            fSavedMenuBarBorder = jMenuBar.getBorder();
            jMenuBar.setBorder(DTBorderFactory.createMenuBarBorder());
        }
    }

    private void restoreMenuBarBorder(JMenuBar jMenuBar) {
        if (jMenuBar != null && !(jMenuBar instanceof DTMenuBar) && fSavedMenuBarBorder != null) {
            jMenuBar.setBorder(fSavedMenuBarBorder);
        }
        // Cleared in every case, so a saved border is applied at most once.
        fSavedMenuBarBorder = null;
    }


    /**
     * Non-singleton clients are reported to the window registry before the visibility changes.
     */
    public void setVisible(boolean visible) {
        if (fClient != null && !fClient.isSingleton()) {
            fDesktop.getWindowRegistry().setVisible(fClient, visible);
        }
        super.setVisible(visible);
    }

    public void dispose() {
        // A temporary dispose skips teardown, so the quick access bar, full-screen record and
        // undocked controls stay as they are.
        if (fIsTemporaryDispose) {
            super.dispose();
        }
        else {
            if (fToolstrip == null && fQuickAccessBar != null) {
                setQuickAccessLocation(null);
                getToolBarContainer().setOfferToggles(true);
            }
            if (fClient != null) {
                if (isFullScreen()) {
                    fClient.recordFullScreen(false);
                }
                ((DTClientFrame) fClient.getInternalFrame()).hideUndockedControls();
            }
            // Restore the menu bar's border once the frame is disposed
            JMenuBar jMenuBar = getJMenuBar();
            super.dispose();
            restoreMenuBarBorder(jMenuBar);
        }
    }

    void saveState() {
        if (fClient != null) {
            if (!fClient.isSingleton()) {
                fClient.saveToolBarState();
            }
            fClient.saveStatusBarVisible(isStatusBarVisible());
        }
    }
    
    /**
     * Requires fDockButtonBox and fClient, which addClient creates.
     */
    protected void mainFrameCreated() {
        super.mainFrameCreated();
        fDockButtonBox.setVisible(fClient.isDockable());
        
        addRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), fClient.getDockAction());
    }

    protected void mainFrameDestroyed() {
        super.mainFrameDestroyed();
        fDockButtonBox.setVisible(false);
        
        removeRootBinding(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), fClient.getDockAction());
    }

    /*
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
        DTClient client = (DTClient) event.getSource();
        assert client == fClient;

        if (DTClientProperty.TITLE.toString().equals(event.getPropertyName())) {
            setTitle((String) event.getNewValue());
        }
        else if (DTClientProperty.SHORT_TITLE.toString().equals(event.getPropertyName())) {
            if (fDockButton != null) {
                fDockButton.setTargetShortTitle((String) event.getNewValue());
            }
            // else not yet initialized
        }
        else if (DTClientProperty.ICON.toString().equals(event.getPropertyName())) {
            setIcon((Icon) event.getNewValue());
            setSmallIcon(fClient.getSmallIcon());
        }
        else if (DTClientProperty.SMALL_ICON.toString().equals(event.getPropertyName())) {
            setSmallIcon((Icon) event.getNewValue());
        }
        else if (DTClientProperty.MENU_BAR.toString().equals(event.getPropertyName()) ||
                 DTClientProperty.DONT_MERGE_MENU.toString().equals(event.getPropertyName())) {
            initiateMenuBarUpdate();
        }
        else if (DTClientProperty.TOOL_BAR.toString().equals(event.getPropertyName())) {
            if (fDesktopMenu != null) {
                fDesktopMenu.refreshClient(fClient);
            }
            // else not yet initialized
        }
        else if (DTProperty.TOOLSTRIP_TABS.toString().equals(event.getPropertyName())) {
            updateToolstrip();
        }
        else if (DTClientProperty.CONTEXT_ACTIONS.toString().equals(event.getPropertyName())) {
            fTargetingManager.inject(fClient.getContextActions());
        }
        else if (DTClientProperty.STATUS_BAR.toString().equals(event.getPropertyName())) {
            setStatusBar((MJStatusBar) event.getNewValue());
        }
        else if (DTClientProperty.DOCKABLE.toString().equals(event.getPropertyName())) {
            if (fDesktopMenu != null) {
                fDesktopMenu.refreshClient(fClient);
            }
            // else not yet initialized
            boolean dockable = ((Boolean) event.getNewValue()).booleanValue() && (fDesktop != null && fDesktop.hasMainFrame() || fClient.getGroup() != null);
            if (fDockButton != null) {
                // only concerned about updating if it has been initialized; if it hasn't yet been initialized we'll get it correct at that time
                fDockButtonBox.setVisible(dockable);
            }
        }
        else if ("Occupant Selected".equals(event.getPropertyName())) {
            // Selecting the client from this frame's own windowActivated must not trigger toFront
            // again, or activation would recurse.
            if (!isParticipantInDesktopSelection() && fRespondingToActivated) {
                // GUARD: this frame is not part of the desktop selection and is in the middle of responding to activation
                return;
            }
            
            // Deferred and checked again, because the client may be deselected before the queued
            // call runs.
            if (((Boolean) event.getNewValue()).booleanValue() && !isActive()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fClient != null && fClient.isSelected()) {
                            toFront();
                        }
                        // else, it's been deselected before it was ever brought to the front
                    }
                });
            }
            // Selecting this frame's client stores its collapse state as the group's default.
            if (((Boolean) event.getNewValue()).booleanValue() && fClient != null && fClient.getGroup() != null) {
                fClient.getGroup().setCollapseDocumentToolstrips(isToolstripCollapsed());
            }
        }
        else if (DTClientProperty.PERMIT_USER_MOVE_CLIENT.toString().equals(event.getPropertyName())) {
            if (fDockButtonBox != null) {
                fDockButtonBox.setVisible(canDock(fClient));
            }
        }
    }

    protected void updateToolstrip() {
        if (fToolstrip != null) {

            // update the tabs of the tool strip
            fToolstripUpdateDepth++;
            
            String currentToolName = fToolstrip.getCurrentTab();
            ToolstripTab[] toolstripTabs = fClient.getToolstripTabs();
            updateToolstripTabs(toolstripTabs);
            // When the previously current tab is gone, the first non-global tab is chosen. If
            // every tab is global, the first tab is used.
            if (currentToolName.isEmpty() || fToolstrip.getModel().get(currentToolName) == null) {
                currentToolName = null;
                ClientCollection clientCollection = fToolstrip.getModel();
                if (clientCollection.size() > 0) {
                    ToolstripTab firstTab = (ToolstripTab) clientCollection.get(0);
                    currentToolName = firstTab.getName();
                    // Don't default to a global tab for the selected tab
                    Boolean isGlobalTab = firstTab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB);
                    if (isGlobalTab) {
                        for (int i = 0; i < clientCollection.size(); i++) {
                            ToolstripTab tab = (ToolstripTab) clientCollection.get(i);
                            isGlobalTab = tab.getAttribute(DTToolstripFactory.IS_GLOBAL_TAB);
                            if (!isGlobalTab) {
                                currentToolName = tab.getName();
                                break;
                            }
                        }
                    }
                }
            }

            // Update the selected tab
            if (currentToolName != null && !currentToolName.isEmpty()) {
                fToolstrip.setCurrentTab(currentToolName);
            }
            
            fToolstripUpdateDepth--;
            if (fToolstripUpdateDepth == 0) {
                saveTabSelectionInGroup();
            }
        }
        
    }
    
    protected void saveTabSelectionInGroup() {
        // The selected tab is stored in the group only while the group has no docked documents.
        if (fClient != null && fClient.getGroup() != null && !fClient.getGroup().hasDockedDocuments()) {
            // TODO: stash this in the group as there might not be a client available to represent the last selected state
            fClient.getGroup().setLastSelectedToolstripTab(fToolstrip.getCurrentTab());
        }
    }
    
    protected void updateMenuBar() {
        JMenuBar jMenuBar =  getJMenuBar();
        // Whether the old bar was null decides whether the dock button has to move. It moves only
        // on a transition between null and non-null, and never on the Mac.
        boolean noMergeMenuWasNull = jMenuBar == null;

        restoreMenuBarBorder(jMenuBar);
        if (fClient == null) {
            // The client is closing or may otherwise not be initialized.
            return;
        }

        if (fClient.isMenuMergeEnabled()) {
             // A merged DTMenuBar is disposed here because a fresh one is created in its place.
             if (jMenuBar instanceof DTMenuBar) {
                 ((MJMenuBar) jMenuBar).dispose();
             }
             jMenuBar = createMenuBar(fClient, null);
        }
        else {
            jMenuBar = fClient.getMenuBar();
            setMenuBarBorder(jMenuBar);
        }

        if (!PlatformInfo.isMacintosh() && noMergeMenuWasNull != (jMenuBar == null) && fDockButtonBox != null) {
            if (jMenuBar == null) {
                // Ensure the dock button goes on the right side of the toolbar
                setMenuBarNeighbor(null);
                getToolBarContainer().addRightCorner(fDockButtonBox);
            }
            else {
                // Ensure the dock button is NOT on the right side of the toolbar
                getToolBarContainer().removeRightCorner(fDockButtonBox);
                setMenuBarNeighbor(fDockButtonBox);
            }
        }
        setJMenuBar(jMenuBar);
        ((DTClientFrame) fClient.getInternalFrame()).hideUndockedControls();
        // Re-lays out the controls in the right corner after the dock button moves.
        getRootPane().revalidate();  // re-layout right corner controls
    }

    private class LocalWindowListener extends WindowAdapter {

        /*
         * (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
         */
        public void windowOpened(WindowEvent e) {
            if (!isParticipantInDesktopSelection()) {
                return;
            }

            // fOpenReceived is set only for frames that take part in the desktop selection.
            fOpenReceived = true;            
            
            fFocusRequestPending = true;

            // Frames restored from a layout take focus only if their client is already selected,
            // and then without transferFocus. fFocusRequestPending stays true until a deferred
            // request runs while the frame is active.
            if (fDesktop != null && fClient != null && (!fCreatedDuringLayoutRestore || fClient.isSelected())) {
                // Transfer focus to the client unless this frame was created during a layout restore.
                // fFocusRequestPending goes back to false once the focus request has been made.

                // TODO: this currently grabs focus even if it is not focusable but there are other desktop components below it that would be able to focus
                if (!fCreatedDuringLayoutRestore) {
                    fClient.getComponent().transferFocus();
                }
            
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (isActive() && fClient != null) {
                            fClient.requestFocus(!fCreatedDuringLayoutRestore);
                            fFocusRequestPending = false;
                        }
                    }
                });
            }
        }
        
        /* (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowActivated(java.awt.event.WindowEvent)
         */
        public void windowActivated(WindowEvent e) {
            // Frames outside the desktop selection only mirror activation into a selection without
            // focus. The flag is set only for the duration of that call so propertyChange can
            // recognize it.
            if (!isParticipantInDesktopSelection()) {
                // Reflect that the client of a non-Desktop frame is selected when its frame is activated
                fRespondingToActivated = true;
                if (fClient != null) {
                    fDesktop.getSelectionManager().selectClient(fClient, false);
                }
                fRespondingToActivated = false;
                return;
            }
            
            // Activation ends any pending close
            fIsClosing = false;
            if (fDesktop != null && !fDesktop.isRestoringLayout() && fClient != null && !fClient.isSelected()) {
                Window opposite = e.getOppositeWindow();
                // Activation that comes back from a dialog owned by this frame, while some client
                // is selected, does not move the selection.
                boolean toolDialogGotFocusToOwnedWindows = opposite instanceof JDialog && opposite.getOwner() == DTSingleClientFrame.this && fDesktop.getSelectionManager().getSelectedClient() != null;

                if (!toolDialogGotFocusToOwnedWindows) {
                    // The user brought the frame to the front; select its client later, requesting focus if still pending from windowOpened.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
                            if (isActive() && fClient != null) {
                                fDesktop.getSelectionManager().selectClient(fClient, fFocusRequestPending);
                                fFocusRequestPending = false;
                            }
						}
					});
                }
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowDeactivated(java.awt.event.WindowEvent)
         */
        public void windowDeactivated(WindowEvent e) {
            if (fClient != null && fClient.isSelected()) {
                fClient.setSelected(false);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
         */
        public void windowClosing(WindowEvent e) {
            if (fClient != null) {
                
                // Case: a different frame is already closing that started its dispose path prior to this one opening
                boolean furtherClosingChecksNeeded = true;
                // A close is dropped while another frame is closing, unless that close began
                // before this frame opened.
                if (!fOtherClosingWhenThisOpened && fDesktop.isAnyFrameClosing()) {
                    return;
                }
                else if (!fClient.getBooleanProperty(DTProperty.PERMIT_USER_CLOSE)) {
                    fDesktop.setClientDocked(fClient, true);
                    furtherClosingChecksNeeded = false;
                } 
                
                if (furtherClosingChecksNeeded) {
                    // Close the client
                    fIsClosing = true;
    
                    DTCloseTransaction closeTransaction = new DTCloseTransaction(Collections.singleton(fClient));
                    closeTransaction.setDoneListener(new DTCloseTransaction.DoneListener() {
                        public void closeTransactionDone(boolean succeeded) {
                            fIsClosing = false;
                        }
                    });
                    closeTransaction.start();
                }
            }
        }
    }
    
    protected void fullScreenStateChanged() {
        super.fullScreenStateChanged();

        // Full screen needs this extra handling only with a toolstrip.
        if (!usingToolstrip()) {
            return;
        }
        
        JComponent toolstrip = getToolstrip().getComponent();
        if (isFullScreen()) {
            // Plop the toolstrip out of the main frame and install an event listener that will mimic Toolstrip Show/Hide mechanism
            fToolstripParent = toolstrip.getParent();
            fToolstripChildIndex = -1;
            if (fToolstripParent != null) {
                for (int i = 0; i < fToolstripParent.getComponentCount(); i++) {
                    if (fToolstripParent.getComponent(i) == toolstrip) {
                        fToolstripChildIndex = i;
                        break;
                    }
                }
                if (fToolstripChildIndex >= 0) {
                    fToolstripParent.remove(fToolstripChildIndex);
                }
            }
            // Any state other than EXPANDED counts as collapsed and is restored on exit.
            fWasToolstripCollapsedPriorToFullScreen = getToolstrip().getAttribute(Toolstrip.STATE) != Toolstrip.State.EXPANDED;
            // Collapsing is disabled while in full screen, because the mouse listener shows and
            // hides the toolstrip instead.
            getToolstrip().setAttribute(Toolstrip.COLLAPSABLE, false);
            if (fCornerGrip != null &&  fCornerGrip.getParent() != null) {
                fCornerGrip.getParent().setVisible(false);
            }
            fFullScreenEventListener = new FullScreenEventListener();
            // A toolkit-wide listener sees mouse events from every component, including
            // heavyweight ones, and must be removed on exit.
            Toolkit.getDefaultToolkit().addAWTEventListener(fFullScreenEventListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            
            // Notify that full screen mode has been activated
            fClient.recordFullScreen(true);
            
            // Force the root pane to be laid out again on the Mac
            if (PlatformInfo.isMacintosh()) {
                getRootPane().revalidate();
                getRootPane().repaint();
            }
            showFullScreenTip();
        }
        else if (fFullScreenEventListener != null) {
            if (fFullScreenToolstripWindow != null) {
                hideToolstripInFullScreenMode();
            }
            if (fFullScreenTipWindow != null) {
                fFullScreenTipWindow.dispose();
                fFullScreenTipWindow = null;
            }
            // Put the toolstrip back
            if (fCornerGrip != null &&  fCornerGrip.getParent() != null) {
                fCornerGrip.getParent().setVisible(true);
            }
            getToolstrip().setAttribute(Toolstrip.COLLAPSABLE, true);
            if (fWasToolstripCollapsedPriorToFullScreen) {
                getToolstrip().setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
            }
            if (fToolstripParent != null) {
                fToolstripParent.add(toolstrip, fToolstripChildIndex);
            }
            Toolkit.getDefaultToolkit().removeAWTEventListener(fFullScreenEventListener);
            fFullScreenEventListener = null;
            
            // Notify that we're done with full screen mode
            fClient.recordFullScreen(false);
            
            // Go to the placement we were at prior to full screen mode.
            fDesktop.restorePreFullScreenState(fClient);
        }
    }

    private class FullScreenEventListener implements AWTEventListener {
        public void eventDispatched(AWTEvent e) {
            // Toolstrip Show/Hide heuristic driven by mouse moves and presses

            // If a popup menu is showing, disregard the event as it shouldn't hide the toolstrip.
            // This check is independent of the component so we need to test for it before
            // we test for a specific component hierarchy.
            MenuElement[] selectedElements = MenuSelectionManager.defaultManager().getSelectedPath();
            // While any menu path is open, mouse events never show or hide the toolstrip.
            if (selectedElements != null && selectedElements.length > 0) {
                return;
            }
            if (e.getID() == MouseEvent.MOUSE_MOVED) {
                MouseEvent me = (MouseEvent) e;
                Component comp = me.getComponent();

                if (SwingUtilities.isDescendingFrom(comp, DTSingleClientFrame.this)) {
                    boolean overFullScreenTipWindow = (fFullScreenTipWindow != null) && (comp == fFullScreenTipWindow || SwingUtilities.isDescendingFrom(comp, fFullScreenTipWindow));  // HEAVYWEIGHT
    
                    if (!isToolstripShowingInFullScreenMode()) {
                        // Show the toolstrip when the mouse is over the tip window or near the top edge (excluding the right corner)
                        Point pt = SwingUtilities.convertPoint(comp, me.getPoint(), DTSingleClientFrame.this);
                        // The top strip shows the toolstrip, except its right end. At scale 1 and
                        // width 1920, that is y < 5 and x < 1870.
                        if (overFullScreenTipWindow || (pt.y < FULL_SCREEN_TOOLSTRIP_THRESHOLD && pt.x < getWidth() - FULL_SCREEN_RIGHT_EXCLUSION_WIDTH)) {
                            showToolstripInFullScreenMode();
                        }
                    }
                    else {
                        if (!overFullScreenTipWindow) {
                            // Don't hide the toolstrip if an overlay popup is showing for this component
                            OverlayManager overlayManager = OverlayManagers.get(comp);
                            if (overlayManager != null && overlayManager.isPopupShowing()) {
                                return;
                            }

                            // Don't hide the toolstrip for components directly in the layered pane
                            if (comp.getParent() == getLayeredPane()) {
                                return;
                            }
                            
                            if (!TSUtil.isPartOfToolstrip(comp, getToolstrip())) {
                                hideToolstripInFullScreenMode();
                            }
                        }
                    }
                }
            }
            else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                MouseEvent me = (MouseEvent) e;
                // A press outside the toolstrip hides it, and any press dismisses the tip window
                // for good.
                if (!TSUtil.isPartOfToolstrip(me.getComponent(), getToolstrip())) {
                    hideToolstripInFullScreenMode();
                }
                if (fFullScreenTipWindow != null) {
                    fFullScreenTipWindow.dispose();
                    fFullScreenTipWindow = null;
                }
            }
        }
    }
    
    private void showToolstripInFullScreenMode() {
        // Slide the toolstrip over the main frame, occluding the client
        Component toolstripComp = getToolstrip().getComponent();
        int preferredToolstripHeight = toolstripComp.getPreferredSize().height;
        // Lightweight components in the layered pane would be painted under heavyweight content,
        // so a separate window is used in that case.
        if (ComponentUtils.hasAnyHeavyweights(getContentPane())) {  // HEAVYWEIGHT
            // The toolstrip is displayed in a separate window
            fFullScreenToolstripWindow = new MJWindow(this);
            fFullScreenToolstripWindow.getContentPane().add(toolstripComp, BorderLayout.CENTER);
            Rectangle mainFrameBounds = getBounds();
            fFullScreenToolstripWindow.setBounds(mainFrameBounds.x, mainFrameBounds.y, mainFrameBounds.width, preferredToolstripHeight);
            fFullScreenToolstripWindow.setVisible(true);
        }
        else  {
            getLayeredPane().add(toolstripComp, JLayeredPane.PALETTE_LAYER);
            toolstripComp.setBounds(0, 0, getWidth(), preferredToolstripHeight);
            repaint();
        }
    }
    
    private void hideToolstripInFullScreenMode() {
        if (fFullScreenToolstripWindow != null) {
            fFullScreenToolstripWindow.getContentPane().remove(getToolstrip().getComponent());
            fFullScreenToolstripWindow.dispose();
            fFullScreenToolstripWindow = null;
        }
        else {
            // Remove the toolstrip from the layered pane.
            getLayeredPane().remove(getToolstrip().getComponent());
            repaint();
        }
    }

    private boolean isToolstripShowingInFullScreenMode()  {
        // Showing is detected by the toolstrip having a parent. This relies on
        // fullScreenStateChanged detaching it first.
        return getToolstrip().getComponent().getParent() != null;
    }
    
    private void showFullScreenTip() {
        KeyBindingManager mgr = DTKeyBindings.getInstance().getManager();
        Context context = mgr.getContext("MATLABDesktop");
        ActionData actionData = mgr.getActionData("toggle-full-screen");
        List keyBindingList = mgr.getCurrentKeyBindingSet().getKeyBindings(context, actionData);
        // The text may end up empty when there is no toolstrip and no key binding. Only the first
        // binding is shown.
        String str = usingToolstrip() ? fDesktop.getString("tooltip.fullScreenToolstripAccess") : "";
        if (keyBindingList.size() > 0) {
            if (str.length() > 0) {
                str += ", ";
            }
            String[] dataArray = {KeyStrokeUtils.translateKeyStrokes((KeyStrokeList) keyBindingList.get(0))};
            str += MessageFormat.format(fDesktop.getString("tooltip.fullScreenExit"), dataArray);
        }
        MJWindow window = new MJWindow(this);
        MJLabel tipLabel = new MJLabel(str);

        // Horizontal padding scaled for the screen resolution
        int pixelEdge  = ResolutionUtils.scaleSize(4);
        
        tipLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, pixelEdge, 0, pixelEdge)));
        window.add(tipLabel);
        window.pack();
        WindowUtils.centerWindowOnScreen(window);
        // Centered horizontally, but placed 8 pixels from the top, near the toolstrip trigger
        // area.
        window.setLocation(window.getX(), 8);  // Moves tooltip closer to toolstrip than where it centers
        window.setVisible(true);
        fFullScreenTipWindow = window;
    }
}
