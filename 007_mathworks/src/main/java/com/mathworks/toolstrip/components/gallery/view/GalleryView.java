package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.popupview.FavoriteAction;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the toolstrip {@link com.mathworks.toolstrip.components.gallery.Gallery}
 */
public class GalleryView extends TSPanel implements HasMnemonic, TSContextMenuContributor {

    private GalleryModel fModel;

    private PropertyChangeListener fModelListener;
    private ItemPopupMenuCustomizer fPopupMenuCustomizer;

    private TSButton fMoreButton;
    private int fNumberOfColumnsCurrentlyShowing;
    private int fFirstButtonIndex;

    private final GalleryOptions fOptions;
    private final GalleryViewSetting fViewSetting;
    private List<GalleryPopup.Listener> fPopupListeners = new ArrayList<GalleryPopup.Listener>();
    private MJLayeredPane fInnerPanel;
    private List<JButton> fButtons = new ArrayList<JButton>();
    private java.beans.PropertyChangeListener fSelectionListener;
    private BusyAffordanceProxy fBusyAffordance;
    private javax.swing.JButton fOverlayButton;

    // need to remember last generated popup so we can dispose it
    private GalleryPopup fPopup;

    private Dimension fIconSize;

    private static final int BOTTOM_MARGIN = ToolstripSize.GALLERY_VIEW_BOTTOM_MARGIN.get();
    private static final int MORE_BUTTON_WIDTH = ToolstripSize.GALLERY_MORE_BUTTON_WIDTH.get();
    private static final int MINIMUM_POPUP_WIDTH = ToolstripSize.GALLERY_POPUP_MIN_WIDTH.get();

    private static final String CATEGORY_PROPERTY_KEY = "GALLERY_CATEGORY_PROPERTY_KEY";

    /**
     * Constructs a new GalleryView
     *
     * @param model The {@link com.mathworks.toolstrip.components.gallery.model.GalleryModel} to back the gallery
     * @param options The {@link com.mathworks.toolstrip.components.gallery.GalleryOptions} for the gallery
     */
    public GalleryView(@NotNull GalleryModel model, GalleryOptions options) {
        this(model, options, new GalleryViewSetting(options));
    }
    
