package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.slproject.project.references.ReferenceReader;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.RelativeProjectReference;

import java.io.File;

/**
 * An implementation of {@link ReferenceReader} for interpreting project file and folder entries of type
 * "Relative" into project references of type {@link RelativeFolderReference}.
 */
public class RelativeProjectReferenceReader implements ReferenceReader<ProjectReference>
{
    /**
     * Parent project root; every stored relative path is resolved against it.
     */
    private final File fParentRoot;

    public RelativeProjectReferenceReader(final File parentRoot)
    {
        fParentRoot = parentRoot;
    }

    @Override
    public boolean isTypeSupported(String type)
    {
        return RelativeFolderReference.TYPE.equals(type);
    }

    @Override
    public ProjectReference read(String path, String id)
    {
        return new RelativeProjectReference(path, fParentRoot, id);
    }
}
