package com.mathworks.toolbox.slproject.project.matlab.api;

import java.io.File;

/**
 * An extension interface used to check files
 */
public interface FileCheck {

    /**
     * The check to be made on a file
     * @param file the file to be checked
     * @return the result of the check
     * @throws MatlabAPIException if something has gone wrong with the check
     */
    boolean check(File file) throws MatlabAPIException;

    /**
     * Text for the exception reported about a file for this check.
     */
    String exceptionMessage();
}
