/*
 * An identifiable folder reference whose location, stored path and type accessors all return null.
 * It holds no state of its own.
 */
package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.project.references.IdentifiableFolderReference;

import java.io.File;

public class RepositoryReference extends IdentifiableFolderReference
{
    @Override
    public File getLocation()
    {
        return null;
    }

    @Override
    public String getStoredPath()
    {
        return null;
    }

    @Override
    public String getType()
    {
        return null;
    }
}
