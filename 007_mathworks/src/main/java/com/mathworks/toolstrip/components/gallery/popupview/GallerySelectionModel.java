package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.Item;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The selected item of a gallery popup, with its category; listeners hear every change.
 */
public class GallerySelectionModel {
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();
    private Category fCategory;
    private Item fItem;
    private boolean fScrollTo;

    public Item getSelectedItem() {
        return fItem;
    }

    public Category getSelectedCategory() {
        return fCategory;
    }

    public boolean isSelected(Category category, Item item) {
        return fItem != null && fItem.equals(item) && (category == null || category.equals(fCategory));
    }

    /** scrollTo: whether the view should bring the item into sight (its listeners decide). */
    public void setSelectedItem(Category category, Item item, boolean scrollTo) {
        if (category == fCategory && item == fItem) {
            return;
        }
        fCategory = category;
        fItem = item;
        fScrollTo = scrollTo;
        fire();
    }

    public boolean isScrollTo() {
        return fScrollTo;
    }

    public void deselect() {
        setSelectedItem(null, null, false);
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    private void fire() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
