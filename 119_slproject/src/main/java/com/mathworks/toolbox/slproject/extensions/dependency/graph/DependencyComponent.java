/*
 * A read-only view of one end of a dependency edge: its paths and names, owning vertex, type, and
 * source-location details.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

public interface DependencyComponent {
    String getName();
    String getDisplayPath();
    String getPath();
    DependencyVertex getVertex();
    DependencyType getType();
    int getLineNumber();
    String getEnclosingFunction();
    String getBlockPath();
    String getSID();
    String getRequirementID();
    String getRequirementDescription();
}
