/*
 * Hides the core rename action on the context menu for the project definition folder and anything
 * beneath it. Each entry is judged by an absolute-path prefix test.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * Prevent renaming projectMetadata files or files within projectMetadata folder.
 */
public class DisableRenameActionProvider implements ActionProvider
{
    private final String fMetadataRoot;

    public DisableRenameActionProvider(ProjectManager pm)
    {
        // The path is captured once here, so a later change of the definition folder is not seen.
        fMetadataRoot = pm.getProjectDefinitionDir().getAbsolutePath();
    }

    public boolean isApplicable(FileSystemEntry entry)
    {
        if (entry == null) {
            return false;
        }

        FileLocation location = entry.getLocation();
        // With a root of /p/defs, /p/defs/a.xml matches but /p/defsX does not, because the
        // separator bounds the prefix.
        String path = location.toFile().getAbsolutePath();

        // Prefix test on absolute paths, bounded by a separator. The definition folder itself and everything
        // under it match.
        return path.equals(fMetadataRoot) || path.startsWith(fMetadataRoot + File.separator);
    }

    public void configureActions(ActionRegistry registry)
    {
        ActionConfiguration rename = registry.getAction(CoreActionID.RENAME);
        // NEVER hides rename from the context menu outright, rather than through a per-selection
        // predicate.
        rename.setVisibleOnContextMenu(ActionConfiguration.NEVER);
    }
}
