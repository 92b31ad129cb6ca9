/*
 * Empty base type for everything passed to ActivationModelObserver.sendMessage.
 */
package com.mathworks.activationclient.model.message;

public interface ActivationMessage {
}
