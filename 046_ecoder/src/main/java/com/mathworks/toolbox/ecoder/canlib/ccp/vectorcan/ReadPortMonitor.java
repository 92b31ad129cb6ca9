package com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;
import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorException;

/**
 * Reads frames from a Vector CAN read port on its own thread and hands each one, as a CCP message,
 * to the dispatcher. A port failure ends the loop and goes to the async exception listener.
 */
public class ReadPortMonitor extends AbstractAsyncExceptionGenerator implements Runnable {
    private static final long POLL_PAUSE = 1;

    private final ReadPort fReadPort;
    private final MessageDispatcher fDispatcher;
    private boolean fExit;
    private boolean fFinished;

    public ReadPortMonitor(ReadPort readPort, MessageDispatcher dispatcher) {
        fReadPort = readPort;
        fDispatcher = dispatcher;
    }

    public void run() {
        final CAN_FRAME frame = new CAN_FRAME();
        final long[] idList = new long[1];
        try {
            while (!isExitRequested()) {
                if (fReadPort.readData(frame, idList) > 0) {
                    fDispatcher.dispatch(new CCPMessage(frame.getDATA()));
                } else {
                    Thread.sleep(POLL_PAUSE);
                }
            }
        } catch (VectorException e) {
            fireAsyncExceptionEvent(e);
        } catch (InterruptedException e) {
            fireAsyncExceptionEvent(e);
        } finally {
            frame.delete();
            synchronized (this) {
                fFinished = true;
                notifyAll();
            }
        }
    }

    private synchronized boolean isExitRequested() {
        return fExit;
    }

    /** Requests the read loop to exit and waits until it has finished. */
    public synchronized boolean stop() {
        fExit = true;
        try {
            while (!fFinished) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}
