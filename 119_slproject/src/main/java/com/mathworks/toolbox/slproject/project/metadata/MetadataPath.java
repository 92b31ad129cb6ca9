/*
 * A hierarchical address of PathElements ordered root to leaf, with access to the parent, the
 * leaf, a display string and an ancestor test.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import java.util.List;

public interface MetadataPath {
    List<PathElement> getPath();

    PathElement getLeaf();

    public MetadataPath getParent();

    public String display();

    boolean isParent(MetadataPath child);
}
