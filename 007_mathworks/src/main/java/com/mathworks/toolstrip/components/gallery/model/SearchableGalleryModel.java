package com.mathworks.toolstrip.components.gallery.model;

/**
 * The model of a gallery popup: search(text) filters its items, endSearch() shows them all again.
 */
public class SearchableGalleryModel extends FilteredGalleryModel {
    public SearchableGalleryModel(GalleryModel model) {
        super(model);
    }

    public void search(String text) {
        setFilter(text);
    }

    public void endSearch() {
        setFilter(null);
    }
}
