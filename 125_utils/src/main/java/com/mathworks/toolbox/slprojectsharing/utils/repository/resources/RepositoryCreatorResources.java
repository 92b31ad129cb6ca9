/*
 * Static lookups of strings and icons, each delegating to one shared RepositoryResources built
 * from this class's package name.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.resources;

import com.mathworks.cmlink.creation.api.resources.RepositoryResources;

import javax.swing.Icon;

public class RepositoryCreatorResources
{
    private static final RepositoryResources RESOURCES =
        new RepositoryResources(RepositoryCreatorResources.class.getPackage().getName());

    /**
     * Private so the class is used only through its static methods.
     */
    private RepositoryCreatorResources(){}

    public static String getString(String key, Object... args)
    {
        return RESOURCES.getString(key, args);
    }

    public static Icon getIcon(String name)
    {
        return RESOURCES.getIcon(name);
    }
}
