/*
 * Builds the browse form of a gallery popup: a category list and an item list side by side, with a
 * details pane to their right or below them. Selecting a category points the item model at that
 * category and selects its first item. Selecting an item updates the shared selection model and
 * shows the item's details view or tool-tip content. Both list models listen to the gallery model
 * and turn its property changes into contents-changed events, which also reset the hover trackers.
 * Favorites are toggled from a hover star button or the context menu, normally through short
 * timer-driven animations on a layered pane that change the gallery model only when they end.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jdesktop.animation.timing.interpolation.Interpolator;
import org.jdesktop.animation.timing.interpolation.SplineInterpolator;

/**
 * Owns every Swing component of the view; callers reach it only through the ViewBuilder methods,
 * and the layered pane returned by getComponent is its root.
 */
public class BrowseView implements ViewBuilder {
    private final GalleryModel fModel;
    private final GalleryOptions fOptions;
    private final ItemModel fItemModel;
    private final JLayeredPane fLayeredPane;
    private final JSplitPane fMainSplit;
    private final MJList fCategoryList;
    private final MJList fItemList;
    private final JPanel fDetailsPanel;
    private final FavoriteButton fFavoriteButton;
    /**
     * Handed out by getSelectionModel and updated from the item list's selection listener.
     */
    private final GallerySelectionModel fSelectionModel = new GallerySelectionModel();
    /**
     * Hover trackers; the renderers read their iOverIndex to choose the hover background, so each
     * list needs its own tracker.
     */
    private final ListMouseListener fItemMouseListener;
    private final ListMouseListener fCategoryMouseListener;
    /**
     * Non-null only while a removal animation runs; ItemRenderer reads it to blank the fading row,
     * and FavoriteRemoveAnimator.finish sets it back to null.
     */
    private FavoriteRemoveAnimator fFavoriteRemoveAnimator;

    /**
     * Width in pixels the details pane must keep for it to sit to the right of the lists; with
     * less room it goes below them.
     */
    private static final int MINIMUM_DETAILS_SIZE = 300;
    /**
     * Heights returned by getPreferredHeight; the bottom layout needs more height because the
     * details pane takes part of it.
     */
    private static final int PREFERRED_HEIGHT_WITH_RIGHT_DETAILS = 600;
    private static final int PREFERRED_HEIGHT_WITH_BOTTOM_DETAILS = 800;

    // Sample text used to estimate the width needed for the item titles.
    private static final String PROTOTYPE_LABEL =  "Example Title 1234567890";

    /**
     * Padding in pixels around each item cell, used both for the cell size and for placing the
     * star button inside the cell.
     */
    private static final int VERTICAL_CELL_MARGIN = 2;
    private static final int HORIZONTAL_CELL_MARGIN = 3;

    /**
     * Timer tick in milliseconds (about 30 frames per second) and total animation length, so one
     * animation takes about 23 ticks.
     */
    private static final int ANIMATION_INTERVAL = 33;
    private static final int ANIMATION_DURATION = 750;

    /**
     * Wires models, lists, splits and listeners in order; the initial category selection is made
     * last, so both selection listeners are already attached and fire for it.
     */
    public BrowseView(final GalleryModel model,
                      GalleryOptions options,
                      int viewWidth) {
        fModel = model;
        fOptions = options;

        // Each model registers itself with fModel in its constructor; dispose removes both
        // registrations.
        final CategoryModel categoryModel = new CategoryModel();
        fItemModel = new ItemModel();

        fCategoryList = new MJList(categoryModel);
        fCategoryList.setName("CategoryList");
        fCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fCategoryList.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        fCategoryList.setCellRenderer(new CategoryRenderer());

        // The same object tracks hover and listens for list data changes, so a refill of the list
        // clears a stale hover index.
        fCategoryMouseListener = new ListMouseListener(fCategoryList);
        fCategoryList.addMouseListener(fCategoryMouseListener);
        fCategoryList.addMouseMotionListener(fCategoryMouseListener);
        ListDragUtilities.install(fCategoryList);
        categoryModel.addListDataListener(fCategoryMouseListener);

        JScrollPane categoryScroller = new MJScrollPane(fCategoryList);
        categoryScroller.setBorder(BorderFactory.createEmptyBorder());
        // No horizontal scrolling, so the list width follows the viewport and the star button can
        // be anchored to the viewport's right edge.
        categoryScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        categoryScroller.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        fItemList = new ItemList(fItemModel);
        fItemList.setName("ItemList");
        fItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fItemList.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        ItemRenderer itemRenderer = new ItemRenderer();
        fItemList.setCellRenderer(itemRenderer);

        fItemMouseListener = new ItemListMouseListener();
        fItemList.addMouseListener(fItemMouseListener);
        fItemList.addMouseMotionListener(fItemMouseListener);
        ListDragUtilities.install(fItemList);
        fItemModel.addListDataListener(fItemMouseListener);

        JScrollPane itemScroller = new MJScrollPane(fItemList);
        itemScroller.setBorder(BorderFactory.createEmptyBorder());
        itemScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        itemScroller.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        JSplitPane listSplit = new BorderlessSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                                categoryScroller,
                                                                itemScroller);
        listSplit.setDividerLocation(0.5);

