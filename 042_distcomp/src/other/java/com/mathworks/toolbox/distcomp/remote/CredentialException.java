/*
 * Abstract dispatch exception for credential problems; one constructor can also carry a JSch
 * exception as its cause.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class CredentialException extends DispatchException {
    public CredentialException(final I18nMatlabIdentifiedMessageCreator messageCreator) {
        super(messageCreator);
    }

    /**
     * The cause is narrowed to JSchException, while the parent DispatchException accepts any
     * Throwable.
     */
    public CredentialException(final I18nMatlabIdentifiedMessageCreator messageCreator, final JSchException cause) {
        super(messageCreator, cause);
    }
}
