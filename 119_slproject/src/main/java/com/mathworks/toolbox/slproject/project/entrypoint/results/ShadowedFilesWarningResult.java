/*
 * A WARNING result whose content, read back through getContent, is the ProjectManagementSet passed
 * to the constructor.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.results;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public class ShadowedFilesWarningResult extends WarningResult<ProjectManagementSet> {
    public ShadowedFilesWarningResult(ProjectManagementSet failure) {
        super(failure);
    }
}
