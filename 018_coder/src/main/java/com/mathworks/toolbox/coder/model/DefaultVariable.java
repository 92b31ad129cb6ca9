package com.mathworks.toolbox.coder.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "result" variable instance for a function.
 */
public final class DefaultVariable extends Variable
{
    /**
     * A dotted name such as "s.f" marks a field of a structure variable.
     */
    private final boolean fHierarchical;

    public DefaultVariable(@NotNull final Function function,
                           @NotNull final String name)
    {
        super(function, name);
        fHierarchical = name.contains(".");
    }

    @NotNull
    public String getName()
    {
        return getKey();
    }

    @Nullable
    public List<Interval> getIntervals()
    {
        // Always return null.
        return null;
    }

    @Override
    public boolean isSpecialized()
    {
        return false;
    }

    @Override
    public int getVariableSpecializationId()
    {
        return -1;
    }

    public boolean isSupportsIntervals()
    {
        return false;
    }

    /**
     * A new parent is built from all but the last dotted segment on each call. For example,
     * "s.f" gives "s", and a name without a dot gives null.
     */
    @Nullable
    public Variable getParent()
    {
        if (fHierarchical)
        {
            final String key = getKey();
            final String parentName = key.substring(0, key.lastIndexOf('.'));
            return new DefaultVariable(getFunction(), parentName);
        }
        else
        {
            return null;
        }
    }

    @NotNull
    public Variable getRoot()
    {
        // This returns the first dotted segment as a new variable, for example "s" for "s.f.g". A
        // name without a dot returns this.
        return fHierarchical ? new DefaultVariable(getFunction(), getKey().split("\\.")[0]) : this;
    }
}
