package com.mathworks.toolbox.slproject.extensions;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.upgrade.UpgradeExtension;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtensionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the core project extensions in a fixed order: batch job, upgrade, then dependency.
 */
public class CoreProjectExtensionFactory implements ProjectExtensionFactory
{
	@Override
	public List<ProjectExtension> create(ProjectManagementSet projectManagementSet,
										 ExceptionHandler exceptionHandler)
		throws ProjectException
	{
		List<ProjectExtension> result = new ArrayList<>();
		result.add(new BatchJobExtension(projectManagementSet));
		result.add(new UpgradeExtension());

		// A ProjectException from the dependency extension is passed to the exception handler, so the list
		// still returns with the other two extensions. Failures from the batch job extension are not caught and
		// fail the whole call.
		try
        {
            result.add(new DependencyExtension(projectManagementSet));
        }
        catch (ProjectException exception)
        {
            exceptionHandler.handle(exception);
        }

		return result;
	}
}
