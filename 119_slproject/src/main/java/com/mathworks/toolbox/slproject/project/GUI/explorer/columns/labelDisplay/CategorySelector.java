package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay;

import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

/**
 * Filters labels based on their category.
 * <p/>
 * <P><B>This class is used internally and is not part of the
 * officially supported API.</B></P>
 */
public class CategorySelector implements LabelSelectorPredicate {

    private final CategoryIdentifier fCategoryIdentifier;

    public CategorySelector(CategoryIdentifier categoryIdentifier) {
        fCategoryIdentifier = categoryIdentifier;
    }

    public boolean accept(Label label) {
        // Matches on category UUID rather than object identity, so separate category instances
        // with the same UUID are accepted.
        return label.getCategory().getUUID().equals(fCategoryIdentifier.getUUID());
    }
}
