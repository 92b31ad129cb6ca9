package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapped model that shows only the items its filter (a search text) matches; with no filter
 * it shows everything.
 */
public class FilteredGalleryModel extends WrappedGalleryModel {
    private String fFilter;

    public FilteredGalleryModel(GalleryModel model) {
        super(model);
    }

    public String getFilter() {
        return fFilter;
    }

    public void setFilter(String filter) {
        String old = fFilter;
        fFilter = filter == null || filter.isEmpty() ? null : filter;
        fSupport.firePropertyChange("filtered-results", old, fFilter);
    }

    @Override
    public List<Item> getItems(Category category) {
        List<Item> items = super.getItems(category);
        if (fFilter == null) {
            return items;
        }
        List<Item> matching = new ArrayList<Item>();
        for (Item item : items) {
            if (item.matches(fFilter)) {
                matching.add(item);
            }
        }
        return matching;
    }
}
