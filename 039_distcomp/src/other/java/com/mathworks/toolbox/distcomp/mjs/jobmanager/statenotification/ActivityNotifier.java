/*
 * A Runnable that reports activity state and also accepts a direct request to report busy.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

public interface ActivityNotifier extends Runnable {
    void notifyBusy();
}
