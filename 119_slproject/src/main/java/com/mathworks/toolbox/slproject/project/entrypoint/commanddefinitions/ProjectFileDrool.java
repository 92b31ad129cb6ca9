/*
 * Defines a shutdown-only entry point command that matches no file extensions and, when executed,
 * asks LoadedFileUtils to close the project's saved files. Its status text, action text,
 * description and icon all come from the project resource bundles.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

public class ProjectFileDrool extends EntryPointCommandDefinition {
    
    public ProjectFileDrool() {
        // The empty extension set and the single SHUTDOWN type limit this definition to the
        // shutdown phase, with no file type to match.
        super(Collections.<String> emptySet(), Collections.singleton(EntryPointType.SHUTDOWN));
    }

    @Override
    public String getRunningDescription(final File file) {
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.closing"); //$NON-NLS-1$
    }

    @Override
    public String getActionDescription(EntryPointType type) {
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.closing.action"); //$NON-NLS-1$
    }

    @Override
    public String getDescription(File scriptFile, EntryPoint entryPoint) {
        // Reuses the action-description key, so the description of a configured entry point reads
        // the same as the action text.
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.closing.action"); //$NON-NLS-1$
    }

    @Override
    public EntryPointResult execute(final File projectFile, final ProjectManagementSet projectManagementSet) throws ProjectException {
        // Closing runs before the result is built, so a ProjectException thrown here reaches the
        // caller and no SuccessfulResult is returned.
        LoadedFileUtils.closeSavedFiles(projectManagementSet);

        return new SuccessfulResult();
    }

    @Override
    public Icon getIcon() {
        return SlProjectIcons.getIcon("icon.status.dirtyFile.entryPoint"); //$NON-NLS-1$
    }
}
