package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;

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
import javax.swing.event.MouseInputAdapter;

/**
 * A button with a drop-down arrow which posts a menu.
 * <p>
 * DropdownButton is a base class to be used by other components.
 * Subclasses fill the menu by overriding {@link #setupMenu()} and
 * usually call {@link #setValue(Object)} when one of the items is chosen.
 */
public abstract class DropdownButton extends MJButton implements ItemSelectable {
    /**
     * Shared by every instance and subclass. Filled on first use by getArrowURL and
     * getDisabledArrowURL, so the first button's class decides where the images are loaded from.
     */
    protected static URL arrowURL = null;
    protected static URL disabledArrowURL = null;

    /** Menu that will be posted when button is clicked */
    protected MJPopupMenu menu;
    /** Currently-selected item */
    protected Object value;

    /**
     * Subclasses that do not have an initial icon should use this constructor. Since
     * the icon is null, this button starts life being sized to fit the dropdown arrow.
     */
    public DropdownButton() {
        setFocusPainted(false);

        // Appearance 0 gets an 8,6,6,6 margin (top, left, bottom, right). Any other value gets a
        // tight 1,2,1,2 margin.
        if(PlatformInfo.getAppearance()==0) {
            setMargin(new Insets(8,6,6,6));
        } else {
            setMargin(new Insets(1,2,1,2));
        }
        
        // Goes through the overridden setIcon, so the button's icon becomes an ArrowIcon holding
        // only the arrow.
        setIcon(null);
        // The button only posts a menu, so it must never act as the default button.
        setDefaultCapable(false);
        
        // The menu opens on press rather than click, so it appears while the mouse is still down.
        // A disabled button ignores the press.
        this.addMouseListener(new MouseInputAdapter() {
            public void mousePressed(MouseEvent me) {
                if (isEnabled()) {
                    postMenu();
                    me.consume();
                }
            }
        });
        
        // Down arrow is the keyboard way to open the menu. Other keys pass through untouched.
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (isEnabled()) {
                    if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
                        postMenu();
                        ke.consume();
                    }
                }
            }
        });
    }
    
    /**
     * Subclasses that have an icon can use this constructor.
     */
    public DropdownButton(Icon icon) {
        this();
        // The arrow is added by the overridden setIcon.
        setIcon(icon);
    }
    
    /**
     * setupMenu must have run first; otherwise menu is null here. The menu opens at x 0 and y
     * equal to the aligned component's height, so it sits directly below it with left edges lined
     * up. For example, a 24-pixel-tall component puts the menu's top 24 pixels below the
     * component's top.
     */
    protected void postMenu() {
        Component cmp = getComponentToAlignWith();
        Rectangle r = cmp.getBounds();
        menu.show(cmp, 0, r.height);
    }
    
    /**
     * Initialised before any constructor body runs, so a subclass constructor can override it
     * after super().
     */
    protected Component componentToAlignWith = this;
    
    /**
     * By default, the menu is aligned with (i.e. positioned relative to)
     * the DropdownButton object. This can be reset by setting the
     * <code>componentToAlignWith</code> field to the desired object.
     * @see #setComponentToAlignWith(Component)
     */
    public Component getComponentToAlignWith() {
        return componentToAlignWith;
    }
    
    
    /**
     * By default, the menu is aligned with (i.e. positioned relative to)
     * the DropdownButton object. This can be reset by setting the
     * <code>componentToAlignWith</code> field to the desired object.
     * @see #getComponentToAlignWith()
     */
    public void setComponentToAlignWith(Component cmp) {
        componentToAlignWith = cmp;
    }
    
    /**
     * Creates the drop-down menu that will be used. Subclasses override this
     * to add their items after calling the super implementation.
     */
    protected void setupMenu() {
        // Each call replaces the menu, discarding any items already added.
        menu = new MJPopupMenu();
    }
    
    /**
     * Create a panel menu item on which it is possible to draw text.
     * @param text the text
     * @return an panel menu item drawn to fit the text
     */
    protected MJMenuItem createPanelMenuItem(String text) {
        return createPanelMenuItem(text, null);
    }
    
    /**
     * Create a panel menu item on which it is possible to draw an icon.
     * @param icon the icon
     * @return a panel menu item drawn to fit the icon
     */
    protected MJMenuItem createPanelMenuItem(Icon icon) {
        return createPanelMenuItem(null, icon);
    }
    
    /**
     * Create a panel menu item on which it is possible to draw both an icon and the text
     * label for it.
     * @param text the text
     * @param icon the icon
     * @return a panel menu item drawn to fit the icon and the text
     */
    protected MJMenuItem createPanelMenuItem(String text, Icon icon) {
        String displayText = text;
        
        // Two leading spaces are added only when both text and icon are present.
        if (text != null && icon != null) {
            // add space before text to offset the icon
            displayText = "  "+text;
        }
        
        MJMenuItem mi = new MJMenuItem(displayText, icon);
        // Overridable, so a subclass's item setup applies here.
        setupItemUI(mi);
        return mi;
    }
    
    /**
     * Set up the drawing and control of a text menu item so that it can be used
     * inside a panel menu item.
     * @param mi the menu item
     */
    protected void setupItemUI(MJMenuItem mi) {
        mi.setMargin(new Insets(1,1,1,1));
        mi.setUI(new PanelMenuItemUI());
    }
    
    /**
     * @return the current value, which is set when one of the menu items
     * is chosen.
     */
    public Object getValue() {
        return value;
    }
    
    /**
     * Sets the value and fires the appropriate ItemEvent and ActionEvents.
     */
    public void setValue(Object o) {
        // DESELECTED carries the old value and fires before the field changes; SELECTED carries
        // the new one. Both fire even when o equals the current value, followed by an action event
        // with an empty command.
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.DESELECTED));
        value = o;
        
        // repaint because the layout of the button could have changed to accomodate
        // a different size icon
        revalidate();
        repaint();
        
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, value, ItemEvent.SELECTED));
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }
    
    /**
     * Set the value without firing an event -- eg for internal uses of
     * the button.
     * @param o the object to be set as the value of the button.
     */
    public void setValueWithoutEvents(Object o) {
        // Listeners learn nothing of this change.
        value = o;
        
        // repaint because the layout of the button could have changed to accomodate
        // a different size icon
        revalidate();
        repaint();
    }
    
    /** 
     * Unlike most ItemSelectable classes, this one only allows one selected
     * item at a time.
     * @return a one-element array defining the currently-selected item.
     */
    public Object[] getSelectedObjects() {
        // Always one element, even when value is null.
        Object[] objs = { value };
        return objs;
    }
    
    /**
     * Create a new icon by including the dropdown arrow
     * @param icon the icon to display on the button
     */
    public void setIcon(Icon icon) {
        // Every icon, including null, is wrapped, so getIcon returns the ArrowIcon rather than the
        // icon passed in.
        super.setIcon(new ArrowIcon(icon, true));
    }
    
    /**
     * Create a new disabled icon by including the dropdown arrow
     * @param icon the icon to display on the button
     */
    public void setDisabledIcon(Icon icon) {
        super.setDisabledIcon(new ArrowIcon(icon, false));
    }

    /**
     * Icon that draws the base icon followed by the dropdown arrow
     */
    class ArrowIcon implements Icon {
        protected Icon baseIcon;
        protected Icon arrow;
        
        // Dimensions
        protected int spaceBetween = 5;
        private int height;
        private int width;
        private int arrowX;
        private int arrowY;
        
        ArrowIcon(Icon b, boolean enabled) {
            baseIcon = b;
            // The arrow image resource must exist: the size calculations below read arrow
            // unconditionally.
            URL url = enabled ? getArrowURL() : getDisabledArrowURL();
            if (url != null) {
                arrow = new ImageIcon( url );
            }
            
            // If the icon is null, we just use the arrow
            if (b == null) {
                height = arrow.getIconHeight();
                width = arrow.getIconWidth();
                arrowX = 0;
                arrowY = 0;
            } else {
                // The arrow is centred on the base icon's height, not the total height. With a
                // 16x16 base and a 7x4 arrow: width 16+5+7=28, height 16, arrowX 21, arrowY 8-2=6.
                // A taller arrow gives a negative arrowY.
                height = Math.max(b.getIconHeight(), arrow.getIconHeight());
                width = b.getIconWidth() + spaceBetween + arrow.getIconWidth();
                arrowX = b.getIconWidth() + spaceBetween;
                arrowY = (b.getIconHeight()/2) - (arrow.getIconHeight()/2);
            }
        }
        
        /** @return the calculated height of the icon */
        public int getIconHeight() { return height; }
        
        /** @return the calculated width of the icon */
        public int getIconWidth() { return width; }
        
        /** Draw the icon */
        public void paintIcon(Component c, Graphics g, int x, int y ) {
            if( baseIcon != null ) {
                baseIcon.paintIcon(c, g, x, y);
            }
            arrow.paintIcon(c, g, x+arrowX, y+arrowY);
        }
    }
    
    protected URL getArrowURL() {
        if (arrowURL == null) {
            // A failed lookup leaves the field null, so the lookup is tried again on every call.
            arrowURL = this.getClass().getResource("/com/mathworks/widgets/resources/down-arrow.gif");
        }        
        return arrowURL;
    }
    
    protected URL getDisabledArrowURL() {
        if (disabledArrowURL == null) {
            disabledArrowURL = this.getClass().getResource("/com/mathworks/widgets/resources/down-arrow-disabled.gif");
        }        
        return disabledArrowURL;
    }
}
