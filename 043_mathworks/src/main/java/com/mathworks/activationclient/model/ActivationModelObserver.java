/*
 * Callback through which an observer receives each activation message sent to it.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.model.message.ActivationMessage;

public interface ActivationModelObserver {
    void sendMessage(ActivationMessage message);
}
