package com.mathworks.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.Validate;

/**
 * Menu used to look like a combo box. NOTE: This can get messed up if it's contained in
 * a JToolBar with other JButtons.
 */
public class DropdownButton extends MJButton {

    protected MJPopupMenu menu;
    protected Object value;

    private PopupMenuCustomizer fCustomizer;
    private boolean fInternalAction;
    private boolean fShowMenuAutomatically = true;
    /**
     * Defaults to this button itself.
     */
    private JComponent fComponentToAlignWith = this;
    private PopupAlignment fPopupAlignment = PopupAlignment.LEFT;

    private static final int POPUP_MENU_OFFSET_PX = 2;

    /**
     * Creates a combo button.
     */
    public DropdownButton() {
        init();
        // Toolbar margins are applied only by the no-argument and Action constructors.
        initAsToolbarButton();
        setupButton();
        setIcon((Icon) null);
    }


    /**
     * Creates a combo button.
     *
     * @param action the action
     */
    public DropdownButton(final Action action) {
        super(action);
        init();
        initAsToolbarButton();
        setupButton();
        setIcon((Icon) null);
        // The disabled icon is wrapped as well, so a disabled button still shows an arrow.
        setDisabledIcon((Icon) null);
    }


    /**
     * Creates a combo button.
     *
     * @param text the text
     */
    public DropdownButton(final String text) {
        super(text);
        init();
        setupButton();
        setIcon((Icon) null);
    }


    /**
     * Creates a combo button.
     *
     * @param icon the icon
     */
    public DropdownButton(final Icon icon) {
        init();
        setupButton();
        setIcon(icon);
    }

    /**
     * Creates a combo button.
     *
     * @param icon the icon
     * @param menuCustomizer optional popup menu customizer
     */
    public DropdownButton(final Icon icon, PopupMenuCustomizer menuCustomizer) {
        fCustomizer = menuCustomizer;
        init();
        setupButton();
        setIcon(icon);
    }


    private void init() {
        menu = new MJPopupMenu();
    }


    private void initAsToolbarButton() {
        // Margins depend on the platform appearance setting.
        if (PlatformInfo.getAppearance() == 0) {
            setMargin(new Insets(8, 6, 6, 6));
        } else {
            setMargin(new Insets(1, 2, 1, 2));
        }
        // The button never becomes the root pane's default button.
        setDefaultCapable(false);
    }


