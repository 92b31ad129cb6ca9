/*
 * Shows a context menu for toolstrip and quick access bar components through one application-wide
 * AWT mouse listener. A popup trigger counts only on the same component that took the press; it
 * then becomes a menu. getToolInfo walks the component's ancestors to find a tool path, the owning
 * toolstrip and the quick access bar, and the two availability checks decide which built-in
 * actions addActions adds. Ancestors may then contribute their own items, and PopupCloser clears
 * overlay popups after the menu closes. The two static fields are shared by every installed
 * toolstrip.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.CustomizablePopupMenu;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Class containing context menu behaviors for Toolstrip components.
 * <p>
 * To install the context menu use:
 * </p>
 * <code>
 * ToolstripContextMenu.install(myToolstrip)
 * </code>
 * <p>
 * Specific menu items that appear in the menu depend on where in the Toolstrip
 * UI the context menu is invoked: Add Tool to Quick Access Bar,
 * Remove Tool from Quick Access Bar,
 * Show/Hide Label,
 * Collapse the Toolstrip.
 * </p>
 */
public class ToolstripContextMenu {

    /**
     * Set by the first install so later installs for other toolstrips reuse the same global
     * listener; nothing shown resets it.
     */
    private static boolean sIsListenerInstalled = false;
    /**
     * Set on MOUSE_PRESSED and cleared on MOUSE_RELEASED. A popup trigger is handled only when its
     * source equals this, so pressing on button A and releasing over button B shows no menu.
     */
    private static Component sPressedComponent;

    private ToolstripContextMenu() {}

    public static void install(Toolstrip toolstrip) {
        // Registering a listener enables mouse events on the toolstrip component itself, so Swing
        // reports clicks on its empty areas with the toolstrip as source instead of passing them
        // to an ancestor.
        toolstrip.getComponent().addMouseListener(new MouseAdapter() {
        });
        // The global listener sees mouse events from every window, so adding a second one would
        // open each menu twice.
        if (!sIsListenerInstalled) {
            // there can be any number of toolstrips in a single app
            // use a single AWTEventListener for whole app
            Toolkit.getDefaultToolkit().addAWTEventListener(new ContextEventListener(), AWTEvent.MOUSE_EVENT_MASK);
            sIsListenerInstalled = true;
        }
    }

    public static void uninstall(Toolstrip toolstrip) {

    }

    /**
     * Result of getToolInfo; any field may stay null. A null iToolPath means no quick access
     * action; a null toolstrip and bar means no menu at all.
     */
    private static class ToolInfo {
        private Toolstrip iToolstrip;
        private QuickAccessToolBar iQuickAccessBar;
        private TSToolPath iToolPath;
        private JComponent iComponent;
    }

    private static class ContextEventListener implements AWTEventListener {

