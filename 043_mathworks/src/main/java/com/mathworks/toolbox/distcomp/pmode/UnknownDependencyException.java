package com.mathworks.toolbox.distcomp.pmode;

import java.io.IOException;

/**
 * Thrown for a file dependency that is not known.
 */
class UnknownDependencyException extends IOException {

    /**
     * Create a baseless exception.
     */
    UnknownDependencyException() {
        super();
    }

    /**
     * Create an exception with debugging information.
     * @param s
     */
    UnknownDependencyException(final String s) {
        // The message is passed unchanged to IOException and is returned by getMessage().
        super(s);
    }
}
