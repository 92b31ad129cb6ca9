/*
 * Describes how one label category differs between two snapshots. The change kind comes from
 * UniqueChange, while the display name is built from a resource string filled in with the active
 * category's name.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label.changetypes;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CategoryChange extends UniqueChange<Category> {
    public static final String TYPE_ID = "Category ContentChange";

    public CategoryChange(Category before, Category after) {
        super(before, after);
    }

    public String getName() {
        return getDisplayNameFor(getActiveEntry());
    }

    /**
     * Static so other code can build the same display text from a bare Category without creating a
     * change.
     */
    public static String getDisplayNameFor(Category category) {
        return SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.project.category", category.getName());
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    /**
     * Returns the raw category name, unlike getName, which returns the formatted display text.
     */
    public String getCategoryName() {
        return getActiveEntry().getName();
    }

    /**
     * Reads the before-side category directly rather than the active entry.
     */
    public String getNameBefore() {
        return fBefore.getName();
    }

    public String getNameAfter() {
        return fAfter.getName();
    }
}
