package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages utilities for loading, running Custom Targets.
 */
public interface CoderTargetManager {

    // region General

    /**
     * Return the {@link CoderTargetManager#getAvailableHardwareTemplates() available target} with the given ID,
     * or {@code null} if no such ID exists
     */
    @Nullable
    CoderTargetTemplate getTargetTemplate(final String templateId);

    /**
     * Get the MI interface for the CoderTargetManager.
     */
    CoderTargetMI getMatlabInterface();

    /**
     * Dispose resources used by this manager.
     */
    void dispose();

    /**
     * Update target & hardware registries.
     */
    void updateHardwareList(boolean async);

    /**
     * Validate storage format.
     */
    void validateStorage();

    /**
     * Create a hardware target with the given name.
     */
    @Nullable
    CoderTarget createHardware(final String targetName);

    /**
     * Flush all target changes into the target's respective model.
     */
    void flushChangesToProject();

    /**
     * Return all supported target templates from the most recent registration operation.
     *
     * @return list of target templates from most recent update, or empty list if none available.
     */
    @NotNull
    List<CoderTargetTemplate> getAvailableHardwareTemplates();

    /**
     * Return a map of names and version numbers of currently registered targets.
     */
    @NotNull
    Map<String, String> getTargetVersions();

    /**
     * Get the target implementation registry for this project.
     */
    @NotNull
    HardwareImplementationRegistry getHardwareImplementationRegistry();

    /**
     * Launch the hardware package installer.
     */
    void launchSupportPackageInstaller(String packageName);

    /**
     * Register a client with the custom target manager
     */
    void addCoderTargetClient(CoderTargetClient client);

    /**
     * De-register a client with the custom target manager
     */
    void removeCoderTargetClient(CoderTargetClient client);

    // endregion
}
