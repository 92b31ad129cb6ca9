package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * <p>A <code>DropdownButton</code> shows an icon followed by a small turned over arrow.
 * Clicking anywhere on the button generates a popup menu.  The menu can contain combo box
 * items, a file chooser, or other components.</p>
 *
 * <p>The <code>getArrowURL()</code> method can be overridden to return a URL for a graphic, suitable
 * for use as an <code>ImageIcon</code>.  By default, this URL points to the little turned
 * over arrow graphic.</p>
 */
public abstract class DropdownButton extends MJButton implements ItemSelectable {
    /**
     * Current selection; null until set.
     */
    protected Object value;
    /**
     * Static caches filled on first lookup and shared by every DropdownButton instance and
     * subclass.
     */
    protected static URL arrowURL = null;
    protected static URL disabledArrowURL = null;
    protected MJPopupMenu menu;


    /**
     * Create a DropdownButton
     */
    public DropdownButton() {
	setFocusPainted(false);

	// Set the margin to be smaller than usual.  
	// Button needs to be as small as possible
	int appearance = PlatformInfo.getAppearance();
	if (appearance == 0) {
	    setMargin(new Insets(8, 6, 6, 6)); 
	} else {
	    setMargin(new Insets(1, 2, 1, 2));
	}

	// Set the icon so we get the arrow by default
	setIcon(null);
	// Kept from becoming the root pane's default button, which Enter would activate.
	setDefaultCapable(false);

	addMouseListener(new MouseInputAdapter() {
	    // Show menu if user clicks in the button
	    public void mousePressed(MouseEvent e) {
		// A disabled button ignores presses. The menu opens on press, not on release.
		if (isEnabled()) {
		    postMenu();
		    e.consume();
		}
	    }
	});
	    
	addKeyListener(new KeyAdapter() {
	    // Show menu if user uses keyboard to select this button
	    public void keyPressed(KeyEvent e) {
		// Only the Down arrow opens the menu from the keyboard.
		if (isEnabled() && e.getKeyCode() == KeyEvent.VK_DOWN) {
		    postMenu();
		    e.consume();
		}
	    }
	});

    }


    /**
     * Create a DropdownButton
     * @param icon default icon, if any, for button
     */
    public DropdownButton(Icon icon) {
	this();
	// setIcon wraps the icon together with the arrow.
	setIcon(icon);
    }


    /**
     * Force the menu to pop up.  Used if some component requires a
     * user click to edit itself
     */
    protected void postMenu() {
	// Requires menu to have been assigned by setupMenu first. The menu name follows the button's,
	// e.g. "font" gives "fontMenu", and a null name gives "nullMenu".
	menu.setName(getName() + "Menu");
	Component componentToAlignWith = getComponentToAlignWith();
	Rectangle bounds = componentToAlignWith.getBounds();
	// Coordinates are relative to the align component, so (0, height) puts the menu's top-left at
	// that component's bottom-left corner.
	menu.show(componentToAlignWith, 0, bounds.height);
    }


    /**
     * Defaults to the button itself. Setting null would make postMenu throw.
     */
    protected Component componentToAlignWith = this;
    /**
     * Get the component whose bounds are used to align the
     * top-left of the menu for this button.
     * The default value is this.
     */
    public Component getComponentToAlignWith() {
	return componentToAlignWith;
    }

    public void setComponentToAlignWith(Component compToUseForLayout) {
	componentToAlignWith = compToUseForLayout;
    }

    /**
     * Create the menu.  
     * Assigns the menu property.
     */
    protected void setupMenu() {
	menu = new MJPopupMenu();
    }
    
    
    /**
     * Create a menu item that doesn't figure in to keyboard navigation
     * of menu.  This is a "panel" because the focus doesn't go there
     * when you use keyboard navigation in the menu.  It pertains to
     * a button - you have to use the mouse to interact with it.
     * Use this to create a menu item for a color chooser, dialog or
     * other "non-menuitem" type of component in the menu.
     * This "panel" has no visual indication of selection.
     * Do not confuse this with <code>JMenuItem.setRolloverEnabled</code>,
     * which does cause it to be rendered as selected on a mouse rollover.
     *
     * @param text Text for this menu item; <code>null</code> if none.
     */ 
    protected MJMenuItem createPanelMenuItem(String text) {
	return createPanelMenuItem(text, null);
    }


    /**
     * Create a menu item that doesn't figure in to keyboard navigation
     * of menu.  This is a "panel" because the focus doesn't go there
     * when you use keyboard navigation in the menu.  It pertains to
     * a button - you have to use the mouse to interact with it.
     * Use this to create a menu item for a color chooser, dialog or
     * other "non-menuitem" type of component in the menu.
     * This "panel" has no visual indication of selection.
     * Do not confuse this with <code>JMenuItem.setRolloverEnabled</code>,
     * which does cause it to be rendered as selected on a mouse rollover.
     *
     * @param icon Icon for this menu item; <code>null</code> if none.
     */ 
    protected MJMenuItem createPanelMenuItem(Icon icon) {
	return createPanelMenuItem(null, icon);
    }


    /**
     * Create a menu item that doesn't figure in to keyboard navigation
     * of menu.  This is a "panel" because the focus doesn't go there
     * when you use keyboard navigation in the menu.  It pertains to
     * a button - you have to use the mouse to interact with it.
     * Use this to create a menu item for a color chooser, dialog or
     * other "non-menuitem" type of component in the menu.
     * This "panel" has no visual indication of selection.
     * Do not confuse this with <code>JMenuItem.setRolloverEnabled</code>,
     * which does cause it to be rendered as selected on a mouse rollover.
     *
     * @param text Text for this menu item; <code>null</code> or empty string if none.
     * @param icon Icon for this menu item; <code>null</code> if none.
     */ 
    protected MJMenuItem createPanelMenuItem(String text, Icon icon) {
	// Two spaces separate icon and text only when both are present. Text alone is left unchanged.
	if (text != null && icon != null) {
	    // Add an extra space after icon, if both text and icon
	    text = "  " + text;
	}

	MJMenuItem mi = new MJMenuItem(text, icon);
	setupItemUI(mi);

	return mi;
    }