        @Override
        public void eventDispatched(AWTEvent event) {
            // The listener is registered for MOUSE_EVENT_MASK, but the instanceof check keeps the
            // cast safe.
            if (event instanceof MouseEvent) {
                final MouseEvent mouseEvent = (MouseEvent) event;
                if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                    // save which component was pressed on so the release reports there as well
                    sPressedComponent = mouseEvent.getComponent();
                }
                // ignore popup triggers reported on MOUSE_ENTERED or MOUSE_EXITED
                boolean isPopupTrigger = mouseEvent.isPopupTrigger() &&
                        mouseEvent.getID() != MouseEvent.MOUSE_ENTERED &&
                        mouseEvent.getID() != MouseEvent.MOUSE_EXITED;
                final Component component = mouseEvent.getComponent();
                if (isPopupTrigger && component == sPressedComponent) {
                    // The availability flags are computed before the customizer is created and are
                    // captured by it, so they reflect the hierarchy at trigger time.
                    final ToolInfo info = getToolInfo(component, mouseEvent.getPoint());
                    final boolean hasQuickAccessAction = quickAccessActionAvailable(info);
                    final boolean hasCollapseAction = collapseActionAvailable(info);
                    // Components outside any toolstrip or quick access bar get no menu from this
                    // class.
                    if (info.iToolstrip != null || info.iQuickAccessBar != null) { // only add context menu if over toolstrip
                        // The source is itself a customizable popup menu, so instead of opening a
                        // second menu a customizer appends a separator and the toolstrip items
                        // when that menu is built. Nothing is installed when neither built-in
                        // action applies.
                        if (component instanceof CustomizablePopupMenu) {
                            if (hasQuickAccessAction || hasCollapseAction) {
                                ((CustomizablePopupMenu) component).setCustomizer(new PopupMenuCustomizer() {
                                    @Override
                                    public void customize(JPopupMenu menu) {
                                        menu.addSeparator();
                                        populateMenu(menu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                                    }
                                });
                            }
                        } else if (!(component instanceof JMenuItem)) {
                            // add context menu
                            final MJPopupMenu popupMenu = new MJPopupMenu();
                            // Plain menu items are excluded above so right-clicking inside an open
                            // menu does not start a nested context menu.
                            popupMenu.setName("ToolstripContextMenu");
                            populateMenu(popupMenu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                            // Items come only from the built-in actions and contributors; when
                            // none added anything the menu is not shown.
                            if (popupMenu.getComponentCount() > 0) {
                                // On Unix the show is deferred by one non-repeating 10 ms Swing
                                // timer, so it runs after the current event finishes dispatching.
                                if (PlatformInfo.isUnix()) {
                                    Timer timer = new Timer(10, new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            TSUtilities.showPopupMenu(mouseEvent, component, popupMenu);
                                        }
                                    });
                                    timer.setRepeats(false);
                                    timer.start();
                                } else {
                                    TSUtilities.showPopupMenu(mouseEvent, component, popupMenu);
                                }
                            }
                        }
                    }
                }
            }
            // Runs after the trigger handling, so a popup trigger reported on release still
            // matches the saved press before the field is cleared.
            if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                sPressedComponent = null;
            }
        }
    }

    /**
     * Built-in actions go first, then ancestor contributions. The retain-overlays property is read
     * only after contributors ran, so a contributor can set it on the menu to keep overlays open.
     */
    private static void populateMenu(JPopupMenu popupMenu, Component component, MouseEvent mouseEvent, ToolInfo info, boolean hasQuickAccessAction, boolean hasCollapseAction) {
        addActions(popupMenu, info, hasQuickAccessAction, hasCollapseAction);
        getAncestorContributions(popupMenu, component, mouseEvent);
        Boolean retainOverlays = (Boolean) popupMenu.getClientProperty("retain-overlays");
        if (retainOverlays == null || !retainOverlays) {
            popupMenu.addPopupMenuListener(new PopupCloser(component));
        }
    }

    /**
     * Walks from the source component up to the root. Each level can contribute twice: once by
     * implementing the contributor interface and once through its client property.
     */
    private static void getAncestorContributions(JPopupMenu popupMenu,
                                                 Component component,
                                                 MouseEvent mouseEvent) {
        do {
            if (component instanceof TSContextMenuContributor) {
                ((TSContextMenuContributor) component).contributeToToolstripContextMenu(popupMenu, mouseEvent);
            }
            if (component instanceof JComponent) {
                TSContextMenuContributor menuContributor = (TSContextMenuContributor) ((JComponent) component).getClientProperty("toolstrip-context-menu-contributor");
                if (menuContributor != null) {
                    menuContributor.contributeToToolstripContextMenu(popupMenu, mouseEvent);
                }
            }
            component = component.getParent();
        } while (component != null);
    }

    /**
     * Listens to a menu for one show and removes overlay popups from the component's overlay
     * manager when the menu closes by selection. It unregisters itself on close, so each instance
     * serves a single showing.
     */
    private static class PopupCloser implements PopupMenuListener {
        private Component iComponent;
        private boolean iWasCanceled;

        private PopupCloser(Component component) {
            iComponent = component;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
            // Reset on every show so a cancel from a previous showing does not carry over.
            iWasCanceled = false;
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
            // Swing calls popupMenuCanceled before popupMenuWillBecomeInvisible, so a cancel
            // already set the flag here and overlays are left in place.
            if (!iWasCanceled) {
                OverlayManager overlayManager = OverlayManagers.get(iComponent);
                if (overlayManager != null) {
                    overlayManager.removePopups();
                }
            }
            ((JPopupMenu) popupMenuEvent.getSource()).removePopupMenuListener(this);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
            iWasCanceled = true;
        }
    }

    /**
     * Inside a popup list the tool path comes from the list item under the point. Elsewhere the
     * ancestors are searched for a tool path client property, or one from a gallery item's action.
     */
    private static ToolInfo getToolInfo(Component component, Point point) {
        ToolInfo info = new ToolInfo();
        if (component instanceof PopupList) {
            PopupList popupList = (PopupList) component;
            // Returns -1 for an empty list, which leaves iToolPath null.
            int index = popupList.locationToIndex(point);
            if (index >= 0) {
                info.iToolPath = ((ListItem) popupList.getModel().getElementAt(index)).getAttributes().getAttribute(TSFactory.TOOL_PATH_ATTRIBUTE);
            }
            info.iComponent = (JComponent) component;
        } else {
            if (component instanceof JComponent) {
                info.iComponent = (JComponent) component;
            }
            Component parent = component;
            // Stops at the first ancestor that yields a tool path, at the first one marked as a
            // tool component, or at the root.
            while (info.iToolPath == null && parent != null) {
                if (parent instanceof JComponent) {
                    info.iToolPath = (TSToolPath) ((JComponent) parent).getClientProperty("tool path");
                    if (info.iToolPath == null) {
                        Item item = (Item) ((JComponent) parent).getClientProperty("item");
                        if (item != null) {
                            // A gallery item's action can opt out; when the flag is absent it
                            // counts as eligible.
                            Boolean property = (Boolean) item.getAction().getValue("not quick access eligible");
                            if (property == null || !property) {
                                info.iToolPath = (TSToolPath) item.getAction().getValue("tool path");
                            }
                        }
                    }
                    if (info.iToolPath != null) {
                        // quick access is specifically disabled for this component
                        Object isNotQuickAccess = ((JComponent) parent).getClientProperty("not quick access eligible");
                        if (isNotQuickAccess != null) {
                            info.iToolPath = null;
                            break;
                        }
                    }
                }
                // A tool component bounds the search so a tool without a path does not borrow one
                // from an enclosing container.
                if (info.iToolPath != null || isToolComponent(parent)) {
                    break;
                }
                parent = parent.getParent();
            }
        }
        info.iToolstrip = TSRobot.getToolstripFor(component);
        // When no toolstrip owns the component, as for a detached quick access bar, the bar is
        // looked up among the component's ancestors instead.
        info.iQuickAccessBar = info.iToolstrip != null ? TSRobot.getQuickAccessToolBar(info.iToolstrip) :
                TSRobot.getQuickAccessToolBarAncestor(component);
        return info;
    }

    private static boolean isToolComponent(Component component) {
        if (component instanceof JComponent) {
            Boolean b = (Boolean) ((JComponent) component).getClientProperty("tool component");
            return b != null && b;
        }
        return false;
    }

    /**
     * Only a tool path is checked here; addActions also requires a quick access bar before adding
     * these actions.
     */
    private static boolean quickAccessActionAvailable(ToolInfo toolInfo) {
        return toolInfo.iToolPath != null;
    }

    /**
     * Requires a toolstrip and a component that lies in the toolstrip component or its content
     * panel, or is the content panel itself. Components in or equal to the quick access bar are
     * excluded. The toolstrip is cast to DefaultToolstrip, so other implementations would fail
     * here.
     */
    private static boolean collapseActionAvailable(ToolInfo toolInfo) {
        // do not enable for components within the QuickAccessBar
        return toolInfo.iToolstrip != null && toolInfo.iComponent != null &&
                (SwingUtilities.isDescendingFrom(toolInfo.iComponent, toolInfo.iToolstrip.getComponent()) ||
                        SwingUtilities.isDescendingFrom(toolInfo.iComponent, ((DefaultToolstrip) toolInfo.iToolstrip).getContentPanel()) ||
                        toolInfo.iComponent == ((DefaultToolstrip) toolInfo.iToolstrip).getContentPanel()) &&
                (toolInfo.iQuickAccessBar == null ||
                        toolInfo.iComponent != toolInfo.iQuickAccessBar.getComponent() &&
                                !SwingUtilities.isDescendingFrom(toolInfo.iComponent, toolInfo.iQuickAccessBar.getComponent()));
    }


    private static void addActions(JPopupMenu popupMenu, ToolInfo info, boolean hasQuickAccessAction, boolean hasCollapseAction) {
        if (hasQuickAccessAction && info.iQuickAccessBar != null) {
            addQuickAccessActions(popupMenu, info);
            // A separator is added only when both sections are present, so a single section never
            // has one before or after it.
            if (hasCollapseAction) { // both are shown add an extra line separator
                popupMenu.addSeparator();
            }
        }
        if (hasCollapseAction) {
            popupMenu.add(new CollapseToolstripAction(info.iToolstrip));
        }
    }

    private static void addQuickAccessActions(JPopupMenu popupMenu, ToolInfo info) {
        // A component inside the bar can be removed from it, and one outside can be added.
        if (SwingUtilities.isDescendingFrom(info.iComponent, info.iQuickAccessBar.getComponent())) {
            popupMenu.add(new QuickAccessConfigurationActions.RemoveToolAction(info.iQuickAccessBar, info.iToolPath));
            // The label toggle is offered only for buttons that have an icon, so a hidden label
            // still leaves something visible.
            if ((info.iComponent instanceof MJButton || info.iComponent instanceof MJToggleButton) && ((AbstractButton) info.iComponent).getIcon() != null) {
                popupMenu.add(new QuickAccessConfigurationActions.ToggleLabelVisibilityAction(info.iQuickAccessBar, info.iToolPath));
            }
        } else {
            popupMenu.add(new QuickAccessConfigurationActions.AddToolAction(info.iQuickAccessBar, info.iToolPath));
        }
    }
}
