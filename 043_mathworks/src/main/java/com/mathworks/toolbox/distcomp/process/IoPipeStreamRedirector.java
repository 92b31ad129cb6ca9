package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * IoPipeStreamRedirector copy from IoPipe InputStream to an OutputStream. This
 * is typically used to copy process output to System.out
 *
 */
final class IoPipeStreamRedirector implements Runnable {
    private static final Logger LOGGER = PackageInfo.LOGGER;

    /** InputStream side of the IoPipe. */
    private final IoPipeInputStream fInput;

    /** OutputStream side of the redirector. */
    private final OutputStream fOutput;

    /** Lock used to guard EoF signalling. */
    private final Lock fEofLock = new ReentrantLock();

    /**
     * Condition signalled by the thread when EoF reached in the input stream.
     */
    private final Condition fEofCondition = fEofLock.newCondition();

    /** Whether EoF has been reached. Only access when fEofLock is acquired.*/
    private boolean fEof = false;

    /**
     * Constructor.
     *
     * @param input InputStream for the IoPipe
     * @param output OutputStream for the redirector
     */
    IoPipeStreamRedirector(final IoPipeInputStream input,
            final OutputStream output) {
        fInput = input;
        fOutput = output;
    }

    
    /**
     * Signal that EoF has been reached. This should only be called by the
     * thread running the redirector.
     */
    private void signalEof() {
        // Called from run's finally block, so waiters are released however the copy ends.
        fEofLock.lock();
        try {
            fEof = true;
            fEofCondition.signalAll();
            LOGGER.log(DistcompLevel.SIX, "IoPipeStreamRedirector: signaled EoF");
        } finally {
            fEofLock.unlock();
        }
    }
    
    /**
     * Wait for EoF of the redirector to be signalled. This may be called by any
     * thread, but only one thread should wait.
     *
     * @return true if EoF has been signalled, false otherwise (this could only
     * occur on a spurious wakeup)
     *
     * @throws InterruptedException if the calling thread is interrupted.
     */
    boolean awaitEof() throws InterruptedException {
        fEofLock.lock();
        try {
            // fEof is checked under the lock, so a signal that arrived before this call is not
            // missed and no wait happens.
            if (!fEof) {
                LOGGER.log(DistcompLevel.SIX, "IoPipeStreamRedirector: waiting for EoF");
                fEofCondition.await();
                LOGGER.log(DistcompLevel.SIX, "IoPipeStreamRedirector: finished waiting for EoF");
            }
            // Waits only once, not in a loop. It returns false if woken without signalEof having
            // run.
            return fEof;
        } finally {
            fEofLock.unlock();
        }
    }
    
    
    /** Copy from IoPipe InputStream to OutputStream. */
    public void run() {
        try {
            LOGGER.log(DistcompLevel.SIX, "IoPipeStreamRedirector: run() redirector.");
            int data;
            // Copies one byte at a time and flushes after each byte, so output appears as soon as
            // it is read.
            try {
                do {
                    data = fInput.read();
                    if (data != -1) {
                        fOutput.write(data);
                        fOutput.flush();
                    }
                } while (data != -1);
            } finally {
                // The input is closed however the copy ends. fOutput is never closed by
                // this class.
                fInput.close();
            }

        } catch (IOException e) {
            LOGGER.log(DistcompLevel.TWO,
                    "IoPipeStreamRedirector: Problem in redirector.", e);
        } finally {
            // Always signals, including after an IOException, so that waitFor does not block
            // forever.
            signalEof();
            LOGGER.log(DistcompLevel.SIX, "IoPipeStreamRedirector: finished run() redirector.");
        }
    }
}
