/*
 * A toolbox reference located by a path relative to the project root, with an optional identifier.
 * All of its behaviour comes from RelativeFolderReference.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReference;

import java.io.File;

public class RelativeToolboxReference extends RelativeFolderReference implements ToolboxReference
{
    public RelativeToolboxReference(String path, File projectRoot, String identifier)
    {
        super(path, projectRoot, identifier);
    }

    public RelativeToolboxReference(String path, File projectRoot)
    {
        super(path, projectRoot);
    }
}
