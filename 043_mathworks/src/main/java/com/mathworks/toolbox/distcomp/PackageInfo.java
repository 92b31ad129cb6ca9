/*
 * Creates one shared logger when the class loads, named after this package, with every level
 * enabled; records go only to handlers attached to this logger, not to its parents' handlers.
 */
package com.mathworks.toolbox.distcomp;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
   public static final Logger LOGGER;

   private static Logger initializeLogger() {
      Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
      logger.setUseParentHandlers(false);
      logger.setLevel(DistcompLevel.ALL);
      return logger;
   }

   static {
      LOGGER = initializeLogger();
   }
}
