package com.mathworks.toolbox.slproject.project.filemanagement.closablestatus;

import java.io.File;

/**
 * A condition that either does or does not apply to a project file instance.
 */
public interface BlockingStatus {
    /**
     * Takes the file being checked, since one shared instance serves every file.
     */
    boolean isApplicable(File file);
}
