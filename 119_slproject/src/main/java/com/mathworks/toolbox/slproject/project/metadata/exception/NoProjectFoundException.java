package com.mathworks.toolbox.slproject.project.metadata.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

/**
 * Exception thrown when metadata for a project is not found
 */
public class NoProjectFoundException extends CoreProjectException {

    /**
     * Used when no project root is at hand; it reports through a different message key than the
     * constructor that takes the root.
     */
    public NoProjectFoundException() {
        super("exception.metadata.monolithic.projectMetadata.cantHandle");
    }
    
    /**
     * The project root is passed as the message argument.
     */
    public NoProjectFoundException(String projectRoot) {
        super("exception.metadata.noProjectDefinition", projectRoot);
    }
}
