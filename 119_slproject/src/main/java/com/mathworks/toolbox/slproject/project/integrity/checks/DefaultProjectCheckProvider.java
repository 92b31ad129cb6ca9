/*
 * Supplies the default set of project integrity checks. It takes the project manager and the CM
 * status cache from the given ProjectManagementSet and builds nine check instances. Checks that
 * need CM state receive the cache, and others receive only the project manager or the whole set.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectCheckProvider;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;

import java.util.Arrays;
import java.util.Collection;

public class DefaultProjectCheckProvider implements ProjectCheckProvider {

    public Collection<ProjectCheck> provide(final ProjectManagementSet controlNexus) {
        final ProjectManager projectManager = controlNexus.getProjectManager();
        final CmStatusCache cmStatusUpdator = controlNexus.getProjectCMStatusCache();
        // Arrays.asList gives a fixed-size list in array order, so callers cannot add or remove
        // checks from it. The order here is the order in which the checks are returned.
        return Arrays.asList(new ProjectCheck[]{
                new AllMetadataIsUnderCM(projectManager, cmStatusUpdator),
                new AllFilesInProjectAreUnderCM(projectManager, cmStatusUpdator),
                new AllFilesUnderCMAreInProject(projectManager, cmStatusUpdator),
                new ProjectDirectoriesExist(projectManager),
                new AllProjectFilesExist(projectManager, cmStatusUpdator),
                new ProjectPathCheck(projectManager),
                new AllSubProjectsAreReferences(projectManager),
                new DirtyProjectFilesCheck(controlNexus),
                new OutOfDateDerivedCheck(controlNexus)
        });
    }
}
