/*
 * Builds one row of a gallery popup for a single Item: an icon, a title label, an optional
 * description, a box of action buttons and an optional favorite button, all placed by hand inside
 * an inner panel that has no layout manager. The constructor connects the row to property changes
 * on the item's Action and to the shared GallerySelectionModel. Selection changes recolor the
 * background, and action changes refresh the text and the enabled colors. In menu mode, hovering
 * selects the row and a single click fires the action; otherwise a press selects and a double
 * click fires. dispose removes the two listeners the constructor adds.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.accessories.CalloutToolTipManager;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.LanguageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

// Each instance of this class holds a gallery Item and displays it on a JPanel.

final class ItemPanel implements CalloutToolTipManager.Client {
    /**
     * The panel returned by getComponent; the constructor registers it with the callout tooltip
     * manager through this client.
     */
    private final JPanel fComponent;
    private final Item fItem;
    private final Category fCategory;
    private final GalleryModel fModel;
    private FavoriteButton fFavoriteButton;
    private final GallerySelectionModel fSelectionModel;
    private final Dimension fIconSize;
    /**
     * Not final because setMenuBehavior can change it after construction; the mouse listener reads
     * it afresh on every event.
     */
    private boolean fMenuBehavior;
    private final ActionsProvider fMoveActionsProvider;
    private final ChangeListener fSelectionModelListener;
    private ActionListener fCloseListener;
    private final PropertyChangeListener fPropertyListener;
    private IconLabel fIconLabel;
    private JLabel fMainLabel; // label or extended label
    private JLabel fDescriptionLabel; // description or extended description
    private JComponent fButtonBox;
    /**
     * Enabled state for which colors were last applied; handleItemPropertyUpdate compares it with
     * the item so it only recolors when the state actually flips.
     */
    private boolean fIsEnabled;

    private static final int HORIZONTAL_MARGIN = ToolstripSize.GALLERY_ITEM_PANEL_HORIZONTAL_MARGIN.get();
    private static final int VERTICAL_MARGIN = ToolstripSize.GALLERY_ITEM_PANEL_VERTICAL_MARGIN.get();
    /**
     * Compact rows use this for their top and bottom margins in place of VERTICAL_MARGIN.
     */
    private static final int COMPACT_MARGIN = ToolstripSize.GALLERY_ITEM_PANEL_COMPACT_VERTICAL_MARGIN.get();

    ItemPanel(final GalleryModel model, final GallerySelectionModel selectionModel, final Category category, final Item item,
        final ActionsProvider moveActionsProvider, final Runnable favoriteRunnable, final boolean showSelection, final boolean showFavoriteButton, final boolean compact,
        final Dimension iconSize, final boolean menuBehavior) {
        fItem = item;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;
        fMoveActionsProvider = moveActionsProvider;
        final ToolstripTheme theme = ToolstripTheme.getInstance();
        fComponent = new InternalPanel(compact, showSelection);
        // Attaches the item to the component (and below to the description label) so it can be
        // read back with getClientProperty("item").
        fComponent.putClientProperty("item", fItem);
        fIconLabel = new IconLabel();
        fIconLabel.setName("ItemIcon_" + fItem.getName());
        fComponent.add(fIconLabel);
        fMainLabel = new MJLabel();
        // The panel's name has already been set by InternalPanel, so the label name is derived
        // from it, e.g. "Item_foo_Label" for an item named foo.
        fMainLabel.setName(fComponent.getName() + "_Label");
        fComponent.add(fMainLabel);
        // Compact rows get no description label, and fDescriptionLabel stays null;
        // handleItemPropertyUpdate and the layout code test that null to tell the two modes apart.
        if (compact) {
            fMainLabel.setForeground(theme.getPopupSimpleMenuItemColor());
            fMainLabel.setFont(theme.getPopupSimpleMenuItemFont());
        } else {
            fMainLabel.setForeground(theme.getGalleryTitleColor());
            fMainLabel.setFont(theme.getGalleryTitleFont());
            // The extended description is preferred whenever it is non-null.
            fDescriptionLabel = new DescriptionLabel(item.getExtendedDescription() != null ? item.getExtendedDescription() : item.getDescription());
            fDescriptionLabel.setName(fComponent.getName() + "_Description");
            fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
            fDescriptionLabel.setFont(theme.getGalleryDescriptionFont());
            fDescriptionLabel.putClientProperty("item", fItem);
            fComponent.add(fDescriptionLabel);
        }
        fButtonBox = Box.createHorizontalBox();
        fComponent.add(fButtonBox);
        // An item with an auxiliary action gets one permanent DisappearingButton; setArmed then
        // returns early, so the box is never filled with provider buttons too.
        if (item.getAuxiliaryAction() != null) {
            final MJButton auxiliaryItemActionButton = new DisappearingButton(item.getAuxiliaryAction());
            auxiliaryItemActionButton.setMargin(new Insets(1, 1, 1, 1));
            fButtonBox.add(auxiliaryItemActionButton);
        }
        if (showFavoriteButton) {
            fFavoriteButton = new FavoriteButton(item, fModel, favoriteRunnable, false);
            // The favorite button starts enabled only for favorites; setSelected later also
            // enables it while the row is selected.
            fFavoriteButton.setEnabled(fModel.isFavorite(item));
            fComponent.add(fFavoriteButton);
        }
        // Seeded with the opposite of the item's state so the next call sees a mismatch and
        // applies colors once, e.g. an enabled item gives false here, then
        // handleItemPropertyUpdate sets true and applies the normal colors.
        fIsEnabled = !item.isEnabled();
        handleItemPropertyUpdate();
        final LocalMouseListener mouseListener = new LocalMouseListener();
        fComponent.addMouseMotionListener(mouseListener);
        fComponent.addMouseListener(mouseListener);
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                handleItemPropertyUpdate();
            }
        };
        // Any property change on the action, whichever property it is, triggers a full refresh of
        // text and colors.
        item.getAction().addPropertyChangeListener(fPropertyListener);
        fSelectionModelListener = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                // The selection is recomputed from the model for this category and item rather
                // than read from the event, so every row drops its highlight once another row
                // becomes selected.
                final boolean hasFocus = fSelectionModel.isSelected(category, item);
                setSelected(hasFocus);
            }
        };
        fSelectionModel.addChangeListener(fSelectionModelListener);
        // Sets the unselected background before any model change arrives.
        setSelected(false);
        CalloutToolTipManager.getInstance().register(this);
    }

    /**
     * The text is refreshed on every call, using the extended label when present; the colors
     * change only when the enabled state differs from fIsEnabled.
     */
    private void handleItemPropertyUpdate() {
        fMainLabel.setText(fItem.getExtendedLabel() != null ? fItem.getExtendedLabel() : fItem.getLabel());
        if (fIsEnabled != fItem.isEnabled()) {
            fIsEnabled = fItem.isEnabled();
            final ToolstripTheme theme = ToolstripTheme.getInstance();
            if (fItem.isEnabled()) {
                // A null description label means a compact row, which uses the popup menu item
                // color rather than the gallery title color, matching the constructor.
                if (fDescriptionLabel == null) {
                    fMainLabel.setForeground(theme.getPopupSimpleMenuItemColor());
                } else {
                    fMainLabel.setForeground(theme.getGalleryTitleColor());
                    fDescriptionLabel.setForeground(theme.getGalleryDescriptionColor());
                }
            } else {
                fMainLabel.setForeground(theme.getGalleryDisabledColor());
                if (fDescriptionLabel != null) {
                    fDescriptionLabel.setForeground(theme.getGalleryDisabledColor());
                }
            }
        }
        // The new text can change the preferred size, so the layout is redone as well as
        // repainted.
        fComponent.revalidate();
        fComponent.repaint();
    }

    public Item getItem() {
        return fItem;
    }

    @SuppressWarnings("deprecation")
    public void setSelected(final boolean isSelected) {
        if (fFavoriteButton != null) {
            fFavoriteButton.setEnabled(isSelected || fModel.isFavorite(fItem));
        }
        fComponent.setBackground(isSelected ? ToolstripTheme.getInstance().getGallerySelectedBackgroundColor() : ToolstripTheme.getInstance()
            .getGalleryNonSelectedBackgroundColor());
    }

    @SuppressWarnings("deprecation")
    void setArmed(final boolean armed) {
        if (getItem().getAuxiliaryAction() != null) {
            // DisappearingButtons take care of themselves.
            return;
        }
        if (armed) {
            // Building only into an empty box keeps repeated arm calls from duplicating the
            // buttons.
            if (fButtonBox.getComponentCount() == 0) {
                final ActionsProvider auxiliaryItemActionsProvider = fItem.getAuxiliaryActionsProvider();
                if (auxiliaryItemActionsProvider != null) {
                    for (final Action action : auxiliaryItemActionsProvider.getActions()) {
                        final MJButton button = new MJButton(action);
                        MJToolBar.configureButton(button);
                        button.setOpaque(false);
                        fButtonBox.add(button);
                    }
                    // The strut is added only when the provider produced at least one button, so
                    // there is no leading gap before the move buttons.
                    if (fButtonBox.getComponentCount() > 0) {
                        fButtonBox.add(javax.swing.Box.createHorizontalStrut(ToolstripSize.GALLERY_HORIZONTAL_GAP.get()));
                    }
                }
                if (fMoveActionsProvider != null) {
                    for (final Action action : fMoveActionsProvider.getActions()) {
                        fButtonBox.add(Utilities.createMoveButton(action, false));
                    }
                }
                fComponent.revalidate();
                fComponent.repaint();
            }
        } else {
            // Disarming removes everything, including the strut, so the next arm starts again from
            // an empty box.
            if (fButtonBox.getComponentCount() > 0) {
                fButtonBox.removeAll();
                fComponent.revalidate();
                fComponent.repaint();
            }
        }
    }

    void setCloseListener(final ActionListener listener) {
        fCloseListener = listener;
    }

    void setMenuBehavior(final boolean val) {
        fMenuBehavior = val;
    }

    public void dispose() {
        fSelectionModel.removeChangeListener(fSelectionModelListener);
        fItem.getAction().removePropertyChangeListener(fPropertyListener);
    }

