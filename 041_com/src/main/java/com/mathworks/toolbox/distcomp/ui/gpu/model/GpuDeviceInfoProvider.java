package com.mathworks.toolbox.distcomp.ui.gpu.model;

import java.util.List;

/**
 * Callers read device data and report the user's selection through this interface only.
 */
public interface GpuDeviceInfoProvider {

    /**
     * Retrieve the list of GPU device infos.
     */
    List<GpuDeviceInfo> getGpuDeviceInfos();

    /**
     * Notify the provider about the current device selection. This should be asynchronous
     * to avoid blocking the calling thread.
     */
    void notifyDeviceSelection(int gpuDeviceNumber);

}
