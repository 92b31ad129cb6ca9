/*
 * A node in the dependency graph: its type, naming and display data, plus a file when it stands
 * for one.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

public interface DependencyVertex {
    DependencyType getType();
    List<String> getLocation();
    boolean isFile();
    String getName();
    String getPath();
    String getParentPath();
    String getDescription();
    Icon getIcon();
    File getFile();
}
