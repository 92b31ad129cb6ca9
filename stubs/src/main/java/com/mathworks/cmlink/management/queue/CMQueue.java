package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.interactor.CMMonitor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/* Stand-in for the host's source-control link library (not in any part): runs source-control work one task at a time in the source-control thread pool, telling its
   monitor when a task starts and ends. */
public class CMQueue {

    private final CMMonitor fMonitor;
    private final Object fLock = new Object();

    public CMQueue(CMMonitor monitor) {
        fMonitor = monitor;
    }

    public void executeInThreadPool(final CoreAction action) throws ConfigurationManagementException {
        submit(action.toString(), () -> {
            action.execute();
            return null;
        });
    }

    public <T> T execute(Callable<T> task) throws ConfigurationManagementException {
        Future<T> future = submit(task.toString(), task);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConfigurationManagementException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ConfigurationManagementException) {
                throw (ConfigurationManagementException) e.getCause();
            }
            throw new ConfigurationManagementException(e.getCause());
        }
    }

    private <T> Future<T> submit(final String operationName, final Callable<T> task) {
        return CMExecutorService.submit(() -> {
            synchronized (fLock) {
                fMonitor.sendCMBusyEvent(operationName);
                try {
                    return task.call();
                } finally {
                    fMonitor.sendCMFreeEvent();
                }
            }
        });
    }
}
