/*
 * Reads and writes installer settings on a Configuration: the default install path, the install
 * folder choice, the installation notes and the logo image. Most are plain string parameters. The
 * folder must be one of the option keys of "param.installpath.combo", and the logo is kept as a
 * File and returned as an absolute path.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;

public class DefaultInstallerOptions implements AdditionalInstallerOptions {

    @Override
    public void setDefaultInstallerPath(Configuration config, String defaultPath) {
        config.setParamAsString("param.installpath.string", defaultPath);
    }

    @Override
    public String getDefaultInstallerPath(Configuration config) {
        return config.getParamAsString("param.installpath.string");
    }

    @Override
    public void setDefaultInstallerFolder(Configuration config, String defaultFolder) {
        // Only keys in the parameter's option map are accepted, and any other value throws
        // IllegalArgumentException without changing the setting.
        if(config.getParamOptions("param.installpath.combo").getOptions().containsKey(defaultFolder)) {
            config.setParamAsString("param.installpath.combo", defaultFolder);
        }
        else {
            throw new IllegalArgumentException("key: "+defaultFolder+" is not a valid option for "+"param.installpath.combo");
        }
    }

    @Override
    public String getDefaultInstallerFolder(Configuration config) {
        return config.getParamAsString("param.installpath.combo");
    }

    @Override
    public void setInstallationNotes(Configuration config, String notes) {
        config.setParamAsString("param.install.notes", notes);
    }

    @Override
    public String getInstallationNotes(Configuration config) {
        return config.getParamAsString("param.install.notes");
    }

    @Override
    public void setInstallerLogo(Configuration config, String imagePath) {
        // The path is wrapped in a File without any check that it exists, and a null path makes
        // the File constructor throw NullPointerException, so use removeInstallerLogo to clear the
        // logo.
        config.setParamAsFile("param.logo", new File(imagePath));
    }

    @Override
    public String getInstallerLogo(Configuration config) {
        File logoPath = config.getParamAsFile("param.logo");
        // When no logo is set this returns null; otherwise it returns the absolute form of the
        // stored path, so a relative "logo.png" comes back resolved against the working directory.
        if(logoPath != null) {
            return logoPath.getAbsolutePath();
        } else {
            return null;
        }
    }

    @Override
    public void removeInstallerLogo(Configuration config) {
        // The parameter is set to null only when a logo is set, so clearing an empty logo does not
        // write anything.
        if(config.getParamAsFile("param.logo") != null ) {
            config.setParamAsFile("param.logo", null);
        }
    }
}
