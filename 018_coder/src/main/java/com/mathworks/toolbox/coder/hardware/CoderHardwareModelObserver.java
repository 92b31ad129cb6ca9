package com.mathworks.toolbox.coder.hardware;

import java.util.List;

/**
 * Internal interface for classes wishing to observe changes to the {@link CoderHardwareModel}.
 */
public interface CoderHardwareModelObserver
{
    /**
     * This adapter gives no-op implementations so an observer overrides only the callbacks it
     * needs. A method added to the interface needs a no-op here as well, or every subclass must
     * implement it.
     */
    public abstract static class CoderHardwareModelObserverAdapter implements CoderHardwareModelObserver
    {
        @Override
        public void hardwareBoardsUpdating()
        {
        }

        /**
         * The list may be empty, so overriding implementations must handle that case.
         */
        @Override
        public void availableHardwareUpdated(List<CoderHardwareTemplate> availableHardware)
        {
        }

        @Override
        public void targetHardwareInvalidated(CoderHardware hardware)
        {
        }

        @Override
        public void activeHardwareChanged(CoderHardware hardware, boolean isHeadless)
        {
        }

        @Override
        public void sameHardwareChanged(boolean isSame)
        {
        }

        @Override
        public void supportPackageInstallerLoading(boolean isLoading)
        {
        }
    }

    /**
     * Called when the model begins asynchronously updating hardware boards.
     */
    void hardwareBoardsUpdating();
    
    /**
     * Fired when the model has updated its internal board data.
     *
     * @param availableHardware the model's updated board data; potentially may be empty
     */
    void availableHardwareUpdated(List<CoderHardwareTemplate> availableHardware);
    
    /**
     * Fired when the target instance bound to the current configuration set does not support
     * the current model.
     *
     * @param incompatibleHardware the target hardware which is no longer supported by the current
     * model
     */
    void targetHardwareInvalidated(CoderHardware incompatibleHardware);

    /**
     * Called when the active hardware for the model changes.
     *
     * @param activeHardware the newly active hardware
     */
    void activeHardwareChanged(CoderHardware activeHardware, boolean isRestored);

    /**
     * Called when the {@code sameHardware} state changes for the model.
     *
     * @param isSame true if the same hardware state is on, false otherwise
     */
    void sameHardwareChanged(boolean isSame);

    /**
     * Called when the hardware model begins to lazy load the Support Package Installer.
     *
     * @param isLoading true if the board set is now loading, false otherwise.
     */
    void supportPackageInstallerLoading(boolean isLoading);
}
