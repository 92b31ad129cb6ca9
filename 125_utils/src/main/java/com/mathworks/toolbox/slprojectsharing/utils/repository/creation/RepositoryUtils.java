/*
 * Static helpers for repository creation. One writes a README for a project that is not yet under
 * source control, one derives a short description from the project description, and one throws
 * when a status cache has pending changes. Failures in the README and description helpers are
 * logged, not thrown.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoManager;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;

import java.io.File;
import java.text.BreakIterator;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class RepositoryUtils {
    /**
     * Upper limit, in characters, on the short description.
     */
    private static final int MAX_LENGTH = 250;

    private RepositoryUtils() {
    }

    public static void createReadmeFile(final ProjectManagementSet projectManagementSet, final String readmeName) {
        // Projects already using source control get no README, and an existing file is never
        // overwritten.
        if (projectManagementSet.getProjectCMStatusCache().usingCM()) {
            return;
        }
        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        final File readmeFile = new File(projectManager.getProjectRoot(), readmeName);
        if (readmeFile.exists()) {
            return;
        }
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            // The README starts with the localized heading built from the project name, followed
            // by a blank line and the full description when there is one.
            stringBuilder.append(RepositoryCreatorResources.getString("creation.readme", projectManager.getName()));
            final String description = new ProjectInfoManager(projectManager).getProjectDescription();
            if (!description.isEmpty())
                stringBuilder.append("\n\n").append(description);
            FileUtils.writeStringToFile(readmeFile, stringBuilder.toString());
            // Registers the new file with the project.
            projectManager.add(Arrays.asList(new File[]{readmeFile}));
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    public static String getShortDescription(final ProjectManager projectManager) {
        try {
            final String fullDescription = new ProjectInfoManager(projectManager).getProjectDescription();
            final BreakIterator iterator = BreakIterator.getSentenceInstance();
            iterator.setText(fullDescription);
            // Cuts the text at the end of its first sentence, capped at MAX_LENGTH characters; for
            // example, a 400-character first sentence yields its first 250 characters, trimmed.
            // For empty text next() returns DONE (-1), and Math.max turns that into 0, which gives
            // an empty string and so null.
            String description = fullDescription.substring(0, Math.min(Math.max(0, iterator.next()), MAX_LENGTH)).trim();
            return description.isEmpty() ? null : description;
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
            return null;
        }
    }

    public static void checkChangeSetIsEmpty(final CmStatusCache cmStatusCache) throws RepositoryCreatorException {
        if (!cmStatusCache.getChangeset().isEmpty()) {
            // An empty changeset passes silently; any pending change throws.
            throw new RepositoryCreatorException("exception.modifiedFiles");
        }
    }

}
