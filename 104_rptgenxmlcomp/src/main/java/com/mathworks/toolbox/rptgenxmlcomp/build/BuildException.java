package com.mathworks.toolbox.rptgenxmlcomp.build;

/**
 * An unchecked exception to indicate problems while building different
 * objects within the {@link Builder} family.
 *
 */
public class BuildException extends RuntimeException {
    /**
     * This is the only constructor to fill out.
     * 
     * @param message exception message
     */
    public BuildException(final String message) {
        // Only a message is kept. No cause is chained through this exception.
        super(message);
    }
}
