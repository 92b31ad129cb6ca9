/*
 * A value-type path of PathElements is kept in a Stack: index 0 is the root and the top is the
 * leaf. getParent copies the stack and pops the leaf, so instances are never changed after
 * construction. Equality and hashing use the string from display, which serializes the path with
 * MetadataPathSerializer.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class ImmutableMetadataPath implements MetadataPath {
    private final Stack<PathElement> fPath = new Stack<>();

    public ImmutableMetadataPath(Collection<PathElement> path) {
        fPath.addAll(path);
    }

    @Override
    public List<PathElement> getPath() {
        // A new list is returned, so callers cannot change this path through it.
        return new ArrayList<PathElement>(fPath);
    }

    @Override
    public MetadataPath getParent() {
        // The parent is a full copy with the top element popped; on an empty path, pop throws
        // EmptyStackException, as peek does in getLeaf.
        ImmutableMetadataPath parent = new ImmutableMetadataPath(fPath);
        parent.fPath.pop();
        return parent;
    }

    @Override
    public PathElement getLeaf() {
        return fPath.peek();
    }

    public String toString() {
        return display();
    }

    public String display() {
        MetadataPathSerializer serializer = new MetadataPathSerializer(':', ".");
        return serializer.serialize(this);
    }

    /**
     * Returns true when the argument's path is strictly shorter than this one and each of its
     * elements matches this path's element at the same index by location and type, that is, when
     * the argument is an ancestor of this path. For example, with this = a/b/c, the argument a/b
     * gives true, while a/b/c gives false because the sizes are equal.
     */
    public boolean isParent(MetadataPath child) {
        final List<PathElement> parentPathElements = child.getPath();
        final List<PathElement> childPathElements = getPath();
        if (parentPathElements.size() >= childPathElements.size()) {
            return false;
        }
        for (int i=0; i<parentPathElements.size(); i++) {
            final PathElement whosParent = childPathElements.get(i);
            final PathElement pathElement = parentPathElements.get(i);
            if (!whosParent.getLocation().equals(pathElement.getLocation())) {
                return false;
            }
            if (!whosParent.getType().equals(pathElement.getType())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only ImmutableMetadataPath instances can be equal, and two such paths are equal when
        // their serialized display strings match.
        if (!(obj instanceof ImmutableMetadataPath)) {
            return false;
        }

        MetadataPath otherPath = (MetadataPath) obj;
        return display().equals(otherPath.display());
    }

    @Override
    public int hashCode() {
        // Hashing the same display string keeps hashCode consistent with equals.
        return display().hashCode();
    }
}
