package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the registration of a remote worker with a remote worker registration server.
 */
public final class RegistrationMaintainer {

    /**
     * Retry delay after a heartbeat throws RemoteException. After a successful heartbeat the delay
     * it returns is used instead.
     */
    private static final long DEFAULT_HEARTBEAT_PERIOD_MILLIS = 60_000; // 1 minute

    private final ScheduledExecutorService fExecutor =
        ConcurrencyUtil.createScheduledExecutor(getClass().getSimpleName() + " fExecutor-");
    private volatile Registrant fRegistrant;
    private volatile Heartbeater fHeartbeater;
    private volatile RegistrationInfo fRegistrationInfo = RegistrationInfo.UNKNOWN;

    /**
     * Starts the maintenance of registration. This method will always register immediately, schedule
     * heartbeats immediately after registering and continue to register in the event of failure. It
     * returns once registration has succeeded and only throws when it is interrupted.
     *
     * @param registrant the registrant to register and send heartbeats for
     * @throws InterruptedException if the thread in which this method was called is interrupted
     */
    public void start(final Registrant registrant) throws InterruptedException {
        assert fRegistrant == null && fHeartbeater == null : "Can only call start() once!";
        fRegistrant = registrant;
        // Retries with no pause between attempts. Only an InterruptedException from register()
        // leaves the loop, and then no heartbeat is ever scheduled.
        while (true) {
            try {
                fHeartbeater = fRegistrant.register();
                break;
            } catch (final RegistrationFailedException ex) {
                fRegistrationInfo = RegistrationInfo.createDisconnected((Exception) ex.getCause());
                // Just carry on and keep trying. An InterruptedException is not caught here: if anyone
                // interrupts us then we must stop trying to hold on to this registration.
            }
        }
        // The first heartbeat runs at once, so the info turns CONNECTED without waiting a full
        // period.
        scheduleHeartbeat(0);
    }

    private void scheduleHeartbeat(final long after) {
        try {
            // Rejected once shutdown() has called shutdownNow(). Swallowing the rejection ends the
            // heartbeat chain.
            fExecutor.schedule(this::heartbeat, after, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // We are shutting down
        }
    }

    private void heartbeat() {
        long reschedule;
        try {
            reschedule = fHeartbeater.heartbeat();
        } catch (final NoSuchObjectException e) {
            Logger.log(DistcompLevel.ONE, this, "Registration lost; the proxy is no longer valid");
            reschedule = -1;
        } catch (final RemoteException e) {
            fRegistrationInfo = RegistrationInfo.createDisconnected(e);
            scheduleHeartbeat(DEFAULT_HEARTBEAT_PERIOD_MILLIS);
            return;
        }
        // A negative delay ends heartbeating for good and tells the registrant once. A delay of
        // zero schedules the next heartbeat immediately.
        if (reschedule < 0) {
            fRegistrationInfo = RegistrationInfo.LOST;
            fRegistrant.registrationLost();
        } else {
            fRegistrationInfo = RegistrationInfo.CONNECTED;
            scheduleHeartbeat(reschedule);
        }
    }

    RegistrationInfo getRegistrationInfo() {
        return fRegistrationInfo;
    }

    void shutdown() {
        fExecutor.shutdownNow();
    }

    @Override
    public String toString() {
        return "Registration Maintainer for " + fRegistrant;
    }
}
