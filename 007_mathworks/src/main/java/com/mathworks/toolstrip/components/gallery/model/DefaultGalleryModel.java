package com.mathworks.toolstrip.components.gallery.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A gallery model kept in memory. It starts with the FAVORITES category. Between
 * startUpdateSequence and endUpdateSequence, changes fire one "arbitrary" change at the end.
 */
public class DefaultGalleryModel implements GalleryModel {
    private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);
    private final Map<Category, List<Item>> fItems = new LinkedHashMap<Category, List<Item>>();
    private Object fFactoryData;
    private int fUpdateDepth;
    private boolean fChangedInUpdate;

    public DefaultGalleryModel() {
        fItems.put(Category.FAVORITES, new ArrayList<Item>());
    }

    @Override
    public synchronized List<Category> getCategories() {
        return Collections.unmodifiableList(new ArrayList<Category>(fItems.keySet()));
    }

    @Override
    public synchronized Category getCategory(String name) {
        for (Category category : fItems.keySet()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    @Override
    public synchronized List<Item> getItems(Category category) {
        List<Item> items = fItems.get(category);
        return items == null ? Collections.<Item>emptyList() : Collections.unmodifiableList(new ArrayList<Item>(items));
    }

    @Override
    public synchronized Item getItem(String name) {
        for (List<Item> items : fItems.values()) {
            for (Item item : items) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void addCategory(Category category) {
        synchronized (this) {
            if (fItems.containsKey(category)) {
                return;
            }
            fItems.put(category, new ArrayList<Item>());
        }
        fire("categories", null, category);
    }

    public void removeCategory(Category category) {
        synchronized (this) {
            if (fItems.remove(category) == null) {
                return;
            }
        }
        fire("categories", category, null);
    }

    @Override
    public void addItem(Category category, Item item) {
        boolean created = false;
        synchronized (this) {
            List<Item> items = fItems.get(category);
            if (items == null) {
                items = new ArrayList<Item>();
                fItems.put(category, items);
                created = true;
            }
            items.add(item);
        }
        if (created) {
            fire("categories", null, category);
        }
        fire("items-" + category.getName(), null, item);
    }

    public void removeItem(Category category, Item item) {
        synchronized (this) {
            List<Item> items = fItems.get(category);
            if (items == null || !items.remove(item)) {
                return;
            }
        }
        fire("items-" + category.getName(), item, null);
    }

    /** Removes every category and item (FAVORITES stays, empty). */
    public void clear() {
        synchronized (this) {
            fItems.clear();
            fItems.put(Category.FAVORITES, new ArrayList<Item>());
        }
        fire("categories", null, null);
    }

    @Override
    public synchronized boolean isFavorite(Item item) {
        List<Item> favorites = fItems.get(Category.FAVORITES);
        return favorites != null && favorites.contains(item);
    }

    @Override
    public void addToFavorites(Item item) {
        synchronized (this) {
            List<Item> favorites = fItems.get(Category.FAVORITES);
            if (favorites == null || favorites.contains(item)) {
                return;
            }
            favorites.add(item);
        }
        fire("items-" + Category.FAVORITES.getName(), null, item);
        fire(FAVORITES_PROPERTY, null, item);
    }

    @Override
    public void removeFromFavorites(Item item) {
        synchronized (this) {
            List<Item> favorites = fItems.get(Category.FAVORITES);
            if (favorites == null || !favorites.remove(item)) {
                return;
            }
        }
        fire("items-" + Category.FAVORITES.getName(), item, null);
        fire(FAVORITES_PROPERTY, item, null);
    }

    @Override
    public void moveItem(Category category, Item item, int index) {
        synchronized (this) {
            List<Item> items = fItems.get(category);
            if (items == null || !items.remove(item)) {
                return;
            }
            items.add(Math.max(0, Math.min(index, items.size())), item);
        }
        fire("items-" + category.getName(), null, item);
    }

    @Override
    public void moveItem(Category from, Category to, Item item) {
        synchronized (this) {
            List<Item> source = fItems.get(from);
            List<Item> target = fItems.get(to);
            if (source == null || target == null || !source.remove(item)) {
                return;
            }
            target.add(item);
        }
        fire("items-" + from.getName(), item, null);
        fire("items-" + to.getName(), null, item);
    }

    @Override
    public void moveCategory(Category category, int index) {
        synchronized (this) {
            List<Item> items = fItems.remove(category);
            if (items == null) {
                return;
            }
            List<Map.Entry<Category, List<Item>>> entries = new ArrayList<Map.Entry<Category, List<Item>>>(fItems.entrySet());
            Map<Category, List<Item>> reordered = new LinkedHashMap<Category, List<Item>>();
            int i = 0;
            index = Math.max(0, Math.min(index, entries.size()));
            for (Map.Entry<Category, List<Item>> e : entries) {
                if (i++ == index) {
                    reordered.put(category, items);
                }
                reordered.put(e.getKey(), e.getValue());
            }
            if (!reordered.containsKey(category)) {
                reordered.put(category, items);
            }
            fItems.clear();
            fItems.putAll(reordered);
        }
        fire("categories", null, category);
    }

    public Object getFactoryData() {
        return fFactoryData;
    }

    public void setFactoryData(Object data) {
        fFactoryData = data;
    }

    public void startUpdateSequence() {
        synchronized (this) {
            fUpdateDepth++;
        }
    }

    public void endUpdateSequence() {
        boolean fire;
        synchronized (this) {
            fUpdateDepth--;
            fire = fUpdateDepth == 0 && fChangedInUpdate;
            if (fire) {
                fChangedInUpdate = false;
            }
        }
        if (fire) {
            fSupport.firePropertyChange("arbitrary", null, this);
        }
    }

    private void fire(String property, Object oldValue, Object newValue) {
        synchronized (this) {
            if (fUpdateDepth > 0) {
                fChangedInUpdate = true;
                return;
            }
        }
        fSupport.firePropertyChange(new java.beans.PropertyChangeEvent(this, property, oldValue, newValue));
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
