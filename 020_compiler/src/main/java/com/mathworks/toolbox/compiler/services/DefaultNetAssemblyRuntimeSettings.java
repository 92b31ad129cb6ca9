/*
 * Reads and writes .NET assembly build settings on a Configuration, with each setting in its own
 * parameter. The shared-assembly choice, remoting and the type-safe API switch are booleans. The
 * encryption key file and the type-safe API assembly, interface, namespace, superclass, metadata
 * and metadata assembly are strings. No method checks its value or depends on another, so the
 * setters can be called in any order.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public class DefaultNetAssemblyRuntimeSettings implements NetAssemblyRuntimeSettings {
    @Override
    public void enableCreateSharedAssembly(Configuration config, boolean createSharedAssembly) {
        // The shared-assembly choice is stored as a boolean under "param.assembly.type", so true
        // means shared and false means not shared.
        config.setParamAsBoolean("param.assembly.type", createSharedAssembly);
    }

    @Override
    public boolean isCreateSharedAssemblyEnabled(Configuration config) {
        return config.getParamAsBoolean("param.assembly.type");
    }

    @Override
    public void addEncryptionKeyFile(Configuration config, String keyFile) {
        // The key file is stored as a plain string, with no File conversion and no check that the
        // path exists.
        config.setParamAsString("param.encryption.key.file", keyFile);
    }

    @Override
    public String getEncryptionKeyFile(Configuration config) {
        return config.getParamAsString("param.encryption.key.file");
    }

    @Override
    public void enableDotNetRemoting(Configuration config, boolean enableDotNetRemoting) {
        config.setParamAsBoolean("param.net.enable.remoting", enableDotNetRemoting);
    }

    @Override
    public boolean isDotNetRemotingEnabled(Configuration config) {
        return config.getParamAsBoolean("param.net.enable.remoting");
    }

    @Override
    public void enableTypeSafeAPI(Configuration config, boolean tsaEnable) {
        // This switch and the "param.net.tsa.*" string settings below are stored separately, so
        // the names can be set while the switch is off and are kept when it is turned off.
        config.setParamAsBoolean("param.net.tsa.enable", tsaEnable);
    }

    @Override
    public boolean isTypeSafeAPIEnabled(Configuration config) {
        return config.getParamAsBoolean("param.net.tsa.enable");
    }

    @Override
    public void setTypeSafeAssembly(Configuration config, String assemblyName) {
        config.setParamAsString("param.net.tsa.assembly", assemblyName);
    }

    @Override
    public String getTypeSafeAssembly(Configuration config) {
        return config.getParamAsString("param.net.tsa.assembly");
    }

    @Override
    public void setTypeSafeInterface(Configuration config, String interfaceName) {
        config.setParamAsString("param.net.tsa.interface", interfaceName);
    }

    @Override
    public String getTypeSafeInterface(Configuration config) {
        return config.getParamAsString("param.net.tsa.interface");
    }

    @Override
    public void setTypeSafeNamespace(Configuration config, String namespace) {
        config.setParamAsString("param.net.tsa.namespace", namespace);
    }

    @Override
    public String getTypeSafeNamespace(Configuration config) {
        return config.getParamAsString("param.net.tsa.namespace");
    }

    @Override
    public void setTypeSafeSuperclass(Configuration config, String superClass) {
        config.setParamAsString("param.net.tsa.superclass", superClass);
    }

    @Override
    public String getTypeSafeSuperclass(Configuration config) {
        return config.getParamAsString("param.net.tsa.superclass");
    }

    @Override
    public void setTypeSafeMetadata(Configuration config, String metadata) {
        config.setParamAsString("param.net.tsa.metadata", metadata);
    }

    @Override
    public String getTypeSafeMetadata(Configuration config) {
        return config.getParamAsString("param.net.tsa.metadata");
    }

    @Override
    public void setTypeSafeMetadataAssembly(Configuration config, String metadataAssembly) {
        // The metadata assembly is kept under a separate key from the metadata value set above, so
        // each can be changed without the other.
        config.setParamAsString("param.net.tsa.metadata.assembly", metadataAssembly);
    }

    @Override
    public String getTypeSafeMetadataAssembly(Configuration config) {
        return config.getParamAsString("param.net.tsa.metadata.assembly");
    }
}
