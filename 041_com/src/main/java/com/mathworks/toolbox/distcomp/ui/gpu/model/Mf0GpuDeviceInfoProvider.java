/*
 * Reads GPU device information through a native library and reports device selections to MATLAB
 * asynchronously. getGpuDeviceInfos loads the native library at most once per process and then
 * calls the native method. notifyDeviceSelection runs a gpuDevice command without waiting for it,
 * and a failure of that command is only logged.
 */
package com.mathworks.toolbox.distcomp.ui.gpu.model;

import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public final class Mf0GpuDeviceInfoProvider implements GpuDeviceInfoProvider {

    /**
     * Read and written only inside the synchronized method, so concurrent first calls load the
     * library once. If loadLibrary throws, the flag stays false and the next call tries again.
     */
    private static boolean sNativeLibraryLoaded = false;

    private static synchronized void ensureNativeLibraryLoaded() {
        if (!sNativeLibraryLoaded) {
            System.loadLibrary("nativegpumenuinfo");

            // Only reached if loading succeeded.
            sNativeLibraryLoaded = true;
        }
    }

    @Override
    public List<GpuDeviceInfo> getGpuDeviceInfos() {
        ensureNativeLibraryLoaded();
        GpuDeviceInfo[] gpuDeviceInfos = doGetGpuDeviceInfos();
        // The returned list is fixed-size and backed by the native array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(gpuDeviceInfos);
    }

    @Override
    public void notifyDeviceSelection(int gpuDeviceNumber) {
        scheduleDeviceSelect(gpuDeviceNumber);
    }

    private void scheduleDeviceSelect(final int gpuDeviceNumber) {
        ResultHandler<Void> resultHandler = new ResultHandler<Void>() {
            @Override
            protected void handleException(Exception ex, boolean failedToSendMessage) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update GPU device selection.", ex);
            }
        };
        // The device number is passed to gpuDevice as a one-element double array, and the call
        // returns at once.
        new FevalMatlabCmd<Void>("gpuDevice")
            .withArguments((Object) new double[] {gpuDeviceNumber})
            .runAsync(resultHandler);
    }

    private static native GpuDeviceInfo[] doGetGpuDeviceInfos();

}
