/*
 * Runs one infrastructure test session from the command line. The constructor may attach a log
 * handler and builds the cluster and test runner. prepareAndRun fills the cluster, starts the
 * tests and polls the returned token until it is done or the timeout passes, and cancels the job
 * on timeout. In either case it then runs a thread that cancels any leftover job, prints finished
 * and unfinished tests and detaches the log handler. That thread is registered as a JVM shutdown
 * hook while the tests run, so an early exit does the same cleanup. The token, hook and test
 * collection are kept in fields that cancelJob, printStats and waitUntilDone read.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;
import com.mathworks.toolbox.distcomp.logging.DistcompSimpleFormatter;

import java.io.IOException;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

class Starter
{
    private Cluster fCluster = null;
    private Handler fLogHandler = null;
    private Thread fShutdownAction = null;
    private Collection<Test> fTestCollection = null;
    private TestRunner fTestRunner = null;
    private TestingToken fToken = null;
    
    public Starter(String testRunnerClassName, String logOutput, Level logLevel)
    {
        if(logOutput != null)
            setLogFile(logOutput, logLevel);
        fCluster = new Cluster();
        fTestRunner   = new TestRunner(testRunnerClassName);
    }
    
    public void prepareAndRun(Vector<String> hostList, int basePort, long timeoutMillis)
    {
        // Fill cluster with node info
        fCluster.init(hostList, basePort);
        
        // Run tests
        fToken = fTestRunner.runTests(fCluster, new DummyCallback(), null);
        // The token returned by runTests is cast to TestExecutor to reach the test objects, and
        // printStats later walks this collection.
        fTestCollection = ((TestExecutor)fToken).getTestCollection();
        
        createShutdownAction();
        System.out.println(fToken.getExpectedResultCounts());
        // Example: with timeoutMillis 60000 the token is polled every 500 ms for about a minute.
        // If it is still not done, the job is cancelled, and that waits up to another 10 s for
        // cleanup.
        if(!waitUntilDone(timeoutMillis))
        {
            System.out.println("Timeout ("+timeoutMillis+" ms) occurred.");
            cancelJob();
        }
        runShutdownAction();
    }
    
    private void createShutdownAction()
    {
        fShutdownAction = new Thread(new Runnable()
            {
                public void run()
                {
                    cancelJob();
                    printStats();
                    PackageInfo.LOGGER.removeHandler(fLogHandler);                    
                    if(fLogHandler != null)
                        fLogHandler.close();
                }
            });
        Runtime.getRuntime().addShutdownHook(fShutdownAction);
    }
    
    private void runShutdownAction()
    {
        // The hook is removed before start, so the JVM does not also try to run this
        // already-started thread at exit.
        Runtime.getRuntime().removeShutdownHook(fShutdownAction);
        fShutdownAction.start();
    }
    
    private void setLogFile(String logFileName, Level logLevel)
    {
        try
        {
            // set logging
            fLogHandler = logFileName.equals("") ? new ConsoleHandler() : new FileHandler(logFileName, false);
            fLogHandler.setFormatter(new DistcompSimpleFormatter());
            fLogHandler.setLevel(logLevel);
            PackageInfo.LOGGER.addHandler(fLogHandler);
        }
        catch(IOException e)
        {
            // On failure fLogHandler stays null and the run continues without a log handler.
            System.err.println("Could not attach to log file " + logFileName);
            e.printStackTrace();
        }
    }
    
    private void cancelJob()
    {
        // Does nothing if the runner is available again or the token is already cancelled, so both
        // the timeout path and the shutdown thread can call it.
        if(!fTestRunner.isAvailable() && !fToken.isCancelled())
        {
            System.out.println("Cancelling job. Waiting for cleanup ...");
            fToken.cancel();
            
            if(waitUntilDone(10000))
                System.out.println("Cleanup done.");
            else
                System.out.println("Did not manage to finish cleanup. You might need to restart the MDCS on all machines.");
        }
    }
    
    private void printStats()
    {
        StringBuilder finishedBuilder = new StringBuilder("\nFinished tests:\n");
        StringBuilder unfinishedBuilder = new StringBuilder("\n");
            
        for(Test currentTest : fTestCollection)
        {
            String dyedTestResult = Dyer.dye(currentTest.toString());
            if(currentTest.isFinished())
            {
                finishedBuilder.append("    " + dyedTestResult + "\n");
            }
            else
                unfinishedBuilder.append("Unfinished test: " + dyedTestResult + "\n");
        }
        System.out.println(finishedBuilder.toString() + unfinishedBuilder.toString());
    }
    
    private boolean waitUntilDone(long timeoutMillis)
    {
        // Polls in 500 ms steps, ignores interrupts and returns the token's state at the end, so a
        // zero timeout only reports whether the run is already done.
        long endTime = System.currentTimeMillis() + timeoutMillis;
        
        while(!fToken.isDone() && System.currentTimeMillis() < endTime)
        {
            try
            {
                Thread.sleep(500);
            }
            catch(InterruptedException e){}
        }
        return fToken.isDone();
    }
}
