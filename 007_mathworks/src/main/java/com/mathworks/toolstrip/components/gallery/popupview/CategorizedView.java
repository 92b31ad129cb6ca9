/*
 * Builds the scrolling popup body of a toolstrip gallery: a layered pane whose main layer stacks
 * one CategoryPanel per visible model category, with an overlay layer for move animations and,
 * during a drag, a drag layer for item and category drag-and-drop. Any model property change,
 * except a favorites change while Favorites is hidden, disposes and rebuilds all panels through
 * refresh, so panel references must be looked up again after a change. Arrow keys and Enter, bound
 * on the layered pane, drive a GallerySelectionModel shared with every panel and scroll the
 * viewport after the selection. Category moves, item drags and favorites animations apply their
 * result through the model's move and favorites methods. dispose detaches both the model listener
 * and the toolkit-wide mouse-motion listener.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.FilteredGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Pair;
import com.mathworks.util.Predicate;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Categorized popup view of the gallery.  Each category is displayed as a
 * header and a content panel holding its items.
 */
public class CategorizedView implements ViewBuilder {
    /**
     * Source of categories and items; when it is a FilteredGalleryModel with a non-null filter,
     * empty categories are hidden and no longer count as showing.
     */
    private final GalleryModel fModel;
    /**
     * Supplies the move option, Favorites visibility and whether category moves are allowed;
     * refresh reads it on every rebuild and the item dragger reads the move option while dragging.
     */
    private final GalleryOptions fOptions;
    /**
     * Decides key handling and arming: in LIST and COMPACT_LIST, left and right do nothing and up
     * and down step item by item; in ICON, up and down jump between categories.
     */
    private final GalleryOptions.PopupViewType fViewType;
    // model listener
    private final PropertyChangeListener fPropertyListener;
    /**
     * Toolkit-wide mouse-motion listener that arms the header or list row under the pointer;
     * registered in the constructor and removed only by dispose.
     */
    private final AWTEventListener fArmingListener;

    /**
     * Component handed to callers; its viewport position is what keyboard navigation, the
     * ensure-visible methods and drag autoscrolling move.
     */
    private final MJScrollPane fScrollPane;
    /**
     * View of the scroll pane: the main layer at the bottom, the animation layer above it and,
     * during a drag, the drag layer above both. The key bindings are registered here.
     */
    private final MJLayeredPane fLayeredPane;
    /**
     * VerticalBox holding the category panels in model order, or only the no-match label when no
     * category is visible.
     */
    private final MJPanel fMainLayer;
    /**
     * Transparent overlay with no layout manager, so animated copies sit exactly where
     * setAnimationLocation puts them.
     */
    private final MJPanel fAnimationLayer;

    /**
     * Category name to its panel for the current build; refresh empties and refills it, so a panel
     * fetched before a model change may already be disposed.
     */
    private final Map<String, CategoryPanel> fCategoryPanels;
    /**
     * Created once and shared with every CategoryPanel that refresh builds, so it outlives
     * rebuilds.
     */
    private final GallerySelectionModel fSelectionModel;
    /**
     * Fixed width reported by the layered pane's preferred size and passed to each panel.
     */
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;
    /**
     * Passed to every CategoryPanel that refresh builds; only the constructor assigns it.
     */
    private boolean fMenuBehavior = true;
    private final boolean fMinimalHeader;

    /**
     * Both draggers live as long as the view and are reused for each drag; their drag-layer fields
     * are non-null only while a drag is active, which the layered pane's doLayout relies on.
     */
    private final ItemDragger fItemDragger = new ItemDragger();
    private final CategoryDragger fCategoryDragger = new CategoryDragger();

    /**
     * Left and top inset of the no-match label, scaled for the screen resolution.
     */
    private static final int SEARCH_NO_MATCH_LABEL_PADDING = ResolutionUtils.scaleSize(10);
    /**
     * Pixels of vertical pointer travel on a category header before a category drag begins.
     */
    private static final int DRAG_THRESHOLD = 8;

