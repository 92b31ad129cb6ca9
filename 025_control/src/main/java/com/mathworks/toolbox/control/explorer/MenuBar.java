/*
 * Builds a menu bar from a resource bundle: the "menubar" entry lists menu keys, and each menu key
 * lists its entries. A "-" entry becomes a separator, an entry whose own resource splits into
 * several tokens becomes a nested menu, and other entries become items. Each item takes its Action
 * from the explorer's ActionRegistry. A shared change listener posts the action's long description
 * to the explorer status while the item is armed and restores the previous status otherwise.
 * getMenuItem finds items later by their action command.
 */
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

public class MenuBar extends MJMenuBar {
	
	// Resource suffixes.
	private final String LABEL_SUFFIX = "Label";
	private final String TYPE_SUFFIX = "Type";			
	private final String ID_SUFFIX = "Id";	
	
	// Utilities
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	
	// Instance variables.
	private ResourceBundle resources;
	private Explorer explorer;
			
	/////////////////////////////////////////////////////////////////
	// Construction 
	/////////////////////////////////////////////////////////////////
	public MenuBar(String file, Explorer explorer) {
		super();
		this.explorer = explorer;
		resources = ResourceBundle.getBundle(file);
		createMenuBar();
	}


	/**
	 * Searches menus left to right and returns the first match, or null when no menu holds the
	 * item.
	 */
	public JMenuItem getMenuItem(String menuItem) {
		
		int numItems = this.getMenuCount();
		for(int i = 0; i < numItems; i++) {
			JMenu m = this.getMenu(i);
			JMenuItem item = getItem(m, menuItem);
			if (item != null) {
				return item;
			}
		}
		
		return (JMenuItem) null;
	}
	
	private JMenuItem getItem(JMenu menu, String menuItem) {
		
		int numItems = menu.getMenuComponentCount();
		
		for(int i = 0; i < numItems; i++) {
			Component item = menu.getMenuComponent(i);
			if (item instanceof JMenu) {
				// Nested menus are searched depth first, before later siblings.
				JMenuItem found = getItem((JMenu) item, menuItem);
				if (found != null) {
					return found;
				}
			} else if (item instanceof JMenuItem) {
			    // The expected action command is the key, a colon and the key's "Id" resource; for
			    // key "open" with openId "5", the item must carry "open:5".
			    String menuId = menuItem + ":" +
			                    utils.getString(menuItem + ID_SUFFIX, resources);
				utils.println(((JMenuItem) item).getActionCommand() + " vs " + menuId);
				if (((JMenuItem) item).getActionCommand().equals(menuId)) {
					return (JMenuItem) item;
				}
			}
		}
		
		return (JMenuItem) null;
	}

	private void createMenuBar() {
		String[] menus = utils.tokenize(utils.getString("menubar", resources));
		for (int i = 0; i < menus.length; i++) {
			MJMenu menu = createMenu(menus[i]);
			if (menu != null) {
				this.add(menu);
			}
		}
	}
	
	private MJMenu createMenu(String mnemonic) {
	
		String data = utils.getString(mnemonic, resources);
		// The menu's title comes from the key plus "Label", such as "fileLabel" for key "file".
		MJMenu menu = new MJMenu(utils.getString(mnemonic + LABEL_SUFFIX, resources));
		
		if (data == null) {
		    return menu;
		}
		
		String[] menuItems = utils.tokenize(data); 
	
		for (int i = 0; i < menuItems.length; i++) {
			if (menuItems[i].equals("-")) {
				menu.addSeparator();
			} else {
			    String item = utils.getString(menuItems[i], resources);
				if (item != null) {
				   // this is a menu item or another menu?
					if (item == null) {
						menu.add(createMenu(menuItems[i]));
					} else {
						String[] menuOrItem = utils.tokenize(item);
						
						// If there's 1 token it's referencing an item...
						// If there's more than one token its a menu...
						if (menuOrItem.length != 1) {
							menu.add(createMenu(menuItems[i]));
						} else {
							menu.add(createMenuItem(menuItems[i]));
						}
					}
				} else {
					// An entry without a resource of its own is a plain menu item.
					menu.add(createMenuItem(menuItems[i]));
				}
			}
		} 
		return menu;
	}
	
	private JMenuItem createMenuItem(String resource) {
		
		ActionRegistry registry = explorer.getRegistry();
		
		// Get the action that was registered for this control and use it.
		JMenuItem item = null;
		Action anAction = registry.register(resource, resources);
		String type = (String)anAction.getValue("Type");
		
		// An action whose "Type" value is "toggle" gets a check box item; every other type,
		// including none, gets a plain item.
		if ((type != null) && (type.equals("toggle"))) {
			item = new MJCheckBoxMenuItem();
		} else {
			item = new MJMenuItem();
		}
				
		item.addChangeListener(new ChangeHandler(explorer));
		if (anAction != null) {
			item.setAction(anAction);
		}

		return item;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Local classes
	//////////////////////////////////////////////////////////////////////////////////
	private class ChangeHandler implements ChangeListener {
		
		private Explorer explorer;
		private String oldMessage;
		
		public ChangeHandler(Explorer explorer) {
			this.explorer = explorer;
		}

		/**
		 * Change events fire for several kinds of state change; only arming posts the description,
		 * and any event on an unarmed item restores the earlier status.
		 */
		public void stateChanged(ChangeEvent event) {
		    JMenuItem item = (JMenuItem)event.getSource();

			if (item.isArmed()) {
				Action action = item.getAction();
				if (action != null) {
					String description = (String) action.getValue(Action.LONG_DESCRIPTION);
					explorer.postStatus(description);
				}
			} else {
				explorer.restoreStatus();
			}
		}
	}

 }
