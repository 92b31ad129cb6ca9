/*
 * Rejects the project definition folder and everything below it by comparing absolute path strings
 * against the manager's definition directory, which is fetched on each call. The reason is a fixed
 * message with no arguments.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

class MetadataFolderPathProhibition implements ProhibitedPathFolder
{
    private final ProjectManager fProjectManager;

    MetadataFolderPathProhibition(final ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    public boolean isProhibited(final File location)
    {
        final String projectMetadataLocation = fProjectManager.getProjectDefinitionDir().getAbsolutePath();
        final String path = location.getAbsolutePath();
        // The separator guard stops siblings that share a prefix from matching: with definition
        // dir /p/def, /p/def/x is prohibited but /p/defs is not.
        return path.equals(projectMetadataLocation) || path.startsWith(projectMetadataLocation + File.separator);
    }

    public String getReason(final File location)
    {
        return SlProjectResources.getString("exception.path.invalidFolder.metadata");
    }
}
