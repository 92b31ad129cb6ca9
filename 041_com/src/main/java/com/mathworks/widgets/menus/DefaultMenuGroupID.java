package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuGroupID;

/**
 * Concrete implementation of MenuGroupID that can be used by any component.
 */
public final class DefaultMenuGroupID implements MenuGroupID
{
    private final String fName;

    /**
     * A null name throws IllegalArgumentException. equals is not overridden, so two IDs with the
     * same name are still different groups.
     */
    public DefaultMenuGroupID(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("'name' cannot be null");
        }

        fName = name;
    }

    @Override
    public String toString()
    {
        return fName;
    }
}
