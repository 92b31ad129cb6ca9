/*
 * Marker message with no data, sent by ActivateOtherState.notifyState.
 */
package com.mathworks.activationclient.model.message;

public class ActivatingForOther implements ActivationMessage {
}
