/*
 * Contract for delivering busy and idle notifications, with failures reported as
 * NotificationFailedException and interruption as InterruptedException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

public interface NotificationSender {
    void sendBusyNotification() throws InterruptedException, NotificationFailedException;

    void sendIdleNotification() throws InterruptedException, NotificationFailedException;
}
