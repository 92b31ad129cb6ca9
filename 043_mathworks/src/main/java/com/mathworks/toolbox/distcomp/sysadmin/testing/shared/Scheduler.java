package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Configuration interface exposing information about MDCScheduler
 */
public interface Scheduler {}
