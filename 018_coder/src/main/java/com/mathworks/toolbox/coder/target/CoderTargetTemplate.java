package com.mathworks.toolbox.coder.target;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains static information about a Coder Target. For example; name, version, parameter info.
 */
public interface CoderTargetTemplate {
    /**
     * Static description of a target as read from its MATLAB registration struct.
     */
    @NotNull
    String getId();

    @NotNull
    String getName();

    @NotNull
    String getDeviceVendor();

    @NotNull
    String getDeviceType();

    @NotNull
    String getDeviceId();

    @NotNull
    String getTargetName();

    @NotNull
    String getSubFamily();

    @NotNull
    File getTargetPath();

    @Nullable
    CtToolchainInfo getToolchainInfo();

    @NotNull
    CtParameterInfo getParameterInfo();

    @Nullable
    CtParameter getParameterByTag(String tag);

    @NotNull
    List<CtParameter> getCallbackInitialValueParameters();

    @NotNull
    String getVersion();

    /**
     * Gets storage keys of parameters that are not stored as widget values
     * but still need to be saved with the hardware settings.
     */
    Set<String> getDoNotStoreStorageKeys();

    /**
     * Keyed by parameter tag, not by storage key.
     */
    boolean isSaveAsString(String paramTag);

    /**
     * Get a count of the number of parameters in this target.
     *
     * @return count of individual parameters in the target
     */
    int getParameterCount();
}
