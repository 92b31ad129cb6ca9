/*
 * Runs once when the class is first loaded, reading environment variables to decide whether to
 * call Connector.autostart or log why it is skipped. Any Throwable is swallowed, so this
 * initializer itself never throws.
 */
package com.mathworks.matlabserver.connector.api;

public class AutoStart {
    static {
        // Autostart can be disabled through environment variables.
        try {
            String usingServiceHost = System.getenv("MW_STARTER_SERVICE_HOST");
            String autostart2 = System.getenv("MW_CONNECTOR_AUTOSTART_2");
            // Skips only when no service host is set (null or empty) and MW_CONNECTOR_AUTOSTART_2
            // is exactly "0" or "false". For example, "FALSE" still goes on to the next check.
            if ((usingServiceHost == null || usingServiceHost.isEmpty()) && autostart2 != null && (autostart2.equals("0") || autostart2.equals("false"))) {
                // Logging goes through Connector.getInstance, so the implementation is still
                // loaded and initialized even when autostart is skipped.
                Connector.log("connector::autostart", "Java skipping autostart due to missing MW_STARTER_SERVICE_HOST environment variable");
            } else {
                String autostart = System.getenv("MATLAB_CONNECTOR_AUTOSTART_ENABLED");
                // An unset or empty value, or exactly "true", allows autostart. Any other value,
                // such as "1", skips it.
                if (autostart != null && !autostart.isEmpty() && !autostart.equals("true")) {
                    Connector.log("connector::autostart", "Java skipping autostart due to MATLAB_CONNECTOR_AUTOSTART_ENABLED");
                } else {
                    Connector.autostart();
                }
            }
        } catch (Throwable ignored) {}
    }
}
