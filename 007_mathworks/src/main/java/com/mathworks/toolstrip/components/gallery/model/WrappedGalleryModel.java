package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * A gallery model that shows another one (its root) and passes its changes on, until disposed.
 */
public class WrappedGalleryModel implements GalleryModel {
    private final GalleryModel fModel;
    protected final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);
    private final PropertyChangeListener fRelay = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            fSupport.firePropertyChange(new PropertyChangeEvent(WrappedGalleryModel.this, evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue()));
        }
    };

    public WrappedGalleryModel(GalleryModel model) {
        fModel = model;
        model.addPropertyChangeListener(fRelay);
    }

    public GalleryModel getModel() {
        return fModel;
    }

    /** The model at the bottom of the wrapping. */
    public GalleryModel getRootModel() {
        return fModel instanceof WrappedGalleryModel ? ((WrappedGalleryModel) fModel).getRootModel() : fModel;
    }

    public void dispose() {
        fModel.removePropertyChangeListener(fRelay);
    }

    @Override
    public List<Category> getCategories() {
        return fModel.getCategories();
    }

    @Override
    public Category getCategory(String name) {
        return fModel.getCategory(name);
    }

    @Override
    public List<Item> getItems(Category category) {
        return fModel.getItems(category);
    }

    @Override
    public Item getItem(String name) {
        return fModel.getItem(name);
    }

    @Override
    public void addCategory(Category category) {
        fModel.addCategory(category);
    }

    @Override
    public void addItem(Category category, Item item) {
        fModel.addItem(category, item);
    }

    @Override
    public boolean isFavorite(Item item) {
        return fModel.isFavorite(item);
    }

    @Override
    public void addToFavorites(Item item) {
        fModel.addToFavorites(item);
    }

    @Override
    public void removeFromFavorites(Item item) {
        fModel.removeFromFavorites(item);
    }

    @Override
    public void moveItem(Category category, Item item, int index) {
        fModel.moveItem(category, item, index);
    }

    @Override
    public void moveItem(Category from, Category to, Item item) {
        fModel.moveItem(from, to, item);
    }

    @Override
    public void moveCategory(Category category, int index) {
        fModel.moveCategory(category, index);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
    }
}
