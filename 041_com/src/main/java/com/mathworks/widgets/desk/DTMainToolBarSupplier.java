package com.mathworks.widgets.desk;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * This class is used by the main frame to create the tool bars to be shown on the
 * main frame menu bar area, and to coordiante menu menu item merging to the
 * tool bar items.  See DTToolBarFactory for menu item merging.
 * 
 * @see com.mathworks.widgets.desk.DTToolBarFactory
 * @see com.mathworks.widgets.desk.DTMenuMergeTag
 */
public class DTMainToolBarSupplier {

    protected Desktop fDesktop;
    /**
     * For each tool bar key, the actions the buttons had before merging, keyed by item key, so
     * that merge(null) can put them back.
     */
    private HashMap<String, HashMap<String, Action>> fRestoreMap;

    protected static final String CUT  = "Cut";
    protected static final String COPY = "Copy";
    protected static final String PASTE = "Paste";
    protected static final String UNDO = "Undo";
    protected static final String REDO = "Redo";

    /**
     * Each entry is a tag path: the Edit menu tag, then the item tag within that menu. The map is
     * shared by every instance and every tool bar key.
     */
    protected static HashMap<String, DTMenuMergeTag[]> sDefaultMergeMap;

    static
    {
        sDefaultMergeMap = new HashMap<String, DTMenuMergeTag[]>();
        sDefaultMergeMap.put(CUT,  new  DTMenuMergeTag[] {DTMenuMergeTag.EDIT, DTMenuMergeTag.CUT});
        sDefaultMergeMap.put(COPY, new  DTMenuMergeTag[] {DTMenuMergeTag.EDIT, DTMenuMergeTag.COPY});
        sDefaultMergeMap.put(PASTE, new  DTMenuMergeTag[] {DTMenuMergeTag.EDIT, DTMenuMergeTag.PASTE});
        sDefaultMergeMap.put(UNDO, new  DTMenuMergeTag[] {DTMenuMergeTag.EDIT, DTMenuMergeTag.UNDO});
        sDefaultMergeMap.put(REDO, new  DTMenuMergeTag[] {DTMenuMergeTag.EDIT, DTMenuMergeTag.REDO});
    }

    /**
     * Constructor with Desktop.
     * @param desktop 
     */
    public DTMainToolBarSupplier(Desktop desktop) {

        fDesktop = desktop;
    }

    /**
     * Get the tool bar info assocated with the main frame tool bar.
     * This implementation returns info assocaited with a tool bar that mimics the
     * default edit menu.
     * 
     * @return array of DTToolBarInfo, may be null if no tool bars are to be shown.
     */
    protected DTToolBarInfo[] getToolBarInfo() {

        // Create a default tool set
        // These are all place holder action for this example
        Action[] actions = {
            DTPlaceHolderAction.getCutPlaceHolder(fDesktop),
            DTPlaceHolderAction.getCopyPlaceHolder(fDesktop),
            DTPlaceHolderAction.getPastePlaceHolder(fDesktop),
            DTPlaceHolderAction.getUndoPlaceHolder(fDesktop),
            DTPlaceHolderAction.getRedoPlaceHolder(fDesktop)
        };
        // actionKeys must keep the same length and order as actions. The loop pairs them by index,
        // and the configuration uses the keys as the item order.
        String[] actionKeys = {CUT, COPY, PASTE, UNDO, REDO};

        // DTToolSet contains ToolDescriptors of Action and key pairs
        // these will be used to build JToolBar items.
        DTToolSet toolSet = new DTToolSet();
        for (int ii=0; ii < actions.length; ii++) {
            toolSet.add(actionKeys[ii], actions[ii]);
        }

        // DTToolBarConfiguration is used to arrange items from a DTToolSet in a tool bar.
        DTToolBarConfiguration toolBarConfig = new DTToolBarConfiguration(Arrays.asList(actionKeys));

        // DTToolBarInfo stores DTToolSet and DTToolBarConfiguration and maintains
        // tool bar label info.
        return new DTToolBarInfo[] {new DTToolBarInfo("TestToolBar", "Test", toolSet, toolBarConfig)};
    }

