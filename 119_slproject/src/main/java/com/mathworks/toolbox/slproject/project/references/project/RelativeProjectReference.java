/*
 * A project reference whose location comes from a path relative to a given project root. Both
 * constructors pass straight to RelativeFolderReference, one with an identifier and one without,
 * and getSourceDefinition returns null.
 */
package com.mathworks.toolbox.slproject.project.references.project;

import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReference;

import java.io.File;

public class RelativeProjectReference extends RelativeFolderReference implements ProjectReference
{
    public RelativeProjectReference(final String relativePath,
                                    final File projectRoot,
                                    final String identifier)
    {
        super(relativePath, projectRoot, identifier);
    }

    public RelativeProjectReference(final String relativePath, final File projectRoot)
    {
        super(relativePath, projectRoot);
    }

    @Override
    public String getSourceDefinition()
    {
        return null;
    }
}
