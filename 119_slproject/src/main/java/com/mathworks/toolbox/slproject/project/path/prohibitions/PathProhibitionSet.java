/*
 * Builds a fixed list of six folder rules from one project manager and answers whether a location
 * breaks any of them. The list is never changed after construction. Callers can obtain each rule,
 * for example to ask it for a reason.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PathProhibitionSet
{
    private final Collection<ProhibitedPathFolder> fProhibitedPathFolders;

    public PathProhibitionSet(final ProjectManager projectManager)
    {
        fProhibitedPathFolders = Arrays.<ProhibitedPathFolder>asList(
                new ClassFolderPathProhibition(),
                new IgnoredFilesPathProhibition(projectManager),
                new MetadataFolderPathProhibition(projectManager),
                new PackageFolderProhibition(),
                new PrivateFolderPathProhibition(),
                new ResourcesFolderPathProhibition());
    }

    public Collection<ProhibitedPathFolder> getProhibitedFolders()
    {
        // Returns a new ArrayList, so callers may change their copy without affecting the shared
        // rule list.
        return new ArrayList<>(fProhibitedPathFolders);
    }

    public boolean isProhibited(final File location)
    {
        // Rules are tested in list order and the loop stops at the first match. It returns false
        // only when no rule matches.
        for (final ProhibitedPathFolder proh : fProhibitedPathFolders) {
            if (proh.isProhibited(location)) {
                return true;
            }
        }

        return false;
    }
}
