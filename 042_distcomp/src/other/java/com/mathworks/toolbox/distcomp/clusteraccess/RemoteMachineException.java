/*
 * Base for checked chore errors whose message text and ID come from a ClusterAccessErrorCode,
 * filled in with arguments that each subclass supplies.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.util.MatlabIdentified;

abstract class RemoteMachineException extends Exception implements MatlabIdentified {

    private final ClusterAccessErrorCode fErrorMessageCreator;

    RemoteMachineException(final ClusterAccessErrorCode errorMessageCreatorIn) {
        fErrorMessageCreator = errorMessageCreatorIn;
    }

    RemoteMachineException(final ClusterAccessErrorCode errorMessageCreatorIn, final Exception cause) {
        super(cause);
        fErrorMessageCreator = errorMessageCreatorIn;
    }

    /**
     * Values substituted into the error code's message, fetched afresh by both getMessage and
     * getLocalizedMessage.
     */
    protected abstract Object[] getMessageArguments();

    public String getMessage() {
        return fErrorMessageCreator.createMessage(getMessageArguments());
    }

    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }

    public String getMessageID() {
        return fErrorMessageCreator.getMessageID();
    }

}