    /**
     * Create all the tool bars the main frame will be showing.
     * Constructs a list of tool bar info, then creates the tool bars and registers
     * each tool bar with the tool bar registry.
     * Returns an array of all createid tool bars.  
     * Tool bars will be added to the tool bar container area of the main frame.
     */
    protected JToolBar[] createToolBars() {

        DTToolBarInfo[] infoList = getToolBarInfo();
        JToolBar[] toolbarList = new JToolBar[infoList.length];

        // Create and register each tool bar
        for (int ii = 0; ii < infoList.length; ii++) {
            // The configuration is recalled through DTToolBarUtilities for this info. The same
            // object goes to the registrant and is used to build the tool bar.
            DTToolBarConfiguration config = DTToolBarUtilities.recallConfiguration(fDesktop, infoList[ii]);
            DTToolBarRegistry.Registrant toolBarRegistrant = new ToolBarRegistrant(infoList[ii], config);
            // Each tool bar is registered with its position in infoList.
            fDesktop.getToolBarRegistry().register(infoList[ii].getKey(), toolBarRegistrant, ii);
            toolbarList[ii] = DTToolBarFactory.createToolBar(infoList[ii], 
                                        toolBarRegistrant.getToolBarConfiguration(infoList[ii].getKey()), this);
        }

        return toolbarList;
    }

    /**
     * Get the menu item merge map for the specified tool bar.
     * This implementation returns a default map based on a default edit menu.
     * To change/disable menu merging, create a subclass of the main tool bar supplier
     * and provide an empty merge map in this method.
     * 
     * @param toolBarKey
     * @return HashMap that maps a tool bar item key to an array of menu item tags
     */
    protected HashMap<String, DTMenuMergeTag[]> getMergeMap(String toolBarKey) {

        // The same static map is returned for every key, so any change to it reaches every tool
        // bar and every supplier.
        return sDefaultMergeMap;
    }

