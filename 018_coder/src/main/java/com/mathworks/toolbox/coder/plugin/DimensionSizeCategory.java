/*
 * Lists the size categories of a dimension and converts each one to and from its localized display
 * name.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.util.StringUtils;

/**
 * Dimension size category.
 */
enum DimensionSizeCategory {
    FIXED, BOUNDED, UNBOUNDED;
    
    String getName() {
        return CoderResources.getString("size.category." + StringUtils.upperCaseToCamelCase(toString(), false));
    }
    
    /**
     * Matches against the localized names, not the constant names; a null name throws
     * NullPointerException.
     */
    public static DimensionSizeCategory lookup(String name) {
        for (final DimensionSizeCategory category : values()) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        // Any name that matches no category falls back to FIXED.
        return FIXED; // Shouldn't get here.
    }
}
