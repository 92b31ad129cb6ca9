package com.mathworks.widgets.desk;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Builds the toolstrip for a frame and the standard layout, view and window drop-down buttons.
 */
public class DTToolstripFactory {
    protected Desktop fDesktop;

    public DTToolstripFactory(Desktop desktop) {
        fDesktop = desktop;
    }

    /**
     * Attribute on Tab indicating whether the tab is global.  This attribute
     * should hold a Boolean.
     */
    public static final BooleanAttribute IS_GLOBAL_TAB = new BooleanAttribute("is-global-tab");

    /**
     * Stores the group belonging to a contextual doc tab.
     */
    static final Attribute<DTGroup> CONTEXTUAL_TAB_GROUP = new Attribute<>("contextual-tab-group");

    /**
     * Document arrangement options.
     */
    public enum DocumentArrangement {
        /**
         * One document at a time. Hide all others.
         */
        SINGLE_TILE,
        /**
         * Tile left/right.
         */
        TILE_LEFT_RIGHT,
        /**
         * Tile top/bottom.
         */
        TILE_TOP_BOTTOM,
        /**
         * Tile all.
         */
        TILE,
        /**
         * Float all.
         */
        FLOAT
    }

    /**
     * Creates a toolstrip; for the main frame it is populated with a "home" tab named "Home".
     *
     * @param frame the frame for which the toolstrip is being created
     * @return the toolstrip
     */
    public Toolstrip createToolstrip(DTFrame frame) {
        return createToolstrip(frame, "Home");
    }

    /**
     * Creates a toolstrip; for the main frame it is populated with a "home" tab.
     *
     * @param frame    the frame for which the toolstrip is being created
     * @param homeName the Home tab title
     * @return the toolstrip
     */
    public Toolstrip createToolstrip(final DTFrame frame, String homeName) {
        Toolstrip toolstrip = new DefaultToolstrip();
        // Only the main frame gets the global Home tab; other frames get an empty toolstrip.
        if (frame.isMainFrame()) {
            final ToolstripTab home = new DefaultToolstripTab("home", homeName);
            home.setAttribute(IS_GLOBAL_TAB, true);
            populateHomeTab(home, frame, toolstrip);
            toolstrip.getModel().add(home);
            // The tab is selected by its fixed name "home", not by the title in homeName.
            toolstrip.setCurrentTab("home");
        }
        return toolstrip;
    }

    /**
     * Populates the Home tab.
     *
     * @param home      The "Home" tab.
     * @param frame     The frame for which the toolstrip is being created.
     * @param toolstrip The toolstrip for which the tab is being created.
     */
    public void populateHomeTab(ToolstripTab home, DTFrame frame, Toolstrip toolstrip) {}

    /**
     * Creates a layout button.
     *
     * @param frame     The frame for which the toolstrip is being created.
     * @param toolstrip The toolstrip for which the button is being created.
     * @return the layout button component
     */
    public static TSDropDownButton createLayoutButton(DTFrame frame, Toolstrip toolstrip) {

        // The frame must be a DTMultipleClientFrame, or the cast throws ClassCastException. The
        // created component is assumed to be a TSDropDownButton.
        Object layoutTBContainer = TSFactory.createComponent(
                new TSToolPath("unnamed_tab", "unnamed_section")
                        .appendTool("layout", "desktop_layout_toolset"),
                new TSToolSet[]{DTLayoutToolSetFactory.createToolSet(frame.getDesktop(),
                        ((DTMultipleClientFrame) frame), toolstrip)});

        return (TSDropDownButton) layoutTBContainer;
    }

    /**
     * Create view button with window sublist.
     *
     * @param frame The frame for which the toolstrip is being created.
     * @return the view button
     *
     * @see #createWindowButton(com.mathworks.widgets.desk.Desktop, java.lang.String)
     */
    public TSDropDownButton createViewButton(DTFrame frame) {
        return createViewButton(frame, true);
    }

