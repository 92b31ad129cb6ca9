package com.mathworks.toolbox.distcomp.mjs.workunit;

/**
 * Enumeration representing the terminal states of the work unit.
 */
public enum FinishedState {

  /**
   * One of these is passed to cancel and rerunOrCancel as the state to record.
   */
  NORMAL,

  ERRORED,

  FAILED,

  CANCELLED;
}
