/*
 * Contract for publishing a local project folder to a remote, with the credentials given either as
 * a password or as a token. A Factory checks the folder and returns the confirmation text, then
 * creates a converter for the folder. Listeners receive status text while the conversion runs.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public interface LocalToRemoteConverter extends Observable{

    interface Factory {
        /**
         * Returns the text to show the user, or throws RepositoryCreatorException when the folder
         * can't be converted.
         */
        String validate(final File sandbox, final String name, final boolean isPublic) throws RepositoryCreatorException;

        LocalToRemoteConverter create(final File sandbox);
    }

    void convert(final String userName, final char[] password, final String remote) throws ConfigurationManagementException,
        ProjectException;

    /**
     * Overloaded method for login with token
     */
    void convert(final String token, final String userName,  final String remote) throws ConfigurationManagementException,
            ProjectException;
}
