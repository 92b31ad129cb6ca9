package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

/**
 * Options for MCR packaging
 */
public interface PackageMCROptions {
    // Options for web installer.
    void enableWebMCRInstaller(Configuration config, boolean onoff);
    /**
     * Reads back the flag set by enableWebMCRInstaller for the same configuration. Every option
     * here is set and read per Configuration.
     */
    boolean webMCRInstallerEnabled(Configuration config);
    // Options for packaged installer.
    void enablePackagedMCRInstaller(Configuration config, boolean onoff);
    boolean packagedMCRInstallerEnabled(Configuration config);
    // Assign/extract names for installers.
    void setPackagedMCRInstallerName(Configuration config, String filename);
    /**
     * Returns the name stored by setPackagedMCRInstallerName for this configuration.
     */
    String getPackagedMCRInstallerName(Configuration config);
    void setWebMCRInstallerName(Configuration config, String filename);
    String getWebMCRInstallerName(Configuration config);
}
