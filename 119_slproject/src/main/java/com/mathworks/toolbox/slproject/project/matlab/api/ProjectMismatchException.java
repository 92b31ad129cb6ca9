package com.mathworks.toolbox.slproject.project.matlab.api;

import java.io.File;

/**
 * Class to represent project mismatches as MATLAB exceptions.
 */
class ProjectMismatchException extends MatlabAPIMatlabException {
    ProjectMismatchException(final File projectFile) {
        // projectFile must not be null. Its path is the message argument.
        super("MATLAB:project:api:CurrentProjectMismatch", projectFile.getPath());
    }
}
