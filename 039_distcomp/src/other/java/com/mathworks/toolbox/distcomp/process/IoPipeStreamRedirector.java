package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * StreamRedirector runnable class.
 */
final class IoPipeStreamRedirector implements Runnable {

    /**
     * Logger for the package.
     */
    private static final Logger LOGGER = PackageInfo.LOGGER;

    /**
     * InputStream from which to read.
     */
    private final IoPipeInputStream fInput;

    /**
     * OutputStream to write to.
     */
    private final OutputStream fOutput;

    /**
     * The EoF condition.
     */
    private final Lock fEofLock = new ReentrantLock();
    /**
     * fEof is read and written only while fEofLock is held, and fEofCondition is signalled once
     * fEof turns true.
     */
    private final Condition fEofCondition;

    /**
     * True iff we have reached EoF.
     */
    private boolean fEof = false;

    /**
     * Constructor.
     *
     * @param pInput the input stream.
     * @param pOutput the output stream.
     */
    IoPipeStreamRedirector(final IoPipeInputStream pInput,
                           final OutputStream pOutput) {
        fEofCondition = fEofLock.newCondition();

        fInput = pInput;
        fOutput = pOutput;
    }

    /**
     * Indicates we've reached EoF.
     */
    private void signalEof() {
        // Setting the flag and signalling under one lock means a waiter that saw fEof false and is
        // now in await cannot miss the signal.
        fEofLock.lock();
        try {
            fEof = true;

            fEofCondition.signalAll();

            LOGGER.log(DistcompLevel.SIX,
                       "IoPipeStreamRedirector: signaled EoF");
        } finally {
            fEofLock.unlock();
        }
    }

    /**
     * Await EoF.
     *
     * @return True iff we reached EoF.
     *
     * @throws InterruptedException if someone interrupts us.
     */
    boolean awaitEof() throws InterruptedException {
        fEofLock.lock();
        try {
            // If the copy has already finished, return at once; the flag keeps the result of a
            // signal sent before anyone waited.
            if (! fEof) {
                LOGGER.log(DistcompLevel.SIX,
                           "IoPipeStreamRedirector: waiting for EoF");

                fEofCondition.await();

                LOGGER.log(DistcompLevel.SIX,
                           "IoPipeStreamRedirector: finished waiting for EoF");
            }

            return fEof;
        } finally {
            fEofLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        try {
            LOGGER.log(DistcompLevel.SIX,
                       "IoPipeStreamRedirector: run() redirector.");
            int data;

            // Copies one byte per read until read returns -1; the -1 end marker itself is never
            // written.
            try {
                do {
                    // waiting until there is some data to read
                    data = fInput.read();

                    if (-1 != data) {
                        fOutput.write(data);
                    }
                } while (-1 != data);

                // Flush is reached only at a normal end of stream.
                fOutput.flush();
            } finally {
                // The input is closed however the copy ends.
                fInput.close();
            }
        } catch (IOException e) {
            LOGGER.log(DistcompLevel.TWO,
                       "IoPipeStreamRedirector: Problem in redirector.", e);
        } finally {
            // This is in finally so awaitEof callers are released even after an IOException; fEof
            // is then true as well, so waiters cannot tell an error from a normal end.
            signalEof();
            LOGGER.log(DistcompLevel.SIX,
               "IoPipeStreamRedirector: finished run() redirector.");
        }
    }

}
