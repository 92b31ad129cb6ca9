/*
 * Defines a STARTUP-only entry point command with no file extensions that checks the project for
 * shadowed files through LoadedFileUtils. Execution yields a ShadowedFilesWarningResult built from
 * the management set when the check is true, and a SuccessfulResult otherwise, so the warning
 * travels in the result rather than as an exception. Its texts and its icon come from the project
 * resource bundles.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ShadowedFilesWarningResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;

public class WarnShadowedFiles extends EntryPointCommandDefinition {

    public WarnShadowedFiles() {
        super(Collections.<String> emptySet(), Collections.singleton(EntryPointType.STARTUP));
    }

    @Override
    public String getRunningDescription(final File file) {
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.warnShadowedFiles"); //$NON-NLS-1$
    }

    @Override
    public String getActionDescription(EntryPointType type) {
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.warnShadowedFiles.action"); //$NON-NLS-1$
    }

    @Override
    public EntryPointResult execute(final File projectFile, final ProjectManagementSet projectManagementSet) throws ProjectException {
        // The outcome depends only on the management set; a ProjectException from the check
        // propagates instead of producing either result.
        if (LoadedFileUtils.hasShadowedFiles(projectManagementSet)) {
            return new ShadowedFilesWarningResult(projectManagementSet);
        } else {
            return new SuccessfulResult();
        }
    }

    @Override
    public String getDescription(File scriptFile, EntryPoint entryPoint) {
        // Same key as getActionDescription, so both texts match.
        return SlProjectResources.getString("entryPoint.status.projectFileDrool.warnShadowedFiles.action"); //$NON-NLS-1$
    }

    @Override
    public Icon getIcon() {
        // Uses the shadowed-files icon key, distinct from the dirty-file icon of the shutdown
        // close command.
        return SlProjectIcons.getIcon("icon.status.shadowedFiles.entryPoint");
    }
}
