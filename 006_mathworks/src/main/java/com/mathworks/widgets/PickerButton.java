/*
 * Combines a main button and a dropdown button into one toolbar control that runs the current
 * action or picks another from a popup menu. The main button calls whatever action is stored as
 * the big-button action. Each menu entry runs its own action and, while action tracking is on,
 * then makes itself the main button's action, tooltip and icon. Enabled state has two layers: the
 * user setting reported by isEnabled and a local setting that can further disable both buttons and
 * swap in a disabled tooltip. Outside Macintosh, hovering either button gives both the rollover
 * look.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class PickerButton extends MJPanel {
    private final MJButton fMainBtn;
    private final PickerDropdownButton fDropdownBtn;
    /**
     * Action run by the main button, replaced through setupBigButton when a tracked entry is
     * chosen; while null, main-button clicks do nothing.
     */
    private AbstractAction fBigButtonAction;
    private String fDisabledTooltip = null;
    /**
     * User-requested state; isEnabled returns this rather than the component's own state, and
     * setEnabledLocally can only narrow it.
     */
    private boolean fIsUserEnabled = true;
    private boolean fActionTracking = true;
    /**
     * Tooltips saved by the first local disable and put back on the next local enable.
     */
    private String fMainBtnTooltip;
    private String fDropdownBtnTooltip;
    /**
     * True between a local disable and the next local enable, so repeated disables keep the first
     * saved tooltips.
     */
    private boolean fIsLocallyDisabled = false;

    /**
     * fMainBtn must exist before the dropdown is built, since its constructor aligns with
     * fMainBtn. With null icons every entry gets a BlankIcon. menuItemNames must be non-null and
     * acts at least as long, as setupMenu walks the names and indexes acts at the same positions.
     */
    public PickerButton(String[] menuItemNames, AbstractAction[] acts, Icon bigIcon, AbstractAction bigAct, String bigActName) {
        this.fMainBtn = new MJButton(bigIcon);
        this.setupBigButton(bigActName, bigIcon, bigAct);
        this.fDropdownBtn = new PickerDropdownButton(menuItemNames, acts, null);
        this.setUpButtonLayout();
    }

    public PickerButton(String[] menuItemNames, AbstractAction[] acts, Icon[] icons, String defaultToolTip) {
        // The main button starts with the first entry, or with null parts when an array is null or
        // empty.
        String bigActName = menuItemNames != null && menuItemNames.length > 0 ? menuItemNames[0] : null;
        AbstractAction bigAct = acts != null && acts.length > 0 ? acts[0] : null;
        Icon bigIcon = icons != null && icons.length > 0 ? icons[0] : null;
        this.fMainBtn = new MJButton(bigIcon);
        this.setupBigButton(bigActName, bigIcon, bigAct);
        this.fDropdownBtn = new PickerDropdownButton(menuItemNames, acts, icons);
        // Only this constructor gives the dropdown button a tooltip, with its mnemonic marker
        // removed.
        this.fDropdownBtn.setToolTipText(MJUtilities.exciseMnemonic(defaultToolTip));
        this.setUpButtonLayout();
    }

    public PickerButton(String[] menuItemNames, AbstractAction[] acts, Icon[] icons) {
        String bigActName = menuItemNames != null && menuItemNames.length > 0 ? menuItemNames[0] : null;
        AbstractAction bigAct = acts != null && acts.length > 0 ? acts[0] : null;
        Icon bigIcon = icons != null && icons.length > 0 ? icons[0] : null;
        this.fMainBtn = new MJButton(bigIcon);
        this.setupBigButton(bigActName, bigIcon, bigAct);
        this.fDropdownBtn = new PickerDropdownButton(menuItemNames, acts, icons);
        this.setUpButtonLayout();
    }

    /**
     * The text is kept for later local disables and applied at once only if the main button is
     * already disabled.
     */
    protected void setDisabledToolTipText(String disabledToolTipText) {
        this.fDisabledTooltip = MJUtilities.exciseMnemonic(disabledToolTipText);
        if (!this.fMainBtn.isEnabled()) {
            this.fMainBtn.setToolTipText(this.fDisabledTooltip);
            this.fDropdownBtn.setToolTipText(this.fDisabledTooltip);
        }

    }

    /**
     * A BlankIcon is never installed, so choosing an entry without its own image keeps the current
     * icon. The tooltip loses its mnemonic marker while the accessible name keeps actName as
     * given.
     */
    protected void setupBigButton(String actName, Icon icon, AbstractAction bigAct) {
        this.fBigButtonAction = bigAct;
        this.fMainBtn.setToolTipText(MJUtilities.exciseMnemonic(actName));
        if (!(icon instanceof BlankIcon)) {
            this.fMainBtn.setIcon(icon);
        }

        this.fMainBtn.getAccessibleContext().setAccessibleName(actName);
    }

    private void setUpButtonLayout() {
        this.fMainBtn.setName("Big Picker Button");
        this.fDropdownBtn.setName("Dropdown Picker Button");
        this.setLayout(new BorderLayout());
        this.add(this.fMainBtn, "Center");
        this.add(this.fDropdownBtn, "East");
        this.fMainBtn.setMargin(new Insets(2, 3, 2, 3));
        this.fDropdownBtn.setMargin(new Insets(0, 1, 0, 1));
        MJToolBar.configureButton(this.fMainBtn);
        MJToolBar.configureButton(this.fDropdownBtn);
        // Maximum size is both buttons' widths side by side plus 4, and the main button's height
        // plus 4.
        this.setMaximumSize(new Dimension(this.fMainBtn.getMaximumSize().width + this.fDropdownBtn.getMaximumSize().width + 4, this.fMainBtn.getMaximumSize().height + 4));
        if (!PlatformInfo.isMacintosh()) {
            MouseAdapter mouseAdapter = new MouseAdapter() {
                public void mouseEntered(MouseEvent event) {
                    // Rollover shows only when the main button and the user setting are both
                    // enabled; leaving always clears it.
                    if (PickerButton.this.fMainBtn.isEnabled() && PickerButton.this.fIsUserEnabled) {
                        PickerButton.this.toggleAppearance(true);
                    }

                }

                public void mouseExited(MouseEvent event) {
                    PickerButton.this.toggleAppearance(false);
                }
            };
            this.fMainBtn.addMouseListener(mouseAdapter);
            this.fDropdownBtn.addMouseListener(mouseAdapter);
        }

        // The menu is filled only after both buttons are named, placed and configured.
        this.fDropdownBtn.setupMenu();
        this.fMainBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if (PickerButton.this.fBigButtonAction != null) {
                    PickerButton.this.fBigButtonAction.actionPerformed(ev);
                }

            }
        });
    }

    /**
     * Both buttons change together so the pair looks like one control. With the Windows XP
     * appearance the models' rollover flag is set; otherwise fly-over appearance is turned off
     * while hovered and back on when the pointer leaves.
     */
    private void toggleAppearance(boolean rollOver) {
        if (PlatformInfo.useWindowsXPAppearance()) {
            this.fMainBtn.getModel().setRollover(rollOver);
            this.fDropdownBtn.getModel().setRollover(rollOver);
        } else {
            this.fMainBtn.setFlyOverAppearance(!rollOver);
            this.fDropdownBtn.setFlyOverAppearance(!rollOver);
        }

    }

    public void setBigButtonTooltipText(String btnTip) {
        this.fMainBtn.setToolTipText(MJUtilities.exciseMnemonic(btnTip));
    }

    public void setBigButtonIcon(Icon icon) {
        this.fMainBtn.setIcon(icon);
        // Invalidating and revalidating lets the layout pick up the new icon's size.
        this.fMainBtn.invalidate();
        this.fMainBtn.revalidate();
    }

    /**
     * Each menu listener reads this at click time, so a change applies from the next selection.
     */
    public void setActionTracking(boolean tracking) {
        this.fActionTracking = tracking;
    }

    public boolean isActionTracking() {
        return this.fActionTracking;
    }

    /**
     * Applies the user setting straight to both buttons, overriding an earlier local disable, but
     * leaves fIsLocallyDisabled and any swapped tooltips as they are.
     */
    public void setEnabled(boolean state) {
        this.fIsUserEnabled = state;
        super.setEnabled(state);
        this.fMainBtn.setEnabled(state);
        this.fDropdownBtn.setEnabled(state);
    }

    public boolean isEnabled() {
        return this.fIsUserEnabled;
    }

    /**
     * The effective state is this flag ANDed with the caller's choice. Disabling saves the current
     * tooltips and enabling restores them; only the first of several false calls in a row saves
     * them.
     */
    protected void setEnabledLocally(boolean state) {
        // While fIsUserEnabled is false, every call leaves both buttons disabled whatever state
        // is.
        super.setEnabled(state && this.fIsUserEnabled);
        this.fMainBtn.setEnabled(state && this.fIsUserEnabled);
        this.fDropdownBtn.setEnabled(state && this.fIsUserEnabled);
        if (!state) {
            if (!this.fIsLocallyDisabled) {
                this.fMainBtnTooltip = this.fMainBtn.getToolTipText();
                this.fDropdownBtnTooltip = this.fDropdownBtn.getToolTipText();
                this.fIsLocallyDisabled = true;
            }
            this.fMainBtn.setToolTipText(this.fDisabledTooltip);
            this.fDropdownBtn.setToolTipText(this.fDisabledTooltip);
        } else {
            // The saved fields start null, so enabling before any local disable clears both
            // tooltips.
            this.fIsLocallyDisabled = false;
            this.fMainBtn.setToolTipText(this.fMainBtnTooltip);
            this.fDropdownBtn.setToolTipText(this.fDropdownBtnTooltip);
        }

    }

    public void removeAllMenuItems() {
        this.fDropdownBtn.removeAllMenuItems();
    }

    public void addMenuItems(String[] menuItemNames, AbstractAction[] acts, Icon[] icons) {
        this.fDropdownBtn.addMenuItems(menuItemNames, acts, icons);
    }

    public void addMenuItem(String menuItemName, Icon icon, AbstractAction act) {
        this.fDropdownBtn.addMenuItem(menuItemName, icon, act);
    }

    class PickerDropdownButton extends DropdownButton {
        private String[] fItems;
        private AbstractAction[] fActs;
        private Icon[] fImages;

        public PickerDropdownButton(String[] items, AbstractAction[] acts, Icon[] images) {
            this.setComponentToAlignWith(PickerButton.this.fMainBtn);
            this.fItems = items;
            this.fActs = acts;
            this.fImages = images;
        }

        protected void setupMenu() {
            super.setupMenu();

            // Entries go into the menu prepared by the base setupMenu. fActs, and fImages when
            // non-null, are indexed in step with fItems, so they must be at least as long.
            for(int i = 0; i < this.fItems.length; ++i) {
                if (this.fImages != null && this.fImages[i] != null) {
                    this.menu.add(this.createMenuItem(this.fItems[i], this.fImages[i], this.fActs[i]));
                } else {
                    this.menu.add(this.createMenuItem(this.fItems[i], new BlankIcon(), this.fActs[i]));
                }
            }

        }

        /**
         * The BlankIcon used for a null image also goes to the listener, so picking that entry
         * under tracking keeps the main button's icon, since setupBigButton skips BlankIcon.
         */
        private MJMenuItem createMenuItem(String text, Icon image, AbstractAction action) {
            if (image == null) {
                image = new BlankIcon();
            }

            MJMenuItem menuItem = this.createPickerMenuItem(text, image);
            menuItem.addActionListener(new MenuListener(text, image, action));
            return menuItem;
        }

        /**
         * Same rules as setupMenu but for arrays given by the caller; the new entries follow any
         * existing ones.
         */
        public void addMenuItems(String[] items, AbstractAction[] acts, Icon[] images) {
            for(int i = 0; i < items.length; ++i) {
                if (images != null && images[i] != null) {
                    this.menu.add(this.createMenuItem(items[i], images[i], acts[i]));
                } else {
                    this.menu.add(this.createMenuItem(items[i], new BlankIcon(), acts[i]));
                }
            }

        }

        public MJMenuItem addMenuItem(String items, Icon images, AbstractAction acts) {
            MJMenuItem menuItem = this.createMenuItem(items, images, acts);
            this.menu.add(menuItem);
            return menuItem;
        }

        public MJMenuItem insertMenuItem(String items, Icon images, AbstractAction acts, int index) {
            MJMenuItem menuItem = this.createMenuItem(items, images, acts);
            // index is a zero-based position among the menu's current components.
            this.menu.insert(menuItem, index);
            return menuItem;
        }

        public void removeAllMenuItems() {
            // Removing from the last index down keeps the remaining indexes from shifting during
            // the loop.
            for(int i = this.menu.getComponentCount() - 1; i >= 0; --i) {
                this.menu.remove(i);
            }

        }

        protected MJMenuItem createPickerMenuItem(String text, Icon icon) {
            MJMenuItem item = super.createPanelMenuItem(text, icon);
            this.setupItemUI(item);
            return item;
        }

        /**
         * Gives each entry a 2-pixel margin on every side and a PanelMenuItemUI delegate.
         */
        protected void setupItemUI(MJMenuItem item) {
            item.setMargin(new Insets(2, 2, 2, 2));
            item.setUI(new PanelMenuItemUI());
        }
    }

    /**
     * Links a menu entry to its action. The entry's action runs first; then, with tracking on, the
     * main button takes this entry's label, icon and action, so the next main-button click repeats
     * the choice. theAction must be non-null, as it is called without a check.
     */
    private class MenuListener extends AbstractAction {
        private AbstractAction fTheAction;
        private String fLabel;
        private Icon fIcon;

        public MenuListener(String label, Icon icon, AbstractAction theAction) {
            super(label, icon);
            this.fLabel = label;
            this.fIcon = icon;
            this.fTheAction = theAction;
        }

        public void actionPerformed(ActionEvent event) {
            this.fTheAction.actionPerformed(event);
            if (PickerButton.this.fActionTracking) {
                PickerButton.this.setupBigButton(this.fLabel, this.fIcon, this.fTheAction);
            }

        }
    }

    /**
     * Paints nothing and only takes up space; the no-argument form is 20 pixels wide and 0 high.
     * PickerButton also treats the type as a marker, since setupBigButton never installs one on
     * the main button.
     */
    public static class BlankIcon implements Icon {
        private int fWidth;
        private int fHeight;

        public BlankIcon(int width, int height) {
            this.fWidth = width;
            this.fHeight = height;
        }

        public BlankIcon() {
            this(20, 0);
        }

        public int getIconHeight() {
            return this.fHeight;
        }

        public int getIconWidth() {
            return this.fWidth;
        }

        public void paintIcon(Component component, Graphics g, int x, int y) {
        }
    }
}
