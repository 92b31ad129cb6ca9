/*
 * Acts as a top-level node in a tree of diff paths, with one node per label category. Its parent
 * is always the shared root path, and LabelDiffPath nodes use it as their parent, so labels are
 * grouped under their category. Equality and hashing use only the category UUID.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.snapshot.RootUniquePath;

public class CategoryDiffPath implements PathEntry<Unique> {
    private final CategoryIdentifier fCategory;

    public CategoryDiffPath(CategoryIdentifier category) {
        fCategory = category;
    }

    /**
     * Always the root singleton, so category nodes sit directly under the root.
     */
    public PathEntry<Unique> getParent() {
        return RootUniquePath.getInstance();
    }

    public String getName() {
        return fCategory.getName();
    }

    /**
     * Always reports itself as a parent, because label nodes hang beneath it.
     */
    public boolean isParent() {
        return true;
    }

    public Unique getRawPath() {
        return fCategory;
    }

    public String getUUID() {
        return fCategory.getUUID();
    }

    /**
     * Two nodes are equal when their categories share a UUID, even if the names differ, so a
     * renamed category still matches its earlier node.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryDiffPath that = (CategoryDiffPath) o;

        return (fCategory != null ? fCategory.getUUID().equals(that.fCategory.getUUID()) : that.fCategory == null);
    }

    public int hashCode() {
        // Hashes the same UUID that equals compares, which keeps hashed collections consistent
        // with equals.
        return fCategory != null ? fCategory.getUUID().hashCode() : 0;
    }
}
