/*
 * Provides this package's logger; its records stop at the storage-package ancestor, which no
 * longer forwards to its own parent handlers.
 */
package com.mathworks.storage.hdfsloader;

import java.util.logging.Logger;

final class PackageLogger {

  static final Logger LOGGER = initializeLogger();

  private PackageLogger() {
  }

  private static Logger initializeLogger() {

    Logger.getLogger("com.mathworks.storage").setUseParentHandlers(false);

    return Logger.getLogger(PackageLogger.class.getPackage().getName());
  }
}
