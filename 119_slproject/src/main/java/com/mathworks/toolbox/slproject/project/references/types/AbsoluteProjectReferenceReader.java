/*
 * Reads stored entries whose type is "Absolute" back into AbsoluteProjectReference objects. read
 * takes the stored path and identifier and resolves the path to absolute form against the working
 * directory.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.slproject.project.references.ReferenceReader;
import com.mathworks.toolbox.slproject.project.references.project.AbsoluteProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

public class AbsoluteProjectReferenceReader implements ReferenceReader<ProjectReference>
{
    @Override
    public boolean isTypeSupported(String type)
    {
        return AbsoluteFolderReference.TYPE.equals(type);
    }

    @Override
    public ProjectReference read(String path, String id)
    {
        return new AbsoluteProjectReference(path, id);
    }
}
