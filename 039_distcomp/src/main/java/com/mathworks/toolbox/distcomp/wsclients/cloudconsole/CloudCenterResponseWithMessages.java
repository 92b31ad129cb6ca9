package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutably store a response and any associated messages
 */
public final class CloudCenterResponseWithMessages<R>
        implements WebServiceResponse<R> {
    private final R fResult;
    private final List<CloudCenterMessage> fMessages;

    /**
     * @param result the result of the call to the web services. If <code>null</code> then
     *               some kind of error occurred with the web service call, but this wasn't
     *               (or couldn't) be represented in an exception. Consider this an unexpected
     *               error.
     * @param messages a list of messages, or <code>null</code> for no message
     */
    public CloudCenterResponseWithMessages(R result, List<CloudCenterMessage> messages) {
        fResult = result;
        // The list is copied so that later changes to the caller's list leave this response
        // unchanged. A null list stays null, meaning "no messages", which is kept apart from an
        // empty list.
        fMessages = (null == messages) ? null : new ArrayList<CloudCenterMessage>(messages);
    }

    @Override
    public R getResult() {
        return fResult;
    }

    @Override
    public CloudCenterMessage[] getMessages() {
        // Each call returns a new array, so callers cannot alter the stored messages. The result
        // is null only when the response was constructed with null messages.
        return (null == fMessages) ?
                null :
                fMessages.toArray(new CloudCenterMessage[fMessages.size()]);
    }
}