    /**
     * Action to display the DTWindowMenu.
     *
     * With <code>includeOpenSubMenu</code>, the list will include sub-menus to open documents.
     */
    public static class ViewAction extends MJAbstractAction {
        public ViewAction(final DTFrame frame, final boolean includeOpenSubMenu) {
            super("View", ProvisionalIcon.VIEW.getIcon());
            // The menu is supplied through the "PopupListener" value. actionPerformed does
            // nothing, so clicking the button has no other effect.
            putValue("PopupListener", new PopupListener() {
                public void onPopupEvent(JComponent button, PopupCallback callback) {
                    // A new window menu is built each time the popup opens, so it reflects the
                    // windows open at that moment.
                    DTWindowMenu windowMenu = new DTWindowMenu(frame.getDesktop(), frame,
                            includeOpenSubMenu, !PlatformInfo.isMacintosh(), null);
                    windowMenu.populate();
                    JPopupMenu popup = windowMenu.getPopupMenu();
                    // Each menu is disposed after its popup hides, so menus from earlier openings
                    // do not accumulate.
                    popup.addPopupMenuListener(new MenuDisposer(windowMenu));
                    callback.show(popup);
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent event) {
        }
    }

    /**
     * Create view button with window sublist.
     *
     * @param frame             The frame for which the view button is being created.
     * @param includeOpenSubMenu If true, then list of opened documents included grouped under "Open" in the menu.
     * @return the view button
     *
     * @see #createWindowButton(Desktop, String)
     */
    public TSDropDownButton createViewButton(final DTFrame frame,
                                             final boolean includeOpenSubMenu) {
        return new TSDropDownButton(new ViewAction(frame, includeOpenSubMenu));
    }

    /**
     * Action to display the list of windows of a group.
     */
    public static class WindowAction extends MJAbstractAction {
        public WindowAction(final Desktop desktop, final String groupName) {
            super("Window", DTIcon.WINDOWS_16.getIcon());
            putValue("PopupListener", new PopupListener() {
                public void onPopupEvent(JComponent button, PopupCallback callback) {
                    DefaultListModel model = new DefaultListModel();
                    int i = 0;
                    for (Action action : desktop.getWindowRegistry().getActivationActions(groupName)) {
                        // Items get the ids "window 0", "window 1" and so on, in the order the
                        // registry returns them. The label is the action's NAME.
                        ListItem item = ListItem.newItem("window " + i++, (String) action.getValue(Action.NAME));
                        item.getAttributes().setAttribute(TSFactory.ACTION_ATTRIBUTE, action);
                        model.addElement(item);
                    }
                    PopupList list = new PopupList(model);
                    list.setListStyle(ListStyle.TEXT_ONLY);
                    list.addListActionListener(new ListActionListener() {
                        public void listItemSelected(ListActionEvent event) {
                            Action action = event.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
                            // Items without an attached action are ignored when selected.
                            if (action != null) {
                                action.actionPerformed(event);
                            }
                        }
                    });
                    callback.show(list);
                }
            });
        }

        @Override
        public void actionPerformed(ActionEvent event) {
        }
    }

    /**
     * Create window button with list of windows to activate.
     *
     * @param desktop    The desktop.
     * @param groupName The name of the group.
     * @return the window button
     *
     * @see #createViewButton(com.mathworks.widgets.desk.DTFrame)
     */
    public static TSDropDownButton createWindowButton(Desktop desktop, String groupName) {
        return new TSDropDownButton(new WindowAction(desktop, groupName));
    }

    /**
     * Gets the actions with key DocumentArrangement used to control document
     * arrangement of the named group.
     *
     * @throws IllegalArgumentException if the group is not found
     */
    public static Map<DocumentArrangement, Action> getDocumentArrangementActions(Desktop desktop, String groupName) {
        DTGroup group = desktop.getGroup(groupName);
        // An unknown group name fails at once rather than returning an empty map.
        if (group == null) {
            throw new IllegalArgumentException("Group " + groupName + " not found");
        }
        return getDocumentArrangementActions(group);
    }

    /**
     * Gets the actions with key DocumentArrangement used to control document
     * arrangement.
     */
    static Map<DocumentArrangement, Action> getDocumentArrangementActions(DTGroup group) {
        DTDocumentContainer container = group.getDocumentContainer();
        // The EnumMap iterates in declaration order, from SINGLE_TILE through FLOAT. Each call
        // wraps the container's actions in new ChildAction objects.
        Map<DocumentArrangement, Action> actions = new EnumMap<>(DocumentArrangement.class);
        actions.put(DocumentArrangement.SINGLE_TILE, new ChildAction(container.getMaximizeAction()));
        actions.put(DocumentArrangement.TILE_LEFT_RIGHT, new ChildAction(container.getSplitEastWestAction()));
        actions.put(DocumentArrangement.TILE_TOP_BOTTOM, new ChildAction(container.getSplitNorthSouthAction()));
        actions.put(DocumentArrangement.TILE, new ChildAction(container.getTileAction()));
        actions.put(DocumentArrangement.FLOAT, new ChildAction(container.getFloatAction()));
        return actions;
    }

    /**
     * Popup listener which disposes of the menu once its popup becomes invisible.
     */
    public static class MenuDisposer implements PopupMenuListener {
        private MJMenu iMenu;

        public MenuDisposer(MJMenu menu) {
            iMenu = menu;
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
            // Disposal is deferred to a later event so the menu is not torn down while the hide is
            // still being processed.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    iMenu.dispose();
                }
            });
        }

        public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
        }
    }

    /**
     * Menu which allows toolstrip buttons to have popup menus.
     */
    public static class ToolstripButtonMenu extends MJMenu implements PopupListener {

        /**
         * Creates a menu without any items or name.
         */
        public ToolstripButtonMenu() {
        }

        /**
         * Create the menu with the supplied actions, adding a separator if a null is specified.
         *
         * @param actions A list of actions to be added to the menu.
         */
        public ToolstripButtonMenu(Action... actions) {
            // A null entry becomes a separator; passing no actions gives an empty menu.
            for (Action action : actions) {
                if (action == null) {
                    addSeparator();
                } else {
                    add(action);
                }
            }
        }

        public void onPopupEvent(JComponent button, PopupCallback callback) {
            callback.show(getPopupMenu());
        }
    }

}
