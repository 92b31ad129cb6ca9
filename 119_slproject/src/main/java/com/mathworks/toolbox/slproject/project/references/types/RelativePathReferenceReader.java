package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.ReferenceReader;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.RelativeProjectReference;

import java.io.File;

/**
 * An implementation of {@link ReferenceReader} for interpreting project file and folder entries of type
 * "Relative" into project references of type {@link RelativeFolderReference}.
 */
public class RelativePathReferenceReader implements ReferenceReader<FolderReference>
{
    /**
     * Root that every stored path is resolved against, fixed at construction.
     */
    private final File fParentRoot;

    public RelativePathReferenceReader(final File parentRoot)
    {
        fParentRoot = parentRoot;
    }

    @Override
    public boolean isTypeSupported(String type)
    {
        return RelativeFolderReference.TYPE.equals(type);
    }

    /**
     * Declared as a FolderReference reader, but returns project references; the narrower return
     * type is a legal override.
     */
    @Override
    public ProjectReference read(String path, String id)
    {
        return new RelativeProjectReference(path, fParentRoot, id);
    }
}
