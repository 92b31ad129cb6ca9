package com.mathworks.toolbox.distcomp.pmode;

import java.io.IOException;

/**
 * Thrown from within the dependency api when a dependency being transfered already exists.
 */
class DependencyExistsException extends IOException {

    /**
     * As an IOException subtype, it is caught by any handler for IOException.
     */
    DependencyExistsException() {
        super();
    }

    DependencyExistsException(String mesg) {
        super(mesg);
    }
}
