package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Subclasses are responsible for displaying and managing the content of a category.
 * This includes handling the selection model for the category content.
 */
abstract class CategoryContentPanel extends MJPanel implements TSContextMenuContributor {

    /**
     * View that "owns" this category content.
     */
    protected final CategorizedView fView;

    /**
     * Category managed by this object.
     */
    protected final Category fCategory;

    /**
     * Gallery model.
     */
    protected final GalleryModel fModel;

    /**
     * This category's selection model and listener.
     */
    protected final GallerySelectionModel fSelectionModel;

    /**
     * Gallery options.
     */
    protected final GalleryOptions fOptions;

    /**
     * Listener for item drags started in this panel.
     */
    protected ItemDragListener fItemDragListener;

    /**
     * Invoked to animate favorites.
     */
    protected Runnable fFavoritesAnimation;

    /**
     * @param view The view that's managing the gallery popup content.
     * @param category The category being shown in this view.
     * @param model The model for the gallery in which this category appears.
     * @param selectionModel The selection model of the popup view.
     * @param options Gallery options.
     * @param itemDragListener Listener for drag gesture. Items can be dragged from
     *  the popup view.
     * @param favoritesAnimation Invoked to animate favorites.
     */
    CategoryContentPanel(CategorizedView view,
                         Category category,
                         GalleryModel model,
                         GallerySelectionModel selectionModel,
                         GalleryOptions options,
                         ItemDragListener itemDragListener,
                         Runnable favoritesAnimation) {
        // fItemDragListener may be null. CategoryIconPanel then creates no drag detector and never
        // starts item drags.
        fView = view;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fItemDragListener = itemDragListener;
        fFavoritesAnimation = favoritesAnimation;
    }

    /**
     * Used when double-click should select. Allows subclass to add its own close
     * popup behavior.
     * @param closeListener Listener to be notified when popup view should be closed.
     */
    abstract void setCloseListener(ActionListener closeListener);

    /**
     * Set the rollup behavior of the popup menu.
     * @param retainRollupForMenu True to keep the popup menu open until explicitly
     *  closed.
     */
    void setMenuBehavior(boolean retainRollupForMenu) {
    }

    /**
     * Get the position in this category at which a dropped item is inserted.
     * @param dropPoint A drop point in this object's coordinate space.
     * @return Index of first item to be moved down (or index of last item).
     */
    abstract int getDropIndex(Point dropPoint);

    /**
     * Draw the indicator that shows where a dragged item will go.
     * @param g The graphics object to draw on.
     * @param x Horizontal offset of this panel in the graphics' coordinate space.
     * @param y Vertical offset of this panel in the graphics' coordinate space.
     * @param index The drop index.
     */
    abstract void drawDropIndicator(Graphics2D g, int x, int y, int index);

    /**
     * Get the item under the given point. No need to convert location to this
     * panel's coordinate space.
     */
    abstract Item getItemAtPoint(Point point);

    /**
     * Cleanup.
     */
    public abstract void dispose();

    /**
     * Get the component associated with this item. If this category does not
     * contain the item, return null.
     */
    abstract Component getComponentForItem(Item item);

    /**
     * Get the next item in the gallery. Only enabled items returned. If there are no
     * more items or another item cannot be found, return null.
     */
    Item getNextItem(Item relativeToItem) {
        // Walks the model's item list for this category, so the order here is the model's order,
        // not the on-screen order.
        List<Item> items = fModel.getItems(fCategory);

        // With no reference item, the search starts at index 0, so the first enabled item is
        // returned.
        int index = -1;
        if (relativeToItem != null) {
            index = items.indexOf(relativeToItem);
        }
        // Starts after the reference item, so the reference item itself is never returned.
        index++;
        // Disabled items are skipped. If every later item is disabled, the result is null.
        while (index < items.size()) {
            Item item = items.get(index);
            if (item.isEnabled()) {
                return item;
            }
            index++;
        }
        return null;
    }

    /**
     * Get the previous item in the gallery. Only enabled items returned. If there are
     * no more items or another item cannot be found, return null.
     */
    Item getPreviousItem(Item relativeToItem) {
        List<Item> items = fModel.getItems(fCategory);

        // With no reference item, the search starts at the last index, so the last enabled item is
        // returned.
        int index = items.size();
        if (relativeToItem != null) {
            index = items.indexOf(relativeToItem);
        }
        // Starts before the reference item and moves toward index 0, skipping disabled items.
        index--;
        while (index >= 0) {
            Item item = items.get(index);
            if (item.isEnabled()) {
                return item;
            }
            index--;
        }
        return null;
    }

    /**
     * Adds the favorite action to the popup menu and contributes the clicked
     * item's context menu.
     */
    @Override
    public void contributeToToolstripContextMenu(final JPopupMenu menu, final MouseEvent event) {
        // The event can come from a child or another component, so its point is converted into
        // this panel's coordinates before hit testing.
        final Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
        final Item item = getItemAtPoint(point);

        // A click over empty space adds no entries, but the client property below is still set.
        if (item != null) {
            if (fOptions.supportFavorites()) {
                // Insertion at index 0 puts the favorite entry at the top of the menu, above
                // anything added by the item's own contributor.
                final MJAbstractAction favoriteAction = new FavoriteAction(item, fModel, fFavoritesAnimation);
                // Clearing the icon makes the favorite entry show as text only in the menu.
                favoriteAction.putValue(Action.SMALL_ICON, null);
                favoriteAction.setComponentName("Favorite_");
                menu.insert(favoriteAction, 0);
            }

            final Action action = item.getAction();

            if (action != null) {
                // The value stored under this key must implement TSContextMenuContributor, or the
                // cast throws ClassCastException. A missing value is simply skipped.
                final TSContextMenuContributor contributor = (TSContextMenuContributor) action.getValue("toolstrip-context-menu-contributor");
                if (contributor != null) {
                    contributor.contributeToToolstripContextMenu(menu, event);
                }
            }
        }

        // Set on every call, whether or not an item was under the pointer.
        menu.putClientProperty("retain-overlays", Boolean.TRUE);
    }

    /**
     * Listener interface for drag event initiated in category panel.
     */
    static interface ItemDragListener {

        /**
         * Callback for drag initiation.
         * @param category The dragged category.
         * @param item The dragged item.
         * @param source A component that can be used to obtain a point's screen
         *  location.
         * @param sourcePoint Point in the source component's coordinate space.
         * @param position Point in the source component's coordinate space where
         *  dragged image will be located.
         * @param index The index of the item in this category's panel.
         * @param draggedImage Image of the dragged item.
         */
        void itemDragStarted(Category category, Item item, Component source,
                             Point sourcePoint, Point position, int index, BufferedImage draggedImage);
    }
}
