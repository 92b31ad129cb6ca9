package com.mathworks.toolbox.parallel.hadoop.worker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * A pool of worker MatlabVirtualMachines (MVM)
 */
public interface IMvmPool extends AutoCloseable {
    /**
     * Retrieves an Mvm object from the pool. If no Mvm is available, a new MVM is created or the thread may block. This method
     * blocks until an MVM is available, or until the thread is interrupted.
     *
     * @return an instance of Mvm.
     * @throws IOException
     */
    IMvm getOrCreateMvm() throws IOException, InterruptedException;

    /**
     * Return a MVM instance back to the pool.
     *
     * @param mvm MVM to return to the pool
     */
    void returnToPool(IMvm mvm);

    /**
     * Asynchronously get an Mvm, or create one, if needed, usilng the pool's thread. When a (possibly cached) MVM is ready for use,
     * the callback "object" is invoked. Note, if the thread pool has a limited number of threads and ends up waiting for a cached
     * MVM to become available, the callback may starve for resources, delaying execution indefinitely.
     *
     * Note, you CAN NOT call this function in a synchronized block that shares the same lock as the callback task or risk deadlock.
     *
     * @param mvmObtainedTask task to be executed when the MVM request is complete.
     * @return the work was submitted and is being process.
     */
    Future<?> asyncGetOrCreateMvm(MvmObtainedCallback mvmObtainedTask);

    /**
     * Asynchronously terminate the MVM and execute a callback when the function has been executed. NOTE, The callback is always
     * executed, even if this function fails to actually result in a call to MVN.terminate().
     *
     * Note, you CAN NOT call this function in a synchronized block that shares the same lock as the callback or risk deadlock.
     *
     * @param mvm                    MVM to terminate.
     * @param mvmTerminatedCallbacks task to be executed when the MVM is terminated
     */
    Future<?> asyncTerminateMvm(IMvm mvm, Runnable mvmTerminatedCallbacks);

    /**
     * @return the MVM log file folder.
     */
    File getLogFolder();

    /**
     * Shutdown the MVM pool and terminate all cached MVM.
     */
    @Override
    void close();

    /**
     * Callback for notifying the MVM requestor that the MVM has been obtained.
     */
    interface MvmObtainedCallback {
        /**
         * Called obtain MVM execution.
         *
         * @param mvm MVM
         */
        void call(final IMvm mvm);
    }
}
