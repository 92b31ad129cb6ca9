/*
 * A folder reference held as a relative path plus the File it resolves to. Each constructor
 * normalises the given path into a cross-platform form, which is what getStoredPath returns. It
 * then converts that back into a platform-specific form and joins it to the base folder to get the
 * location. The location is fixed at construction.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.references.IdentifiableFolderReference;

import java.io.File;

public class RelativeFolderReference extends IdentifiableFolderReference
{
    public static final String TYPE = "Relative";

    private final File    fLocation;

    private final String  fRelativePath;

    public RelativeFolderReference(final String relativeReference, final File relativeTo, final String identifier)
    {
        super(identifier);
        fRelativePath = FileUtil.makeRelativePathCrossPlatform(relativeReference);
        fLocation = getLocationFor(relativeTo, fRelativePath);
    }

    public RelativeFolderReference(final String relativeReference, final File relativeTo)
    {
        fRelativePath = FileUtil.makeRelativePathCrossPlatform(relativeReference);
        fLocation = getLocationFor(relativeTo, fRelativePath);
    }

    private static File getLocationFor(final File relativeTo, final String relativePath)
    {
        // Converting back before joining lets the same stored text resolve on the current
        // platform. The joined File is not made absolute or canonical.
        return new File(relativeTo, FileUtil.makeCrossPlatformRelativePathPlatformSpecific(relativePath));
    }

    @Override
    public String getStoredPath()
    {
        return fRelativePath;
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    @Override
    public File getLocation()
    {
        return fLocation;
    }
}
