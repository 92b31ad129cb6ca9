package com.mathworks.toolbox.coder.web.service;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

import java.util.List;

/**
 * Incoming messages on the pref service topic are mapped to these methods. The message's
 * "conversationToken" field becomes responseTopic.
 */
@AllowConnectorMapping
public interface PrefServiceRequest {
    /**
     * Get a list of Matlab preferences' values.
     *
     * @param responseTopic a unique topic for the reply message.
     * @param prefNames list of preferences.
     */
    @MessagingMethod(parameters = {"conversationToken", "prefKeys"})
    void requestGetPref(String responseTopic, List<String> prefNames);

    /**
     * The reply is sent through receiveUiPrefs on the given topic.
     */
    @MessagingMethod(parameters = {"conversationToken"})
    void requestUiPrefs(String responseTopic);
}
