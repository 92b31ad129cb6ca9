/*
 * Flags a dependency vertex can carry during a refactoring, each with display text looked up from
 * DependencyResources by its key when the enum is initialised.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph;

import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

public enum VertexAttribute {
    LOADED("refactor.attribute.loaded"),
    DIRTY("refactor.attribute.dirty"),
    SHADOWED("refactor.attribute.shadowed"),
    LOADED_HARNESS("refactor.attribute.loadedHarness"),
    SIMULATING("refactor.attribute.simulating");

    /**
     * Resolved text, not the key.
     */
    private final String fDescription;

    VertexAttribute(final String key) {
        fDescription = DependencyResources.getString(key);
    }

    public String getDescription() {
        return fDescription;
    }

}
