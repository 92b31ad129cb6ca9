/*
 * Provides one process-wide scheduler that local commands reach through getInstance: it registers
 * commands by UUID, runs them on a pausable pool of up to eight threads, hands out worker tokens
 * from a TokenManager, and spaces out process launches with a CommandDelayer. Commands call
 * addCommand and submit on it themselves, while jobs acquire tokens before starting work and
 * release them when done; pause and resume control dispatch.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.PausableThreadPoolExecutor;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LocalScheduler functionality needed by the MATLAB scheduler API to manage local jobs submitted to a local scheduler.
 */
public class LocalScheduler {

    // Global scheduler instance
    private static LocalScheduler sLocalScheduler = new LocalScheduler();

    public static LocalScheduler getInstance() {
        return sLocalScheduler;
    }

    private TokenManager fTokenManager;
    private CommandDelayer fCommandDelayer;
    private PausableThreadPoolExecutor fDispatchExecutor;
    private ConcurrentHashMap<UUID, AbstractLocalCommand> fCommandMap; // Commands pending and submitted
    private int fMaximumNumberOfWorkers;

    public LocalScheduler() {
        super();
        // Token count, pool core and maximum sizes, and the initial worker limit all start at
        // LocalConstants.sMAX_NUMBER_OF_WORKERS (8); the LinkedBlockingQueue is created without a
        // capacity bound.
        fTokenManager = new TokenManager(LocalConstants.sMAX_NUMBER_OF_WORKERS);
        fCommandDelayer = new CommandDelayer();
        fDispatchExecutor = new PausableThreadPoolExecutor(
                LocalConstants.sMAX_NUMBER_OF_WORKERS, LocalConstants.sMAX_NUMBER_OF_WORKERS,
                LocalConstants.sLOCAL_THREAD_LIFETIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        fCommandMap = new ConcurrentHashMap<UUID, AbstractLocalCommand>();
        fMaximumNumberOfWorkers = LocalConstants.sMAX_NUMBER_OF_WORKERS;
    }

    public int getMaximumNumberOfWorkers() {
        return fMaximumNumberOfWorkers;
    }

    public void setMaximumNumberOfWorkers(int numberOfWorkers) {
        // Only the upper bound is checked: 9 throws, while 8 or fewer is stored and passed, with
        // the token manager, to a TokenChangeCommand that is submitted.
        if (numberOfWorkers > LocalConstants.sMAX_AVAILABLE_LICENSES) {
            throw new IllegalStateException("Too many licenses requested");
        }

        fMaximumNumberOfWorkers = numberOfWorkers;
        TokenChangeCommand.getNewInstance(fTokenManager, numberOfWorkers).submit();
    }

    public int getNumberOfAvailableLicenses() {
        return fTokenManager.getNumberOfAvailableTokens();
    }

    public TokenManager.SemaphoreToken acquire(int numberOfTokens) throws InterruptedException {
        return fTokenManager.acquire(numberOfTokens);
    }

    /**
     * Lets a job accept any count within a range; the returned token reports how many were
     * granted, and the jobs here release it in a finally block.
     */
    public TokenManager.SemaphoreToken acquire(int minNumberOfTokens, int maxNumberOfTokens) throws InterruptedException {
        return fTokenManager.acquire(minNumberOfTokens, maxNumberOfTokens);
    }

    public void pause() {
        fDispatchExecutor.pause();
    }

    public synchronized void resume() {
        fDispatchExecutor.resume();
    }

    Future<Object> submit(AbstractLocalCommand command) {
        return fDispatchExecutor.submit(command);
    }

    void addCommand(UUID uuid, AbstractLocalCommand command) {
        fCommandMap.put(uuid, command);
    }

    public AbstractLocalCommand getCommand(UUID uuid) {
        return fCommandMap.get(uuid);
    }

    boolean removeCommand(UUID uuid) {
        return fCommandMap.remove(uuid) != null;
    }

    public AbstractLocalCommand[] getAllCommands() {
        // Returns a new array, so later changes to the map do not alter it.
        return fCommandMap.values().toArray(new AbstractLocalCommand[0]);
    }

    private CommandDelayer getDelayer() {
        return fCommandDelayer;
    }

    public void delayBeforeStart() throws InterruptedException {
        getDelayer().delayBeforeStart();
    }

    public void setCommandDelay(long delay) {
        getDelayer().setDelay(delay);
    }

    public long getCommandDelay() {
        return getDelayer().getDelay();
    }

    public ProcessBuilderUtils.Delayer getDelayerForProcessConstruction() {
        return getDelayer();
    }

    /**
     * Enforces a minimum gap of fDelay milliseconds between successive starts, serialising callers
     * through fLock; the same object serves as the ProcessBuilderUtils.Delayer for process
     * construction.
     */
    private static class CommandDelayer implements ProcessBuilderUtils.Delayer {
        private long fDelay;
        private long fLastCommandTime;
        private ReentrantLock fLock;

        public CommandDelayer() {
            super();
            fDelay = 0;
            fLastCommandTime = -1;
            fLock = new ReentrantLock();
        }

        // For ProcessBuilderUtils.Delayer
        public void delay() throws InterruptedException {
            delayBeforeStart();
        }

        void delayBeforeStart() throws InterruptedException {
            // A zero delay returns at once and leaves fLastCommandTime unchanged.
            if (fDelay == 0) {
                return;
            }

            fLock.lockInterruptibly();
            try {
                // The first caller, with fLastCommandTime still -1, never waits. Example: fDelay
                // 1000, last start at t=5000 and now t=5300 give timeToWait 700; wait can return
                // early, so the loop recomputes until the remainder reaches zero or below.
                if (fLastCommandTime > 0) {
                    // The monitor is a fresh local object that nothing notifies, so wait acts as
                    // an interruptible timed sleep.
                    Object lockObj = new Object();
                    synchronized(lockObj) {
                        long timeToWait = fDelay - (System.currentTimeMillis() - fLastCommandTime);
                        while (timeToWait > 0) {
                            if (timeToWait > 0) {
                                lockObj.wait(timeToWait);
                            }
                            timeToWait = fDelay - (System.currentTimeMillis() - fLastCommandTime);
                        }
                    }
                }
            }
            finally {
                // Each call that obtained the lock, including one interrupted while waiting,
                // stamps its start time before the next caller can get the lock.
                fLastCommandTime = System.currentTimeMillis();
                fLock.unlock();
            }
        }

        void setDelay(long delay) {
            fDelay = delay;
        }

        long getDelay() {
            return fDelay;
        }
    }
}
