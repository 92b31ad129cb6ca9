/*
 * Marker message with no data, sent by ActivateSelfState.notifyState.
 */
package com.mathworks.activationclient.model.message;

public class ActivatingForSelf implements ActivationMessage {
}
