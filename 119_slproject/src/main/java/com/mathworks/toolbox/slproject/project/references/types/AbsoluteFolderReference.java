/*
 * A folder reference fixed to one file. The string constructor resolves the path to absolute form
 * against the working directory and records an identifier. The File constructor keeps the File as
 * given and passes no identifier. getStoredPath always reports the absolute path.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.slproject.project.references.IdentifiableFolderReference;

import java.io.File;

public class AbsoluteFolderReference extends IdentifiableFolderReference
{
    private final File fFile;
    public static final String TYPE = "Absolute";



    public AbsoluteFolderReference(final String filePath, final String identifier)
    {
        super(identifier);
        fFile = new File(filePath).getAbsoluteFile();
    }

    public AbsoluteFolderReference(final File reference)
    {
        fFile = reference;
    }

    @Override
    public String getStoredPath()
    {
        return fFile.getAbsolutePath();
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    @Override
    public File getLocation()
    {
        return fFile;
    }
}
