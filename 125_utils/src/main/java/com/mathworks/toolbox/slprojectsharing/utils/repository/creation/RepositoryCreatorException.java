/*
 * Project exception whose text is looked up by key in the repository creator resources and
 * formatted with the given parameters. The raw key is also passed to the superclass, along with
 * any cause.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;

public class RepositoryCreatorException extends ProjectException {

    public RepositoryCreatorException(final Throwable t, final String message, final Object... params) {
        super(RepositoryCreatorResources.getString(message, params), t, message);
    }

    public RepositoryCreatorException(final String message, final Object... params) {
        super(RepositoryCreatorResources.getString(message, params), message);
    }

}
