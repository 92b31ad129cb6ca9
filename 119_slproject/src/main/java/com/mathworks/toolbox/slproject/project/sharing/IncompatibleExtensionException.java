/*
 * Wraps a cause in a project exception whose parent always receives the fixed string
 * "sharing.exception".
 */
package com.mathworks.toolbox.slproject.project.sharing;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

public class IncompatibleExtensionException extends CoreProjectException {
    public IncompatibleExtensionException(Throwable cause) {
        super("sharing.exception", cause);
    }
}
