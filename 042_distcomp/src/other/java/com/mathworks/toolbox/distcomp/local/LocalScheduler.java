package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.PausableThreadPoolExecutor;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Local Scheduler that schedules jobs submitted using the local configuration
 * mechanism.
 *
 */
public class LocalScheduler {

    /**
     * Singleton instance of the local scheduler, which is normally returned, so
     * all job managers will share the same local scheduler instance.
     */
    private static LocalScheduler sLocalScheduler = null;

    /**
     * This is used for setting up the number of workers in the scheduler -
     * normally this is set just once - before the first 'getInstance' call,
     * after which the number of workers can be set using 'setMaximumNumberOfWorkers'.
     */
    private static int sFACTORY_MAX_NUM_WORKERS = LocalConstants.sMAX_AVAILABLE_LICENSES;

    /**
     * Sets the factory max number of workers in the local scheduler.
     * This is only used by the {@link #getInstance()} method; it has no effect
     * after sLocalScheduler has been created.
     *
     * @param inNumWorkers  value to be used as the number of workers when the local scheduler
     * is created.
     */
    public static void setFactoryMaxNumWorkers(final int inNumWorkers) {

        // The accepted range is 1 to sMAX_AVAILABLE_LICENSES, which is 1..12.
        if (inNumWorkers > LocalConstants.sMAX_AVAILABLE_LICENSES
                || inNumWorkers < 1) {
            throw new IllegalStateException("Incorrect number of licenses requested");
        }

        sFACTORY_MAX_NUM_WORKERS = inNumWorkers;
    }

    /**
     * Used to access the local scheduler.
     *
     * @return local scheduler singleton
     */
    public static synchronized LocalScheduler getInstance() {

        // The instance is created on the first call. The factory worker count is read only at this
        // point, so later calls to setFactoryMaxNumWorkers have no effect.
        if (sLocalScheduler == null) {
            // if not created, then create it with the factory max number of workers
            sLocalScheduler = new LocalScheduler();
            // This also submits a token change, so the token manager gets the factory count
            // instead of its initial maximum.
            sLocalScheduler.setMaximumNumberOfWorkers(sFACTORY_MAX_NUM_WORKERS);
        }
        return sLocalScheduler;
    }

    /**
     * The token manager always starts with the full 12 tokens. The configured worker count is
     * applied afterwards through a TokenChangeCommand.
     */
    private TokenManager fTokenManager = new TokenManager(
            LocalConstants.sMAX_AVAILABLE_LICENSES);

    private CommandDelayer fCommandDelayer;

    private PausableThreadPoolExecutor fDispatchExecutor;

    /* This maps unique IDs to commands */
    private ConcurrentHashMap<UUID, AbstractLocalCommand> fCommandMap;

    private int fMaximumNumberOfWorkers;

    /**
     * Creates a scheduler; normally obtained through {@link #getInstance()}.
     */
    public LocalScheduler() {
        fCommandMap = new ConcurrentHashMap<UUID, AbstractLocalCommand>();
        // Core and maximum sizes are equal, so the pool holds one thread per possible license.
        // Commands beyond that wait in the unbounded queue and are not rejected. Daemon threads do
        // not keep the JVM alive.
        fDispatchExecutor = new PausableThreadPoolExecutor(
                // core pool size
                LocalConstants.sMAX_AVAILABLE_LICENSES,
                // max pool size
                LocalConstants.sMAX_AVAILABLE_LICENSES,
                // keep alive time for threads in the pool
                LocalConstants.sLOCAL_THREAD_LIFETIME, TimeUnit.SECONDS,
                // using unbounded queue
                new LinkedBlockingQueue<Runnable>(),
                // daemon threads
                NamedThreadFactory.createDaemonThreadFactory(LocalScheduler.class
                        .getSimpleName()));

        fCommandDelayer = new CommandDelayer();
    }

