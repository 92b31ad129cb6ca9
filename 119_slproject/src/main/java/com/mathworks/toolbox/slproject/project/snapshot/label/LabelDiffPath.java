/*
 * Acts as a leaf node for one label in the diff path tree. The parent is derived from the label's
 * own category, and the name and UUID come straight from the label.
 */
package com.mathworks.toolbox.slproject.project.snapshot.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

public class LabelDiffPath implements PathEntry<Unique> {
    private final Label fLabel;

    public LabelDiffPath(Label label) {
        fLabel = label;
    }

    /**
     * Builds a new category node on each call; it still matches other nodes for that category
     * because CategoryDiffPath compares by UUID.
     */
    public PathEntry<Unique> getParent() {
        return new CategoryDiffPath(fLabel.getCategory());
    }

    public String getName() {
        return fLabel.getName();
    }

    /**
     * Always a leaf; labels have no children.
     */
    public boolean isParent() {
        return false;
    }

    public Unique getRawPath() {
        return fLabel;
    }

    public String getUUID() {
        return fLabel.getUUID();
    }
}
