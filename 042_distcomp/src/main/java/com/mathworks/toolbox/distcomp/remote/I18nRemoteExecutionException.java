package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabErrorId;

/**
 * Extension of {@link RemoteExecutionException} required by classes internal to the remote execution package.
 *
 * <p>Extenders <em>must</em> override {@link #getMessageArguments()} and internationalize their error messages,
 * allowing this class to factor out the message formatting.
 * </p>
 */
public abstract class I18nRemoteExecutionException
    extends RemoteExecutionException
{

    /**
     * Supplies the message text and the MATLAB error identifier. The message is built from it on
     * every call rather than stored.
     */
    private final HasI18nMatlabErrorId fErrorMessageCreator;

    /**
     * Constructor of a {@code I18nRemoteExecutionException} without a cause {@code Throwable}.
     * @param errorMessageCreator  the {@code HasI18nMatlabErrorId} that creates the error messages.
     * @param errorCode  The code that defines this error.
     */
    public I18nRemoteExecutionException(HasI18nMatlabErrorId errorMessageCreator,
                                        ErrorCode errorCode)
    {

        // The single-code superclass constructor leaves the Throwable message null; getMessage
        // below supplies the text instead.
        super(errorCode);
        this.fErrorMessageCreator = errorMessageCreator;

    }

    /**
     * Constructor of a {@code I18nRemoteExecutionException} with a cause {@code Throwable}.
     * @param errorMessageCreator  the {@code HasI18nMatlabErrorId} that creates the error messages.
     * @param errorCode  The code that defines this error.
     * @param cause  The {@link Throwable} that caused this exception,
     *               or {@code null} if the cause is unknown.
     */
    public I18nRemoteExecutionException(HasI18nMatlabErrorId errorMessageCreator,
                                        ErrorCode errorCode,
                                        Throwable cause)
    {

        super(errorCode);
        // The cause is set separately because the superclass constructor used here takes no cause.
        // A null cause is accepted.
        this.initCause(cause);
        this.fErrorMessageCreator = errorMessageCreator;

    }

    /**
     * @return the arguments that will have their localized and formatted
     *         versions inserted into some {@link RemoteExecutionException} message.
     */
    protected abstract Object[] getMessageArguments();

    /**
     * @return non-localized version of this {@code RemoteExecutionException}'s error message.
     */
    @Override
    public String getMessage()
    {

        // Arguments are fetched on each call, so the text follows the subclass's current state.
        // Equality and hashing in the superclass go through this text.
        return this.fErrorMessageCreator.createMessage(this.getMessageArguments());

    }
    
    /**
     * @return localized version of this {@code RemoteExecutionException}'s error message.
     */
    @Override
    public String getLocalizedMessage()
    {

        return this.fErrorMessageCreator.createLocalizedMessage(this.getMessageArguments());

    }

    /**
     * @return the MATLAB error identifier associated with this error.
     */
    public String getMatlabErrorId()
    {

        return this.fErrorMessageCreator.getMatlabErrorId();

    }

}
