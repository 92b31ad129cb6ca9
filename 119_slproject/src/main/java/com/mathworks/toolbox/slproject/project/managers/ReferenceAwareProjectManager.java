/*
 * Swaps in a FileStateManagingProjectReferenceManager built once over the decorated manager, and
 * returns that same instance from every getProjectReferenceManager call. All other behaviour is
 * left to ProjectManagerDecorator.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.project.GUI.references.project.FileStateManagingProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;

public class ReferenceAwareProjectManager extends ProjectManagerDecorator
{
	private final ProjectReferenceManager fProjectReferenceManager;
    public ReferenceAwareProjectManager(ProjectManager decorated)
    {
        super(decorated);
	    fProjectReferenceManager = new FileStateManagingProjectReferenceManager(decorated);
    }

	@Override
	public ProjectReferenceManager getProjectReferenceManager()
	{
		return fProjectReferenceManager;
	}
}
