package com.mathworks.mwswing.desk;

/**
 * An interface to handle a reply from canClose() on a closeQuery.
 *
 */
public interface DTCloseReplyListener {
    /**
     * The DTWindowCloser sent in closeQuery() has responded with whether
     * it can close, cancel, or must return later with a reply.
     *
     * @param closer The listener which originated the query.
     * @param canClose Whether canClose() has returned true or false.
     *
     */
    public void closeReply(final DTAsyncWindowCloser closer,
                           final boolean canClose);
}
