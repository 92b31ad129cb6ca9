package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

/**
 * Registrant hooks with the {@link RegistrationMaintainer}.
 */
public interface Registrant {

    /**
     * When {@link RegistrationMaintainer#start} is called this will be invoked on the registrant.
     *
     * @return a heart beater
     * @throws RegistrationFailedException if the registration fails
     * @throws InterruptedException if the registration call is interrupted, for example by an
     *         executor being shut down
     */
    Heartbeater register() throws RegistrationFailedException, InterruptedException;

    /**
     * If the return value from {@link Heartbeater#heartbeat()} indicates a problem then this method is
     * called. Cleanly shutting down would be a good response.
     */
    void registrationLost();
}