        // This single button is a real child of the item list and can be clicked;
        // ItemListMouseListener moves it onto the hovered row. The renderer's own button is only
        // painted, because renderer components are stamped, not live.
        fFavoriteButton = new FavoriteButton();
        fItemList.add(fFavoriteButton);
        fFavoriteButton.setVisible(false);

        fDetailsPanel = new MJPanel(new BorderLayout());
        fDetailsPanel.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        fMainSplit = new BorderlessSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                  listSplit,
                                                  fDetailsPanel);
        // Estimates the width the lists need as twice the width of the prototype title in the
        // title font.
        int approxTitleRequired = 2 * new JLabel().getFontMetrics(ToolstripTheme.getInstance().getGalleryTitleFont()).stringWidth(PROTOTYPE_LABEL);

        // Side layout only when the details pane would keep more than 300 px. Example: with an
        // estimate of 300, a width of 700 leaves 400 and gives the side layout, while 550 leaves
        // 250 and gives the stacked layout.
        if ((viewWidth - approxTitleRequired) > MINIMUM_DETAILS_SIZE) {
            // The float cast forces floating division; with an estimate of 300 the weight is 300 /
            // (300 + 300) = 0.5, so the lists get the left half.
            double dividerWeight = (float) approxTitleRequired / (MINIMUM_DETAILS_SIZE + approxTitleRequired);
            fMainSplit.setDividerLocation(dividerWeight);
        } else {
            fMainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
            fMainSplit.setDividerLocation(0.5);
        }

        // The main split fills the pane, and animation overlays are added above it; removeNotify
        // disposes the view when it leaves the component hierarchy.
        fLayeredPane = new MJLayeredPane() {
            public void doLayout() {
                // Only the split is laid out here; overlays keep the bounds their animators set.
                fMainSplit.setBounds(0, 0, getWidth(), getHeight());
            }

            public void removeNotify() {
                BrowseView.this.dispose();
                super.removeNotify();
            }
        };

        fLayeredPane.add(fMainSplit);

        fCategoryList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Clearing first makes the item listener fire with no item, which removes the old
                // details before the item model changes category.
                fItemList.clearSelection();
                int id = fCategoryList.getSelectedIndex();

                // With no category selected the item list becomes empty.
                if (id < 0) {
                    fItemModel.setCategory(null);
                    return;
                }

                Category category = (Category)fCategoryList.getSelectedValue();
                fItemModel.setCategory(category);

                if (fItemModel.getSize() > 0) {
                    // Select the first element if there is any.
                    fItemList.setSelectionInterval(0, 0);
                }
            }
        });

        fItemList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Item item = (Item)fItemList.getSelectedValue();
                // The category passed is the one the item model shows, so the selection always
                // pairs an item with the category it was picked from.
                fSelectionModel.setSelectedItem(fItemModel.iCategory, item, true);

                JComponent oldDetails = null;
                JComponent newDetails = null;

                if (item != null) {
                    // A details-view provider stored on the item's action takes precedence; its
                    // tool-tip content is used only when no such provider is present.
                    DetailsViewProvider provider = (DetailsViewProvider)item.getAction().getValue("details-view-provider");

                    if (provider != null) {
                        newDetails = provider.getDetailsView();
                    } else {
                        ToolTipContentProvider tooltip = (ToolTipContentProvider)item.getAction().getValue("tool-tip-content-provider");

                        if (tooltip != null) {
                            newDetails = tooltip.getToolTipContent();
                        }
                    }
                }

                // The details panel holds at most one child, always at index 0.
                if (fDetailsPanel.getComponentCount() > 0) {
                    oldDetails = (JComponent)fDetailsPanel.getComponent(0);
                }

                // The panel is changed only when the component differs, so a provider that returns
                // the same component causes no relayout.
                if (newDetails != oldDetails) {
                    if (oldDetails != null) {
                        fDetailsPanel.remove(oldDetails);
                    }

                    if (newDetails != null) {
                        fDetailsPanel.add(newDetails, BorderLayout.CENTER);
                    }

                    fDetailsPanel.revalidate();
                    fDetailsPanel.repaint();
                }

                // Keeps the live star button matching the selected background when it sits on the
                // newly selected row.
                fFavoriteButton.setBackground(ToolstripTheme.getInstance().getGallerySelectedBackgroundColor());
                fFavoriteButton.repaint();
            }
        });

        if (categoryModel.getSize() > 0) {
            // Select the first element if there is any.
            fCategoryList.setSelectionInterval(0, 0);
        }
    }

    public JComponent getComponent() {
        return fLayeredPane;
    }

    public GalleryOptions.PopupViewType getViewType() {
        return GalleryOptions.PopupViewType.BROWSE;
    }

    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * The browse view takes no close listener.
     */
    public void setCloseActionListener(ActionListener closeActionListener) {

    }

    public int getPreferredHeight() {
        return fMainSplit.getOrientation() == JSplitPane.HORIZONTAL_SPLIT
                ? PREFERRED_HEIGHT_WITH_RIGHT_DETAILS
                : PREFERRED_HEIGHT_WITH_BOTTOM_DETAILS;
    }

    /**
     * Focus goes to the item list, so the keyboard moves through items rather than categories.
     */
    public void requestFocus() {
        fItemList.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fItemList.requestFocusInWindow();
    }

    /**
     * The details component is released and the list models stop listening to fModel.
     */
    public void dispose() {
        fDetailsPanel.removeAll();
        fModel.removePropertyChangeListener(fItemModel);
        // No field holds the category model, so it is reached through the list; the cast holds
        // because CategoryModel implements PropertyChangeListener.
        fModel.removePropertyChangeListener((PropertyChangeListener)fCategoryList.getModel());
    }

    /**
     * setUI runs again on every look-and-feel change, so overriding it keeps the split and divider
     * borderless after theme switches.
     */
    private static class BorderlessSplitPane extends MJSplitPane {
        private BorderlessSplitPane(int orientation, Component leftComponent, Component rightComponent) {
            super(orientation, leftComponent, rightComponent);
        }

        public void setUI(SplitPaneUI ui) {
            super.setUI(ui);
            setBorder(BorderFactory.createEmptyBorder());

            if (ui instanceof BasicSplitPaneUI) {
                BasicSplitPaneDivider divider = ((BasicSplitPaneUI)ui).getDivider();
                divider.setBorder(BorderFactory.createEmptyBorder());
            }
        }
    }

    /**
     * Category list model that reads fModel on every call and keeps no cache. When empty
     * categories are hidden, view indices differ from the model's, so lookups and moves walk the
     * full category list.
     */
    private class CategoryModel implements ListModel, PropertyChangeListener, ListDragUtilities.MutableListModel {
        List<ListDataListener> iListeners = new ArrayList<ListDataListener>();

        private CategoryModel() {
            fModel.addPropertyChangeListener(this);
        }

        public int getSize() {
            List<Category> categories = fModel.getCategories();

            if (fOptions.showEmptyCategories()) {
                return categories.size();
            }
            
            // Counts only categories that have at least one item.
            int size = 0;

            for (Category category : categories) {
                if (fModel.getItems(category).size() > 0) {
                    ++size;
                }
            }
            
            return size;
        }

        /**
         * Returns the index-th non-empty category. Example: with A (2 items), B (0) and C (1)
         * hidden-empty mode gives index 0 → A and index 1 → C; an index past the visible count
         * returns null.
         */
        public Object getElementAt(int index) {
            List<Category> categories = fModel.getCategories();

            if (fOptions.showEmptyCategories()) {
                return categories.get(index);
            }
            
            int id = 0;
            
            for (Category category : categories) {
                if (fModel.getItems(category).size() > 0) {
                    if (id == index) {
                        return category;
                    }

                    ++id;
                }
            }
            
            return null;
        }

        public void addListDataListener(ListDataListener l) {
            iListeners.add(l);
        }

        public void removeListDataListener(ListDataListener l) {
            iListeners.remove(l);
        }

        /**
         * While empty categories are shown, only "categories" and "arbitrary" changes matter.
         * While they are hidden, any change can alter which categories count as non-empty, so
         * every event refreshes the list.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();

            if (fOptions.showEmptyCategories() &&
                !"categories".equals(name) &&
                !"arbitrary".equals(name)) {
                return;
            }
            
            fireContentsChanged();
        }

        private void fireContentsChanged() {
            ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);

            for (ListDataListener listener : iListeners) {
                listener.contentsChanged(event);
            }
        }

        /**
         * indexFrom is a view index resolved through getElementAt; indexTo is turned into a model
         * index before fModel.moveCategory.
         */
        public void moveElement(int indexFrom, int indexTo) {
            if (!fOptions.showEmptyCategories()) {
                // Map the view indices to the model indices.
                int viewIndex = indexTo;
                List<Category> categories = fModel.getCategories();
                
                // Adds one to the target for each empty category passed before the target row is
                // reached. Example: A, B (empty), C, D with indexTo 2 steps A (view 1), B (target
                // 3), C (view 0, stop), so the move goes to model index 3, where D sits.
                for (Category category : categories) {
                    if (fModel.getItems(category).size() > 0) {
                        --viewIndex;
                    } else {
                        ++indexTo;
                    }
                    
                    if (viewIndex == 0) {
                        break;
                    }
                }
            }
            
            Category category = (Category)getElementAt(indexFrom);
            fModel.moveCategory(category, indexTo);
        }

        /**
         * Tells the drag support that the first category row keeps its place.
         */
        public boolean isFirstFixed() {
            return true;
        }
    }

    /**
     * Item list that adds a favorite toggle and the item action's own entries to the toolstrip
     * context menu.
     */
    private class ItemList extends MJList implements TSContextMenuContributor {
        ItemList(ListModel model) {
            super(model);
        }

        public void contributeToToolstripContextMenu(JPopupMenu menu, MouseEvent event) {
            Component component = event.getComponent();
            Point point = event.getPoint();
            // The event may come from another component, such as the star button on the list, so
            // its point is converted into list coordinates first.
            point = SwingUtilities.convertPoint(component, point, this);
            int index = locationToIndex(point);

            // locationToIndex returns the nearest cell even for points below the last row, so the
            // cell bounds check confirms that the click really hit an item.
            if (index < 0 || !getCellBounds(index, index).contains(point)) {
                // No item at this location.
            } else {
                Item item = (Item)fItemModel.getElementAt(index);

                if (fOptions.supportFavorites()) {
                    // Inserted at the top so the favorite entry comes before any entries the
                    // item's action adds.
                    menu.insert(new FavoriteAction(item, index), 0);
                }

                Action action = item.getAction();

                if (action != null) {
                    TSContextMenuContributor value = (TSContextMenuContributor)action.getValue("toolstrip-context-menu-contributor");

                    if (value != null) {
                        value.contributeToToolstripContextMenu(menu, event);
                    }
                }
            }

            // Set on every menu, whether or not an item was hit.
            menu.putClientProperty("retain-overlays", true);
        }
    }

    /**
     * Item list model for one category; with no category it is empty, and indices equal model
     * indices because nothing is filtered.
     */
    private class ItemModel implements ListModel, PropertyChangeListener, ListDragUtilities.MutableListModel {
        Category iCategory;
        List<ListDataListener> iListeners = new ArrayList<ListDataListener>();

        private ItemModel() {
            fModel.addPropertyChangeListener(this);
        }

        private void setCategory(Category category) {
            // Reselecting the same category fires nothing, so hover and selection are kept.
            if (category == iCategory) {
                return;
            }

            iCategory = category;
            fireContentsChanged();
        }

        public int getSize() {
            return iCategory == null ? 0 : fModel.getItems(iCategory).size();
        }

        public Object getElementAt(int index) {
            return iCategory == null ? null : fModel.getItems(iCategory).get(index);
        }

        public void addListDataListener(ListDataListener l) {
            iListeners.add(l);
        }

        public void removeListDataListener(ListDataListener l) {
            iListeners.remove(l);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (iCategory == null) {
                return;
            }

            String name = evt.getPropertyName();

            // Refreshes only on the property named for the shown category's items, for example
            // "items-Plots" for a category named "Plots".
            if (!name.equals("items-" + iCategory.getName())) {
                return;
            }

            fireContentsChanged();
        }

        private void fireContentsChanged() {
            ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);

            for (ListDataListener listener : iListeners) {
                listener.contentsChanged(event);
            }
        }

        public void moveElement(int indexFrom, int indexTo) {
            Item item = (Item)getElementAt(indexFrom);
            fModel.moveItem(iCategory, item, indexTo);
        }

        /**
         * Every item row may be dragged, including the first.
         */
        public boolean isFirstFixed() {
            return false;
        }
    }

    /**
     * Text renderer for categories; only FAVORITES gets an icon, and the background goes by
     * selection, then hover, then the normal color.
     */
    private class CategoryRenderer extends DefaultListCellRenderer {
        private CategoryRenderer() {
            setOpaque(true);
            setFont(ToolstripTheme.getInstance().getGalleryDescriptionFont());
            setForeground(ToolstripTheme.getInstance().getGalleryDescriptionColor());
            setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Category category = (Category)value;
            ToolstripTheme theme = ToolstripTheme.getInstance();

            // getElementAt yields null past the visible count, so a null value gives an empty row.
            if (category == null) {
                setText(null);
                setIcon(null);
            } else {
                setText(category.getLabel());
                setIcon(category == Category.FAVORITES ? GalleryIcon.FAVORITES_CATEGORY_ICON.getIcon() : null);
            }

            setBackground(isSelected ? theme.getGallerySelectedBackgroundColor()
                                     : index == fCategoryMouseListener.iOverIndex
                                       ? theme.getPopupItemHoverFocusColor()
                                       : theme.getGalleryNonSelectedBackgroundColor());

            return this;
        }
    }

    /**
     * One component stamped for every item row; iItem is set in getListCellRendererComponent
     * before the list asks for size or paint.
     */
    private class ItemRenderer extends JComponent implements ListCellRenderer {
        private Item iItem;
        private FavoriteButton iFavoriteButton;

        private ItemRenderer() {
            setOpaque(true);
            iFavoriteButton = new FavoriteButton();
            add(iFavoriteButton);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            iItem = (Item)value;

            // While the item is fading out of the Favorites view, its row is drawn blank so only
            // the DissolvePanel overlay shows it.
            if (fFavoriteRemoveAnimator != null &&
                fFavoriteRemoveAnimator.iItem.equals(iItem) &&
                fItemModel.iCategory == Category.FAVORITES) {
                Component blank = new MJPanel();
                blank.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
                return blank;
            }

            ToolstripTheme theme = ToolstripTheme.getInstance();
            Color background = isSelected ? theme.getGallerySelectedBackgroundColor()
                                          : index == fItemMouseListener.iOverIndex
                                            ? theme.getPopupItemHoverFocusColor()
                                            : theme.getGalleryNonSelectedBackgroundColor();
            setBackground(background);
            iFavoriteButton.setItem(iItem, index);
            // The painted star appears only on favorites; non-favorites show a star only through
            // the hover button.
            iFavoriteButton.setVisible(fModel.isFavorite(iItem));
            iFavoriteButton.setBackground(background);
            return this;
        }

        /**
         * Size is the margins plus icon and text. Example: a 32×32 icon, title height 16,
         * description height 14 gives height 4 + max(32, 20 + 14) = 38 and width 6 + 36 + the
         * wider of the two strings.
         */
        public Dimension getPreferredSize() {
            Dimension size = new Dimension();
            size.width = HORIZONTAL_CELL_MARGIN * 2;
            size.height = VERTICAL_CELL_MARGIN * 2;

            Icon icon = iItem.getIcon();
            // Icons are set to their preferred size before measuring, just as paintComponent does,
            // so the measured and painted sizes agree.
            if (icon instanceof ResizableIcon) {
                ((ResizableIcon)icon).setToPreferredSize();
            }

            FontMetrics fmTitle = getFontMetrics(ToolstripTheme.getInstance().getGalleryTitleFont());
            FontMetrics fmDescription = getFontMetrics(ToolstripTheme.getInstance().getGalleryDescriptionFont());

            size.height += Math.max(icon.getIconHeight(),
                                       5 * fmTitle.getHeight() / 4 + fmDescription.getHeight());
            size.width += 9 * icon.getIconWidth() / 8 + Math.max(fmTitle.stringWidth(iItem.getLabel()),
                                                                 fmDescription.stringWidth(iItem.getDescription()));
            return size;
        }

        public void doLayout() {
            // Anchored to the viewport width, not the cell's, so the star stays at the visible
            // right edge.
            int parentRightBoundary = fItemList.getParent().getWidth();
            Dimension favSize = iFavoriteButton.getPreferredSize();
            int favVerticalLocation = VERTICAL_CELL_MARGIN;
            iFavoriteButton.setBounds(parentRightBoundary - HORIZONTAL_CELL_MARGIN - favSize.width, favVerticalLocation, favSize.width, favSize.height);
        }

        /**
         * Draws the icon centered vertically, then title and description as one block centered in
         * the cell; the gap between them is a quarter of the title height, which matches the 5/4
         * factor in getPreferredSize.
         */
        public void paintComponent(Graphics g) {
            int height = getHeight();
            int width = getWidth();

            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);

            ToolstripTheme theme = ToolstripTheme.getInstance();
            boolean enabled = iItem.isEnabled();
            int x = HORIZONTAL_CELL_MARGIN;
            Icon icon = iItem.getIcon();
            if (icon instanceof ResizableIcon) {
                ((ResizableIcon)icon).setToPreferredSize();
            }

            if (!enabled) {
                // Disabled items get the look-and-feel's disabled form of their icon.
                icon = LAFUtil.getDisabledIcon(this, icon);
            }

            icon.paintIcon(this, g, x, (height - icon.getIconHeight()) / 2);
            // Text starts one eighth of the icon width past the icon, the same 9/8 used in
            // getPreferredSize.
            x += 9 * icon.getIconWidth() / 8;

            Font titleFont = theme.getGalleryTitleFont();
            Font descriptionFont = theme.getGalleryDescriptionFont();
            FontMetrics fmTitle = g.getFontMetrics(titleFont);
            FontMetrics fmDescription = g.getFontMetrics(descriptionFont);
            int spacing = fmTitle.getHeight() / 4;
            // First baseline: block top plus title ascent. Example: height 38, title 16,
            // description 14, spacing 4, ascent 12 gives (38 − 34) / 2 + 12 = 14.
            int y = (height - (fmTitle.getHeight() + fmDescription.getHeight() + spacing)) / 2 + fmTitle.getAscent();

            g.setFont(titleFont);
            g.setColor(enabled ? theme.getGalleryTitleColor() : theme.getGalleryDisabledColor());
            g.drawString(iItem.getLabel(), x, y);

            // The description baseline sits one title height plus the spacing below the title
            // baseline.
            y += fmTitle.getHeight() + spacing;
            g.setFont(descriptionFont);
            g.setColor(enabled ? theme.getGalleryDescriptionColor() : theme.getGalleryDisabledColor());
            g.drawString(iItem.getDescription(), x, y);
        }
    }


    /**
     * Toggles an item's favorite state. The label is chosen from the state at construction, while
     * actionPerformed checks the state again when the action runs.
     */
    private class FavoriteAction extends MJAbstractAction {
        private final Item iItem;
        private final int iIndex;

        private FavoriteAction(Item item, int index) {
            super(fModel.isFavorite(item)
                  ? GalleryResources.getString("favorite.remove.menuitem")
                  : GalleryResources.getString("favorite.add.menuitem"));
            iItem = item;
            iIndex = index;
            setComponentName("Favorite_" + item.getName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (fModel.isFavorite(iItem)) {
                // In testing mode the model changes at once; otherwise an animator runs and
                // changes the model only when it ends.
                if (GalleryPopup.sIsTesting) {
                    fModel.removeFromFavorites(iItem);
                } else {
                    // Kept in the field so ItemRenderer blanks the row while it fades.
                    fFavoriteRemoveAnimator = new FavoriteRemoveAnimator(iItem, iIndex);
                }
            } else {
                if (GalleryPopup.sIsTesting) {
                    fModel.addToFavorites(iItem);
                } else {
                    // No reference is kept here; the started Timer holds the animator as its
                    // listener until it stops.
                    new FavoriteAddAnimator(iItem, iIndex);
                }
            }
        }
    }

    /**
     * Transparent star button with hover and pressed icons. It never takes focus, so clicking it
     * does not pull focus from the list.
     */
    private class FavoriteButton extends MJButton {
        Action iAction;

        private FavoriteButton() {
            setOpaque(false);
            setFocusable(false);
            setFocusPainted(false);
            setBorderPainted(false);
            setFocusTraversable(false);
            setContentAreaFilled(false);
            setMargin(new Insets(1, 1, 1, 1));

            setRolloverIcon(GalleryIcon.HOVER_STAR.getIcon());
            setPressedIcon(GalleryIcon.PRESSED_STAR.getIcon());
        }

        private void setItem(Item item, int index) {
            setName("Favorite_" + item.getName());

            if (fModel.isFavorite(item)) {
                setIcon(GalleryIcon.ACTIVE_FAVORITE_ICON.getIcon());
                setToolTipText(GalleryResources.getString("favorite.remove.tooltip"));
            } else {
                setIcon(GalleryIcon.INACTIVE_FAVORITE_ICON.getIcon());
                setToolTipText(GalleryResources.getString("favorite.add.tooltip"));
            }

            // Replaces the previous action, so a click fires only the action for the current item.
            if (iAction != null) {
                removeActionListener(iAction);
            }

            iAction = new FavoriteAction(item, index);
            addActionListener(iAction);
        }

        @Override
        public void paint(Graphics g) {
            // Paints a backdrop fading from the solid background at the right edge to transparent
            // at the left, so text beneath the star is hidden. Example: width 20 gives a gradient
            // from x = 20 to x = −1, solid up to about x = 9.5.
            int backgroundWidth = getWidth() / 2;
            float[] fractions = {0.0f, 0.5f, 1.0f};
            Color bkgColor = getBackground();
            // Clearing the alpha byte while keeping the RGB gives a fully transparent stop of the
            // same color, so the fade does not darken.
            int transparentRGB = bkgColor.getRGB() & 0x00ffffff;
            Color[] backgrounds = {bkgColor, bkgColor, new Color(transparentRGB, true)};
            ((Graphics2D)g).setPaint(new LinearGradientPaint(getWidth(), 0, getWidth() - 2 * backgroundWidth - 1, 0, fractions, backgrounds));
            g.fillRect(0, 0, getWidth(), getHeight());
            super.paint(g);
        }
    }

    /**
     * Drives a favorite animation: the timer starts in the constructor, each tick turns elapsed
     * time into an eased fraction for update, and after ANIMATION_DURATION the overlay is removed
     * and finish applies the model change. Subclasses set iComponent in their constructors.
     */
    private abstract class FavoriteAnimator implements ActionListener {
        protected final Item iItem;
        private final long iStartTime = System.currentTimeMillis();
        private final Timer iTimer = new Timer(ANIMATION_INTERVAL, this);
        /**
         * Spline easing, so motion starts and ends slowly.
         */
        private final Interpolator iInterpolator = new SplineInterpolator(0.2f, 0.1f, 0.75f, 0.95f);
        protected JComponent iComponent;

        private FavoriteAnimator(Item item) {
            iItem = item;
            iTimer.start();
        }

        public void actionPerformed(ActionEvent e) {
            long runningTime = System.currentTimeMillis() - iStartTime;

            // The overlay is removed before finish, so the model change repaints the lists without
            // it.
            if (runningTime >= ANIMATION_DURATION) {
                iTimer.stop();
                fLayeredPane.remove(iComponent);
                finish();
            } else {
                // Example: 375 ms elapsed gives 0.5 before easing.
                float fraction = runningTime / (float)ANIMATION_DURATION;
                fraction = iInterpolator.interpolate(fraction);
                update(fraction);
            }
        }

        protected abstract void update(float fraction);

        protected abstract void finish();
    }

    /**
     * Flies a drag image of the item row from its place to the first category cell, and adds the
     * item to favorites when it arrives.
     */
    private class FavoriteAddAnimator extends FavoriteAnimator {
        private final Rectangle iInitialBounds;
        private final Point iTargetLocation;

        private FavoriteAddAnimator(Item item, int index) {
            super(item);
            iComponent = ListDragUtilities.addDragComponent(fItemList, index, fLayeredPane, ToolstripTheme.getInstance().getPopupLineBorder(), false);
            iInitialBounds = iComponent.getBounds();
            // The target is the top-left of the first category cell, converted into layered-pane
            // coordinates so it matches the overlay's bounds.
            Rectangle boundsInCategoryList = fCategoryList.getCellBounds(0, 0);
            boundsInCategoryList = SwingUtilities.convertRectangle(fCategoryList, boundsInCategoryList, fLayeredPane);
            iTargetLocation = boundsInCategoryList.getLocation();
        }

        protected void update(float fraction) {
            // Linear move along the eased fraction. Example: from (200, 120) toward (0, 0) at 0.5
            // gives (100, 60).
            int x = iInitialBounds.x + (int)(fraction * (iTargetLocation.x - iInitialBounds.x));
            int y = iInitialBounds.y + (int)(fraction * (iTargetLocation.y - iInitialBounds.y));
            iComponent.setLocation(x, y);
        }

        protected void finish() {
            fModel.addToFavorites(iItem);
        }
    }

    /**
     * Fades out a snapshot of the item row. In the Favorites view it covers the row itself, which
     * the renderer blanks; otherwise it covers the first category cell.
     */
    private class FavoriteRemoveAnimator extends FavoriteAnimator {
        private FavoriteRemoveAnimator(Item item, int index) {
            super(item);
            boolean dragIntoFavorites = fItemModel.iCategory == Category.FAVORITES;
            Rectangle itemBounds = fItemList.getCellBounds(index, index);
            // The snapshot spans the visible viewport width, not just the cell width.
            itemBounds.width = fItemList.getParent().getWidth();
            // The snapshot is drawn selected only when it covers a selected row in Favorites, so
            // it matches what it replaces.
            boolean paintSelected = dragIntoFavorites && fItemList.isSelectedIndex(index);
            Image bits = ListDragUtilities.createElementImage(fItemList, index, itemBounds.getSize(), paintSelected);
            iComponent = new DissolvePanel(bits);
            fLayeredPane.add(iComponent, JLayeredPane.DRAG_LAYER);

            if (dragIntoFavorites) {
                JComponent component = iComponent;
                Insets insets = component.getInsets();
                // Grows the bounds by the border insets, then repaints the row so the renderer's
                // blank cell shows under the overlay before the bounds are converted.
                itemBounds.grow(insets.left, insets.top);
                fItemList.repaint(itemBounds);
                itemBounds = SwingUtilities.convertRectangle(fItemList, itemBounds, fLayeredPane);
            } else {
                // Dissolve over the first cell of the category list.
                Rectangle targetBounds = fCategoryList.getCellBounds(0, 0);
                targetBounds = SwingUtilities.convertRectangle(fCategoryList, targetBounds, fLayeredPane);
                // Keeps the row size but moves the overlay onto the first category cell.
                itemBounds.setLocation(targetBounds.x, targetBounds.y);
            }

            iComponent.setBounds(itemBounds);
        }

        /**
         * Opacity goes from 1 down to 0 as the eased fraction rises.
         */
        protected void update(float fraction) {
            ((DissolvePanel)iComponent).setAlpha(1.0f - fraction);
        }

        protected void finish() {
            fModel.removeFromFavorites(iItem);
            // Clearing the field lets the renderer draw rows normally again.
            fFavoriteRemoveAnimator = null;
        }
    }

    /**
     * Label showing an image drawn with SRC_OVER at iAlpha; the previous composite is restored so
     * later painting is unaffected.
     */
    private class DissolvePanel extends MJLabel {
        private float iAlpha = 1.0f;

        private DissolvePanel(Image image) {
            super(new ImageIcon(image));
            setBorder(ToolstripTheme.getInstance().getPopupLineBorder());
            setOpaque(false);
        }

        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            Composite oldComposite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, iAlpha));
            super.paint(g);
            g2d.setComposite(oldComposite);
        }

        /**
         * Each change repaints, so every animation tick shows the new opacity.
         */
        void setAlpha(float alpha) {
            iAlpha = alpha;
            repaint();
        }
    }

    /**
     * Tracks the index of the cell under the mouse, −1 when none, and repaints only the old and
     * new cells so renderers pick up the hover color.
     */
    private static class ListMouseListener extends MouseInputAdapter implements ListDataListener {
        private final JList iList;
        protected int iOverIndex = -1;

        ListMouseListener(JList list) {
            iList = list;
        }

        /**
         * Enter and exit reuse mouseMoved, so the hover index is recomputed from the event point.
         */
        public void mouseEntered(MouseEvent event) {
            mouseMoved(event);
        }

        public void mouseExited(MouseEvent event) {
            mouseMoved(event);
        }

        public void mouseMoved(MouseEvent event) {
            Point p = event.getPoint();
            int itemIndex = iList.locationToIndex(p);

            if (itemIndex >= 0) {
                Rectangle cellBounds = iList.getCellBounds(itemIndex, itemIndex);

                // A point below the last row maps to that row, so the cell bounds check turns it
                // into no hover.
                if (!cellBounds.contains(p)) {
                    itemIndex = -1;
                }
            }

            if (itemIndex != iOverIndex) {
                if (iOverIndex >= 0) {
                    Rectangle oldBounds = iList.getCellBounds(iOverIndex, iOverIndex);
                    iList.repaint(oldBounds);
                }

                iOverIndex = itemIndex;

                if (itemIndex >= 0) {
                    Rectangle newBounds = iList.getCellBounds(iOverIndex, iOverIndex);
                    iList.repaint(newBounds);
                }
            }
        }

        public void intervalAdded(ListDataEvent e) {
            contentsChanged(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            contentsChanged(e);
        }

        /**
         * After any data change the old index may point at a different row or none, so hover is
         * cleared.
         */
        public void contentsChanged(ListDataEvent e) {
            iOverIndex = -1;
        }
    }

    /**
     * Keeps the live star button on the hovered item row and runs items on double click.
     */
    private class ItemListMouseListener extends ListMouseListener {
        ItemListMouseListener() {
            super(fItemList);
        }

        public void mouseMoved(MouseEvent event) {
            int oldOverIndex = iOverIndex;

            super.mouseMoved(event);

            if (oldOverIndex != iOverIndex) {
                if (iOverIndex < 0) {
                    fFavoriteButton.setVisible(false);
                } else {
                    Item item = (Item)fItemModel.getElementAt(iOverIndex);
                    fFavoriteButton.setItem(item, iOverIndex);
                    // The button backdrop matches the row: selected color on the selected row,
                    // hover color otherwise.
                    fFavoriteButton.setBackground(iOverIndex == fItemList.getSelectedIndex() ? ToolstripTheme.getInstance().getGallerySelectedBackgroundColor()
                                                                                             : ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
                    fFavoriteButton.setVisible(true);
                    Rectangle cellBounds = fItemList.getCellBounds(iOverIndex, iOverIndex);
                    int parentWidth = fItemList.getParent().getWidth();
                    Dimension favSize = fFavoriteButton.getPreferredSize();
                    // Placed in list coordinates at the viewport's right edge, the same spot
                    // ItemRenderer.doLayout gives the painted star, so the live button covers it
                    // exactly.
                    fFavoriteButton.setBounds(parentWidth - HORIZONTAL_CELL_MARGIN - favSize.width, cellBounds.y + VERTICAL_CELL_MARGIN, favSize.width, favSize.height);
                }
            }
        }

        public void mouseDragged(MouseEvent event) {
            // Hidden during drags so it does not float over a moving row.
            fFavoriteButton.setVisible(false);
            super.mouseDragged(event);
        }

        public void mouseClicked(MouseEvent event) {
            // A double click with the basic mouse button runs the item under the pointer, then
            // tells the toolstrip an action was processed.
            if (event.getClickCount() == 2 && MJUtilities.isBasicMouseEvent(event)) {
                // Calls the base mouseMoved, not this override, so the hover index is updated from
                // the click point without moving the star button.
                super.mouseMoved(event);

                if (iOverIndex >= 0) {
                    Item item = (Item)fItemModel.getElementAt(iOverIndex);

                    if (item != null && item.isEnabled()) {
                        item.getAction().actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, null));
                        // getComponent here is BrowseView's, the layered pane, since the listener
                        // class has no method of that name.
                        TSUtil.toolstripActionProcessed(getComponent());
                    }
                }
            }
        }

        public void contentsChanged(ListDataEvent e) {
            super.contentsChanged(e);
            // The hovered row may be gone after a refill, so the button is hidden until the mouse
            // moves again.
            fFavoriteButton.setVisible(false);
        }
    }
}
