/*
 * Reacts to each job-modification event by logging at FINER and asking the ActivityNotifier it was
 * built with to report busy, so a change is reported without waiting for a scheduled check.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;

import java.util.logging.Level;

public final class PendingJobModificationListener implements StateChangeListener {

    private final ActivityNotifier fActivityNotifier;

    public PendingJobModificationListener(final ActivityNotifier activityNotifier) {
        fActivityNotifier = activityNotifier;
    }

    @Override
    public void update() {
        PackageInfo.LOGGER.log(Level.FINER, "Job modified, requesting busy notification.");
        fActivityNotifier.notifyBusy();
    }
}
