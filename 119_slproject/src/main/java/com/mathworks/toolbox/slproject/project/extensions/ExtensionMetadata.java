package com.mathworks.toolbox.slproject.project.extensions;

import java.util.HashMap;
import java.util.Map;

public class ExtensionMetadata {
    // The extension's metadata, accessed and presented as a map.
    private final Map<String,String> fData;

    private final ExtensionCategory fCategory;

    /**
     * Copies both the map and the category so later caller changes do not reach this object. The
     * getters copy again on the way out.
     */
    public ExtensionMetadata(Map<String,String> data, ExtensionCategory category) {
        fData = new HashMap<String, String>();
        fData.putAll(data);
        fCategory = category.copy();
    }

    /**
     * Returns a copy of the category of this extension.
     *
     * @return this extension's category.
     */
    public ExtensionCategory getExtensionCategory() {
        return fCategory.copy();
    }

    public Map<String,String> getData() {
        Map<String,String> result = new HashMap<String, String>();
        result.putAll(fData);
        return result;
    }
}