    /**
     * Set up a menu item UI for menu items in this button that are
     * not selectable within the menu.  These MenuItems are used
     * to contain panels, not menu items.
     *
     * @param mi MenuItem to set the UI for
     */
    protected void setupItemUI(MJMenuItem mi) {
	// Make the menu items smaller than usual
	mi.setMargin(new Insets(1, 1, 1, 1));
	mi.setUI(new PanelMenuItemUI());
    }



    /**
     * Get the currently selected value for the button.
     * @return A Value selected by the user, or null if no selection was made
     */ 
    public Object getValue() {
	return value;
    }


    /**
     * Set the current value of the button.
     * Fires a deselection <code>ItemStateChanged</code> event for the old value,
     * a selection <code>ItemStateChanged</code> event for the new value,
     * followed by an <code>ActionPerformed</code> event.
     * 
     * @param newvalue The new value for the menu
     */
    public void setValue(Object newvalue) {
	// Order matters: the DESELECTED event carries the old value (null on the first call). Only
	// then is the value stored, so SELECTED and the action event see the new one.
	fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.DESELECTED));
	value = newvalue;
	revalidate();
	repaint();
	fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.SELECTED));
	fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }


    /**
     * Set the current value of the button.
     * Does not fire any events.
     * 
     * @param value The new value for the menu
     */
    public void setValueWithoutEvents(Object value) {
	// Same state change as setValue, but no item or action events are fired.
	this.value = value;
	revalidate();
	repaint();
    }


    public Object[] getSelectedObjects() {
	// Always one element, even [null] when nothing is selected.
	return new Object[] { value };
    }




    /** 
     * Override the setIcon method to put in a wrapper that will
     * paint the icon plus the arrow, instead of setting the icon
     * directly
     */
    public void setIcon(Icon icon) {
	// Every icon, even null, is wrapped so the arrow always shows. getIcon returns the wrapper,
	// not the icon passed in.
	super.setIcon(new ArrowIcon(icon, true));
    }


    /** 
     * Override the setDisabledIcon method to put in a wrapper that will
     * paint the icon plus the arrow, instead of setting the icon
     * directly
     */
    public void setDisabledIcon(javax.swing.Icon icon) {
	// Wrapped with the disabled arrow rather than the normal one.
	super.setDisabledIcon(new ArrowIcon(icon, false));
    }

    


    class ArrowIcon implements Icon {
	protected Icon baseIcon;
	protected Icon arrow;
	protected int spaceBetween = 5;
	private int height, width, arrowx, arrowy;

	/**
	 * Size and arrow position are fixed here, so later size changes of baseIcon are not picked up.
	 * The arrow URL must resolve, since arrow is used unconditionally below.
	 */
	ArrowIcon(Icon baseIcon, boolean enabled) {
	    this.baseIcon = baseIcon;

	    URL url = (enabled) ? getArrowURL() : getDisabledArrowURL();
	    if (url != null)
		arrow = new ImageIcon(url);

	    if (baseIcon == null) {
		height = arrow.getIconHeight();
		width = arrow.getIconWidth();
		arrowx = 0;
		arrowy = 0;
	    } else {
		height = Math.max(baseIcon.getIconHeight(), arrow.getIconHeight());
		width = baseIcon.getIconWidth() + spaceBetween + arrow.getIconWidth();
		arrowx = baseIcon.getIconWidth() + spaceBetween;
		// Centers the arrow vertically on the base icon. E.g. base 16x16 and arrow 7x4 give height
		// 16, width 16+5+7=28, arrowx 21, arrowy 8-2=6. An arrow taller than the base icon gives a
		// negative arrowy.
		arrowy = baseIcon.getIconHeight() / 2 - arrow.getIconHeight() / 2;
	    }
	}

	public int getIconHeight() {
	    return height;
	}

	public int getIconWidth() {
	    return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
	    if (baseIcon != null)
		baseIcon.paintIcon(c, g, x, y);
	    arrow.paintIcon(c, g, x + arrowx, y + arrowy);
	}
    }

    /**
     * Get a URL for the arrow icon shown on the button.
     * Default implementation, to override.
     */
    protected URL getArrowURL() {
	// Chosen once from the look-and-feel in effect at the first call. A later look-and-feel change
	// does not switch the arrow.
	if (arrowURL == null) {

	    // Choose the arrow to match the look-and-feel's combo box background
        Color background = UIManager.getColor("ComboBox.buttonBackground");
        String resource;
        // A black combo button background selects the high-contrast arrow.
        if (Color.black.equals(background)) {
            // Special arrow with white border
            resource = "/com/mathworks/widgets/resources/down-arrow-highcontrast.gif";
        } else {
            resource = "/com/mathworks/widgets/resources/down-arrow.gif";
        }

	    // Resolved through the runtime class's loader. If the resource is missing this is null,
	    // and the lookup is repeated on the next call.
	    arrowURL = this.getClass().getResource(resource);
	}

	return arrowURL;
    }

    /**
     * Get a URL for the arrow icon shown on the button when disabled.
     * Default implementation, to override.
     */
    protected URL getDisabledArrowURL() {
	if (disabledArrowURL == null) {
	    disabledArrowURL = this.getClass().getResource("/com/mathworks/widgets/resources/down-arrow-disabled.gif");
	}

	return disabledArrowURL;
    }    
}
