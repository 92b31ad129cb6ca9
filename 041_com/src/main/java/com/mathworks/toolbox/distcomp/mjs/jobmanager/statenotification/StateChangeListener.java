package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

/**
 * Base listener for the change in order to take action when the state changes from busy to idle or from
 * idle to busy.
 */
public interface StateChangeListener {
  
  /**
   * Called when the state changes from idle to busy.
   */
  void stateChangedToBusy();
  
  /**
   * Called when the state changes from busy to idle.
   */
  void stateChangedToIdle();
}
