/*
 * Turns the security-directory failure into an IOException, carrying over only its localized
 * message text.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import java.io.File;
import java.io.IOException;

public class UnableToCreateSecurityDirectoryIOException extends IOException
{
    UnableToCreateSecurityDirectoryIOException(final File dir)
    {
        super(new UnableToCreateSecurityDirectoryException(dir).getLocalizedMessage());
    }
}
