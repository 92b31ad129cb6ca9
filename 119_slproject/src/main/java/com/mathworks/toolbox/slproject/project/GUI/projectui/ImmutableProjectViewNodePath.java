/*
 * Value object for a project view node's location: the name segments from the root down, plus a
 * priority number. Equality and hashing use the segments only.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImmutableProjectViewNodePath implements ProjectViewNode.Path {

    private final double fOrder;
    private final List<String> fPath;

    public ImmutableProjectViewNodePath(String... strings) {
        this(0d, strings);
    }
    
    public ImmutableProjectViewNodePath(double order, String... strings) {
        fOrder = order;
        // Arrays.asList gives a fixed-size view that is backed by the given array.
        fPath = Arrays.asList(strings);
    }

    public double getPriority() {
        return fOrder;
    }

    public String getName() {
        // The last segment; an empty path throws IndexOutOfBoundsException.
        return fPath.get(fPath.size() -1);
    }

    public ProjectViewNode.Path getParent() {
        //The root project node has a null parent.
        if (fPath.size() <= 1) {
            return null;
        }
        List<String> parentPath = fPath.subList(0, fPath.size() -1);
        // Example: ["a","b","c"] gives ["a","b"]. The parent takes the default priority 0, not
        // this path's priority.
        return new ImmutableProjectViewNodePath(parentPath.toArray(new String[parentPath.size()]));
    }

    public List<String> getPath() {
        // Returns a copy, so callers cannot alter this path.
        return new ArrayList<String>(fPath);
    }
    
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ProjectViewNode.Path)) {
            return false;
        }
        List<String> otherPath = ((ProjectViewNode.Path) o).getPath();
        // Priority is ignored, so any Path implementation with equal segments is equal to this
        // one.
        return fPath.equals(otherPath);
    }
    
    public int hashCode() {
        int result = 17;
        for (String pathElement : fPath) {
            result = 31*result + pathElement.hashCode();
        }
        return result;
    }

    public String toString() {
        return getPath().toString();
    }
}
