/*
 * Builds a popup menu for scope components and shows it on the platform's popup-trigger mouse
 * events. The menu holds either a fixed Edit/Delete pair or one caller-defined item.
 * addContextMenu attaches a mouse listener only the first time it is called on a given menu.
 * removeContextMenu only clears a flag that the listener checks, so the listener stays attached
 * but shows nothing. deleteMenuItem asks the user to confirm a delete.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Holds context menu for the scope.
 */

public class ScopeContextMenu extends JPopupMenu {
    protected static final String DELETE = "DELETE"; // delete action
    protected static final String EDIT = "EDIT"; // Edit action

    private boolean showContextMenu = true;
    private boolean hasBeenAdded = false;

    public ScopeContextMenu(ActionListener listener) {
        super();
        createMenu(listener);
    }
    
    /**
     * Skips createMenu, so this menu has only the one item. Its action is stored as an Integer,
     * whereas the other constructor stores String keys under the same "ACTION" property.
     */
    public ScopeContextMenu(ActionListener listener,String menuItem,int action) {
        JMenuItem m = new JMenuItem(menuItem);
        m.addActionListener(listener);
        m.putClientProperty("ACTION",new Integer(action));
        add(m);
    }

    private void createMenu(ActionListener listener) {
        JMenuItem editMenuItem = new JMenuItem("Edit Properties");
        editMenuItem.putClientProperty("ACTION", EDIT);
        editMenuItem.addActionListener(listener);

        JMenuItem deleteMenuItem = new JMenuItem("Delete");
        deleteMenuItem.putClientProperty("ACTION", DELETE);
        deleteMenuItem.addActionListener(listener);
        add(editMenuItem);
        addSeparator();
        add(deleteMenuItem);
    }

    /**
     * Returns true only for "Yes"; choosing "No" or closing the dialog gives false. A temporary
     * frame serves as the dialog parent and is disposed afterwards.
     */
    public boolean deleteMenuItem(String name) {

        Object[] options = { "Yes", "No" };
        MJFrame parent = new MJFrame();
        int value = MJOptionPane.showOptionDialog(parent,
                "Are you sure you want to delete the " + name + "?",
                "Confirm Delete", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        parent.dispose();
        return (value == JOptionPane.YES_OPTION);
    }
    
  
    public void addContextMenu(JComponent c) {
    	showContextMenu = true;
    	if (!hasBeenAdded) {
	        c.addMouseListener(new PopupListener(this, this));
	        hasBeenAdded = true;
    	}
    }
    
    public void removeContextMenu(JComponent c) {
    	showContextMenu = false;
    }
    
    public static class PopupListener extends MouseAdapter {

        protected ScopeContextMenu contextMenu;
        private final ScopeContextMenu menu;

        /**
         * addContextMenu passes the same menu as both arguments: one supplies the showContextMenu
         * flag, the other is shown.
         */
        public PopupListener(final ScopeContextMenu menu, final ScopeContextMenu popup) {
		    this.menu = menu;
            contextMenu = popup;
        }

        /**
         * Press and release both check isPopupTrigger, because platforms differ on which event
         * triggers a popup.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
            super.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
            super.mouseReleased(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
            	if(menu.showContextMenu){
            		contextMenu.show(e.getComponent(), e.getX(), e.getY());
            	}
            }
        }
    }
}
