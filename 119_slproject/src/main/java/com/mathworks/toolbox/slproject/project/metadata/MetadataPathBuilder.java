/*
 * Collects path elements on a stack and snapshots them into an ImmutableMetadataPath. Because
 * build copies the stack, later add calls do not change paths that were already built.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import java.util.Stack;

public class MetadataPathBuilder {
    private final Stack<PathElement> fPathDefinition = new Stack<PathElement>();

    public MetadataPathBuilder add(String managerID, String location) {
        // The manager ID becomes the element's type.
        ImmutablePathElement pathElement =
                new ImmutablePathElement(managerID, location);
        fPathDefinition.push(pathElement);
        return this;
    }

    public MetadataPathBuilder add(MetadataPath metadataPath) {
        // The other path's elements are appended root first, so that path becomes a prefix of the
        // stack's tail.
        for(PathElement pathElement : metadataPath.getPath()) {
            fPathDefinition.push(pathElement);
        }
        return this;
    }

    public MetadataPath build() {
        return new ImmutableMetadataPath(fPathDefinition);
    }
}