// from interface Client:

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public ToolTipContentProvider getToolTipContentProvider() {
        // Tooltip content is whatever the action stores under "tool-tip-content-provider"; the
        // standard Action getValue returns null when the key is absent.
        return (ToolTipContentProvider) fItem.getAction().getValue("tool-tip-content-provider");
    }

    private class LocalMouseListener extends MouseInputAdapter {

        @Override
        public void mousePressed(final MouseEvent e) {
            // Outside menu mode a press selects the row; in menu mode, selection follows
            // mouseMoved instead.
            if (!fMenuBehavior && MJUtilities.isBasicMouseEvent(e) && fItem.isEnabled()) {
                fSelectionModel.setSelectedItem(fCategory, fItem, true);
            }
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            // Trace in menu mode: click count 1 fires and deselects, then count 2 fires nothing
            // more but still calls the close listener. Outside menu mode, count 1 does nothing and
            // count 2 fires, deselects and closes. Counts above 2 are ignored.
            if (MJUtilities.isBasicMouseEvent(e) && fItem.isEnabled()) {
                if (e.getClickCount() == 1) {
                    if (fMenuBehavior) {
                        fireAction(e);
                        fSelectionModel.deselect();
                    }
                } else if (e.getClickCount() == 2) {
                    if (!fMenuBehavior) {
                        fireAction(e);
                        fSelectionModel.deselect();
                    }
                    if (fCloseListener != null) {
                        // The close listener receives a null event.
                        fCloseListener.actionPerformed(null);
                    }
                }
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            // A drag is treated as a move, so in menu mode dragging across rows still moves the
            // selection.
            mouseMoved(e);
        }

        @Override
        public void mouseMoved(final MouseEvent e) {
            if (fMenuBehavior && fItem.isEnabled()) {
                fSelectionModel.setSelectedItem(fCategory, fItem, true);
            }
        }

        private void fireAction(final MouseEvent e) {
            // The event reuses the mouse event's source and carries a null command string.
            final ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null);
            UIEventLogger.logClick(fItem.getName(), getComponent(), "LIST_ITEM");
            fItem.getAction().actionPerformed(ae);
            // The toolstrip is notified only after the item's action has run.
            TSUtil.toolstripActionProcessed(getComponent());
        }
    }

    /**
     * In CJK locales, reports a preferred width 1.2 times the normal one, e.g. 200 becomes 240
     * after rounding.
     */
    private static class DescriptionLabel extends MJLabel {
        float CJKScalingFactor = 1.2f;

        DescriptionLabel(String description) {
            super(description);
        }

        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            if (LanguageUtils.isCJK()) {
                dim.width = Math.round(dim.width * CJKScalingFactor); // Widen description label
            }
            return dim;
        }
    }

    /**
     * With a null layout, doLayout positions every child by hand, and getPreferredSize uses the
     * same gap arithmetic so both agree.
     */
    private class InternalPanel extends MJPanel {
        private final boolean iShowSelection;

        InternalPanel(final boolean compact, final boolean showSelection) {
            // Rows in the favorites category are named "favorites:foo" and others "Item_foo", so
            // the same item shown in both places gets distinct names.
            this.setName((fCategory.equals(Category.FAVORITES) ? "favorites:" : "Item_") + fItem.getName());
            setLayout(null);
            iShowSelection = showSelection;
            if (compact) {
                setBorder(BorderFactory.createEmptyBorder(COMPACT_MARGIN, HORIZONTAL_MARGIN, COMPACT_MARGIN, HORIZONTAL_MARGIN));
            } else {
                // Non-compact rows get a one-pixel bottom separator line in addition to the empty
                // margins.
                setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xD5, 0xD5, 0xD5)),
                    BorderFactory.createEmptyBorder(VERTICAL_MARGIN, HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN)));
            }
        }

        @Override
        public Dimension getPreferredSize() {
            final Insets insets = getInsets();
            final Dimension icon = fIconLabel.getPreferredSize();
            final Dimension main = fMainLabel.getPreferredSize();
            final Dimension description = fDescriptionLabel == null ? new Dimension() : fDescriptionLabel.getPreferredSize();
            final Dimension buttonArea = fButtonBox.getPreferredSize();
            final Dimension favoriteArea = fFavoriteButton == null ? new Dimension(-insets.left / 2, 0) : fFavoriteButton.getPreferredSize(); // Add lost space from buttonArea to favoriteArea
            // The height fits the taller of the icon and the title stacked on top of the
            // description.
            final int height = insets.top + insets.bottom + Math.max(icon.height, main.height + description.height);
            // insets.left appears three times: before the icon, between icon and text, and between
            // text and buttons. With left 8, right 8 and no favorite button, favoriteArea is -4,
            // so width = 24 + 8 + icon + text + buttons - 4.
            final int width = 3 * insets.left + insets.right + icon.width + Math.max(main.width, description.width) + buttonArea.width + favoriteArea.width;
            return new Dimension(width, height);
        }

        @Override
        public void doLayout() {
            final Insets insets = getInsets();
            final int w = getWidth();
            final int h = getHeight();
            final Dimension icon = fIconLabel.getPreferredSize();
            final Dimension main = fMainLabel.getPreferredSize();
            final Dimension description = fDescriptionLabel == null ? new Dimension() : fDescriptionLabel.getPreferredSize();
            final Dimension buttonArea = fButtonBox.getPreferredSize();
            final Dimension favoriteArea = fFavoriteButton == null ? new Dimension(-insets.left / 2, 0) : fFavoriteButton.getPreferredSize(); // Add lost space from buttonArea to favoriteArea
            int x = insets.left;
            // The width left for the labels; when the row is narrower than preferred, the labels
            // are clipped to it.
            int maxWidth = w - 3 * insets.left - icon.width - buttonArea.width - favoriteArea.width - insets.right;
            fIconLabel.setBounds(x, (h - icon.height) / 2, icon.width, icon.height);
            x += icon.width + insets.left;
            // Title and description are centered vertically as one block, and the description is
            // placed directly under the title's actual bounds.
            fMainLabel.setBounds(x, (h - main.height - description.height) / 2, Math.min(main.width, maxWidth), main.height);
            if (fDescriptionLabel != null)
                fDescriptionLabel.setBounds(x, fMainLabel.getY() + fMainLabel.getHeight(), Math.min(description.width, maxWidth), description.height);
            // With left 8 and right 8 and no favorite button, favoriteArea.width is -4 and x = w -
            // 8 - buttons + 4 - 4, so the box sits flush against the right inset; with a favorite
            // button, a gap of 4 separates the box from it.
            fButtonBox.setBounds(w - insets.right - buttonArea.width - favoriteArea.width - insets.left / 2, (h - buttonArea.height) / 2, buttonArea.width, buttonArea.height);
            if (fFavoriteButton != null)
                fFavoriteButton.setBounds(w - insets.right - favoriteArea.width, (h - favoriteArea.height) / 2, favoriteArea.width, favoriteArea.height);
        }

        @Override
        public void paintComponent(final Graphics g) {
            super.paintComponent(g);
            // This highlight reflects the action's own selected state, not gallery selection;
            // because of the cast, the item's action must be an MJAbstractAction whenever
            // showSelection is set.
            if (iShowSelection) {
                if (((MJAbstractAction) fItem.getAction()).isSelected()) {
                    //When showSelection is true, we paint button highlight to indicate that the current item is selected
                    Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
                    rect = LAFUtil.getButtonRect(rect).getBounds();
                    LAFUtil.drawButtonPressedRect((Graphics2D) g, rect, ToolstripTheme.getInstance());
                }
            }
        }
    }

    /**
     * The preferred size is the fixed fIconSize when one is given, otherwise the icon's own size
     * after resizable icons are reset to their preferred size.
     */
    private class IconLabel extends JComponent {

        @Override
        public Dimension getPreferredSize() {
            // resizable icons are set to their preferred size before measuring
            if (fIconSize != null) {
                return new Dimension(fIconSize);
            } else {
                final Icon icon = fItem.getIcon();
                if (icon instanceof ResizableIcon)
                    ((ResizableIcon)icon).setToPreferredSize();
                return new Dimension(icon.getIconWidth(), icon.getIconHeight());
            }
        }

        @Override
        public void paintComponent(final Graphics g) {
            Icon icon = fItem.getIcon();
            if(icon instanceof ResizableIcon){//Resizable icons are set to the correct dimension before painting
                if (fIconSize != null) {
                    ((ResizableIcon)icon).setDimension(fIconSize.width, fIconSize.height);
                } else {
                    ((ResizableIcon)icon).setToPreferredSize();
                }
            }
            // Disabled items are painted with the look-and-feel's disabled variant of the icon.
            if (!fItem.isEnabled()) {
                icon = LAFUtil.getDisabledIcon(this, icon);
            }
            super.paintComponent(g);
            // The icon is drawn at x = 0 and centered vertically in the label.
            icon.paintIcon(this, g, 0, (getHeight() - icon.getIconHeight()) / 2);
        }
    }
}
