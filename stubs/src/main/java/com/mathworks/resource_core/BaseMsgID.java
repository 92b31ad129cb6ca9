package com.mathworks.resource_core;

/*
 * Stand-in for the host's message ID com.mathworks.resource_core.BaseMsgID (not in any part).
 * Called members only: which message of which catalogue, and the arguments that fill it.
 */
public abstract class BaseMsgID {
    public abstract String getCatalogId();

    public abstract String getMessageId();

    public abstract Object[] getArguments();
}
