package com.mathworks.instutil.services;

import com.mathworks.mlwebservices.Service;
import com.mathworks.mlwebservices.WSSwingWorker;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binds a set of critical and non-critical services. Binding fails if any critical service is
 * not connected afterwards; non-critical services do not affect the result.
 */
class BindingThread extends AbstractServiceThread<Object> {

    /**
     * Copies of the constructor arrays; a null array leaves its list empty.
     */
    private final Collection<Service> criticalServices = new ArrayList<Service>();
    private final Collection<Service> nonCriticalServices = new ArrayList<Service>();
    private final MWTransportClientProperties tcp;
    /**
     * When true, a failed binding sets FAIL without showing the connection error.
     */
    private boolean fBackground;

    /**
     * Initializes the class. Calling the <code>run()</code> function will start the binding
     * workers of the services and wait for them to finish.
     * 
     * @param dialog The <code>ServiceThreadView</code> on which to discuss binding progress
     * @param criticalServices An array of services that must be bound
     * @param nonCriticalServices An array of services whose binding may fail
     * @param background Set to true if binding should occur in the background; no connection
     *        error is shown then.
     */
    BindingThread(ServiceThreadView dialog, Service[] criticalServices,
            Service[] nonCriticalServices, boolean background) {
        super(dialog, "dialog.title", "dialog.title", background);
        if (criticalServices != null) {
            this.criticalServices.addAll(Arrays.asList(criticalServices));
        }
        if (nonCriticalServices != null) {
            this.nonCriticalServices.addAll(Arrays.asList(nonCriticalServices));
        }
        this.tcp = dialog.getTransportClientProperties();
        this.fBackground = background;
    }

    /**
     * Submits a binding worker for every service to the executor and waits for each one within
     * the service's bind timeout, measured from the start of this method.
     * 
     * <p>
     * If interrupted, all binding workers are cancelled. If a critical service is not connected,
     * the status is set to fail and, unless running in the background, a connection error is
     * shown. When cancelled, the critical services are disconnected; otherwise the thread is
     * finished.
     */
    public void run() {
        // Every wait below is measured from this moment. A service with a 30000 ms bind timeout
        // waited on 12000 ms after start gets at most 18000 ms. If the elapsed time already
        // exceeds the timeout, get() returns only if the worker is done, otherwise it throws
        // TimeoutException.
        long startTime = System.currentTimeMillis();

        // One client string is fetched and shared by every binding worker.
        String clientString = getClientString();
        boolean critical = false;
        Collection<WSSwingWorker> threads = new ArrayList<WSSwingWorker>();
        Map<Service, Future<?>> futures = new HashMap<Service, Future<?>>();

        try {
            // All workers are submitted before any wait, so binding runs concurrently and the
            // timeouts overlap instead of adding up.
            ExecutorService executor = getExecutor();

            // Start binding for all critical services
            for (Service service : criticalServices) {
                WSSwingWorker bindingThread = service.getBindingThread(clientString, tcp);
                threads.add(bindingThread);
                Future<?> future = executor.submit(bindingThread);
                // Futures are keyed by Service; a service given twice keeps only the future
                // submitted last.
                futures.put(service, future);
            }
            // Start binding for all non-critical services
            for (Service service : nonCriticalServices) {
                WSSwingWorker bindingThread = service.getBindingThread(clientString, tcp);
                threads.add(bindingThread);
                Future<?> future = executor.submit(bindingThread);
                futures.put(service, future);
            }

            // Wait for the binding of each critical service to finish.
            for (Service service : criticalServices) {
                long waitTime = System.currentTimeMillis();
                Integer realTimeout = service.getBindTimeout();
                Object bindingWorker = futures.get(service);
                Future<?> f = (Future<?>) bindingWorker;
                // A TimeoutException or ExecutionException here goes to the Throwable handler,
                // which sets FAIL, and the remaining services are not waited for.
                f.get(realTimeout - (waitTime - startTime), TimeUnit.MILLISECONDS);

                // A critical service that did not connect fails the binding
                if (!service.isConnected() && criticalServices.contains(service)) {
                    critical = true;
                }
            }

            // Wait for the binding of each non-critical service to finish.
            for (Service service : nonCriticalServices) {
                long waitTime = System.currentTimeMillis();
                Integer realTimeout = service.getBindTimeout();
                Object bindingWorker = futures.get(service);
                Future<?> f = (Future<?>) bindingWorker;
                // A timeout or worker failure here is ignored; only the connection
                // state of non-critical services is left unchecked.
                try {
                    f.get(realTimeout - (waitTime - startTime), TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // Non-critical services do not affect the result
                } catch (ExecutionException e) {
                    // Non-critical services do not affect the result
                }
            }

            // If critical, fail binding. Otherwise, succeed.
            if (critical) {
                setStatus(ServiceThreadState.FAIL);
                if (!fBackground) {
                    showConnectionError();
                }
            } else {
                setStatus(ServiceThreadState.SUCCESS);
            }
        } catch (InterruptedException e) {
            // Every submitted worker is cancelled, including those not yet waited on.
            for (WSSwingWorker thread : threads) {
                thread.cancel();
            }
            setStatus(ServiceThreadState.CANCELLED);
        } catch (Throwable e) {
            handleThrowable(e);
            setStatus(ServiceThreadState.FAIL);
        } finally {
            // A cancelled binding disconnects the critical services and skips finish();
            // non-critical services are left as they are.
            if (isCancelled()) {
                for (Service service : criticalServices) {
                    service.disconnect();
                }
            } else {
                finish();
            }
        }
    }
}
