package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

/**
 * Interface for additional installer options.
 * 
 * This interface provides APIs to configure all the options that are
 * displayed in the Installer section of the "Package" node in the Structure
 * panel of the compiler project definition.
 * 
 */
public interface AdditionalInstallerOptions {
    /**
     * Specifies the path of an alternate installer program.
     */
    void setDefaultInstallerPath(Configuration configuration, String defaultInstaller);

    /**
     * Gets the path of an alternate installer program.
     */
    String getDefaultInstallerPath(Configuration configuration);

    /**
     * Gets the default install location of the installer.
     */
    String getDefaultInstallerFolder(Configuration configuration);

    /**
     * Sets the default install location.
     */
    void setDefaultInstallerFolder(Configuration configuration, String installFolder);

    /**
     * Sets the file that contains the notes to be displayed by the
     * installer.
     */
    void setInstallationNotes(Configuration configuration, String txtFilePath);

    /**
     * Gets the file that contains the notes to be displayed by the
     * installer.
     */
    String getInstallationNotes(Configuration configuration);

    /**
     * Allows the user to use a particular image for the installer logo on
     * supported OS's.
     */
    void setInstallerLogo(Configuration configuration, String logoFile);

    /**
     * Gets the image for the installer logo on supported OS's.
     */
    String getInstallerLogo(Configuration configuration);

    /**
     * Removes the installer logo on supported OS's.
     */
    void removeInstallerLogo(Configuration configuration);
}
