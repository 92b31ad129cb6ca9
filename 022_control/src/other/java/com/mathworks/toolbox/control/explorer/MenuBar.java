package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Implements a menu bar for the Explorer.
 */
public class MenuBar extends MJMenuBar {
    /**
     * Resource keys are a name plus a suffix. For example, menu "file" takes its label from
     * "fileLabel", and item "open" takes its id from "openId".
     */
    private final String LABEL_SUFFIX = "Label"; // Suffix for a resource label.
    private final String TYPE_SUFFIX = "Type";   // Suffix for a resource type.
    private final String ID_SUFFIX = "Id";       // Suffix for a resource id.
    
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    
    private ResourceBundle resources; // The resources bundle for menu components
    private Explorer explorer;    // the explorer associated with this MenuBar
    
    /**
     * Constructs the menu bar GUI
     * @param bundle the name of the resource bundle containing menu information
     * @param explorer the GUI frame
     */
    public MenuBar(String bundle, Explorer explorer) {
        super();
        this.explorer = explorer;
        this.setName("CETM Menubar");
        this.resources = ResourceBundle.getBundle(bundle);
        this.createMenuBar();
    }


    /**
     * Gets the menu item associated with the given name. 
     * @param name the resource name of the item
     * @return the menu item or null if not found
     */
    public JMenuItem getMenuItem(String name)
    {
        JMenuItem item = null;
        
        // Menus are searched in bar order and depth-first, and the first match wins.
        int n = this.getMenuCount();
        for (int i = 0; i < n; i++) {
            item = getItem(getMenu(i), name);
            if (item != null) {
                return item;
            }
        }
        
        return null;
    }

    
    /**
     * Gets the menu item specified by the resource name.
     * @param menu the menu to search, including its submenus
     * @param name the resource name of the item
     * @return the menu item or null if not found
     */
    private JMenuItem getItem(JMenu menu, String name)
    {
        int n = menu.getMenuComponentCount();
        for (int i = 0; i < n; i++) {
            Component component = menu.getMenuComponent(i);
            if (component instanceof JMenu) {
                JMenuItem item = getItem((JMenu)component, name);
                if (item != null) {
                    return item;
                }
            } else if (component instanceof JMenuItem) {
                // An item matches when its action command is name, then ":", then the value of
                // name+"Id". For example, "open" with openId=5 must have the command "open:5".
                String action = name + ":" + ExplorerUtilities.getString(
                    name + ID_SUFFIX, resources);
                ExplorerUtilities.println(((JMenuItem)component).getActionCommand() + " vs " + action);
                boolean flag = ((JMenuItem)component).getActionCommand().equals(action);
                
                if (flag) {
                    return (JMenuItem)component;
                }
            }
        }
        
        return null;
    }
    

    /**
     * Creates the menu bar GUI
     */
    private void createMenuBar() {
        // The "menubar" resource lists the top-level menu names.
        String namesString =
            ExplorerUtilities.getString("menubar", resources);

        String[] names = ExplorerUtilities.tokenize(namesString);
        for (int i = 0; i < names.length; i++) {
            MJMenu menu = createMenu(names[i]);
            if (menu != null) {
                add(menu);
            }
        }
    }
    

    /**
     * Create the GUI menu specified by the menuId.
     * @param menuId the menu name
     * @return the menu
     */
    private MJMenu createMenu(String menuId) {
        String namesString = utils.getString(menuId, resources);

        MJMenu menu = new MJMenu(
            utils.getString(menuId + LABEL_SUFFIX, resources));
        // A menu name with no entry in the bundle still gives a labelled menu, just an empty one.
        if (namesString == null) {
            return menu;
        }

        String[] names = utils.tokenize(namesString);
        for (int i = 0; i < names.length; i++) {
            // The "-" token puts a separator at that position.
            if (names[i].equals("-")) {
                menu.addSeparator();
            } else {
                String value = utils.getString(names[i], resources);
                // A name with no resource, or with a single token, becomes an item, and more
                // tokens make a submenu. Entries must not refer back to a menu above them, or the
                // recursion never ends.
                if (value == null ||
                    (value != null && utils.tokenize(value).length == 1)) {
                    menu.add(createMenuItem(names[i]));
                } else {
                    menu.add(createMenu(names[i]));
                }
            }
        }

        return menu;
    }
    

    /**
     * Creates the GUI menu item specified by the actionName.
     * @param actionName the name of the action that is executed when the item is selected
     * @return the menu item
     */
    private JMenuItem createMenuItem(String actionName)
    {
        Action action = explorer.getRegistry().register(actionName, resources);
        // The "Type" value is read from the registered action. Only "toggle" gives a check-box
        // item.
        String menuType = (String)action.getValue(TYPE_SUFFIX);

        // if this is a toggle menu then create a JCheckBoxMenuItem
        JMenuItem menu;
        if (menuType != null && menuType.equals("toggle")) {
            menu = new MJCheckBoxMenuItem();
        } else {
            menu = new MJMenuItem();
        }

        // Each item gets its own handler, which shows and restores the status text as the item is
        // armed and disarmed.
        menu.addChangeListener(new ChangeHandler(explorer));

        if (action != null) {
            menu.setAction(action);
            menu.setName(actionName);
        }
        return menu;
    }

    
   /**
    * Listens for menu changes and displays and restores status text.
    */
    private class ChangeHandler implements ChangeListener {
        private Explorer explorer;
        private String oldMessage;

        /**
         * Constructs for a given Explorer GUI frame.
         * @param explorer the Explorer frame
         */
        public ChangeHandler(Explorer explorer) {
            super();
            this.explorer = explorer;
        }

        /**
         * Called when the menu item has changed state.  This happens for
         * mouse events on the menu.  We want to display the message contained
         * in the menu item's LongDescription field when the mouse is over the
         * menu and then restore the status text when the mouse leaves the menu.
         * @param event the change event object
         */
        public void stateChanged(ChangeEvent event) {
            JMenuItem source = (JMenuItem)event.getSource();

            // If the mouse has entered the menu item or the mouse has 
            // been pressed down (to display it's next menu.) Get the long
            // description of this action and display it in the status area.
            if (source.isArmed()) {
                Action action = source.getAction();
                if (action != null) {
                    String longDesc = (String)action.getValue(
                        Action.LONG_DESCRIPTION);
                    explorer.postStatus(longDesc);
                }
            } else {
                explorer.restoreStatus();
            }
        }
    }

}
