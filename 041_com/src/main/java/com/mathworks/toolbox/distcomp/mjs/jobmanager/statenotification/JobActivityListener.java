package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;

import java.util.logging.Level;

/**
 * This class forwards busy and idle state changes of job activity to an {@link ActivityNotifier}.
 */
public final class JobActivityListener implements StateChangeListener {
  
  /**
   * Each busy change must be paired with one idle change, or the notifier's busy count drifts and
   * the MJS is reported busy for too long or not at all.
   */
  private final ActivityNotifier fActivityNotifier;
  
  /**
   * Constructor for {@link JobActivityListener}.
   * 
   * @param activityNotifier to inform whenever something is busy or not.
   */
  public JobActivityListener(final ActivityNotifier activityNotifier) {
    fActivityNotifier = activityNotifier;
  }
  
  @Override
  public void stateChangedToBusy() {
    PackageInfo.LOGGER.log(Level.FINER, "Job activity pending, adding busy process.");
    fActivityNotifier.addBusy();
  }

  @Override
  public void stateChangedToIdle() {
    PackageInfo.LOGGER.log(Level.FINER, "Job activity finished, removing busy process.");
    fActivityNotifier.removeBusy();
  }
}