    /**
     * Returns the number of workers/labs that this scheduler has/had.
     */
    public int getMaximumNumberOfWorkers() {
        return fMaximumNumberOfWorkers;
    }

    // FIXME - need to make the method below threadsafe
    /**
     * Sets the maximum number of workers/labs that this scheduler has.
     *
     * @param inNumWorkers
     *            - number of workers to set
     */
    public void setMaximumNumberOfWorkers(final int inNumWorkers) {
        // Only the upper limit of 12 is enforced here. The lower bound is checked in
        // setFactoryMaxNumWorkers, not in this method.
        if (inNumWorkers > LocalConstants.sMAX_AVAILABLE_LICENSES) {
            throw new IllegalStateException("Too many licenses requested");
        }
        fMaximumNumberOfWorkers = inNumWorkers;
        // The field is updated before the token change is submitted. getMaximumNumberOfWorkers can
        // therefore report the new value before the token count reflects it.
        TokenChangeCommand.getNewInstance(fTokenManager, inNumWorkers).submit();
    }

    /**
     * Returns number of available workers.
     */
    public int getNumberOfAvailableLicenses() {
        return fTokenManager.getNumberOfAvailableTokens();
    }

    /**
     * This method is used to acquire the given number of tokens, blocking
     * until they are available.
     *
     * @param inRequestedTokens
     *            - number of tokens requested
     * @throws InterruptedException
     *             - if this thread is interrupted - any tokens acquired before
     *             that are returned
     *
     * @return {@link TokenManager.SemaphoreToken} returns a semaphore token
     *         that holds the number of tokens acquired
     */
    public TokenManager.SemaphoreToken acquire(final int inRequestedTokens)
            throws InterruptedException {
        return fTokenManager.acquire(inRequestedTokens);
    }

    /**
     * This method is used to acquire between inMin and inMax tokens. If inMin
     * number of tokens are not yet available, then this blocks until at least
     * inMin number of tokens are made available.
     *
     * @param inMinRequestedTokens
     *            - minimum number of tokens requested
     * @param inMaxRequestedTokens
     *            - maximum number of tokens requested
     * @throws InterruptedException
     *             - if this thread is interrupted - any tokens acquired
     *             before that are returned
     *
     * @return - returns a semaphore token that holds the granted number of
     *         tokens
     */
    public TokenManager.SemaphoreToken acquire(final int inMinRequestedTokens,
            final int inMaxRequestedTokens) throws InterruptedException {
        return fTokenManager.acquire(inMinRequestedTokens, inMaxRequestedTokens);
    }

    /**
     * Pause scheduler.
     */
    public void pause() {
        fDispatchExecutor.pause();
    }

    /**
     * Resume scheduler.
     */
    public synchronized void resume() {
        fDispatchExecutor.resume();
    }

    /**
     * Scheduler interface method, required for job/command submissions.
     *
     * @param inCommand
     *            - command to be run in local scheduler (i.e. the task)
     */
    Future<Object> submit(final AbstractLocalCommand inCommand) {
        // With all dispatch threads busy, a submitted command waits in the queue. It also waits
        // while the executor is paused.
        return fDispatchExecutor.submit(inCommand);
    }

    /**
     * This adds a command to the scheduler's map of commands (required for
     * accessing the command later)
     *
     * @param inCommandUUID
     *            - unique ID of the command..
     * @param inCommand
     *            - command itself.
     */
    void addCommand(final UUID inCommandUUID, final AbstractLocalCommand inCommand) {
        fCommandMap.put(inCommandUUID, inCommand);
    }

    /**
     * Returns a command with a given unique ID. Normally used to access jobs
     * and tasks for which a client has a reference.
     *
     * @param inCommandUUID
     *            - unique ID of the command to return.
     * @return - returns the corresponding AbstractLocalCommand or null if it
     *         does not exist.
     */
    public AbstractLocalCommand getCommand(final UUID inCommandUUID) {
        return fCommandMap.get(inCommandUUID);
    }

