/*
 * Produces a ProjectSnapshot of a project's state, or throws ProjectException.
 */
package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface ProjectSnapshotGenerator
{
    ProjectSnapshot generate() throws ProjectException;
}
