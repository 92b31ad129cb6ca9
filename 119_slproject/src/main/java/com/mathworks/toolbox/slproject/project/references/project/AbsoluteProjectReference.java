/*
 * A project reference fixed to an absolute location. It is built either from a path string plus an
 * identifier or directly from a File, and getSourceDefinition returns null.
 */
package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.project.references.types.AbsoluteFolderReference;

import java.io.File;

public class AbsoluteProjectReference extends AbsoluteFolderReference implements ProjectReference
{
    public AbsoluteProjectReference(String filePath, String identifier)
    {
        super(filePath, identifier);
    }

    public AbsoluteProjectReference(File reference)
    {
        super(reference);
    }

    @Override
    public String getSourceDefinition()
    {
        return null;
    }
}