    /**
     * Removes a command with a given unique ID.
     *
     * @param inCommandUUID
     *            unique ID of the job to remove
     * @return - true if a value was actually removed
     */
    boolean removeCommand(final UUID inCommandUUID) {
        return fCommandMap.remove(inCommandUUID) != null;
    }

    /**
     * Returns all commands that are in the local scheduler mapping
     */
    public AbstractLocalCommand[] getAllCommands() {
        // The result is a snapshot array. Commands added or removed afterwards do not change it.
        return fCommandMap.values().toArray(new AbstractLocalCommand[0]);
    }

    private CommandDelayer getDelayer() {
        return fCommandDelayer;
    }

    /**
     * Delays a command before it starts.
     *
     * @throws InterruptedException
     *             - if the delay is interrupted
     */
    public void delayBeforeStart() throws InterruptedException {
        getDelayer().delayBeforeStart();
    }

    /**
     * Sets the amount of delay (in milliseconds) between each command.
     *
     * @param inDelay
     *            command delay
     */
    public void setCommandDelay(final long inDelay) {
        getDelayer().setDelay(inDelay);
    }

    /**
     * Gets the amount of delay (in milliseconds) between each command.
     */
    public long getCommandDelay() {
        return getDelayer().getDelay();
    }

    /**
     * Process construction shares this delayer with command starts. Both kinds of caller are
     * spaced from the same last-release time.
     */
    public ProcessBuilderUtils.Delayer getDelayerForProcessConstruction() {
        return getDelayer();
    }

    // Spaces command starts at least fDelay milliseconds apart. Callers are
    // serialised by the lock, so each one waits until the delay since the
    // previous release has passed.
    private static class CommandDelayer implements ProcessBuilderUtils.Delayer {

        private long fDelay = 0;

        // fLastCommandTime is the time at which the last command was released.
        private long fLastCommandTime = -1;
        private ReentrantLock fLock = new ReentrantLock();

        // Simply a helper method so that the name of the method reflects what
        // we're doing here.
        void delayBeforeStart() throws InterruptedException {

            // A delay of zero skips the lock entirely, so no spacing is applied and
            // fLastCommandTime is not updated.
            if (fDelay == 0) {
                return;
            }

            // If the thread is interrupted while waiting for the lock, the method exits before the
            // try. In that case the release time is not recorded.
            fLock.lockInterruptibly();

            try {
                // fLastCommandTime is -1 until the first release, so the first caller never waits.
                if (fLastCommandTime > 0) {

                    // The remaining delay is recomputed after each wait in
                    // case of a spurious wakeup.
                    final Object theLock = new Object();
                    // Object.wait needs the monitor held. Because this object is private to the
                    // call, nothing notifies it, and only the timeout or a spurious wakeup ends
                    // each wait.
                    synchronized (theLock) { // so waits work (on nothing really).
                        // Example: fDelay = 500, last release at t = 1000, now t = 1200. The
                        // remaining delay is 500 - 200 = 300 ms. After waiting, it is recomputed
                        // as zero or less and the loop ends.
                        for (long delay = fDelay
                                - (System.currentTimeMillis() - fLastCommandTime); delay > 0; delay =
                                fDelay - (System.currentTimeMillis() - fLastCommandTime)) {

                            if (delay > 0) {
                                theLock.wait(delay);
                            }
                        }
                    }
                }
            } finally {
                // Record when this command was released, so the next one is
                // spaced from it.
                fLastCommandTime = System.currentTimeMillis();
                // The lock is released only after the timestamp is written, so the next caller
                // measures from this release. This also happens when the wait was interrupted.
                fLock.unlock();
            }
        }

        @Override
        public void delay() throws InterruptedException {
            // Called through ProcessBuilderUtils.Delayer, so process creation follows the same
            // spacing as command starts.
            delayBeforeStart();
        }

        void setDelay(final long inDelay) {
            fDelay = inDelay;
        }

        long getDelay() {
            return fDelay;
        }
    }

}
