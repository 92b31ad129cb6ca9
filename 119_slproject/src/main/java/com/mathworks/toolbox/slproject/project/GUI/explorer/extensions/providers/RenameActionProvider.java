/*
 * Governs the project file browser's rename action. It refuses rename for the project metadata
 * folder and anything below it, and for every entry when running in MATLAB Online. Otherwise it
 * binds the core rename action to rename the selected row of the file table in place.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class RenameActionProvider implements ActionProvider {
    /**
     * Set once in the constructor and never refreshed.
     */
    private final String fMetadataRoot;

    public RenameActionProvider(ProjectManager projectManager) {
        // The folder's full absolute path is kept.
        fMetadataRoot = projectManager.getProjectDefinitionDir().getAbsolutePath();
    }

    public boolean isApplicable(final FileSystemEntry fileSystemEntry) {
        // In MATLAB Online, rename is refused before the entry is even examined.
        if (MatlabPlatformUtil.isMatlabOnline())
            return false;
        if (fileSystemEntry == null)
            return false;
        // Files inside the project metadata folder must not be renamed.
        boolean isRenamePermitted = true;
        File file = fileSystemEntry.getLocation().toFile();
        // This is a prefix test on the absolute path, so entries at any depth below the
        // metadata folder are refused, not only its direct children.
        String path = file.getAbsolutePath();
        // Appending the separator keeps sibling folders out: with root /p/meta, the path
        // /p/metadata fails both tests, while /p/meta/a.xml matches the second.
        if (path.equals(fMetadataRoot) || path.startsWith(fMetadataRoot + File.separator)){
            isRenamePermitted = false;
        }
        return isRenamePermitted;
    }
    
    public void configureActions(final ActionRegistry actionRegistry) {
        // The code is registered for explicit single selection, so it runs with one chosen row.
        actionRegistry.getAction(CoreActionID.RENAME).setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                // The cast assumes every input reaching this action comes from a file table.
                final TableActionInput tableInput = (TableActionInput) input;
                final FileTable table = tableInput.getTable();
                table.rename(table.getSelectedRows()[0]);
                // Completion is reported without checking what the rename did.
                return Status.COMPLETED;
            }
        });
    }
}
