package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.MenuListener;
import javax.swing.plaf.MenuItemUI;

/**
 * A Mocha extension to javax.swing.JMenu.
 * @see javax.swing.JMenu
 */
public class MJMenu extends JMenu {

    /**
     * Appended to an action's "ComponentName"; for example, "File" gives the name "FileMenu".
     */
    private static final String BASE_NAME = "Menu";

    /**
     * Creates an MJMenu with no text. 
     */
    public MJMenu() {
    }

    /** 
     * Creates an MJMenu where properties are taken from the
     * Action supplied.
     * 
     * @param a an Action.
     */
    public MJMenu(Action a) {
        super(a);
    }

    /** 
     * Creates an MJMenu with the specified text. 
     * @param text The text of the menu.
     */  
    public MJMenu(String text) {
        // Goes through setText, so an ampersand in the text sets the mnemonic and is removed from
        // the label.
        this.setText(text);
    }

    /**
     * Creates a menu with the specified text, which can be configured 
     * to be a tear off menu.
     * 
     * @param text  the menu's label
     * @param set   if <code>true</code> the menu can be torn off
     */
    public MJMenu(String text, boolean set) {
        super(text, set);
        // super stores the raw text, ampersand included; this call replaces it with the excised
        // text and sets the mnemonic.
        this.setText(text);
    }

    public void updateUI() {       
        // On the Windows look and feel of older Windows versions, use the custom Windows menu UI.
        if(PlafUtils.isWindowsLookAndFeel() && !PlatformInfo.isVersion9AndAbove()) {
            try {
                // The menu UI is loaded by reflection; any failure is logged and the default UI is
                // used instead.
                setUI((MenuItemUI) Class.forName("com.mathworks.mwswing.MWindowsMenuUI").newInstance());
            } catch (Exception e) {
                // couldn't find it, use default.
                Log.logException(e);
                super.updateUI();
            } 
        } else {
            super.updateUI();
        }
    }

    public Color getForeground() {
        // On Windows Vista, if the menu is disabled use the foreground
        // color specified in UIManager, otherwise fall back to the
        // default foreground color.
        Color color = (PlatformInfo.isWindowsVistaAppearance() && !this.isEnabled()) ?
                UIManager.getColor("Menu.foreground") : super.getForeground();
        return color;
    }
    
    /**
     * Appends an MJMenuItem to the end of this menu with the properties taken from the supplied action.
     * @param action The Action to configure the MJMenuItem.
     * @return JMenuItem
     * @see javax.swing.JMenu#add(javax.swing.Action)
     */
    public JMenuItem add(Action action) {
	// Actions are always wrapped in an MJMenuItem rather than a plain JMenuItem.
	return add(new MJMenuItem(action));
    }
    
    public JMenuItem add(final JMenuItem  menuItem) {
        // Items added to a menu that sits inside a context menu lose their mnemonic.
        removeMnemonicIfContextMenu(menuItem);
        // The JMenu call is bracketed by exempt and reinstate so BareSwingDetector permits it when
        // made from this class.
        BareSwingDetector.exempt();
        JMenuItem added = super.add(menuItem);
        BareSwingDetector.reinstate();
        return added;
    }

    /**
     * Adds an MJMenuItem with the properties taken from the supplied action to the menu at the specified position.
     * @param action The Action to configure the MJMenuItem.
     * @param pos The position at which to insert the item, greater than or equal
     *            to 0 and less than or equal to the number of menu items in the menu.
     * @return JMenuItem
     * @see javax.swing.JMenu#insert(javax.swing.Action, int)
     */
     public JMenuItem insert(Action action, int pos) {
        return insert(new MJMenuItem(action), pos);
    }

     public JMenuItem insert(final JMenuItem  menuItem, int pos) {
         BareSwingDetector.exempt();
         super.insert(menuItem, pos);
         BareSwingDetector.reinstate();
         removeMnemonicIfContextMenu(menuItem);
         return menuItem;
     }

