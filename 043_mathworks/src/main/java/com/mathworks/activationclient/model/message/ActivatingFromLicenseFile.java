/*
 * Marker message with no data, sent by ActivateFromLicenseFileState.notifyState.
 */
package com.mathworks.activationclient.model.message;

public class ActivatingFromLicenseFile implements ActivationMessage {
}
