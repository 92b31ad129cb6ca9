/*
 * Names the three dimension size categories and maps each to a localized display name read from a
 * resource key derived from the constant's name.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;

public enum DimensionSizeCategory {
    FIXED,
    BOUNDED,
    UNBOUNDED;

    String getName() {
        return CoderResources.getString("size.category." +
                StringUtils.upperCaseToCamelCase(toString(), false));
    }

    public static DimensionSizeCategory lookup(String unit) {
        for (DimensionSizeCategory category : DimensionSizeCategory.values()) {
            if (unit.equals(category.getName())) {
                return category;
            }
        }
        // Any unmatched name falls back to FIXED.
        return FIXED;
    }
}
