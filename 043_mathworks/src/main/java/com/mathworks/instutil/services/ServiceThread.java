package com.mathworks.instutil.services;

/**
 * A web-service call run on the view's executor while the caller waits for it.
 *
 * @param <T> the type of the call's result
 */
public interface ServiceThread<T> extends Runnable {

    void startAndWait();

    boolean cancel();

    ServiceThreadState getStatus();

    void setStatus(ServiceThreadState status);

    boolean isCancelled();

    boolean isCancellable();

    void setCancellable(boolean cancellable);

    void showConnectionError();

    T getResult();
}
