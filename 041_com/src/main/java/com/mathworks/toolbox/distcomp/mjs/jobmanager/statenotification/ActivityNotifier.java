package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

/**
 * This interface extends {@link Runnable} and allows this Runnable to keep track of busy activity by
 * contract of addBusy and removeBusy.
 */
public interface ActivityNotifier extends Runnable {
  /**
   * Register that something is busy.
   * 
   */
  public void addBusy();
  
  /**
   * Register that something stopped being busy.
   * 
   */
  public void removeBusy();
}
