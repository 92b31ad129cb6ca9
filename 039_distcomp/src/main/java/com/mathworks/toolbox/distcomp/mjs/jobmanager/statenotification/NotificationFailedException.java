/*
 * Checked exception a NotificationSender throws when a busy or idle notification could not be
 * delivered, optionally wrapping the underlying cause.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

public class NotificationFailedException extends Exception {

    public NotificationFailedException(String message) {
        super(message);
    }

    public NotificationFailedException(String message, Exception cause) {
        super(message, cause);
    }

}
