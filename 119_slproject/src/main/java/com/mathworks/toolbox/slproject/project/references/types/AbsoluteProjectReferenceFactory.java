/*
 * Creates project references for a folder through AbsoluteProjectReference's File constructor. The
 * stored path is therefore that File's absolute path, and no identifier is passed.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.project.AbsoluteProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;

public class AbsoluteProjectReferenceFactory implements FolderReferenceFactory<ProjectReference>
{
    @Override
    public ProjectReference createFor(File folder, File relativeTo)
            throws ProjectException {
        return new AbsoluteProjectReference(folder);
    }


}
