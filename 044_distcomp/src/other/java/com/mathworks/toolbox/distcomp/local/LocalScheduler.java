package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.PausableThreadPoolExecutor;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages pool of worker processes and queues commands waiting to be processed
 * on those workers.
 */
public class LocalScheduler 
{
    /*-Singleton-*/
    private static LocalScheduler sLocalScheduler = new LocalScheduler();
    
    /**
     * @return The single instance of LocalScheduler for this VM
     */
    public static LocalScheduler getInstance()
    {
        // The single instance is created when the class loads, so every caller shares one token
        // pool, one executor and one command map.
        return sLocalScheduler;
    }
    
    /**
     * TokenManager to handle getting tokens for worker commands
     */
    private TokenManager fTokenManager = new TokenManager(12);
    
    
    /**
     * Handles delay between running subsequent processes
     */
    private CommandDelayer fCommandDelayer = new CommandDelayer();
    
    /**
     * Worker pool to process commands
     * This executor will service a LinkedBlockingQueue from which it will pick
     * some number of commands to run in parallel.
     */
    private PausableThreadPoolExecutor fDispatchExecutor = new PausableThreadPoolExecutor(
    		12, 
    		12, 
                LocalConstants.sLOCAL_THREAD_LIFETIME, 
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new DaemonThreadFactory()); 

    /**
     * Concurrent map, so commands can be added, looked up and removed from different threads
     * without an outside lock. Adding an id that is already present replaces the earlier command.
     */
    private ConcurrentHashMap<UUID, AbstractLocalCommand> fCommandMap = 
    		new ConcurrentHashMap<UUID, AbstractLocalCommand>();

    /**
     * Starts at 12, matching the 12 tokens and the 12 pool threads above. The setter rejects any
     * value over 12.
     */
    private int fMaximumNumberOfWorkers = 12;

    /*-Public constructors and methods-*/
    /**
     * @return the max number of this local scheduler's workers
     */
    public int getMaximumNumberOfWorkers() {
        return fMaximumNumberOfWorkers;
    }

    /**
     * Sets the maximum number of workers for this local scheduler
     * @param workerCount
     */
    public void setMaximumNumberOfWorkers(final int workerCount) {

    	// Throw exception if we have asked for more workers than the max available
        if (workerCount > 12) {
            // The field and the token count are left unchanged when this throws.
            throw new IllegalStateException("Too many licenses requested");
        }

        // Stored before the token change is submitted, so MpiexecJobCommand constructors check
        // against the new limit from this point on.
        fMaximumNumberOfWorkers = workerCount;

        TokenChangeCommand setCommand = TokenChangeCommand.getNewInstance(fTokenManager, workerCount);
        setCommand.submit();
    }

    /**
     * Returns the number of licences that are currently not in use
     * Important to note that this value is a real-time snapshot and may change from that
     * point on as other tokens are acquired or released.
     *
     * @return The number of concurrent workers that are not currently being used. This
     *         number tells you how many more tokens could be requested before a waiting
     *         acquire is called.
     */
    public int getNumberOfAvailableLicenses() {
        return fTokenManager.getNumberOfAvailableTokens();
    }
    
    /**
     * Acquire the specified number of tokens
     * @param number
     * @throws InterruptedException
     */
    public TokenManager.SemaphoreToken acquire(final int number) throws InterruptedException
    {
        return fTokenManager.acquire(number);
    }
    
    /**
     * Acquire between the minimum and maximum number of tokens
     * @param minimum
     * @param maximum
     * @throws InterruptedException
     */
    public TokenManager.SemaphoreToken acquire(final int minimum, final int maximum)
        throws InterruptedException
    {
        return fTokenManager.acquire(minimum, maximum);
    }
    
    /**
     * Pause the LocalScheduler
     */
    public void pause()
    {
        fDispatchExecutor.pause();
    }
    
    /**
     * Resume the LocalScheduler
     */
    public synchronized void resume()
    {
        fDispatchExecutor.resume();
    }
    
    /**
     * Submit a command to the scheduler
     * @return The future tracking the execution of the command. Like ThreadPoolExecutor,
     *         you can choose to wait on this future if you would like to wait for the
     *         command to complete etc.
     */
    Future<Object> submit(final AbstractLocalCommand cmd)
    {
    	// Commands run on at most 12 daemon threads. Further submissions wait in the unbounded
    	// LinkedBlockingQueue.
    	return fDispatchExecutor.submit(cmd);
    }
    
    /**
     * Adds a command with the specified id to the internal map
     * @param id Id of command to add
     * @param cmd Command
     */
    void addCommand(final UUID id, final AbstractLocalCommand cmd)
    {
    	fCommandMap.put(id, cmd);
    }

    /**
     * Retrieves the command with the specified id
     * @param id Id of command required
     * @return Command
     */
    public AbstractLocalCommand getCommand(final UUID id)
    {
    	return fCommandMap.get(id);
    }