    private void setupButton() {
        setFocusPainted(false);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!fInternalAction && isEnabled()) {
                    // A click toggles the menu between shown and hidden.
                    if (!menu.isVisible()) {
                        postMenu();
                    } else {
                        hideMenu();
                    }
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (isEnabled()) {
                    int code = e.getKeyCode();
                    // The down arrow only opens the menu, never closes it. The key is consumed so
                    // no other handler acts on it.
                    if (code == KeyEvent.VK_DOWN) {
                        postMenu();
                        e.consume();
                    }
                }
            }
        });

        JComboBox cb = new JComboBox();
        // Copies the combo box's doNotCancelPopup client property, which Swing's popup handling
        // checks. Pressing this button then does not auto-close its open popup, and the action
        // listener toggles the menu itself.
        putClientProperty("doNotCancelPopup", cb.getClientProperty("doNotCancelPopup"));
    }


    public JPopupMenu getPopupMenu() {
        return menu;
    }


    protected void postMenu() {
        if (fCustomizer != null) {
            fCustomizer.customize(menu);
        }
        // The customizer runs on every post, even with automatic showing off, so the menu is ready
        // before a later showMenu call.
        if (fShowMenuAutomatically) {
            doPostMenu();
        }
    }

    /**
     * Shows the menu. (Useful when {@link #setShowMenuAutomatically(boolean)} was set to false.)
     */
    public void showMenu() {
        doPostMenu();
    }

    /**
     * Controls whether the menu will automatically pop up when the button is clicked.
     * If this is false, {@link #showMenu()} can be used to explicitly show it later.
     * The default is true, and it is reset to true each time the menu is shown.
     *
     * @param showMenuAutomatically if true signal showing menu automatically
     */
    public void setShowMenuAutomatically(boolean showMenuAutomatically) {
        fShowMenuAutomatically = showMenuAutomatically;
    }


    private void doPostMenu() {
        // The menu name is derived from the button name. An unnamed button gives "nullMenu".
        menu.setName(getName() + "Menu");
        JComponent c = getComponentToAlignWith();
        Rectangle bounds = c.getBounds();
        Insets vm = (Insets) c.getClientProperty("visualMargin");
        int offset = vm == null ? 0 : vm.bottom;

        // The x position depends on the alignment and the menu's preferred width, measured before
        // showing.
        int xPos = fPopupAlignment.calculateXPosition(c, bounds.width, (int) menu.getPreferredSize().getWidth());

        // Places the popup below the aligned component, at its height minus the bottom visual
        // margin plus 2 px. For example, height 24 and bottom margin 3 give y = 23.
        menu.show(c, xPos, bounds.height - offset + POPUP_MENU_OFFSET_PX);
        // Automatic showing resets after each showing, so turning it off affects only the next
        // click.
        fShowMenuAutomatically = true;
    }

    /**
     * Return the component to which the drop down menu should be aligned.
     * This defaults to 'this'.
     * @return the component to align with.
     */
    public JComponent getComponentToAlignWith() {
        return fComponentToAlignWith;
    }

    /**
     * Set the component to which the drop down menu should be aligned.
     * @param component The component.
     */
    public void setComponentToAlignWith(final JComponent component) {
        fComponentToAlignWith = component;
    }

    /**
     * Creates a popup menu from scratch.
     */
    protected void setupMenu() {
        // Replaces the menu instance, so items added earlier and references from getPopupMenu stay
        // with the old menu.
        menu = new MJPopupMenu();
    }


    /**
     * Creates a menu item with a small margin and a {@link PanelMenuItemUI}, for use when the
     * menu's contents are panels.
     *
     * @param text the text
     * @return PanelMenuItem
     */
    protected static MJMenuItem createPanelMenuItem(String text) {
        return createPanelMenuItem(text, null);
    }


    /**
     * Creates a menu item with a small margin and a {@link PanelMenuItemUI}, for use when the
     * menu's contents are panels.
     *
     * @param icon the icon for the menu item
     * @return PanelMenuItem
     */
    protected static MJMenuItem createPanelMenuItem(Icon icon) {
        return createPanelMenuItem(null, icon);
    }


    /**
     * Creates a menu item with a small margin and a {@link PanelMenuItemUI}, for use when the
     * menu's contents are panels.
     *
     * @param text the text
     * @param icon the icon
     * @return MJMenuItem
     */
    protected static MJMenuItem createPanelMenuItem(String text, Icon icon) {
        // Make text a bit indented from the icon
        String menuItemText = text;
        if (text != null && icon != null) {
            // Two leading spaces separate the text from the icon, added only when both are
            // present.
            menuItemText = "  " + text;
        }
        MJMenuItem item = new MJMenuItem(menuItemText, icon);
        setupItemUI(item);
        return item;
    }


    private static void setupItemUI(final MJMenuItem item) {
        item.setMargin(new Insets(2, 2, 2, 2));
        PanelMenuItemUI ui = new PanelMenuItemUI();
        item.setUI(ui);
    }


    private void hideMenu() {
        menu.setVisible(false);
    }


    public Object getValue() {
        return value;
    }


    public void setValue(Object value) {
        // Listeners see DESELECTED with the old value, then SELECTED with the new one, then an
        // action event. setValueWithoutEvents fires none of these.
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this.value, ItemEvent.DESELECTED));
        this.value = value;

        revalidate();
        repaint();

        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this.value, ItemEvent.SELECTED));

        // The flag tells the action listener that this event is programmatic, so setting a value
        // does not open or close the menu.
        fInternalAction = true;  // let the action listener handler know that it's not a user interaction
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        fInternalAction = false;
    }


    public void setValueWithoutEvents(Object value) {
        this.value = value;
        revalidate();
        repaint();
    }


    /**
     * Always returns a one-element array, whose element may be null.
     */
    public Object[] getSelectedObjects() {
        return new Object[]{value};
    }


    /**
     * Every icon is wrapped with the drop-down arrow. A null icon gives an arrow alone, which the
     * constructors rely on.
     */
    public void setIcon(Icon defaultIcon) {
        super.setIcon(new ArrowIcon(defaultIcon));
    }


    public void setDisabledIcon(Icon disabledIcon) {
        super.setDisabledIcon(new ArrowIcon(disabledIcon));
    }

    /**
     * Sets the popup menu customizer.
     * @param customizer the customizer or null if none
     */
    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        fCustomizer = customizer;
    }

    /**
     * Allows selection of which side of the button the popup menu should be aligned with.
     * @param alignment Indicates which side of the drop down button the popup should be aligned with.
     */
    public void setPopupMenuAlignment(PopupAlignment alignment) {
        Validate.notNull("The alignment cannot be null.");
        fPopupAlignment = alignment;
    }

    private class ArrowIcon implements Icon {

        private final Icon fBaseIcon;
        private static final int SPACE_BETWEEN = 2;

        ArrowIcon(Icon baseIcon) {
            fBaseIcon = baseIcon;
        }

        private Icon getArrowIcon() {
            // The arrow is chosen at paint time from the button's enabled state and the
            // high-contrast setting.
            return isEnabled() ? getEnabledArrowIcon() : getDisabledArrowIcon();
        }

        public int getIconHeight() {
            return fBaseIcon == null ? getArrowIcon().getIconHeight() : Math.max(fBaseIcon.getIconHeight(), getArrowIcon().getIconHeight());
        }

        public int getIconWidth() {
            // Width is base + 2 + arrow. For example, a 16 px base and a 5 px arrow give 23.
            return fBaseIcon == null ? getArrowIcon().getIconWidth() : fBaseIcon.getIconWidth() + SPACE_BETWEEN + getArrowIcon().getIconWidth();
        }

        private int getArrowX() {
            return fBaseIcon == null ? 0 : fBaseIcon.getIconWidth() + SPACE_BETWEEN;
        }

        private int getArrowY() {
            // Centers the arrow vertically using integer halves of both heights.
            return fBaseIcon == null ? 0 : (getIconHeight() / 2) - (getArrowIcon().getIconHeight() / 2);
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (fBaseIcon != null) {
                fBaseIcon.paintIcon(c, g, x, y);
            }
            getArrowIcon().paintIcon(c, g, x + getArrowX(), y + getArrowY());
        }
    }

    /**
     * Returns the enabled arrow icon, using the high contrast variant when needed.
     *
     * @return Icon
     */
    private static Icon getEnabledArrowIcon() {
        return MJUtilities.isHighContrast() ? MiscellaneousIcon.DROP_DOWN_ARROW_HIGH_CONTRAST_5x3.getIcon() : MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon();
    }


    /**
     * Returns the disabled arrow icon.
     *
     * @return Icon
     */
    private static Icon getDisabledArrowIcon() {
        return MiscellaneousIcon.DROP_DOWN_ARROW_DISABLED_5x3.getIcon();
    }
    
    /**
     * This enumeration is used to indicate where the drop down menu should align when it pops up.
     */
    public static enum PopupAlignment {
        /**
         * Aligns the menu so that the left border of the menu and the left border of the drop down button align.
         */
        LEFT {
            
            @Override
            int calculateXPosition(JComponent component, int buttonWidth, int preferredMenuWidth) {
                Insets visualMargin = (Insets) component.getClientProperty("visualMargin");
                int left = visualMargin == null ? 0 : visualMargin.left;
                // The left edge sits 2 px past the left visual margin, e.g. x = 2 with no margin.
                return left + 2;
            }
        },
        /**
         * Aligns the menu so that the right border of the menu and the right border of the drop down button align.
         */
        RIGHT {
            
            @Override
            int calculateXPosition(JComponent component, int buttonWidth, int preferredMenuWidth) {
                Insets visualMargin = (Insets) component.getClientProperty("visualMargin");
                int right = visualMargin == null ? 0 : visualMargin.right;
                // Right edges line up, so x may be negative. For example, a 120 px menu, a 40 px
                // button and no margin give x = -82, and the menu extends left of the button.
                return -preferredMenuWidth + buttonWidth - right - 2;
            }
        };
        
        abstract int calculateXPosition(JComponent component, int buttonWidth, int preferredMenuWidth);
    }
}