    /**
     * Coordinates menu item merging to tool bar items.
     * If a null menu bar is passed, the tool bar items are restored with their
     * previous/original action.
     * This should be called wheneve the menu bar changes.
     *
     * @param menuBar MenuBar merge menu items with
     */
    protected void merge(JMenuBar menuBar) {

        // A non-null menu bar means merge. A null one means restore the saved actions and then
        // forget them.
        if (menuBar != null) {
            if (fRestoreMap == null) {
                fRestoreMap = new HashMap<String, HashMap<String, Action>>();
            }
        } else if(fRestoreMap == null) {
            // only restoring item actions and we have nothing saved to restore
            return;
        }

        //iterate through toolbars
        DTFrame frame = fDesktop.getMainFrame();
        if (frame != null) {
            for (Object toolbar : frame.getToolBarContainer().getToolBars()) {
                if (toolbar instanceof JToolBar) {
                    // get the key on the tool bar
                    String toolBarKey = (String)((JToolBar)toolbar).getClientProperty("ToolBarKey");
                    if (toolBarKey != null) {

                        HashMap<String, DTMenuMergeTag[]> mergeMap = null;
                        HashMap<String, Action> restoreActionMap = fRestoreMap.get(toolBarKey);

                        // Restore mode leaves mergeMap null, which sends every keyed button to the
                        // restore branch below.
                        if (menuBar != null) {
                            mergeMap = getMergeMap(toolBarKey);
                            if (restoreActionMap == null) {
                                restoreActionMap = new HashMap<String, Action>();
                                fRestoreMap.put(toolBarKey, restoreActionMap);
                            }
                        }

                        // A subclass returning null from getMergeMap still reaches the loop,
                        // because restoreActionMap is non-null in merge mode. In that case the
                        // buttons get their saved actions back.
                        if (mergeMap != null || restoreActionMap != null) {

                            // Check to see if there are any menu items to merge
                            // or restore, if not then just continue.

                            //iterate through tool bar items
                            for (int ii = 0; ii < ((JToolBar)toolbar).getComponentCount(); ii++) {
                                Component component = ((JToolBar)toolbar).getComponent(ii);
                                if (component instanceof AbstractButton) {
                                    //Get the button key
                                    String key = (String)((AbstractButton)component).getClientProperty("ToolBarItemPropertyKey");
                                    if (key != null) {
                                        if (mergeMap != null) {
                                            DTMenuMergeTag[] tagList = mergeMap.get(key);
                                            if (tagList != null) {
                                                // Get the menu item to provide the new action
                                                JMenuItem lookupItem = getItem(menuBar, tagList);
                                                if (lookupItem != null) {
                                                    // The button's current action is saved only when a
                                                    // matching menu item was found. Unmatched buttons
                                                    // keep their action and have nothing to restore.
                                                    if (!restoreActionMap.containsKey(key)) {
                                                        restoreActionMap.put(key, ((AbstractButton)component).getAction());
                                                    }
                                                    ((AbstractButton)component).setAction(lookupItem.getAction());
                                                }
                                            }
                                        } else {
                                            Action action = restoreActionMap.get(key);
                                            if (action != null) {
                                                ((AbstractButton)component).setAction(action);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (menuBar == null) {
            // The record is cleared only after restoring, so a later merge starts fresh.
            fRestoreMap.clear();
        }

    }

    /**
     * Find a menu item associated with the provided menu bar and tag array
     * @param menuBar
     * @param tagList
     * @return JMenuItem match, null if there is no match
     */
    private JMenuItem getItem(JMenuBar menuBar, DTMenuMergeTag[] tagList) {

        // Menu Tags are the first layer of the search built off the menubar
        for (int ii = 0; ii < menuBar.getMenuCount(); ii++) {
                JMenu menu = menuBar.getMenu(ii);
                // Only the first top-level menu whose tag matches tagList[0] is searched, and the
                // search resumes at index 1. tagList therefore needs at least two tags.
                if (tagList[0] == DTMenuMergeTag.getTag(menu)) {
                    // Found a match, there must be more to tags to go deeper.
                    return getItem(menu, tagList, 1);
                }
        }
        return null;
    }

    /**
     * Find a menu item associated with the provided menu and tag array
     * @param menu
     * @param tagList
     * @param index
     * @return JMenuItem match, null if there is no match
     */
    private JMenuItem getItem(JMenu menu, DTMenuMergeTag[] tagList, int index) {

        // search the components of the provided menu for a tag hit at the given index
        // Assumption: We are either matching a a menu tag or item tag and not a tag description
        for (int jj = 0; jj < menu.getMenuComponentCount(); jj++) {
            Component component = menu.getMenuComponent(jj);
            if (component instanceof JMenuItem &&
                    tagList[index] == DTMenuMergeTag.getTag((JMenuItem)component)) {
                // A matching submenu is descended into only while tags remain. If it matches the
                // last tag, the JMenu itself is returned. A failed descent returns null without
                // trying later siblings.
                if (component instanceof JMenu && tagList.length > index+1) {
                    // must drill till there are no more items to match
                    return getItem((JMenu)component, tagList, index+1);
                }
                return (JMenuItem)component;
            }
        }
        return null;
    }

    /**
     * Get the tool bar associated with the given key.
     *
     * @param toolBarKey
     * @return the tool bar associated with the key, null if not found
     */
    private JToolBar getToolBar(String toolBarKey) {

        DTFrame frame = fDesktop.getMainFrame();
        if (frame != null) {
            for (Object toolbar : frame.getToolBarContainer().getToolBars()) {
                if (toolbar instanceof JToolBar) {
                    // toolBarKey must be non-null. It is compared against each tool bar's
                    // ToolBarKey client property.
                    if (toolBarKey.equals(((JToolBar)toolbar).getClientProperty("ToolBarKey"))) {
                        return (JToolBar)toolbar;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Registrant for one tool bar. It ignores the key argument and always answers from the info
     * and configuration it was built with.
     */
    private class ToolBarRegistrant implements DTToolBarRegistry.Registrant {

        private DTToolBarInfo iInfo;
        private DTToolBarConfiguration iConfig;

        ToolBarRegistrant(DTToolBarInfo info, DTToolBarConfiguration config) {
            iInfo = info;
            iConfig = config;
        }

        @Override
        public String getToolBarLabel(String key) {
            return iInfo.getLabel();
        }

        @Override
        public DTToolBarInfo getToolBarInfo(String key) {

            return iInfo;
        }

        @Override
        public DTToolBarConfiguration getToolBarConfiguration(String key) {

            return iConfig;
        }

        @Override
        public void updateToolBars(String key, DTToolBarConfiguration config) {

            // An empty visible set only hides the tool bar. iConfig keeps its previous value and
            // nothing is saved.
            if (config.getVisibleItemKeys().size() == 0) {
                // hide the tool bar, there should not be a tool bar.
                DTFrame frame = fDesktop.getMainFrame();
                if (frame != null) {
                    frame.getToolBarContainer().setToolBarVisible(key, null, false);
                }

            } else {
                // update the registrant for later use
                iConfig = config;

                // The tool bar is looked up by the info's key, not the key argument. If it is not
                // in the main frame, only the stored and saved configuration change.
                JToolBar toolbar = getToolBar(iInfo.getKey());
                if (toolbar != null) {
                    DTToolBarFactory.udpateToolBar(toolbar, iInfo.getToolSet(), 
                            config, DTMainToolBarSupplier.this);
                    toolbar.revalidate();
                    toolbar.repaint();
                }
                DTToolBarUtilities.saveConfiguration(fDesktop, iInfo, config);
            }
        }
    }
}
