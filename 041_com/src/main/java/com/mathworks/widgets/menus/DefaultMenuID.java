package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuID;

/**
 * Concrete implementation of MenuID that can be used by any component.
 */
public final class DefaultMenuID implements MenuID
{
    private final String fName;

    /**
     * A null name throws IllegalArgumentException. equals is not overridden, so IDs compare by
     * identity, not by name.
     */
    public DefaultMenuID(String name)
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