    /**
     * Constructs a new GalleryView
     *
     * @param model The {@link com.mathworks.toolstrip.components.gallery.model.GalleryModel} to back the gallery
     * @param options The {@link com.mathworks.toolstrip.components.gallery.GalleryOptions} for the gallery
     * @param viewSetting The {@link com.mathworks.toolstrip.components.gallery.GalleryViewSetting} for the gallery
     */
    public GalleryView(@NotNull GalleryModel model, GalleryOptions options, GalleryViewSetting viewSetting) {
        fModel = model;
        fOptions = options;
        fViewSetting = viewSetting;
        // No layout manager: doLayout places the inner panel and the More button by hand.
        setLayout(null);
        ToolstripTheme theme = ToolstripTheme.getInstance();

        fInnerPanel = new MJLayeredPane() {
            @Override
            public void paintComponent(Graphics g) {
                int w = getWidth();
                int h = getHeight();
                Graphics2D g2d = (Graphics2D)g;
                g2d.setColor(new Color(0xf0f0f0));
                g2d.fillRect(0,0,w,h);
                super.paintComponent(g);
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // The icon size is captured once, on the first paint that has buttons, from the
                // first visible button, and is never reset. The popup receives it, so it is still
                // null if the popup opens before such a paint.
                if (fIconSize == null && !fButtons.isEmpty()) {
                    Icon icon = fButtons.get(fFirstButtonIndex).getIcon();
                    fIconSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
                }
            }
        };
        // Buttons, overlay and busy indicator are positioned by GalleryView.doLayout, not by a
        // layout manager.
        fInnerPanel.setLayout(null);
        fInnerPanel.setFocusable(true);
        fInnerPanel.setBorder(BorderFactory.createLineBorder(theme.getGalleryViewOutlineColor()));
        fInnerPanel.setOpaque(true);
        fInnerPanel.setFocusable(false);
        add(fInnerPanel);

        fOverlayButton = new HintButton();
        fOverlayButton.setVisible(false);
        // PALETTE_LAYER sits above the buttons in DEFAULT_LAYER, so the overlay draws over them.
        fInnerPanel.add(fOverlayButton, JLayeredPane.PALETTE_LAYER);

        fBusyAffordance = new BusyAffordanceProxy();
        // POPUP_LAYER is above the overlay's layer, so the busy indicator covers the overlay when
        // both are shown.
        fInnerPanel.add(fBusyAffordance.getComponent(), JLayeredPane.POPUP_LAYER);
        fBusyAffordance.getComponent().setVisible(false);

        // Only galleries that show selection listen for "checked" changes. The relayout lets
        // doLayout bring a newly selected item into view.
        if (fOptions.showSelection()) {
            fSelectionListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if ("checked".equals(event.getPropertyName())) {
                        revalidate();
                        repaint();
                    }
                }
            };
        }

        // set up listener so we update the gallery when items are changed
        fModelListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                refresh();
            }
        };
        // The listener is registered before the first refresh. Every model property change
        // rebuilds all buttons.
        fModel.addPropertyChangeListener(fModelListener);
        refresh();

        // With popup type NONE there is no More button and fMoreButton stays null, which every
        // later use checks.
        if (fOptions.getInitialPopupView() != GalleryOptions.PopupViewType.NONE) {
            // set up more button - its action shows the popup
            fMoreButton = new MoreButton();
            fMoreButton.setAction(new PopupAction());
            fMoreButton.setToolTipText(GalleryResources.getString("showmore.tooltip"));
            add(fMoreButton);
        }

        // need a listener to dispose popup when it's hidden
        fPopupListeners.add(new GalleryPopup.Listener() {
            public void galleryPopupShown(GalleryPopup popup) { }

            @Override
            public void galleryPopupHidden(GalleryPopup popup) {
                if (fPopup != null) {
                    fPopup.dispose();
                    fPopup = null;
                }
            }
        });
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        if (fMoreButton != null) {
            ((JComponent)fMoreButton).putClientProperty("nameQualifier", getName());
        }
    }

    /**
     * Gets the {@link com.mathworks.toolstrip.components.gallery.model.GalleryModel} that backs the GalleryView
     */
    public GalleryModel getModel() {
        return fModel;
    }

    /**
     * Sets the {@link com.mathworks.toolstrip.components.gallery.model.GalleryModel} to back the GalleryView
     */
    public void setModel(@NotNull GalleryModel model) {
        // Setting the same model does nothing. Otherwise the listener moves to the new model
        // before the rebuild.
        if (model != fModel) {
            // remove listener from old model, add listener to new model, set new model
            fModel.removePropertyChangeListener(fModelListener);
            model.addPropertyChangeListener(fModelListener);
            fModel = model;
            refresh();
        }
    }

    /**
     * Gets the {@link com.mathworks.toolstrip.components.gallery.GalleryOptions} for this gallery. The options cannot be changed.
     */
    public GalleryOptions getOptions() {
        return fOptions;
    }

    /**
     * Sets the mnemonic for the More button
     */
    public void setMoreButtonMnemonic(String mnemonic) {
        if (fMoreButton != null) {
            fMoreButton.setButtonMnemonic(mnemonic);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restores each button to its action's enabled state rather than turning every
        // button on.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            if (fMoreButton != null) {
                fMoreButton.setEnabled(enabled);
            }
            for (JButton button : fButtons) {
                if (enabled) {
                    button.setEnabled(button.getAction().isEnabled());
                } else {
                    button.setEnabled(false);
                }
            }
        }
    }

    /**
     * Gets the more button, or null if the gallery has no popup.
     */
    public JButton getMoreButton() {
        return fMoreButton;
    }

    /**
     * Gets the {@link com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup} that is showing
     *
     * @return the popup that is showing, or null if the popup is not showing
     */
    public GalleryPopup getPopup() {
        return fPopup;
    }

    /**
     * Adds a popup listener.
     */
    public void addPopupListener(GalleryPopup.Listener listener) {
        fPopupListeners.add(listener);
    }

    /**
     * Removes a popup listener.
     */
    public void removePopupListener(GalleryPopup.Listener listener) {
        fPopupListeners.remove(listener);
    }

    /**
     * Gets the minimum number of columns that need to be on the gallery
     */
    public int getMinimumCols() {
        return fOptions.getMinColumnCount();
    }

    /**
     * Sets the {@link ItemPopupMenuCustomizer} for this gallery.
     */
    public void setPopupMenuCustomizer(ItemPopupMenuCustomizer customizer) {
        fPopupMenuCustomizer = customizer;
    }

    /**
     * Indicates whether the gallery is busy.
     * @param isBusy <code>true</code> when updating is busy
     */
    public void setBusy(boolean isBusy) {
        if (isBusy) {
            fBusyAffordance.getComponent().setVisible(true);
            fBusyAffordance.start();
        } else {
            fBusyAffordance.getComponent().setVisible(false);
            fBusyAffordance.stop();
        }
    }

    /**
     * Sets a clickable overlay that appears in the middle of the Gallery where the &quot;busy&quot; overlay appears.
     * If the action is <code>null</code> the overlay is removed, otherwise the action will be triggered by an overlay
     * button showing the action.
     * @param action the action to trigger when the overlay button is clicked, can be null
     */
    public void setOverlayAction(final Action action) {
        if (action == null) {
            fOverlayButton.setVisible(false);
        } else {
            fOverlayButton.setAction(action);
            fOverlayButton.setVisible(true);
        }
        revalidate();
        repaint();
    }

    /**
     * Sets a text message that appears in the middle of the Gallery where the &quot;busy&quot; overlay appears.
     * If the message is <code>null</code> the overlay is removed.
     * @param message the overlay text, can be null
     */
    public void setOverlayText(final String message) {
        if (message == null) {
            fOverlayButton.setVisible(false);
            revalidate();
            repaint();
        } else {
            // The message is shown as the label of a disabled action, so the text appears but
            // clicking it does nothing.
            final javax.swing.Action overlayAction = new com.mathworks.mwswing.MJAbstractAction(message) {
                public void actionPerformed(ActionEvent e) {}
            };
            overlayAction.setEnabled(false);
            setOverlayAction(overlayAction);
        }
    }

    private void refresh() {
        // A rebuild always starts the visible page at the first button again.
        fFirstButtonIndex = 0;
        
        // Old buttons are detached from the panel and from their action's selection listener
        // before disposal, so a shared action no longer triggers relayouts of this view.
        for (Iterator<JButton> it = fButtons.iterator(); it.hasNext(); ) {
            JButton button = it.next();
            fInnerPanel.remove(button);
            if (fSelectionListener != null && button.getAction() != null) {
                button.getAction().removePropertyChangeListener(fSelectionListener);
            }
            MJUtilities.dispose(button);
        }
        fButtons.clear();

        // Find the maximum number of buttons that will fit, based on
        // MaxColumnCount and RowCount. If the gallery has MaxColumnCount==Integer.MAX_VALUE,
        // there is no limit.
        int buttonCount = Integer.MAX_VALUE;
        if (fOptions.getMaxColumnCount()!=Integer.MAX_VALUE) {
            buttonCount = fOptions.getRowCount()*fOptions.getMaxColumnCount();
        }
        List<Item> itemsOnToolStrip = new ArrayList<Item>();
        // In favorites-only mode only the FAVORITES category feeds the toolstrip.
        List<Category> modelCategories = fOptions.showOnlyFavoritesOnToolstrip() ? Collections.singletonList(Category.FAVORITES) : fModel.getCategories();
        for (Iterator<Category> catIter = modelCategories.iterator(); catIter.hasNext(); ) {
            Category category = catIter.next();
            for (Iterator<Item> itemIter = fModel.getItems(category).iterator(); itemIter.hasNext(); ) {
                Item item = itemIter.next();
                // stop if enough buttons have been created, unless selection is shown
                if (fButtons.size() < buttonCount || fOptions.showSelection()) {
                    // don't add item to the toolstrip if it's already been added
                    if (!itemsOnToolStrip.contains(item)) {
                        itemsOnToolStrip.add(item);
                        // One or two rows give vertical buttons; three or more give horizontal
                        // ones.
                        final GalleryButton button = new GalleryButton(item.getAction(), fOptions.getRowCount() < 3 ? ButtonOrientation.VERTICAL : ButtonOrientation.HORIZONTAL);
                        button.setLabelLineCount(fOptions.getLabelLineCount());
                        button.setShowSelection(fOptions.showSelection());
                        button.setScaleIcon(fOptions.iconScalingEnabled());
                        if (fSelectionListener != null) {
                            button.getAction().addPropertyChangeListener(fSelectionListener);
                        }
                        button.putClientProperty("item", item);
                        button.putClientProperty(CATEGORY_PROPERTY_KEY, category);

                        button.setName(item.getName());
                        if (!isEnabled()) {
                            button.setEnabled(false);
                        }
                        fButtons.add(button);
                        fInnerPanel.add(button, JLayeredPane.DEFAULT_LAYER);
                    }
                } else {
                    // This leaves only the inner loop. Once the cap is reached, each remaining
                    // category breaks on its first item.
                    break;
                }
            }
        }
        revalidate();
        repaint();
    }

    public Mnemonic getComponentMnemonic() {
        return fMoreButton == null ? null : fMoreButton.getComponentMnemonic();
    }

    public MnemonicsProvider getMnemonicsProvider() {
        return fMoreButton == null ? null : fMoreButton.getMnemonicsProvider();
    }

    // Helpers

    private static int getNumberOfItemsInModel(GalleryModel model) {
        // Items in FAVORITES are skipped, but an item listed under two other categories is still
        // counted twice.
        int itemCount = 0;
        for (Iterator<Category> catIter = model.getCategories().iterator(); catIter.hasNext(); ) {
            Category category = catIter.next();
            // skip the favorites category since that's just more links to the same items
            if (!category.equals(Category.FAVORITES)) {
                itemCount += model.getItems(category).size();
            }
        }
        return itemCount;
    }

    /**
     * Number of columns this gallery currently takes up.
     * @return the maximum column count if one is set, otherwise the number of items but at least the minimum column count
     */
    public int getNumberOfColumnsInGalleryView() {
        int itemCount;
        // A set maximum is returned as is, even when the model has fewer items.
        if (fOptions.getMaxColumnCount()!=Integer.MAX_VALUE) {
            return fOptions.getMaxColumnCount();
        }

        itemCount = fOptions.showOnlyFavoritesOnToolstrip() ? fModel.getItems(Category.FAVORITES).size() : getNumberOfItemsInModel(fModel);
        // With no maximum there is one column per item, but at least the minimum. For example, 3
        // items and a minimum of 5 give 5. The row count is not considered.
        return Math.max(itemCount, fOptions.getMinColumnCount());
    }

    // Widget Implementation

    @Override
    public void doLayout() {
        int w = getWidth();
        int h = getHeight();

        Insets borderInsets = fInnerPanel.getInsets();

        // calculate size available for buttons
        int headerHeight = h-BOTTOM_MARGIN;
        // The More button takes a fixed-width strip on the right.
        int innerWidth = w-(fMoreButton==null ? 0 : MORE_BUTTON_WIDTH);
        int innerHeight = headerHeight-borderInsets.top-borderInsets.bottom;
        // This is the width left for buttons inside the border and both horizontal margins.
        int dispositionInnerWidth = innerWidth-borderInsets.left-borderInsets.right-2*GalleryConstants.HMARGIN;

        // set size of inner panel
        fInnerPanel.setBounds(0, 0, innerWidth, headerHeight);

        // The height left after the vertical margins is shared among the rows.
        int imageHeight = computeButtonHeight(innerHeight-2*GalleryConstants.VMARGIN);
        int rowCount = fOptions.getRowCount();

        // Column width is a ratio of button height, e.g. height 40 times ratio 1.5 gives 60.
        int buttonWidth = (int) (imageHeight*fOptions.getColumnWidth());

        // n columns need n widths plus n-1 gaps, hence one gap added to the width. For example,
        // width 300, button 48 and gap 2 give 302/50 = 6 columns using 298 pixels.
        int numberOfColumns = (dispositionInnerWidth+GalleryConstants.HGAP)/(buttonWidth+GalleryConstants.HGAP);

        // ensure that items that are selected are visible
        int buttonIndex = 0;
        // Here every button's action must be an MJAbstractAction.
        if (fOptions.showSelection()) {
            int itemCount = rowCount*numberOfColumns;

            // look for the selected item
            int selectedIndex = 0;
            // With nothing selected the loop ends at fButtons.size(), and the first page is shown.
            for (selectedIndex = 0; selectedIndex<fButtons.size(); selectedIndex++) {
                MJAbstractAction action = (MJAbstractAction)fButtons.get(selectedIndex).getAction();
                if (action.isSelected()) {
                    break;
                }
            }

            // is the item showing?
            if (selectedIndex>=itemCount && selectedIndex<fButtons.size()) {
                if (selectedIndex>=fFirstButtonIndex && selectedIndex<fFirstButtonIndex+itemCount) {
                    // yes, it's showing already so keep first button where is current is
                    buttonIndex = fFirstButtonIndex;
                } else {
                    // no, it's not showing, so calculate first button so that item is visible
                    JButton selectedButton = fButtons.get(selectedIndex);
                    // This literal equals CATEGORY_PROPERTY_KEY.
                    Category selectedCategory = (Category)selectedButton.getClientProperty("GALLERY_CATEGORY_PROPERTY_KEY");
                    Item selectedItem = (Item)selectedButton.getClientProperty("item");
                    // The page starts at the first button of the selected item's category. If that
                    // would push the selection off the page, the page starts so the selection is
                    // the last visible button. For example, with a page of 8 and the selection at
                    // index 20: offset 3 in its category gives start 17; offset 10 gives start 13,
                    // showing 13 to 20.
                    int skipCount = fModel.getItems(selectedCategory).indexOf(selectedItem);
                    buttonIndex = selectedIndex-skipCount;
                    if (selectedIndex-buttonIndex>=itemCount) {
                        buttonIndex = selectedIndex-itemCount+1;
                    }
                }
            }
            fFirstButtonIndex = buttonIndex;
        }

        // set all of the skipped buttons to zero size
        for (int skipIndex = 0; skipIndex<buttonIndex; skipIndex++) {
            fButtons.get(skipIndex).setBounds(0, 0, 0, 0);
        }

        int itemY = borderInsets.top+GalleryConstants.VMARGIN;
        int thisRowButtonCount = 0;
        int currentRowCount = 0;
        // Rows are filled left to right, top to bottom, until the rows or the buttons run out.
        while (currentRowCount<rowCount && buttonIndex<fButtons.size()) {
            int itemX = borderInsets.left+GalleryConstants.HMARGIN;
            while (thisRowButtonCount<numberOfColumns && buttonIndex<fButtons.size()) {
                // set up button size/location
                fButtons.get(buttonIndex).setBounds(itemX, itemY, buttonWidth, imageHeight);

                // on to the next button
                thisRowButtonCount++;
                buttonIndex++;
                itemX += buttonWidth+GalleryConstants.HGAP;
            }

            thisRowButtonCount = 0;
            currentRowCount++;
            itemY += imageHeight+GalleryConstants.VGAP;
        }

        // set all of the remaining buttons to zero size
        for (int skipIndex = buttonIndex; skipIndex<fButtons.size(); skipIndex++) {
            fButtons.get(skipIndex).setBounds(0, 0, 0, 0);
        }

        // This is remembered for the popup width computed in PopupAction.
        fNumberOfColumnsCurrentlyShowing = numberOfColumns;

        if (fMoreButton != null) {
            fMoreButton.setBounds(w-MORE_BUTTON_WIDTH, 0, MORE_BUTTON_WIDTH, headerHeight);
        }

        // The busy indicator takes precedence. The overlay is moved out of view at zero size but
        // keeps its visible flag, so it reappears at the first layout after busy ends.
        if (fBusyAffordance.getComponent().isVisible()) {
            final java.awt.Dimension busySize = fBusyAffordance.getComponent().getPreferredSize();
            fBusyAffordance.getComponent().setBounds((innerWidth - busySize.width)/2, (headerHeight - busySize.height)/2, busySize.width, busySize.height);
            fOverlayButton.setBounds(w, h, 0, 0);
        } else if (fOverlayButton.isVisible()) {
            final java.awt.Dimension overlayButtonSize = fOverlayButton.getPreferredSize();
            fOverlayButton.setBounds((innerWidth - overlayButtonSize.width)/2, (headerHeight - overlayButtonSize.height)/2, overlayButtonSize.width, overlayButtonSize.height);
        }
    }

    public void customizeContextMenu(JPopupMenu menu, Item item) {
        if (fPopupMenuCustomizer != null) {
            fPopupMenuCustomizer.customize(menu, item);
        }
    }

    // TSContextMenuContributor implementation
    public void contributeToToolstripContextMenu(JPopupMenu popupMenu, MouseEvent event) {
        // Item entries are added only for events from gallery buttons that carry an "item"
        // property. "retain-overlays" is set on the menu in every case.
        if (event.getComponent() instanceof GalleryButton) {
            JComponent button = (JComponent)event.getComponent();
            Item item = (Item)button.getClientProperty("item");
            if (item != null) {
                if (fOptions.supportFavorites()) {
                    FavoriteAction action = new FavoriteAction(item, fModel);
                    action.putValue(Action.SMALL_ICON, null);
                    // The favorite toggle goes to the top of the menu, without an icon.
                    popupMenu.insert(action, 0);
                }
                Action action = item.getAction();
                if (action != null) {
                    TSContextMenuContributor contributor = (TSContextMenuContributor)action.getValue("toolstrip-context-menu-contributor");
                    if (contributor != null) {
                        // keep the last two menu components after the contributor's items
                        int count = popupMenu.getComponentCount();
                        Component extraSeparator;
                        Component lastSeparator;
                        if (count>2) {
                            lastSeparator = popupMenu.getComponent(count-2);
                            extraSeparator = popupMenu.getComponent(count-1);
                            popupMenu.remove(count-1);
                            popupMenu.remove(count-2);
                        } else {
                            lastSeparator = null;
                            extraSeparator = null;
                        }
                        contributor.contributeToToolstripContextMenu(popupMenu, event);
                        if (lastSeparator!=null && extraSeparator!=null) {
                            popupMenu.add(lastSeparator);
                            popupMenu.add(extraSeparator);
                        }
                    }
                }
                if (fPopupMenuCustomizer != null) {
                    fPopupMenuCustomizer.customize(popupMenu, item);
                }
            }
        }
        popupMenu.putClientProperty("retain-overlays", true);
    }

    // Size Implementation

    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int height) {
        return getPreferredWidth(getNumberOfColumnsInGalleryView(), height);
    }

    /**
     * Gets the preferred width for the given number of columns.
     *
     * @param numberOfColumns The desired number of columns
     * @param height The height for the GalleryView
     */
    public int getPreferredWidth(int numberOfColumns, int height) {
        Insets borderInsets = fInnerPanel.getInsets();
        // n buttons and n-1 gaps, plus both margins and the border. For example, 4 columns of 60
        // with gap 2, margin 3 and a 1-pixel border give 4*62-2+6+2 = 254, plus the More button
        // width when present.
        int innerWidth = numberOfColumns*(computeButtonSize(height).width+GalleryConstants.HGAP)-GalleryConstants.HGAP+2*GalleryConstants.HMARGIN+borderInsets.left+borderInsets.right;
        if (fMoreButton != null) {
            innerWidth += MORE_BUTTON_WIDTH;
        }
        return innerWidth;
    }

    /**
     * Same arithmetic as doLayout for any height: the border, bottom margin and vertical margins
     * are removed before the height is split among rows.
     */
    private Dimension computeButtonSize(int height) {
        Insets borderInsets = fInnerPanel.getInsets();
        int paneHeight = height-borderInsets.top-borderInsets.bottom;
        int headerHeight = paneHeight-BOTTOM_MARGIN;
        int innerHeight = headerHeight-2*GalleryConstants.VMARGIN;
        int imageHeight = computeButtonHeight(innerHeight);
        int imageWidth = (int)(imageHeight*fOptions.getColumnWidth());
        return new Dimension(imageWidth, imageHeight);
    }

    private int computeButtonHeight(int availableHeight) {
        int rowCount = fOptions.getRowCount();
        // Rows share the height minus the gaps between them. For example, 70 pixels, 3 rows and
        // gap 2 give (70-4)/3 = 22.
        int imageHeight = rowCount<=1 ? availableHeight : (availableHeight-(rowCount-1)*GalleryConstants.VGAP)/rowCount;
        return imageHeight;
    }

    private class PopupAction extends MJAbstractAction {
        @Override
        public void actionPerformed(ActionEvent event) {
            // clear any showing mnemonics, then build and show the popup later on the event queue
            MnemonicsManagers.get().clear();
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    int width = getPopupWidth();
                    Dimension size = computeButtonSize(getHeight());
                    // The popup is kept in fPopup so the hide listener can dispose it.
                    fPopup = new GalleryPopup(fModel, fOptions, fViewSetting.getViewType(), width, size, fIconSize);
                    fPopup.show(GalleryView.this, 1, fPopupListeners);
                    fPopup.addAttributeChangeListener(new AttributeChangeListener() {
                        public void attributeChange(AttributeChangeEvent event) {
                            // A view type chosen in the popup is stored, so the next popup opens
                            // with it.
                            if (event.getAttribute() == GalleryPopup.VIEW_TYPE) {
                                fViewSetting.setViewType((GalleryOptions.PopupViewType)event.getNewValue());
                            }
                        }
                    });
                }
            });
        }

        private int getPopupWidth() {
            int height = getHeight();
            Dimension size = computeButtonSize(height);
            // This starts from the number of columns shown in the toolstrip at the last layout.
            int width = getPreferredWidth(fNumberOfColumnsCurrentlyShowing, height);
            if (width<MINIMUM_POPUP_WIDTH) {
                // use enough columns to reach the minimum popup width
                Insets borderInsets = fInnerPanel.getInsets();
                // Columns needed for the minimum width are rounded up. For example, 400 pixels of
                // space with buttons 90 wide gives (400+89)/90 = 5.
                int desiredButtonSpace = MINIMUM_POPUP_WIDTH-2*GalleryConstants.HMARGIN-borderInsets.left-borderInsets.right+GalleryConstants.HGAP;
                int desiredColumnCount = (desiredButtonSpace+size.width-1)/size.width;
                width = getPreferredWidth(desiredColumnCount, height);
            } else if (fMoreButton != null) {
                // Otherwise the More button strip is left out of the popup width.
                width -= MORE_BUTTON_WIDTH;
            }
            return width;
        }
    }
}
