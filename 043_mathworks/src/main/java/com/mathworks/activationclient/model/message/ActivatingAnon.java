/*
 * Marker message with no data, sent by ActivateAnonState.notifyState.
 */
package com.mathworks.activationclient.model.message;

public class ActivatingAnon implements ActivationMessage {
}
