/*
 * Marker subtype of ActivationMessage that groups the six start-state messages.
 */
package com.mathworks.activationclient.model.message;

public interface StartState extends ActivationMessage {
}
