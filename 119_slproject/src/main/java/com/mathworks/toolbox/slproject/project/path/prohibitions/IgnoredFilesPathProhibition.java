/*
 * Rejects a folder whose last name component is in the project manager's ignorable-file-name
 * collection, and gives a localized reason naming it.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class IgnoredFilesPathProhibition extends FileNameBasedPathProhibition
{
    private final ProjectManager fProjectManager;

    IgnoredFilesPathProhibition(final ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    @Override
    protected boolean isProhibited(final String fileName)
    {
        // The collection is fetched on every call, so changes to it apply at once. Matching is
        // exact, so /a/b is tested only as b.
        return fProjectManager.getIgnorableFileNames().contains(fileName);
    }

    @Override
    protected String getReason(final String fileName)
    {
        return SlProjectResources.getString("exception.path.invalidFolder.ignored", fileName);
    }
}
