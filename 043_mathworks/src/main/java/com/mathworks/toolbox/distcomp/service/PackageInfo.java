package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
  /**
   * The logger for this package.
   */
  public static final Logger LOGGER = initializeLogger();

  private static Logger initializeLogger() {
    // This is an otherwise unused reference to the parent package's logger.
    // It ensures that that package's LOGGER field is initialized first.
    final Logger topLevelLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;

    // Named after this package, so in java.util.logging it is a child of the parent package's
    // logger and passes records up to its handlers.
    final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
    logger.setLevel(DistcompLevel.ALL);
    return logger;
  }
}
