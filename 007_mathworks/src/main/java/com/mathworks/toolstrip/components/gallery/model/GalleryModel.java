package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The categories of a gallery and their items. Changes fire property changes: "categories" for
 * the category list, "items-" + category name for a category's items, FAVORITES_PROPERTY when an
 * item becomes or stops being a favorite (the new or old value is the item).
 */
public interface GalleryModel {
    String FAVORITES_PROPERTY = "favorites";

    List<Category> getCategories();

    Category getCategory(String name);

    /** The items of the category; an empty list for a category not in the model. */
    List<Item> getItems(Category category);

    /** The item of that name, in whichever category, or null. */
    Item getItem(String name);

    void addCategory(Category category);

    void addItem(Category category, Item item);

    boolean isFavorite(Item item);

    void addToFavorites(Item item);

    void removeFromFavorites(Item item);

    void moveItem(Category category, Item item, int index);

    /** Moves the item from one category to the end of another. */
    void moveItem(Category from, Category to, Item item);

    void moveCategory(Category category, int index);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
