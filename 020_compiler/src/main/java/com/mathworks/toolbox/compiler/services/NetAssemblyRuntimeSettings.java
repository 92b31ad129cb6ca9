/*
 * Declares paired setters and getters for the .NET assembly options of a library project, each
 * taking the Configuration the caller resolved from a project ID. LibraryCompilerService holds a
 * DefaultNetAssemblyRuntimeSettings behind this type and forwards each of its .NET methods one to
 * one.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public interface NetAssemblyRuntimeSettings {

    /**
     * The three boolean options follow an enable and is-enabled pattern; the rest are string
     * values read back with a matching getter.
     */
    public void enableCreateSharedAssembly(Configuration configuration, boolean createSharedAssembly);

    public boolean isCreateSharedAssemblyEnabled(Configuration configuration);

    public void addEncryptionKeyFile(Configuration configuration, String keyFile);

    public String getEncryptionKeyFile(Configuration configuration);

    public void enableDotNetRemoting(Configuration configuration, boolean enableDotNetRemoting);

    public boolean isDotNetRemotingEnabled(Configuration configuration);

    public void enableTypeSafeAPI(Configuration configuration, boolean enableTypeSafeAPI);

    public boolean isTypeSafeAPIEnabled(Configuration configuration);

    /**
     * The six string pairs from here on hold the strong type checking settings, each stored and
     * returned as a plain string.
     */
    public void setTypeSafeAssembly(Configuration configuration, String typeSafeAssembly);

    public String getTypeSafeAssembly(Configuration configuration);

    public void setTypeSafeInterface(Configuration configuration, String typeSafeInterface);

    public String getTypeSafeInterface(Configuration configuration);

    public void setTypeSafeNamespace(Configuration configuration, String typeSafeNamespace);

    public String getTypeSafeNamespace(Configuration configuration);

    public void setTypeSafeSuperclass(Configuration configuration, String typeSafeSuperclass);

    public String getTypeSafeSuperclass(Configuration configuration);

    public void setTypeSafeMetadata(Configuration configuration, String typeSafeMetadata);

    public String getTypeSafeMetadata(Configuration configuration);

    public void setTypeSafeMetadataAssembly(Configuration configuration, String typeSafeMetadataAssembly);

    public String getTypeSafeMetadataAssembly(Configuration configuration);
}