    public CategorizedView(final GalleryModel model,
                           GalleryOptions options,
                           GalleryOptions.PopupViewType viewType,
                           int preferredWidth,
                           Dimension itemSize,
                           Dimension iconSize,
                           boolean menuBehavior,
                           boolean minimalHeader) {
        // Every argument is stored before refresh runs near the end of the constructor, because
        // refresh and the panels it creates read these fields.
        fModel = model;
        fOptions = options;
        fViewType = viewType;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;
        fMinimalHeader = minimalHeader;

        //
        // rebuild the entire view on changes in the model
        fPropertyListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // ignore favorites changes while the Favorites category is hidden
                if (!GalleryModel.FAVORITES_PROPERTY.equals(evt.getPropertyName()) || fOptions.showFavoritesCategory()) {
                    refresh();
                }
            }
        };
        // Removed again in dispose.
        fModel.addPropertyChangeListener(fPropertyListener);

        fSelectionModel = new GallerySelectionModel();
        fCategoryPanels = new HashMap<String, CategoryPanel>();

        //
        // create the main layer of all Category views
        // - each category contains a header (see CategoryPanel)
        fMainLayer = new VerticalBox();
        fAnimationLayer = new MJPanel();
        fAnimationLayer.setLayout(null);
        fAnimationLayer.setOpaque(false);

        fArmingListener = new ArmingListener();
        // Only mouse-motion events reach this listener, from every component in the application,
        // so the listener itself checks whether each event comes from inside the main layer.
        Toolkit.getDefaultToolkit().addAWTEventListener(fArmingListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // empty motion listener on the main layer
        fMainLayer.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent evt) {}
            public void mouseMoved(MouseEvent evt) {}
        });

        fLayeredPane = new MJLayeredPane() {
            @Override
            public Dimension getPreferredSize() {
                // width determined by fPreferredWidth, height by the main layer
                Dimension prefSize = fMainLayer.getPreferredSize();
                prefSize.width = fPreferredWidth;
                return prefSize;
            }

            // Both permanent layers always cover the whole pane. A drag layer, if one exists, is
            // reset to its dragger's rectangle so that a revalidate during a drag neither
            // stretches nor moves it; the item dragger is checked first.
            @Override
            public void doLayout() {
                // explicitly set the bounds so it fills the whole popup
                fMainLayer.setBounds(0, 0, getWidth(), getHeight());
                fAnimationLayer.setBounds(0, 0, getWidth(), getHeight());

                if (fItemDragger.iDragLayer != null) {
                    fItemDragger.iDragLayer.setBounds(fItemDragger.iDragLayerRect);
                } else if (fCategoryDragger.iDragLayer != null) {
                    fCategoryDragger.iDragLayer.setBounds(fCategoryDragger.iDragLayerRect);
                }
            }
        };
        // DEFAULT_LAYER lies below POPUP_LAYER, so animated copies paint over the real panels.
        fLayeredPane.add(fMainLayer, MJLayeredPane.DEFAULT_LAYER);
        fLayeredPane.add(fAnimationLayer, MJLayeredPane.POPUP_LAYER);

        // add everything to the scroll pane
        fScrollPane = new MJScrollPane(fLayeredPane);
        fScrollPane.setName("Gallery_PopupView_ScrollPane");
        fScrollPane.setBorder(null);
        // Unit scrolling, as by the scroll arrows or the wheel, moves 20 pixels per unit.
        fScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        fMainLayer.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        //
        // match the viewport background to the gallery's background
        fScrollPane.getViewport().setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
        // First build; it must come after the layers exist because it fills fMainLayer.
        refresh();

        configureActionMap();
    }

    /**
     * Binds arrow keys and Enter on the layered pane. The booleans passed to
     * processNavigationKeyPress are next, up and down: Up passes (false, true, false), Down (true,
     * false, true), Right (true, false, false) and Left (false, false, false).
     */
    private void configureActionMap() {
        // Up
        fLayeredPane.getActionMap().put("up", new AbstractAction ("up") {
            public void actionPerformed(ActionEvent e) {
                processNavigationKeyPress(false, true, false);
            }
        });
        // Down
        fLayeredPane.getActionMap().put("down", new AbstractAction ("down") {
            public void actionPerformed(ActionEvent e) {
                // Down sets both next and down, so in list views, where the ICON-only down branch
                // is skipped, it still reaches the next-item step.
                processNavigationKeyPress(true, false, true);
            }
        });
        // Enter
        fLayeredPane.getActionMap().put("enter", new AbstractAction ("enter") {
            public void actionPerformed(ActionEvent e) {
                // Enter does nothing when there is no selection or the selected item is disabled.
                Item selectedItem = fSelectionModel.getSelectedItem();
                if (null != selectedItem  &&  selectedItem.isEnabled()) {
                    // If we are here, it's because the keypress was "enter".
                    UIEventLogger.logKeyPress(selectedItem.getName(),
                                              (Component) e.getSource(),
                                              fViewType == GalleryOptions.PopupViewType.ICON ? "BUTTON" : "LIST_ITEM",
                                              new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)});
                    // Runs the item's own action with the key event, then reports the handled
                    // action to the toolstrip.
                    fSelectionModel.getSelectedItem().getAction().actionPerformed(e);
                    TSUtil.toolstripActionProcessed((Component)e.getSource());
                }
            }
        });
        
        // Right
        fLayeredPane.getActionMap().put("right", new AbstractAction ("right") {
            public void actionPerformed(ActionEvent e) {
                if (getViewType().equals(GalleryOptions.PopupViewType.LIST) ||
                    getViewType().equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    // no action in list views
                } else {
                    processNavigationKeyPress(true, false, false);
                }
            }
        });
        // Left
        fLayeredPane.getActionMap().put("left", new AbstractAction ("left") {
            public void actionPerformed(ActionEvent e) {
                if (getViewType().equals(GalleryOptions.PopupViewType.LIST) ||
                    getViewType().equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    // no action in list views
                } else {
                    processNavigationKeyPress(false, false, false);
                }
            }
        });
        // WHEN_FOCUSED bindings: the keys act only while the layered pane owns focus.
        InputMap inputMap = fLayeredPane.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke("UP"), "up");
        inputMap.put(KeyStroke.getKeyStroke("DOWN"), "down");
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "enter");
        inputMap.put(KeyStroke.getKeyStroke("RIGHT"), "right");
        inputMap.put(KeyStroke.getKeyStroke("LEFT"), "left");
    }

    /**
     * Call when a navigation keystroke is observed. If after the movement, our
     * selected item is no longer visible, move the scroll pane by some increment
     */
    private void processNavigationKeyPress(boolean next, boolean up, boolean down) {
        // Stays null in the two ICON branches, which set the selection themselves; only the next
        // and previous branches fill it. In list views the ICON branches are skipped, so Down
        // reaches getNextItem through next and Up reaches getPreviousItem.
        ItemLocationInfo nextLocationInfo = null;
        
        // ICON view: Up leaves the current category and selects the first item of the nearest
        // earlier category that has at least one enabled item; the selection is unchanged when no
        // such category exists or nothing is selected.
        if (up  &&  this.getViewType().equals(GalleryOptions.PopupViewType.ICON)) {
            Pair<Category, Integer> previous = getPreviousSelectableCategory();
            Category theCategory = previous == null ? null : previous.getFirst();
            if (null != theCategory  &&  fModel.getItems(theCategory) != null  &&
                    ! isCategoryEmpty(theCategory)) {
                // move up to the previous category and select its *first* item
                fSelectionModel.deselect();
                Item firstItem = fCategoryPanels.get(theCategory.getName()).
                    getContentPanel().getNextItem(null);
                fSelectionModel.setSelectedItem(theCategory, firstItem, false);
            }
        } else if (down  &&  this.getViewType().equals(GalleryOptions.PopupViewType.ICON)) {
            Pair<Category, Integer> next2 = getNextSelectableCategory();
            Category theCategory = next2 == null ? null : next2.getFirst();
            if (null != theCategory  &&  fModel.getItems(theCategory) != null  &&
                    ! isCategoryEmpty(theCategory)) {
                // move down to the next category and select its first item
                fSelectionModel.deselect();
                Item firstItem = fCategoryPanels.get(theCategory.getName()).
                    getContentPanel().getNextItem(null);
                fSelectionModel.setSelectedItem(theCategory, firstItem, false);
            }
        } else if (next) {
            nextLocationInfo = getNextItem();
        } else {
            nextLocationInfo = getPreviousItem();
        }

        // An info with null fields (nothing was selected) or a null result (no further category)
        // leaves the selection as it is.
        if ((null != nextLocationInfo) && (null != nextLocationInfo.iItem) && (null != nextLocationInfo.iCategory)) {
            fSelectionModel.deselect();
            fSelectionModel.setSelectedItem(nextLocationInfo.iCategory, nextLocationInfo.iItem, false);
        }

        // If our scrollbar is showing, let's check if the selected item is
        // visible
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            // Scrolling is checked only while the vertical bar is visible, and only after the
            // selection has been updated above.
            Point topPoint = fScrollPane.getViewport().getViewPosition();
            Category oldCategory = fSelectionModel.getSelectedCategory();
            // Without a selected category there is nothing to scroll toward.
            if (null == oldCategory) {
                return;
            }
            CategoryContentPanel ccp = fCategoryPanels.get(oldCategory.getName()).getContentPanel();
            
            // Scroll when the selected category's content lies far from the top of the view.
            
            Point newLocation = SwingUtilities.convertPoint(ccp, ccp.getLocation(),
                fLayeredPane);
            // Down scrolls when the selected category's content starts more than 300 pixels below
            // the view top, placing it 100 pixels below the top. Example: view top 0, content at y
            // 450: 450 > 300, so the view moves to y 350 unless it is already at the bottom.
            if (down  &&  (newLocation.getY() > (topPoint.getY() + 300))) {
                if (fScrollPane.isAtBottom()) {
                    return;
                } else {
                    // We have to move the new category.
                    newLocation.y -= 100;
                    fScrollPane.getViewport().setViewPosition(newLocation);
                }
            } else if (up  &&  (newLocation.getY() < (topPoint.getY() + 300))) {
                // Up scrolls the same way unless the view is already at the top. Example: view top
                // 400, content at y 200: 200 < 700, so the view moves to y 100.
                if (topPoint.getY() == 0) {
                    return;
                } else {
                    newLocation.y -= 100;
                    fScrollPane.getViewport().setViewPosition(newLocation);
                }
            }
        }
    }

    /**
     * Item and category pair returned by the navigation methods; either field may be null, and
     * getNextItem and getPreviousItem may also return null.
     */
    public static class ItemLocationInfo {
        public Item     iItem;
        public Category iCategory;
    }

    /**
     * Takes the first item of the first category in model order whose list is non-null and
     * non-empty; both fields stay null when every category is empty. Categories are not checked
     * for visibility, so a hidden Favorites is included.
     */
    public ItemLocationInfo getFirstItem() {
        ItemLocationInfo locationInfo = new ItemLocationInfo();
        List<Category> categories = fModel.getCategories();
        for (Category category: categories) {
            List<Item> items = fModel.getItems(category);
            if (items != null  && ! items.isEmpty()) {
                locationInfo.iCategory = category;
                locationInfo.iItem = items.get(0);
                break;
            }
        }
        return locationInfo;
    }

    /**
     * Mirror of getFirstItem: scans categories from the end and takes the last item of the first
     * non-empty one.
     */
    public ItemLocationInfo getLastItem() {
        ItemLocationInfo locationInfo = new ItemLocationInfo();
        List<Category> categories = fModel.getCategories();
        // Iterate from the end.
        for (int i = categories.size() - 1; i >= 0; i--) {
            Category category = categories.get(i);
            List<Item> items = fModel.getItems(category);
            if (items != null  && ! items.isEmpty()) {
                locationInfo.iCategory = category;
                locationInfo.iItem = items.get(items.size() - 1);
                break;
            }
        }
        return locationInfo;

    }

    /**
     * @return The next item and category in sequence, or null
     */
    public ItemLocationInfo getNextItem() {
        // With no selection, both fields of the result stay null. Otherwise the selected
        // category's content panel supplies the item after the selection; if it has none, the
        // search moves on to the next category with an enabled item and takes what its panel
        // returns for null, or returns null when no such category exists.
        ItemLocationInfo nextLocationInfo = new ItemLocationInfo();
        Item selectedItem = fSelectionModel.getSelectedItem();
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        if (null == selectedCategory) {
            // TODO: Should we then take the first selectable category?
        } else {
            CategoryPanel catPanel = fCategoryPanels.get(selectedCategory.getName());
            CategoryContentPanel ccp = catPanel.getContentPanel();
            nextLocationInfo.iItem = ccp.getNextItem(selectedItem);
            nextLocationInfo.iCategory = selectedCategory;

            // If our item is not in this category, then move on to the
            // next selectable category.
            if (null == nextLocationInfo.iItem) {
                // A category is selected here, so getNextSelectableCategory returns a pair; the
                // pair's first element is null when no later category qualifies.
                nextLocationInfo.iCategory = getNextSelectableCategory().getFirst();
                if (null == nextLocationInfo.iCategory) {
                    return null;
                }
                ccp = fCategoryPanels.get(nextLocationInfo.iCategory.getName()).getContentPanel();
                nextLocationInfo.iItem = ccp.getNextItem(null);
            }
        }
        return nextLocationInfo;
    }

    /**
     * @return The previous item and category in sequence, or null.
     */
    public ItemLocationInfo getPreviousItem() {
        // The steps of getNextItem in reverse: the item before the selection in the selected
        // category, else what the previous selectable category's panel returns for null, else
        // null.
        ItemLocationInfo previousLocationInfo = new ItemLocationInfo();
        Item selectedItem = fSelectionModel.getSelectedItem();
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        if (null == selectedCategory) {
            // TODO: Should we take the last selectable category?
        } else {
            CategoryPanel catPanel = fCategoryPanels.get(selectedCategory.getName());
            CategoryContentPanel ccp = catPanel.getContentPanel();
            previousLocationInfo.iItem = ccp.getPreviousItem(selectedItem);
            previousLocationInfo.iCategory = selectedCategory;

            // If our item is not in this category, then move on to the
            // previous selectable category.
            if (null == previousLocationInfo.iItem) {
                previousLocationInfo.iCategory = getPreviousSelectableCategory().getFirst();
                if (null == previousLocationInfo.iCategory) {
                    return null;
                }
                ccp = fCategoryPanels.get(previousLocationInfo.iCategory.getName()).getContentPanel();
                previousLocationInfo.iItem = ccp.getPreviousItem(null);
            }
        }

        return previousLocationInfo;
    }

    /**
     * Does nothing when no item is selected.
     */
    public void ensureSelectedItemVisible() {
        if (fSelectionModel.getSelectedItem() != null) {
            ensureItemVisible(fSelectionModel.getSelectedCategory(),
                              fSelectionModel.getSelectedItem());
        }
    }

    /**
     * Guarantees that a particular item is visible by moving the viewport by
     * the smallest increment possible.
     */
    public void ensureItemVisible(final Category category, final Item item) {
        // Scrolls only while the vertical bar is visible, and by the least amount: an item above
        // the view is aligned to its top, one below is aligned to its bottom. Example: view y 100,
        // height 200, item at y 350 with height 40: 390 > 300, so the view moves to y 190.
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            final CategoryPanel panel = fCategoryPanels.get(category.getName());
            final CategoryContentPanel contentPanel = panel.getContentPanel();
            final Component c = contentPanel.getComponentForItem(item);
            // An item with no component in its category's panel is ignored.
            if (c != null) {
                final Rectangle r = SwingUtilities.convertRectangle(c,
                    new Rectangle(0, 0, c.getWidth(), c.getHeight()),
                    fLayeredPane);
                final Rectangle viewportRect = fScrollPane.getViewport().getViewRect();
                if (r.y < viewportRect.y) {
                    fScrollPane.getViewport().setViewPosition(new Point(0, r.y));
                } else if (r.y + r.height > viewportRect.y + viewportRect.height) {
                    fScrollPane.getViewport().setViewPosition(
                        new Point(0, r.y + r.height - viewportRect.height));
                }
            }
        }
    }

    /**
     * Same minimal scrolling as ensureItemVisible, applied to a whole category panel. Its bounds
     * are relative to fMainLayer, which doLayout keeps at the layered pane's origin, so they serve
     * directly as view coordinates.
     */
    private void ensureCategoryVisible(final Category category) {
        if (fScrollPane.getVerticalScrollBar().isShowing()) {
            final CategoryPanel panel = fCategoryPanels.get(category.getName());
            final Rectangle r = panel.getComponent().getBounds();
            final Rectangle viewportRect = fScrollPane.getViewport().getViewRect();
            if (r.y < viewportRect.y) {
                fScrollPane.getViewport().setViewPosition(new Point(0, r.y));
            } else if (r.y + r.height > viewportRect.y + viewportRect.height) {
                fScrollPane.getViewport().setViewPosition(
                    new Point(0, r.y + r.height - viewportRect.height));
            }
        }
    }

    private Pair<Category, Integer> getFirstCategory(Predicate<Category> predicate) {
        return getNextCategory(null, predicate);
    }

    /**
     * Returns the first category after the anchor that the predicate accepts, paired with its
     * model index, or (null, -1) when none does or the anchor is not in the model list. Example:
     * categories [A, B, C], anchor A, predicate rejecting B: B at index 1 is tested first, then
     * (C, 2) is returned.
     */
    private Pair<Category, Integer> getNextCategory(Category after, Predicate<Category> predicate) {
        final List<Category> categories = fModel.getCategories();
        int i = after == null ? 0 : categories.indexOf(after);
        if (i >= 0) {
            for (++i; i < categories.size(); ++i) {
                Category category = categories.get(i);
                if (predicate.accept(category)) {
                    return new Pair<Category, Integer>(category, i);
                }
            }
        }
        return new Pair<Category, Integer>(null, -1);
    }

    /**
     * Backward counterpart of getNextCategory: a null anchor starts the index at the list size, so
     * the first index tested is the last one; the result is the category and its model index, or
     * (null, -1).
     */
    private Pair<Category, Integer> getPreviousCategory(Category before, Predicate<Category> predicate) {
        final List<Category> categories = fModel.getCategories();
        int i = before == null ? categories.size() : categories.indexOf(before);
        if (i >= 0) {
            for (--i; i >= 0; --i) {
                Category category = categories.get(i);
                if (predicate.accept(category)) {
                    return new Pair<Category, Integer>(category, i);
                }
            }
        }
        return new Pair<Category, Integer>(null, -1);
    }

    /**
     * Rejects a category only when it is empty and the view is not in unfiltered ACROSS_CATEGORIES
     * mode, which matches the categories getVisibleCategories keeps. The conditional operator
     * binds last, so the whole conjunction picks between false and true.
     */
    private class ShowingCategoryPredicate implements Predicate<Category> {
        public boolean accept(final Category category) {
            return !(fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES
                     && !isModelFiltered()) && isCategoryEmpty(category) ? false : true;
        }
    }

    /**
     * Scans forward from index 0, or from index 1 when the model lists Favorites first, so that a
     * leading Favorites is never returned. Reads index 0, so it requires at least one category.
     */
    private Pair<Category, Integer> getFirstShowingCategory() {
        Predicate<Category> predicate = new ShowingCategoryPredicate();
        final List<Category> categories = fModel.getCategories();
        int i = categories.get(0).equals(Category.FAVORITES) ? 1 : 0;
        for (; i < categories.size(); ++i) {
            Category category = categories.get(i);
            if (predicate.accept(category)) {
                return new Pair<Category, Integer>(category, i);
            }
        }
        return new Pair<Category, Integer>(null, -1);
    }

    private Pair<Category, Integer> getNextShowingCategory(Category after) {
        Predicate<Category> predicate = new ShowingCategoryPredicate();
        return getNextCategory(after, predicate);
    }

    /**
     * Last showing category in model order with its index, or (null, -1).
     */
    private Pair<Category, Integer> getLastShowingCategory() {
        return getPreviousShowingCategory(null);
    }

    private Pair<Category, Integer> getPreviousShowingCategory(Category before) {
        Predicate<Category> predicate = new ShowingCategoryPredicate();
        return getPreviousCategory(before, predicate);
    }

    

    /**
     * A category can take keyboard selection only when it has at least one enabled item.
     */
    private class SelectableCategoryPredicate implements Predicate<Category> {
        public boolean accept(Category category) {
            return (! isCategoryEmpty(category)  &&  doesCategoryHaveEnabledItems(category));
        }
    }
    
    /**
     * Returns null, not a (null, -1) pair, when nothing is selected; processNavigationKeyPress
     * checks for that.
     */
    private Pair<Category, Integer> getNextSelectableCategory() {
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        return selectedCategory == null ? null : getNextCategory(selectedCategory, new SelectableCategoryPredicate());
    }

    private Pair<Category, Integer> getPreviousSelectableCategory() {
        Category selectedCategory = fSelectionModel.getSelectedCategory();
        return selectedCategory == null ? null : getPreviousCategory(selectedCategory, new SelectableCategoryPredicate());
    }

    /** True if this category has *no* items. Used for display logic. */
    private boolean isCategoryEmpty(Category category) {
        // Relies on the model returning a non-null list for every category.
        return fModel.getItems(category).isEmpty();
    }

    /** True if this category has some *enabled* items. Used for selection requests. */
    private boolean doesCategoryHaveEnabledItems(Category category) {
        // Stops at the first enabled item; an empty list gives false.
        boolean result = false;
        for (Item b: fModel.getItems(category)) {
            if (b.isEnabled()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Detaches from the model and the toolkit, then disposes and forgets every panel; afterwards
     * no listener remains to rebuild them.
     */
    public void dispose() {
        fModel.removePropertyChangeListener(fPropertyListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(fArmingListener);
        fMainLayer.removeAll();
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            categoryPanel.dispose();
        }
        fCategoryPanels.clear();
    }

    /**
     * Only the panels existing at the time of the call get the listener; panels built by a later
     * refresh do not receive it from here.
     */
    public void setCloseActionListener(ActionListener closeAction) {
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            categoryPanel.setCloseListener(closeAction);
        }
    }
    
    /**
     * Updates the content panels that exist now; refresh builds new panels from fMenuBehavior,
     * which this method leaves as it is.
     */
    public void setMenuBehavior(boolean menuBehavior) {
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            categoryPanel.getContentPanel().setMenuBehavior(menuBehavior);
        }
    }

    //
    // methods for the ViewBuilder interface
    //
    public JComponent getComponent() {
        return fScrollPane;
    }

    public JScrollPane getScrollPane() {
        return fScrollPane;
    }
    
    /**
     * returns a PopupViewType enum indicating how items in this view are
     * displayed.
     */
    public GalleryOptions.PopupViewType getViewType() {
        return fViewType;
    }

    /**
     * Return the CategoryPanel corresponding to the Category name
     */
    public CategoryPanel getCategoryPanel(String categoryName) {
        // Returns null for a name that has no panel in the current build, such as an empty
        // category that getVisibleCategories dropped.
        return fCategoryPanels.get(categoryName);
    }

    /**
     * Focus goes to the layered pane because the key bindings are registered there for
     * WHEN_FOCUSED.
     */
    public void requestFocus() {
        fLayeredPane.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fLayeredPane.requestFocusInWindow();
    }

    /**
     * Sets the bar to maximum minus extent, the largest value that keeps the thumb inside the
     * range. Example: maximum 1000 and extent 300 give 700.
     */
    public void scrollToBottom() {
        JScrollBar vertical = fScrollPane.getVerticalScrollBar();
        if (vertical != null) {
            vertical.setValue(vertical.getMaximum() - vertical.getModel().getExtent());
        }
    }

    /**
     * Keeps model order. Empty categories are dropped unless the move option is ACROSS_CATEGORIES
     * and no filter is active; Favorites is returned even when hidden, because refresh hides its
     * panel instead.
     */
    public List<Category> getVisibleCategories() {
        final List<Category> categories = new ArrayList<Category>();
        for (Category category : fModel.getCategories()) {
            if (fOptions.getMoveOption() != GalleryOptions.MoveOption.ACROSS_CATEGORIES || isModelFiltered()) {
                if (isCategoryEmpty(category)) {
                    continue;
                }
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * Sums the preferred heights of visible panels only, so a hidden Favorites panel and the
     * no-match label add nothing. Example: panels of 40 and 120 give 162.
     */
    public int getPreferredHeight() {
        int height = 0;
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            if (categoryPanel.getComponent().isVisible()) {
                height += categoryPanel.getComponent().getPreferredSize().height;
            }
        }
        // account for extra height of scroll panes border
        return height + 2;
    }

    /**
     * A FilteredGalleryModel counts as filtered only while its filter is non-null.
     */
    private boolean isModelFiltered() {
        return (fModel instanceof FilteredGalleryModel
                && ((FilteredGalleryModel)fModel).getFilter() != null);
    }

    //
    // destroy and rebuild all category sub-panels
    private void refresh() {
        // cleanup
        fMainLayer.removeAll();
        // Old panels are disposed and the map cleared before the rebuild, so no stale panel
        // remains under a name.
        for (CategoryPanel categoryPanel : fCategoryPanels.values()) {
            categoryPanel.dispose();
        }
        fCategoryPanels.clear();

        // recreate sub-panels
        final List<Category> categories = getVisibleCategories();
        // i is the position among the visible categories, passed to each panel; it is not the
        // model index.
        for (int i = 0; i < categories.size(); ++i) {
            Category category = categories.get(i);

            // The item dragger is passed only when the move option's ordinal is above NONE and,
            // for any category other than Favorites, also above WITHIN_FAVORITES; otherwise the
            // panel gets null.
            boolean categoryDragEnabled = fOptions.getMoveOption().ordinal() > GalleryOptions.MoveOption.NONE.ordinal()
                && (category.equals(Category.FAVORITES)
                || fOptions.getMoveOption().ordinal() > GalleryOptions.MoveOption.WITHIN_FAVORITES.ordinal());
            ActionsProvider actionsProvider = null;
            // With category moves enabled, the header gets Move to Top and Move to Bottom actions,
            // created anew each time the provider is asked.
            if (fOptions.categoryMoveEnabled()) {
                actionsProvider = new ActionsProvider() {
                    public Action[] getActions() {
                        return new Action[] {
                            new MoveCategoryToTopAction(category),
                            new MoveCategoryToBottomAction(category)
                        };
                    }
                };
            }
            CategoryPanel categoryPanel =
                new CategoryPanel(this, category, fModel, fSelectionModel, fOptions, actionsProvider, getViewType(),
                                  categoryDragEnabled ? fItemDragger : null, new FavoritesAnimation(category),
                                  fPreferredWidth, fItemSize, fIconSize, fMenuBehavior, fMinimalHeader, i);
            fCategoryPanels.put(category.getName(), categoryPanel);
            fMainLayer.add(categoryPanel.getComponent());
            // Favorites always gets a panel but is made invisible when the option hides it, so
            // VerticalBox and getPreferredHeight skip it. Only non-Favorites headers get the drag
            // detector, so Favorites cannot be dragged by its header.
            if (category.equals(Category.FAVORITES)) {
                if (!fOptions.showFavoritesCategory()) {
                    categoryPanel.getComponent().setVisible(false);
                }
            } else if (fOptions.categoryMoveEnabled()) {
                CategoryDragDetector detector = new CategoryDragDetector();
                categoryPanel.getHeader().getComponent().addMouseListener(detector);
                categoryPanel.getHeader().getComponent().addMouseMotionListener(detector);
            }
        }
        // When every category was dropped, a padded no-match label is shown instead.
        if (categories.isEmpty()) {
            String searchNoMatchText = GalleryResources.getString("search.nomatch");
            MJLabel noMatchLabel = new MJLabel(searchNoMatchText);
            noMatchLabel.setName("NO_SEARCH_MATCH");
            noMatchLabel.setBorder(new EmptyBorder(SEARCH_NO_MATCH_LABEL_PADDING, SEARCH_NO_MATCH_LABEL_PADDING, 0, 0));
            fMainLayer.add(noMatchLabel);
        }
        // Revalidate so VerticalBox lays out the new children, then repaint.
        fMainLayer.revalidate();
        fMainLayer.repaint();
    }

    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * Expects a point in fMainLayer coordinates, which equal layered-pane coordinates because the
     * main layer sits at the pane's origin; returns null between or below panels.
     */
    private CategoryPanel getCategoryPanelAtPoint(Point point) {
        for (CategoryPanel c : fCategoryPanels.values()) {
            if (c.getComponent().getBounds().contains(point)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Animated category move used by the header actions. Outside tests it slides a copy of the
     * panel on the animation layer from its current place to the subclass's destination, then
     * moves the category in the model and rebuilds; in tests it moves at once. A destination index
     * of -1 means no move.
     */
    private abstract class CategoryMoveAction extends MJAbstractAction implements AnimationTarget {
        protected final Category iCategory;
        protected int iToIndex = -1;
        private CategoryPanel iMovingPanel;

        CategoryMoveAction(final Category category) {
            iCategory = category;
        }

        public void actionPerformed(final ActionEvent actionEvent) {
            // When GalleryPopup.sIsTesting is set, no copy, animator or timer is created.
            if (!GalleryPopup.sIsTesting) {
                CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
                // The iMovingPanel check stops this action from starting a second animation while
                // its copy exists.
                if (panel != null && iMovingPanel == null ) {
                    iMovingPanel = new CategoryPanel(panel);
                    fAnimationLayer.add( iMovingPanel.getComponent());
                    Point fromPoint = panel.getComponent().getLocation();

                    Pair<Point, Integer> dest = getDestination();
                    iToIndex = dest.getSecond();

                    Animator animator = new Animator(this, fromPoint, dest.getFirst());
                    // Calls the animator every 16 milliseconds on the event thread.
                    Timer timer = new Timer(16, animator);
                    timer.start();
                }
            } else {
                iToIndex = getDestination().getSecond();
                if (iToIndex >= 0) {
                    fModel.moveCategory(iCategory, iToIndex);
                    CategorizedView.this.refresh();
                }
            }
        }

        protected abstract Pair<Point, Integer> getDestination();

        /**
         * The copy spans the full pane width at its own preferred height.
         */
        public void setAnimationLocation(final Point point) {
            iMovingPanel.getComponent().setBounds((int)point.getX(), (int)point.getY(), fLayeredPane.getWidth(),
                                        (int)iMovingPanel.getComponent().getPreferredSize().getHeight());
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        public void animationStart() {}

        /**
         * The copy is removed before the model move, and refresh then rebuilds the real panels in
         * the new order.
         */
        public void animationComplete() {
            if (iMovingPanel != null) {
                fAnimationLayer.remove(iMovingPanel.getComponent());
            }
            if (iToIndex >= 0) {
                fModel.moveCategory(iCategory, iToIndex);
                CategorizedView.this.refresh();
            }
            iMovingPanel.dispose();
        }
    }

    private class MoveCategoryUpAction extends CategoryMoveAction {
        MoveCategoryUpAction(final Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_UP.getIcon());
            setComponentName("MoveUp_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryUp"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_UP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_UP_DARK.getIcon());
            // Disabled when the model has fewer than two categories or the category is already the
            // first showing one.
            setEnabled(canMoveCategoryUp(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Target y is the panel's current y minus the height of the previous showing panel,
            // which is where that panel starts now; the index is the previous category's model
            // index, or -1 when there is none. Example: panel at y 200, previous panel height 80,
            // target y 120.
            CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
            final Point location = new Point(0, panel.getComponent().getY());
            Pair<Category, Integer> previousCategory = getPreviousShowingCategory(iCategory);
            int toIndex = -1;
            if (previousCategory.getFirst() != null) {
                panel = fCategoryPanels.get(previousCategory.getFirst().getName());
                location.y -= panel.getComponent().getHeight();
                toIndex = previousCategory.getSecond();
            }
            return new Pair<Point, Integer>(location, toIndex);
        }
    }

    private class MoveCategoryDownAction extends CategoryMoveAction {
        MoveCategoryDownAction(final Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_DOWN.getIcon());
            setComponentName("MoveDown_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryDown"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_DOWN_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_DOWN_DARK.getIcon());
            // Disabled when the model has fewer than two categories or the category is already the
            // last showing one.
            setEnabled(canMoveCategoryDown(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Target y is the current y plus the height of the next showing panel. Example: panel
            // at y 120, next panel height 80, target y 200; without a next category the index
            // stays -1 and nothing moves.
            final CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
            final Point location = new Point(0, panel.getComponent().getY());
            int toIndex = -1;
            Pair<Category, Integer> nextCategory = getNextShowingCategory(iCategory);
            if (nextCategory.getFirst() != null) {
                final CategoryPanel nextPanel = fCategoryPanels.get(nextCategory.getFirst().getName());
                location.y += nextPanel.getComponent().getHeight();
                toIndex = nextCategory.getSecond();
            }
            return new Pair<Point, Integer>(location, toIndex);
        }
    }

    private class MoveCategoryToTopAction extends CategoryMoveAction {
        MoveCategoryToTopAction(final Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_TOP.getIcon());
            setComponentName("MoveToTop_" + category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryToTop"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_TOP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_TOP_DARK.getIcon());
            setEnabled(canMoveCategoryUp(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Needs at least one showing category. The target starts at the first showing
            // category's y with model index 0; when Favorites heads the model list the index
            // becomes 1 and, if Favorites has items and a panel, its height is added to the y.
            final Pair<Category, Integer> firstCategory = getFirstShowingCategory();
            CategoryPanel panel = fCategoryPanels.get(firstCategory.getFirst().getName());
            final Point location = new Point(0, panel.getComponent().getY());
            int toIndex = 0;
            if (fModel.getCategories().get(0).equals(Category.FAVORITES)) {
                toIndex = 1;
                CategoryPanel favPanel = fCategoryPanels.get(Category.FAVORITES.getName());
                if (favPanel != null && !isCategoryEmpty(Category.FAVORITES)) {
                    location.y += favPanel.getComponent().getHeight();
                }
            }
            return new Pair<Point, Integer>(location, toIndex);
        }
    }

    private class MoveCategoryToBottomAction extends CategoryMoveAction {
        MoveCategoryToBottomAction(final Category category) {
            super(category);
            putValue(Action.SMALL_ICON, GalleryIcon.MOVE_TO_BOTTOM.getIcon());
            setComponentName("MoveToBottom_"+category.getName());
            setTip(GalleryResources.getString("tooltip.MoveCategoryToBottom"));
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_DARK.getIcon());
            setEnabled(canMoveCategoryDown(category));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Target y puts the panel flush with the bottom of the layered pane, and the index is
            // the last model position. Example: pane height 600 and panel height 90 give y 510.
            final CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
            final Point location = new Point(0,
                                       fLayeredPane.getHeight()
                                        - panel.getComponent().getHeight());
            return new Pair<Point, Integer>(location, fModel.getCategories().size() - 1);
        }
    }

    /**
     * False with fewer than two categories or when the category is the first showing one.
     */
    private boolean canMoveCategoryUp(Category category) {
        if (fModel.getCategories().size() < 2) {
            return false;
        }
        return !category.equals(getFirstShowingCategory().getFirst());
    }

    /**
     * False with fewer than two categories or when the category is the last showing one.
     */
    private boolean canMoveCategoryDown(Category category) {
        return fModel.getCategories().size() > 1
            && !category.equals(getLastShowingCategory().getFirst());
    }

    /**
     * Animates an item into or out of Favorites, then applies the change to the model and
     * rebuilds. iCategory is the category of the panel this instance was created for, and iMoveTo
     * true means adding to Favorites.
     */
    private class FavoritesAnimation implements Runnable, AnimationTarget, FavoriteAnimation {
        private Item iItem;
        private Category iCategory;
        private MJLabel iMovingLabel;
        private MJPanel iMovingPanel;
        private boolean iMoveTo;
        private Timer fAnimationTimer;

        FavoritesAnimation(Category iCategory) {
            this.iCategory = iCategory;
        }

        public void setItem(Item item) {
            iItem = item;
        }

        public void setMoveTo(boolean moveTo) {
            iMoveTo = moveTo;
        }

        public void run() {

            // The item's home category is the first non-Favorites category in model order that
            // contains it.
            Category nonFavoriteCategory = getNonFavoriteCategory(iItem);

            // No animation, only the model change, when testing, when the item has no other
            // category, or while Favorites is hidden.
            if (GalleryPopup.sIsTesting || nonFavoriteCategory == null || !fOptions.showFavoritesCategory()) {
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
                return;
            }
            CategoryPanel favoritesPanel = fCategoryPanels.get(Category.FAVORITES.getName());

            Point fromPoint = null;
            Point toPoint = new Point(0, 0);
            GalleryOptions.PopupViewType viewType = getViewType();

            if (iMoveTo) {
                CategoryPanel nonFavoritePanel = fCategoryPanels.get(iCategory.getName());
                if (nonFavoritePanel == null) {
                    return;
                }
                // Icon view moves a label showing the item's icon; the list views move the item's
                // own component.
                if (viewType.equals(GalleryOptions.PopupViewType.ICON)) {
                    iMovingLabel = new MJLabel(iItem.getIcon());
                    fAnimationLayer.add(iMovingLabel);

                    CategoryContentPanel categoryContentPanel = nonFavoritePanel.getContentPanel();
                    Component itemPanel = categoryContentPanel.getComponentForItem(iItem);
                    fromPoint = SwingUtilities.convertPoint(categoryContentPanel, itemPanel.getLocation(), fLayeredPane);
                    // x comes from the item's x within its content panel, shifted left by half the
                    // panel width and right by 40, and the target reuses it so the motion is
                    // vertical. Example: item x 100 and panel width 400 give -60.
                    fromPoint.x = itemPanel.getX() - nonFavoritePanel.getComponent().getWidth() / 2 + 40;

                    if (favoritesPanel != null ) {
                        // Adding: the icon travels to the vertical middle of the Favorites panel;
                        // without that panel the target stays at (0, 0).
                        toPoint.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight() / 2;
                        toPoint.x = fromPoint.x;
                    }

                } else if (viewType.equals(GalleryOptions.PopupViewType.LIST) ||
                           viewType.equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    CategoryContentPanel categoryContentPanel = nonFavoritePanel.getContentPanel();
                    final Component itemPanel = categoryContentPanel.getComponentForItem(iItem);
                    iMovingPanel = new MJPanel(new BorderLayout());
                    // Adding the item's component to the moving panel removes it from its content
                    // panel, since a Swing component has one parent; refresh rebuilds the content
                    // panel at the end.
                    iMovingPanel.add(itemPanel);
                    fAnimationLayer.add(iMovingPanel);
                    fromPoint = SwingUtilities.convertPoint(categoryContentPanel, itemPanel.getLocation(), fLayeredPane);

                    if (favoritesPanel != null ) {
                        // In list views the moving row travels to the bottom edge of the Favorites
                        // panel.
                        toPoint.y = favoritesPanel.getComponent().getY() + favoritesPanel.getComponent().getHeight();
                    }
                }
            } else {
                // Removing: the source is the item's component in the Favorites panel and the
                // target is the vertical middle of its home category's panel.
                CategoryPanel nonFavoritePanel = fCategoryPanels.get(nonFavoriteCategory.getName());
                if (viewType.equals(GalleryOptions.PopupViewType.ICON)) {
                    iMovingLabel = new MJLabel(iItem.getIcon());
                    fAnimationLayer.add(iMovingLabel);

                    CategoryContentPanel categoryContentPanel = favoritesPanel.getContentPanel();
                    Component itemPanel = categoryContentPanel.getComponentForItem(iItem);
                    fromPoint = SwingUtilities.convertPoint(categoryContentPanel, itemPanel.getLocation(), fLayeredPane);
                    fromPoint.x = itemPanel.getX() - favoritesPanel.getComponent().getWidth() / 2 + 40;
                    toPoint.y = nonFavoritePanel.getComponent().getY() + nonFavoritePanel.getComponent().getHeight() / 2;
                    toPoint.x = fromPoint.x;
                } else if (viewType.equals(GalleryOptions.PopupViewType.LIST) ||
                           viewType.equals(GalleryOptions.PopupViewType.COMPACT_LIST)) {
                    CategoryContentPanel categoryContentPanel = favoritesPanel.getContentPanel();
                    final Component itemPanel = categoryContentPanel.getComponentForItem(iItem);
                    iMovingPanel = new MJPanel(new BorderLayout());
                    iMovingPanel.add(itemPanel);
                    fAnimationLayer.add(iMovingPanel);
                    fromPoint = SwingUtilities.convertPoint(categoryContentPanel, itemPanel.getLocation(), fLayeredPane);
                    toPoint.y = nonFavoritePanel.getComponent().getY() + nonFavoritePanel.getComponent().getHeight() / 2;
                }
            }
            // The timer is kept in a field so animationComplete can stop it and isRunning can
            // report on it.
            Animator animator = new Animator(this, fromPoint, toPoint);
            fAnimationTimer = new Timer(16, animator);
            fAnimationTimer.start();
        }

        /**
         * Null points are ignored; whichever of the label or panel exists is placed at the point
         * with full pane width.
         */
        public void setAnimationLocation(final Point point) {
            if (point == null) {
                return;
            }
            if (iMovingLabel != null) {
                iMovingLabel.setBounds((int)point.getX(), (int)point.getY(), fLayeredPane.getWidth(),
                                       (int)iMovingLabel.getPreferredSize().getHeight());
            } else if (iMovingPanel != null) {
                iMovingPanel.setBounds((int)point.getX(), (int)point.getY(), fLayeredPane.getWidth(),
                                       (int)iMovingPanel.getPreferredSize().getHeight());
            }
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        public void animationStart() {}

        /**
         * The moving pieces are removed first, then the model is changed and the view rebuilt, and
         * only then is the timer stopped and the fields cleared.
         */
        public void animationComplete() {
            if (iMovingLabel != null) {
                fAnimationLayer.remove(iMovingLabel);
            }
            if (iMovingPanel != null) {
                fAnimationLayer.remove(iMovingPanel);
            }
            if (iItem != null) {
                if (iMoveTo) {
                    fModel.addToFavorites(iItem);
                } else {
                    fModel.removeFromFavorites(iItem);
                }
            }
            refresh();
            fAnimationTimer.stop();
            iMovingLabel = null;
            iItem = null;
            iMovingPanel = null;
        }

        /**
         * False before any animated run and after animationComplete stops the timer.
         */
        public boolean isRunning() {
            return fAnimationTimer != null && fAnimationTimer.isRunning();
        }
    }

    /**
     * Compares items with equals; returns null when the item appears only in Favorites.
     */
    private Category getNonFavoriteCategory(Item item) {
        for (Category c : fModel.getCategories()) {
            if (c.equals(Category.FAVORITES)) {
                continue;
            }
            for (Item item2 : fModel.getItems(c)) {
                if (item2.equals(item)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Stacks visible children top to bottom at full width with no gaps, each at its preferred
     * height, while hidden children take no space. Example: visible children of heights 30 and 120
     * are placed at y 0 and y 30, and the preferred height is 150 with the widest child's width.
     */
    private static class VerticalBox extends MJPanel {
        private VerticalBox() {
            super();
            setLayout(null);
        }

        @Override
        public void doLayout() {
            int width = getWidth();
            int y = 0;
            for (int i = 0; i < getComponentCount(); ++i) {
                Component component = getComponent(i);
                if (component.isVisible()) {
                    int height = component.getPreferredSize().height;
                    component.setBounds(0, y, width, height);
                    y += height;
                }
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // widest visible child, summed heights
            Dimension size = new Dimension();
            for (int i = 0; i < getComponentCount(); ++i) {
                Component component = getComponent(i);
                if (component.isVisible()) {
                    Dimension gtgs = component.getPreferredSize();
                    if (gtgs.width > size.width) {
                        size.width = gtgs.width;
                    }
                    size.height += gtgs.height;
                }
            }

            return size;
        }
    }

/*----------------------------------------------------------------------------
 * Code relating to D&D items and categories within categories
 *---------------------------------------------------------------------------*/
    //
    // Listener for mouse events on the category header that will initiate dragging
    // the category.
    private class CategoryDragDetector extends MouseInputAdapter {
        /**
         * Press point in header coordinates; null when no basic press is active, which turns drag
         * detection off.
         */
        private Point iPressedPoint;
        private Category iCategory;
        /**
         * Set once the threshold is passed, so a drag starts at most once per press.
         */
        private boolean iIsDragging;

        @Override
        public void mousePressed(final MouseEvent e) {
            if (MJUtilities.isBasicMouseEvent(e)) {
                iPressedPoint = e.getPoint();
                iCategory = CategoryHeader.getCategoryFromComponent((JComponent)e.getComponent());
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            // Only vertical travel counts. Example: press at y 10 and drag to y 18: the difference
            // 8 reaches DRAG_THRESHOLD and the drag starts.
            if (null != iPressedPoint) {
                int deltaY = e.getY() - iPressedPoint.y;
                if (!iIsDragging) {
                    if (Math.abs(deltaY) >= DRAG_THRESHOLD) {
                        startDrag(e);
                    }
                }
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Resets state for the next press; the category dragger registered on the header
            // handles the end of the drag itself.
            if (MJUtilities.isBasicMouseEvent(e)) {
                iPressedPoint = null;
                iCategory = null;
                iIsDragging = false;
            }
        }

        /**
         * The model index becomes the drag's start index; new Point() starts the drag image at the
         * header's origin, and the header is the drag source, so the rest of the gesture's events
         * reach the dragger.
         */
        private void startDrag(final MouseEvent e) {
            iIsDragging = true;
            int index = fModel.getCategories().indexOf(iCategory);
            final CategoryPanel panel = fCategoryPanels.get(iCategory.getName());
            fCategoryDragger.categoryDragStarted(iCategory, e.getComponent(), iPressedPoint,
                                                 new Point(), index, createImageFromCategoryPanel(panel));
        }
    }

    /**
     * Makes every component in the panel's tree non-opaque while the drag image is created, then
     * puts each one's opacity back.
     */
    BufferedImage createImageFromCategoryPanel(final CategoryPanel categoryPanel) {
        JComponent component = categoryPanel.getComponent();

        setOpaqueRecursively(component, false);
        final BufferedImage image = Utilities.createDragImage(component);
        restoreOpaqueRecursively(component);
        return image;
    }

    private static void setOpaqueRecursively(JComponent root, boolean opaque) {
        // The old flag is kept as a client property on each component for restoreOpaqueRecursively
        // to read, so the two calls must be paired around the snapshot.
        root.putClientProperty("originally-opaque", root.isOpaque());
        root.setOpaque(opaque);
        for (Component c : root.getComponents()) {
            if (c instanceof JComponent) {
                setOpaqueRecursively((JComponent)c, opaque);
            }
        }
    }

    private static void restoreOpaqueRecursively(JComponent root) {
        // Components without the stored property keep their current flag.
        Boolean opaque = (Boolean) root.getClientProperty("originally-opaque");
        if (opaque != null) {
            root.setOpaque(opaque);
        }
        for (Component c : root.getComponents()) {
            if (c instanceof JComponent) {
                restoreOpaqueRecursively((JComponent) c);
            }
        }
    }

    /**
     * Base class for dragging both categories and items.
     */
    private abstract class Dragger extends MouseInputAdapter {
        /**
         * Drag lifecycle: dragStarted registers this dragger on the source and on a new drag layer
         * placed above everything; mouseDragged moves and clamps the image and autoscrolls; a
         * basic release calls endDrag, which removes all of that and nulls these fields.
         */
        private Component iDragSource;
        private Point iDragStartPoint; // point at which the drag started, measured w.r.t. iDragSource
        protected Point iDrageeStartLocation; // location of the object being dragged (the image), measured w.r.t. fLayeredPane
        private Rectangle iDragImageRect; // bounding box of image of object being dragged
        private BufferedImage iDragImage; // Snapshot of object being dragged
        protected JComponent iDragLayer;  // drag layer added to fLayeredPane - for displaying drag image
        protected Rectangle iDragLayerRect; // bounds of the drag layer - limits motion of drag image
        /**
         * Repeating timer that scrolls while the pointer is above or below the scroll pane; null
         * when not scrolling.
         */
        private Timer iScrollTimer;
        /**
         * -1 scrolls up and 1 down; endDrag reads it to snap exactly to the bottom.
         */
        private int iScrollDirection;
        /**
         * True while the timer delivers its synthetic drag event, so that event moves the image
         * without reaching the autoscroll start logic again.
         */
        private boolean iTimerUpdate;

        protected void dragStarted(final Component dragSource, final Point dragSourceStartPoint,
                                   final Point drageeStartLocation, final BufferedImage dragImage) {
            iDragSource = dragSource;
            iDragStartPoint = dragSourceStartPoint;
            // Converted once into layered-pane coordinates; mouseDragged offsets it by the
            // pointer's travel.
            iDrageeStartLocation = SwingUtilities.convertPoint(dragSource, drageeStartLocation, fLayeredPane);
            iDragImage = dragImage;

            // initially, the whole popup
            iDragLayerRect = new Rectangle(0, 0, fLayeredPane.getWidth(), fLayeredPane.getHeight());

            // Swing keeps sending the gesture's drag and release events to the source, so
            // listening on it sees the rest of the drag.
            iDragSource.addMouseListener(this);
            iDragSource.addMouseMotionListener(this);

            iDragImageRect = new Rectangle(iDrageeStartLocation.x, iDrageeStartLocation.y,
                                           iDragImage.getWidth(), iDragImage.getHeight());

            iDragLayer = createDragLayer();
            iDragLayer.addMouseListener(this);
            // DRAG_LAYER lies above POPUP_LAYER, so the cover and image also paint over running
            // animations.
            fLayeredPane.add(iDragLayer, MJLayeredPane.DRAG_LAYER);
            fLayeredPane.revalidate();
            fLayeredPane.repaint();
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            // The image position is the start location plus the pointer's offset from the press,
            // then clamped into iDragLayerRect. Example: layer x 0 and width 300, image width 100,
            // pointer 250 to the right of the press: 250 + 100 > 300, so x becomes 200.
            int deltaX = e.getX() - iDragStartPoint.x;
            int deltaY = e.getY() - iDragStartPoint.y;

            iDragImageRect.x = iDrageeStartLocation.x + deltaX;
            iDragImageRect.y = iDrageeStartLocation.y + deltaY;

            // Don't allow drag image to end up outside the bounds of the drag layer
            if (iDragImageRect.x < iDragLayerRect.x) {
                iDragImageRect.x = iDragLayerRect.x;
            }
            if (iDragImageRect.x + iDragImageRect.width > iDragLayerRect.x + iDragLayerRect.width) {
                iDragImageRect.x = iDragLayerRect.x + iDragLayerRect.width - iDragImageRect.width;
            }
            if (iDragImageRect.y < iDragLayerRect.y) {
                iDragImageRect.y = iDragLayerRect.y;
            }
            if (iDragImageRect.y + iDragImageRect.height > iDragLayerRect.y + iDragLayerRect.height) {
                iDragImageRect.y = iDragLayerRect.y + iDragLayerRect.height - iDragImageRect.height;
            }

            e.consume();

            if (iTimerUpdate) {
                return;
            }
            // Autoscroll starts only when the pointer leaves the scroll pane vertically and the
            // view can still move that way; back inside, any running timer is stopped and dropped.
            final Point pointInScrollPane = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fScrollPane);
            final boolean dragAbove = pointInScrollPane.y < 0;
            final boolean dragBelow = pointInScrollPane.y > fScrollPane.getHeight();
            if (!dragAbove && !dragBelow) {
                if (iScrollTimer != null) {
                    iScrollTimer.stop();
                    iScrollTimer = null;
                }
                return;
            }
            boolean doScroll = false;
            if (dragAbove && !isScrolledToTop()) {
                doScroll = true;
                iScrollDirection = -1;
            }
            if (dragBelow && !isScrolledToBottom()) {
                doScroll = true;
                iScrollDirection = 1;
            }
            // Only one timer runs at a time; while it runs, a new event can only change the
            // direction.
            if (!doScroll || iScrollTimer != null) {
                return;
            }
            // Every 60 ms moves the view by twice the block increment, clamped to the content,
            // then sends a synthetic drag event one pixel beyond the new viewport edge so the
            // image and drop target follow. Example: viewport height 200, pane height 1000, view
            // at 700, increment 150: y becomes min(800, 850) = 800 and the event goes to y 1001.
            iScrollTimer = new Timer(60, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    Point viewPosition = fScrollPane.getViewport().getViewPosition();
                    int increment = 2 * fScrollPane.getVerticalScrollBar().getBlockIncrement();
                    int y;
                    if (iScrollDirection < 0) {
                        viewPosition.y = Math.max(0, viewPosition.y - increment);
                        y = viewPosition.y - 1;
                    } else {
                        int height = fScrollPane.getViewport().getExtentSize().height;
                        viewPosition.y = Math.min(fLayeredPane.getHeight() - height, viewPosition.y + increment);
                        y = viewPosition.y + height + 1;
                    }
                    fScrollPane.getViewport().setViewPosition(viewPosition);
                    iTimerUpdate = true;
                    viewPosition.y = y;
                    Point p = SwingUtilities.convertPoint(fLayeredPane, viewPosition, iDragSource);
                    MouseEvent newEvent = new MouseEvent(iDragSource, MouseEvent.MOUSE_DRAGGED,
                                                         System.currentTimeMillis(), 0, p.x, p.y, 0, false, 0);
                    mouseDragged(newEvent);
                    iTimerUpdate = false;
                }
            });
            iScrollTimer.setRepeats(true);
            iScrollTimer.start();
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Ignores non-basic buttons and releases when no drag is active.
            if (MJUtilities.isBasicMouseEvent(e) && null != iDragStartPoint) {
                endDrag();
            }
        }

        protected abstract DragLayer createDragLayer();

        protected void endDrag() {
            iDragSource.removeMouseListener(this);
            iDragSource.removeMouseMotionListener(this);

            // Subclasses call this first and then use their own fields, which this method does not
            // clear.
            fLayeredPane.remove(iDragLayer);
            iDragLayer.removeMouseListener(this);
            fLayeredPane.repaint();
            if (iScrollTimer != null) {
                iScrollTimer.stop();
                iScrollTimer = null;
                if (iScrollDirection > 0) { // Make sure we're exactly at the bottom.
                    Point p = fScrollPane.getViewport().getViewPosition();
                    p.y = fLayeredPane.getHeight() - fScrollPane.getViewport().getExtentSize().height;
                    fScrollPane.getViewport().setViewPosition(p);
                }

            }

            // Nulling iDragLayer tells the layered pane's doLayout that this dragger is no longer
            // active.
            iDragSource = null;
            iDragStartPoint = null;
            iDrageeStartLocation = null;
            iDragImageRect = null;
            iDragImage = null;
            iDragLayer = null;
            iDragLayerRect = null;
        }
    }

    private boolean isScrolledToTop() {
        return fScrollPane.getViewport().getViewPosition().y == 0;
    }

    /**
     * The bottom is reached when the visible rectangle's lower edge meets the pane height.
     */
    private boolean isScrolledToBottom() {
        Rectangle r = fScrollPane.getViewport().getViewRect();
        return r.y + r.height >= fLayeredPane.getHeight();
    }

    /**
     * Drags one item within its category or, with ACROSS_CATEGORIES, into another; refresh hands
     * it to panels as their item drag listener.
     */
    private class ItemDragger extends Dragger implements CategoryContentPanel.ItemDragListener {
        private Item iDragItem;
        private Category iStartCategory;
        private int iItemStartIndex = -1;
        private Category iDropCategory;
        private int iItemDropIndex = -1;

        public void itemDragStarted(final Category startCategory, final Item dragItem, final Component dragSource,
                                    final Point dragSourceStartPoint, final Point drageeStartLocation,
                                    final int itemStartIndex, final BufferedImage dragImage) {
            dragStarted(dragSource, dragSourceStartPoint, drageeStartLocation, dragImage);
            iDragItem = dragItem;
            iStartCategory = startCategory;
            iItemStartIndex = itemStartIndex;

            // If we're keeping items within the source category, limit the drag to its content panel
            if (fOptions.getMoveOption() != GalleryOptions.MoveOption.ACROSS_CATEGORIES) {
                CategoryContentPanel contentPanel = fCategoryPanels.get(startCategory.getName()).getContentPanel();
                iDragLayerRect = new Rectangle(SwingUtilities.convertPoint(contentPanel, new Point(), fLayeredPane),
                                               contentPanel.getSize());
                // In this mode the start location is recomputed relative to the content panel.
                iDrageeStartLocation = SwingUtilities.convertPoint(dragSource, drageeStartLocation, contentPanel);
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            super.mouseDragged(e);
            final Point pointInLayeredPane = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fLayeredPane);

            // category details
            CategoryPanel panelAtPoint;
            if (fOptions.getMoveOption() == GalleryOptions.MoveOption.ACROSS_CATEGORIES) {
                // Across categories the target is the panel under the pointer; over no panel, the
                // previous target and index are kept.
                panelAtPoint = getCategoryPanelAtPoint(pointInLayeredPane);
            } else {
                // not moving across categories: always drop into the start category's panel
                panelAtPoint = fCategoryPanels.get(iStartCategory.getName());
            }

            if (panelAtPoint != null) {
                iDropCategory = panelAtPoint.getCategory();
                final CategoryContentPanel contentPanel = panelAtPoint.getContentPanel();

                // item details
                final Point pointInContentPanel = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(),
                                                                              contentPanel);
                // An empty target always gets index 0; otherwise the content panel maps the point
                // to an insertion index.
                iItemDropIndex = isCategoryEmpty(iDropCategory) ? 0 : contentPanel.getDropIndex(pointInContentPanel);
                fLayeredPane.repaint();
            }
        }

        @Override
        protected DragLayer createDragLayer() {
            return new ItemDragLayer(this);
        }

        @Override
        protected void endDrag() {
            super.endDrag();

            // A cross-category drop first moves the item into the target category, then to the
            // index. Within one category, an index past the start is lowered by one because
            // removing the item shifts the later ones. Example: start 2 and drop 5 become 4; drop
            // 3 becomes 2, equal to the start, so nothing moves.
            boolean moveCategory = iStartCategory != iDropCategory && iDropCategory != null;
            if (moveCategory) {
                fModel.moveItem(iStartCategory, iDropCategory, iDragItem);
            } else if (iItemDropIndex > iItemStartIndex) {
                iItemDropIndex--;
            }
            boolean moveIndex = iItemStartIndex != iItemDropIndex && iItemDropIndex >= 0;
            if (moveCategory || moveIndex) {
                fModel.moveItem(iDropCategory, iDragItem, iItemDropIndex);
            }
            iDragItem = null;
            iStartCategory = null;
            iItemStartIndex = -1;
            iDropCategory = null;
            iItemDropIndex = -1;
        }
    }

    /**
     * Drags a category header to a new place in the model's category order.
     */
    private class CategoryDragger extends Dragger {
        private Category iDragCategory;
        private int iStartIndex = -1;
        private int iDropIndex = -1;
        private CategoryPanel iDropPanel;
        /**
         * Model index of the last showing category, captured at drag start; dropping past it means
         * after that category.
         */
        private int iLastVisibleIndex;

        public void categoryDragStarted(final Category dragCategory, final Component dragSource,
                                        final Point dragSourceStartPoint, final Point drageeStartLocation,
                                        final int startIndex, final BufferedImage dragImage) {
            dragStarted(dragSource, dragSourceStartPoint, drageeStartLocation, dragImage);
            iDragCategory = dragCategory;
            iStartIndex = startIndex;
            iLastVisibleIndex = getLastShowingCategory().getSecond();
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            super.mouseDragged(e);
            final Point pointInLayeredPane = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(),
                                                                         fLayeredPane);

            iDropPanel = getCategoryPanelAtPoint(pointInLayeredPane);
            if (iDropPanel != null) {
                Category category = iDropPanel.getCategory();
                // Favorites cannot be a drop target; the next showing category is used instead, so
                // the drop lands after Favorites.
                if (category.equals(Category.FAVORITES)) {
                    final Pair<Category, Integer> nextCategory = getNextShowingCategory(category);
                    category = nextCategory.getFirst();
                    iDropPanel = fCategoryPanels.get(category.getName());
                }
                iDropIndex = fModel.getCategories().indexOf(iDropPanel.getCategory());
                // Example: last panel height 80 and pane height 600: a pointer below y 560 raises
                // the index by one, meaning after the last category.
                if (iDropIndex == iLastVisibleIndex) { // Allow dropping after last visible category
                    final int halfHeight = iDropPanel.getComponent().getHeight() / 2;
                    if (pointInLayeredPane.y > fLayeredPane.getHeight() - halfHeight) {
                        iDropIndex++;
                    }
                }
                fLayeredPane.repaint();
            }
        }

        @Override
        protected DragLayer createDragLayer() {
            return new CategoryDragLayer(this);
        }

        @Override
        protected void endDrag() {
            super.endDrag();
            // Same shift as for items: a drop below the start is lowered by one because the
            // category leaves its old slot. Example: start 1 and drop 4 become 3.
            if (iStartIndex != iDropIndex && iDropIndex >= 0) {
                if (iDropIndex > iStartIndex) {
                    iDropIndex--;
                }
                fModel.moveCategory(iDragCategory, iDropIndex);
            }
            iDragCategory = null;
            iStartIndex = -1;
            iDropIndex = -1;
            iDropPanel = null;
        }
    }


    private abstract class DragLayer extends JComponent {
        /**
         * Paints in a fixed order: a 33% translucent light grey cover, then the subclass's drop
         * indicator, then the drag image at the dragger's clamped position.
         */
        final Dragger iDragger;

        DragLayer(final Dragger dragger) {
            iDragger = dragger;
        }

        @Override
        public void paint(final Graphics g) {
            final Graphics2D g2 = (Graphics2D)g;

            // cover the layer with translucent grey; the drop indicator and the drag image are drawn on top
            final Composite oldComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f));
            g2.setColor(Color.lightGray);
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Restoring the composite keeps the indicator and image fully opaque.
            g2.setComposite(oldComposite);

            paintDropIndicator(g2);

            // draw the drag image
            g2.drawImage(iDragger.iDragImage, iDragger.iDragImageRect.x, iDragger.iDragImageRect.y, null);
        }

        protected abstract void paintDropIndicator(final Graphics2D g2);
    }

    /**
     * drag layer for items
     */
    private class ItemDragLayer extends DragLayer {
        ItemDragLayer(final Dragger dragger) {
            super(dragger);
        }

        @Override
        protected void paintDropIndicator(final Graphics2D g2) {
            ItemDragger dragger = (ItemDragger)iDragger;
            // Nothing is drawn until a target category and index are known.
            if (dragger.iDropCategory != null && dragger.iItemDropIndex >= 0) {
                CategoryContentPanel panel = fCategoryPanels.get(dragger.iDropCategory.getName()).getContentPanel();
                Point rootPoint = SwingUtilities.convertPoint(panel, 0, 0, dragger.iDragLayer);

                if (isCategoryEmpty(dragger.iDropCategory)) {
                    g2.setColor(Color.darkGray);
                    g2.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
                    // A line at or below the pane's bottom is raised by its thickness so it stays
                    // visible.
                    if (rootPoint.y >= fLayeredPane.getHeight()) {
                        rootPoint.y -= GalleryConstants.INDICATOR_THICKNESS;
                    }
                    g2.drawLine(rootPoint.x, rootPoint.y, rootPoint.x + panel.getWidth(), rootPoint.y);
                } else {
                    // A non-empty target draws its own indicator at the index, given the panel's
                    // origin in drag-layer coordinates.
                    panel.drawDropIndicator(g2, rootPoint.x, rootPoint.y, dragger.iItemDropIndex);
                }
            }
        }
    }


    /**
     * drag layer for categories
     */
    private class CategoryDragLayer extends DragLayer {
        CategoryDragLayer(final Dragger dragger) {
            super(dragger);
        }

        @Override
        protected void paintDropIndicator(final Graphics2D g2) {
            CategoryDragger dragger = (CategoryDragger)iDragger;
            if (dragger.iDropPanel != null) {
                Point rootPoint = SwingUtilities.convertPoint(dragger.iDropPanel.getComponent(), 0, 0,
                                                              dragger.iDragLayer);
                // An index past the last visible category draws the line at the pane's bottom
                // instead of the panel's top.
                if (dragger.iDropIndex > dragger.iLastVisibleIndex) {
                    rootPoint.y = fLayeredPane.getHeight();
                }

                g2.setColor(Color.darkGray);
                g2.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
                if (rootPoint.y >= fLayeredPane.getHeight()) {
                    rootPoint.y -= GalleryConstants.INDICATOR_THICKNESS;
                }
                g2.drawLine(rootPoint.x, rootPoint.y,
                            rootPoint.x + dragger.iDropPanel.getComponent().getWidth(), rootPoint.y);
            }
        }
    }

    /**
     * Keeps at most one armed header and one armed list row. In list views, a pointer over a
     * panel's content arms the row under it; elsewhere in a panel, and anywhere in a panel in ICON
     * view, it arms that panel's header. A pointer outside the main layer disarms both.
     */
    private class ArmingListener implements AWTEventListener {
        private CategoryHeader iArmedHeader;
        private ItemPanel iArmedItemPanel;

        public void eventDispatched(final AWTEvent evt) {
            if (evt.getID() == MouseEvent.MOUSE_MOVED) {
                final MouseEvent e = (MouseEvent)evt;
                final Component c = e.getComponent();
                CategoryHeader newHeader = null;
                ItemPanel newItemPanel = null;

                // Events from outside the main layer leave both new targets null.
                if (c == fMainLayer || SwingUtilities.isDescendingFrom(c, fMainLayer)) {
                    final Point pointInLayeredPane = SwingUtilities.convertPoint(c, e.getPoint(), fMainLayer);
                    CategoryPanel categoryPanel = getCategoryPanelAtPoint(pointInLayeredPane);
                    if (categoryPanel != null) {
                        final CategoryHeader header = categoryPanel.getHeader();
                        Rectangle rect = header.getComponent().getBounds();
                        if ((getViewType().equals(GalleryOptions.PopupViewType.LIST) ||
                             getViewType().equals(GalleryOptions.PopupViewType.COMPACT_LIST))  &&
                            ! rect.contains(SwingUtilities.convertPoint(c, e.getPoint(), categoryPanel.getComponent()))) {
                            final CategoryContentPanel contentPanel = categoryPanel.getContentPanel();
                            if (contentPanel instanceof CategoryListPanel) {
                                // Only CategoryListPanel content can report the row under a point.
                                newItemPanel = ((CategoryListPanel)contentPanel).getItemPanelAt(
                                        SwingUtilities.convertPoint(c, e.getPoint(), contentPanel));
                            }
                        } else {
                            newHeader = header;
                        }
                    }
                }

                // The old target is disarmed before the new one is armed, and only when the target
                // changes, so repeated moves over one header do nothing.
                if (newHeader != iArmedHeader) {
                    if (iArmedHeader != null) {
                        iArmedHeader.setArmed(false);
                    }
                    if (newHeader != null) {
                        newHeader.setArmed(true);
                    }
                    iArmedHeader = newHeader;
                }
                if (newItemPanel != iArmedItemPanel) {
                    if (iArmedItemPanel != null) {
                        iArmedItemPanel.setArmed(false);
                    }
                    if (newItemPanel != null) {
                        newItemPanel.setArmed(true);
                    }
                    iArmedItemPanel = newItemPanel;
                }
            }
        }
    }

    /**
     * Implemented by FavoritesAnimation: setItem and setMoveTo configure the next run, and
     * isRunning reports whether its timer is active.
     */
    interface FavoriteAnimation {
        void setItem(Item item);
        void setMoveTo(boolean moveTo);
        boolean isRunning();
    }

}
