/*
 * Exception raised for a metadata file in an unknown format; the file is passed as the resource
 * message argument.
 */
package com.mathworks.toolbox.slproject.project.metadata.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

/**
 * Inidcates unrecognized format in metadata
 */
public class UnrecognizedProjectFormatException extends CoreProjectException {

    public UnrecognizedProjectFormatException(String file) {
        super("exception.metadata.unknownType", file);
    }
}