    /**
     * Removes the command with the specified id
     * @param id Id of command to remove
     * @return true if the command was removed successfully
     */
    boolean removeCommand(final UUID id)
    {
    	// Map.remove returns the previous value, so an unknown id, or a second removal of the same
    	// id, gives false.
    	return null != fCommandMap.remove(id);
    }
    
    /**
     * Returns an array containing all of the commands added to this scheduler
     * @return Array of all commands
     */
    public AbstractLocalCommand[] getAllCommands()
    {
    	// The array is a snapshot. Commands added or removed later do not change it.
    	return fCommandMap.values().toArray(new AbstractLocalCommand[0]);
    }

    private CommandDelayer getDelayer() {
        return fCommandDelayer;
    }
    
    /**
     * Delays in the current thread to forcibly introduce a delay between starting
     * local processes.
     */
    public void delayBeforeStart() throws InterruptedException {
        getDelayer().delayBeforeStart();
    }
 
    /**
     * Set the minimum delay (in milliseconds) between the time a new local
     * process is started, and when a process for the next Worker command is 
     * started.
     * 
     *
     * @param newDelay
     */
    public void setCommandDelay(final long newDelay)
    {
        getDelayer().setDelay(newDelay);
    }
    
    /**
     * Get the minimum delay (in milliseconds) between the time a new local
     * process is started, and when a process for the next Worker command is 
     * started.
     * 
     */
    public long getCommandDelay()
    {
        return getDelayer().getDelay();
    }
    
    /**
     * Convenience method for getting access to the CommandDelayer as 
     * a Delayer.
     */
    public ProcessBuilderUtils.Delayer getDelayerForProcessConstruction() {
        return getDelayer();
    }

    /**
     * Spaces process starts at least fDelay milliseconds apart. It implements Delayer so that
     * ProcessBuilderUtils can apply the same spacing while it builds processes.
     */
    private static class CommandDelayer implements ProcessBuilderUtils.Delayer{

        // Minimum delay between process startup
        private long fDelay = 0;
        // Time of last process startup
        private long fLastCommandTime = -1;
        // Lock to serialize process startups
        private ReentrantLock fLock = new ReentrantLock();
        
        @Override
        public void delay() throws InterruptedException {
            delayBeforeStart();
        }
        
        /**
         * Pause for the appropriate length of time before staring the next process.
         * @throws InterruptedException
         */
        void delayBeforeStart() throws InterruptedException
        {
            
            // First check that we aren't aiming for a zero delay anyway
            if(fDelay == 0)
            {
                // Returns without updating fLastCommandTime, so starts made while the delay is
                // zero are not recorded.
                return;
            }

            // One start at a time. A thread queued behind another start can still be interrupted
            // while it waits for the lock.
            fLock.lockInterruptibly();
            // fLastCommandTime begins at -1, so the very first start never waits.
            try {
                // Only delay if a process has been started before
                if(fLastCommandTime > 0) {
                    // Make a dummy notification lock to ensure that we wait for
                    //  our full time period
                    Object wait = new Object();
                    // Nothing ever notifies this object, so only the timeout or an interrupt ends
                    // each wait.
                    synchronized(wait) {
                        // Example: with a delay of 500 ms and the last start 200 ms ago, the wait
                        // is 300 ms.
                        long timeToWait = fDelay - (System.currentTimeMillis() - fLastCommandTime);
                        // The remaining time is recomputed after each wake-up, so an early return
                        // from wait() does not shorten the delay.
                        while(timeToWait > 0) {
                            if(timeToWait>0) wait.wait(timeToWait);
                            timeToWait = fDelay - (System.currentTimeMillis() - fLastCommandTime);
                        }
                    }
                }
            } finally {
                // Recorded in finally, so a caller interrupted mid-wait still counts as a start
                // for the next caller.
                fLastCommandTime = System.currentTimeMillis();
                fLock.unlock();
            }
        }
        
        /**
         * Set the delay between process startup,.
         *
         *
         * @param newDelay
         */
        void setDelay(final long newDelay)
        {
            fDelay = newDelay;
        }
        
        /**
         * Retrieve the delay between process startup,.
         */
        long getDelay()
        {
            return fDelay;
        }
    }
    
    /**
     * Utility class used to name daemon threads.
     */
    private static final class DaemonThreadFactory implements ThreadFactory
    {
        private ThreadFactory fDefaultThreadFactory = Executors.defaultThreadFactory();
        
        @Override
        public Thread newThread(final Runnable runnable)
        {
            final Thread thread = fDefaultThreadFactory.newThread(runnable);
            // Default names such as "pool-1-thread-1" become "LocalScheduler-pool-1-thread-1".
            thread.setName("LocalScheduler-" + thread.getName());
            // Daemon threads, so idle pool threads do not keep the VM alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
