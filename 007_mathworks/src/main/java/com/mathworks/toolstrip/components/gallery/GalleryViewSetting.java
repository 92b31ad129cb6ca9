package com.mathworks.toolstrip.components.gallery;

import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * The view a gallery's popup opens with: at first the options' initial view, then the one the
 * user last chose.
 */
public class GalleryViewSetting {
    private GalleryOptions.PopupViewType fViewType;

    public GalleryViewSetting(GalleryOptions options) {
        fViewType = options.getInitialPopupView();
    }

    public GalleryViewSetting(TSToolSetContents.Tool tool) {
        this(tool.getGalleryOptions());
    }

    public GalleryOptions.PopupViewType getViewType() {
        return fViewType;
    }

    public void setViewType(GalleryOptions.PopupViewType viewType) {
        fViewType = viewType;
    }
}
