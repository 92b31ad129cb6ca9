/*
 * Base for path entries that wrap one Unique value. Every such entry is a leaf whose parent is the
 * shared RootUniquePath, and its UUID comes from the wrapped value.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.shared.computils.util.Unique;

public abstract class UniquePath<T extends Unique> implements PathEntry<Unique>
{
    private final T fValue;

    protected UniquePath(T entry)
    {
        fValue = entry;
    }

    public PathEntry<Unique> getParent()
    {
        return RootUniquePath.getInstance();
    }

    @Override
    public boolean isParent()
    {
        return false;
    }

    @Override
    public T getRawPath()
    {
        return fValue;
    }

    @Override
    public String getUUID()
    {
        return fValue.getUUID();
    }
}