    /*
     * On Windows, replaces the menu separator with an opaque grey separator component.
     */
    public void addSeparator() {
        if (PlatformInfo.isWindows()) {
            JSeparator sep = new JSeparator();
            // The separator is opaque with a light grey line (RGB 214) on a near-white fill (RGB
            // 249).
            Color borderColor = new Color(214, 214, 214);
            sep.setForeground(borderColor);
            Color mainColor = new Color(249, 249, 249);
            sep.setBackground(mainColor);        
            sep.setOpaque(true);
            this.add(sep);    
        } else {     
            super.addSeparator();
        }
    }
    
    private void removeMnemonicIfContextMenu(JMenuItem menuItem) {
        if (MJPopupMenu.isInContextMenu(getParent())) {
            MJPopupMenu.removeMnemonic(menuItem);
        }
    }

    /**
     * Sets the text of the menu with ampersands excised, and sets the
     * mnemonic from the supplied text.
     * 
     * For example:
     * <pre>
     *    myMenu.setText("&File");
     * </pre>
     * could be used to add a File menu with a mnemonic of F selected.
     * @param text The text of the menu, if null - no text is displayed.
     */
    public void setText(String text) {
        // A null text also clears the mnemonic ('\0' is key code 0).
        if(text == null) {
           super.setText(null);
           setMnemonic('\0');
        } else {
            super.setText(MJUtilities.exciseAmpersand(text));
            MJUtilities.setMnemonicFromText(this, text);
        }
    }

    /**
     * Sets the action, then applies the action's mnemonic index and
     * component name to the menu.
     */
    public void setAction(Action a) {
        // The old action is read before super replaces it. On a null action, the name is reset to
        // "Menu" only if the previous action was an MJAbstractAction.
        Action oldAction = this.getAction();
        super.setAction(a);
        if (a == null) {
            if( oldAction instanceof MJAbstractAction) {
            setName(BASE_NAME);
        }
        }  else {
            // When the action supplies a short description, the menu's tooltip is cleared.
            if ( a.getValue( "ShortDescription" ) != null ) {
                setToolTipText( null );
            }
            // "MnemonicIndex" must hold an Integer, and "ComponentName" a String, or the casts
            // fail.
            Integer i = (Integer) a.getValue("MnemonicIndex");
            if (i != null) {
                this.setDisplayedMnemonicIndex(i.intValue());
            }
            String componentName = (String) a.getValue("ComponentName");
            if (componentName != null) {
                setName(componentName + BASE_NAME);
            }
        }
    }
    
    /**
     * Equivalent to {@link javax.swing.JMenu#getPopupMenu} but allowed
     * by the BareSwingDetector utility.
     * @return JPopupMenu for this menu object.
     */
    public JPopupMenu getPopupMenu() {
        BareSwingDetector.exempt();
        JPopupMenu popupMenu = super.getPopupMenu();
        BareSwingDetector.reinstate();
        return popupMenu;
    }

    /**
     * Disposes of the menu and all nested objects.
     */
    public void dispose() {
        dispose(this);
    }

    /**
     * Same action as <code>JMenuItem.configurePropertiesFromAction</code>,
     * except that the mnemonic is determined exclusively from the action's
     * "MnemonicKey" value.
     */
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);
        // The mnemonic comes only from "MnemonicKey"; if it is absent or the action is null, the
        // mnemonic becomes 0.
        Integer key = a == null ? null : (Integer) a.getValue("MnemonicKey");
        setMnemonic(key == null ? 0 : key.intValue());
    }

    /**
     * Disposes of the menu and all nested objects without relying on the JMenu
     * class identity.
     * @param menu The menu to be disposed.
     */
    public static void dispose(JMenu menu) {
        // Listeners are removed before the children are visited. MJMenu children use their own
        // dispose, other JMenus recurse through this method, and other buttons are disposed
        // directly.
        MJUtilities.dispose(menu);

        MenuListener[] listeners = menu.getMenuListeners();
        for (MenuListener listener : listeners) {
            menu.removeMenuListener(listener);
        }

        int count = menu.getMenuComponentCount();
        for (int i = 0; i < count; ++i) {
            Component child = menu.getMenuComponent(i);
            if (child instanceof MJMenu) {
                ((MJMenu) child).dispose();
            } else if (child instanceof JMenu) {
                dispose((JMenu) child);
            } else if (child instanceof AbstractButton) {
                MJUtilities.dispose((AbstractButton) child);
            }
        }
    }
}
