/*
 * Root of the remote-execution exceptions: each instance holds a message creator, usually a
 * RemoteErrorCode constant, and subclasses supply arguments through getMessageArguments. Message
 * text and the MATLAB ID are built on demand from the creator rather than stored. Subclasses
 * implement equals by testing their own fields and then calling sameRemoteExecutionExceptionAs,
 * and fold super.hashCode into their own hash.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

public abstract class RemoteExecutionException extends Exception implements I18nMatlabIdentifiedException {
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;

    /**
     * super() passes no message to Exception, since getMessage below builds the text.
     */
    public RemoteExecutionException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super();

        fErrorMessageCreator = errorMsgCreator;
    }

    public RemoteExecutionException(I18nMatlabIdentifiedMessageCreator errorMsgCreator,
                                    final Throwable cause) {
        super(cause);

        fErrorMessageCreator = errorMsgCreator;
    }

    /**
     * Called on each getMessage and getLocalizedMessage, so arguments are formatted anew every
     * time.
     */
    protected abstract Object[] getMessageArguments();

    @Override
    public String getMessage() {
        assert null != fErrorMessageCreator
            : getClass().getSimpleName() + " is not I18n ready.";

        // Without assertions a null creator is not caught here and the call throws
        // NullPointerException.
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }

    @Override
    public String getLocalizedMessage() {
        assert null != fErrorMessageCreator
            : getClass().getSimpleName() + " is not I18n ready.";

        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }

    @Override
    public String getMessageID() {
        assert null != fErrorMessageCreator
            : getClass().getSimpleName() + " trying to call getMatlabErrorId() without message creator.";

        return fErrorMessageCreator.getMessageID();
    }

    protected final boolean sameRemoteExecutionExceptionAs(final RemoteExecutionException obj) {
        // There is only going to be one instance of each ErrorMessageCreator so
        // it is OK to check for reference equality instead of object equality.
        if (fErrorMessageCreator != obj.fErrorMessageCreator) {
            return false;
        }

        // Comparing built message text also compares the subclass arguments, with null handled on
        // either side.
        if (null != this.getMessage()) {
            if (!this.getMessage().equals(obj.getMessage())) {
                return false;
            }
        } else if (null != obj.getMessage()) {
            return false;
        }

        // Causes are matched by class alone: two causes of the same type but with different
        // messages still count as equal.
        if (null != this.getCause()) {
            if (null == obj.getCause()) {
                return false;
            } else if (!this.getCause().getClass().equals(obj.getCause().getClass())) {
                return false;
            }
        } else if (null != obj.getCause()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines creator hash, localized message hash and cause class hash with multipliers 101
        // and 103; a missing message or cause adds 0.
        return (((fErrorMessageCreator.hashCode()
            * 101) + ((null == getLocalizedMessage()) ? 0 : getLocalizedMessage().hashCode()))
                * 103) + ((null == getCause()) ? 0 : getCause().getClass().hashCode());
    }
}
