/*
 * A Unique entry in a path hierarchy that exposes its parent entry, a name, a parent flag and its
 * raw path value.
 */
package com.mathworks.toolbox.cmlinkutils.trees.path;

import com.mathworks.toolbox.shared.computils.util.Unique;

public interface PathEntry<T> extends Unique {

    public PathEntry<T> getParent();

    public String getName();

    public boolean isParent();

    public T getRawPath();

}
