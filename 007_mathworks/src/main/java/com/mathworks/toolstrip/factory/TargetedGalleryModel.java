package com.mathworks.toolstrip.factory;

import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import java.util.Map;

/**
 * A gallery's view of a model shared by several galleries, with the tool sets of the gallery it
 * serves.
 */
class TargetedGalleryModel extends WrappedGalleryModel {
    private final Map<String, TSToolSet> fToolSetMap;

    TargetedGalleryModel(GalleryModel model, Map<String, TSToolSet> toolSetMap) {
        super(model);
        fToolSetMap = toolSetMap;
    }

    Map<String, TSToolSet> getToolSetMap() {
        return fToolSetMap;
    }
}
