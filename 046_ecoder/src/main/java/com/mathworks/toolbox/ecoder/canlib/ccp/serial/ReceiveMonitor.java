package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.AbstractAsyncExceptionGenerator;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles all serial communication between the PC host and an RS-232 compatible peripheral device.
 * The IO is performed in a single thread: this class implements the Runnable interface.  Only
 * one instance of this class should exist with a given SerialPort object.  Clients wait for acknowledgement of
 * break commands by calling waitForAck; CCP messages received on the port are handed to the
 * MessageDispatcher.
 *
 */

public class ReceiveMonitor extends AbstractAsyncExceptionGenerator implements Runnable {
    
    /** The port monitored for serial receive traffic */
    private SerialPort port;
    
    /** The listener to dispatch any received CCPMessages */
    private MessageDispatcher dispatcher;        

    /** The number of CCP message bytes that follow a CCP_MESSAGE_CODE */
    private static final int SERIAL_RX_CCP_MESSAGE_LENGTH = 5;

    /** The code sent by the target on intiatilization */
    private static final char TARGET_ALIVE_CODE = 'A';
    
    /** The code sent by the target to indicate an acknowledgement */
    private static final char ACK_CODE = 'B';
    
    /** The code preceeding the receipt of a CCP message on the port */
    private static final char CCP_MESSAGE_CODE = 'C';
    
    /** The code preceeding the receipt of a parity error charcter, indicating a byte sent to the target was received with a parity error */
    private static final char PARITY_CODE = 'D';
    
    /** The code sent by the target to report an overrun error */
    private static final char OVERRUN_CODE = 'E';
    
    /** The code sent by the target to report a sequence error; it is followed by the QRPNT byte */
    private static final char SEQUENCE_CODE = 'F';
    
    /** The code sent by the target to report an early framing error */
    private static final char EARLY_FRAMING_ERROR = 'G';
    
    /** Receive timeout in milliseconds for reads from the port. */
    private static final int WAIT_FOR_DATA_TIMEOUT = 1000;
    
    /** Keeps track of exit requests */
    private boolean exit = false;
    
    /** Keeps track of if the target has been initialized */
    private boolean isTargetAlive = false;
    
    /** Check all errors if this flag is set. */
    private boolean fullErrorChecking = false;
    
    /** Has an unexpected byte been detected yet? */
    private boolean unexpected_byte_received = false;
    
    /** Condition synchronization object to help threads wait for ack's */
    private ConditionSync ackCondition = new ConditionSync();
    
    /** 
     * Create a ReceiveMonitor to monitor the specified port.  Received CCPMessage objects 
     * are given to the specified dispatcher.
     *
     * @param port the port to monitor.
     * @param dispatcher the dispatcher for received CCP messages.
     */
    public ReceiveMonitor(SerialPort port, MessageDispatcher dispatcher) {
        this.port = port;
        this.dispatcher = dispatcher;
    }
        
    /**
     * Sets all incoming serial bytes are required to be a valid CCP message of one form or another.
     * This provides easy debugging at it lets the user know unexpected/unhandled bytes those calling
     * code or the target sent may exist.
     */
    public synchronized void setFullErrorChecking() {
        fullErrorChecking = true;
    }
    
    /** Get the value of fullErrorCheckingSet */
    private synchronized boolean isFullErrorCheckingSet() {
        return fullErrorChecking;
    }
        
    /** Called when the target acknowledges that it has been initialized. */
    private synchronized void setTargetAlive() {
        isTargetAlive = true;
    }
    
    /*
     * @return if the target has sent an acknowledgement indicating it has been initialized.
     */
    public synchronized boolean isTargetAlive() {
        return isTargetAlive;
    }
    
    /**
     * Called when the target has acknowledged that it recieved a specific byte.
     */
    private void ackReceived() {
        ackCondition.conditionOccurred();
    }
        
    /**
     * Wait for the target to send an acknowledgement in response for the host sending it a byte.  
     * This is required to occur before certain CCP operations.
     */ 
    public boolean waitForAck(long timeout) throws InterruptedException {
        return ackCondition.waitForCondition(timeout);
    }
    
    /**
     * This method is called by the Runnable method which is executed in this class's thread
     */
    public void run() {
        // Reads one byte at a time with a 1000 ms receive timeout. This lets the exit flag be
        // checked at least about once a second while the port is idle.
        try {
            byte[] receiveBuffer = new byte[1];

            port.enableReceiveTimeout(WAIT_FOR_DATA_TIMEOUT);

            InputStream inputStream = port.getInputStream();
            
            // While the application hasn't requested an exit, keep looping.
            while (true) {
                
                // Exit if the application has requested to exit
                synchronized (this) {
                    if (exit)  {
                        // Wakes a stop() call that is waiting on this monitor.
                        notifyAll();                        
                        break;
                    }
                }
                
                // Attempt to read one byte from the port's buffer
                if (inputStream.read(receiveBuffer) != 1)  {
                    continue;
                }

                // Process the result according to it's value.
                switch (receiveBuffer[0]) {
                    case TARGET_ALIVE_CODE:
                        setTargetAlive();
                        break;
                    case ACK_CODE:
                        ackReceived();
                        break;
                    case CCP_MESSAGE_CODE:
                        // The threshold makes the read below block until 5 bytes arrive or the
                        // timeout expires. Disabling it afterwards makes the single-byte reads
                        // return as soon as one byte arrives again.
                        port.enableReceiveThreshold(SERIAL_RX_CCP_MESSAGE_LENGTH);
                        // CCPMessage is built from 8 bytes but only 5 follow 'C'. For 'C' followed
                        // by 5 bytes, those fill indexes 0..4 and indexes 5..7 stay zero.
                        byte [] ccpMessageBytes = new byte[8];
                        int bytesReceived = inputStream.read(ccpMessageBytes, 0, SERIAL_RX_CCP_MESSAGE_LENGTH);
                        port.disableReceiveThreshold();

                        // A short read, for example 3 of 5 bytes after the timeout, ends the loop
                        // with an IOException. A partial message is never dispatched.
                        if (bytesReceived == SERIAL_RX_CCP_MESSAGE_LENGTH) {
                            CCPMessage ccpMessage = new CCPMessage(ccpMessageBytes);
                            dispatcher.dispatch(ccpMessage);
                        } else {
                            throw new IOException("Unexpected number of bytes read " +
                                    "during CCP read. Possible timeout.");
                        }
                        break;
                    // Every target error code ends the receive loop. The exception goes to
                    // listeners through fireAsyncExceptionEvent.
                    case PARITY_CODE:
                        throw new IOException("Parity error detected on target.");
                    case OVERRUN_CODE:
                        throw new IOException("Overrun error detected on target.");
                    case SEQUENCE_CODE:
                        byte[] qrpntBuffer = new byte[1];
                        inputStream.read(qrpntBuffer);
                        // Masking maps the signed byte to 0..255, so (byte)0xF0 reports 240. If
                        // the read times out, the buffer stays 0.
                        int qrpnt = qrpntBuffer[0] & 0xFF;
                        throw new IOException("Sequence error detected on target: QRPNT = " + qrpnt);
                    case EARLY_FRAMING_ERROR:
                        throw new IOException("Early framing error detected on target.");
                    default:
                        // unexpected bytes are only reported unless full error checking
                        // has been enabled, since such characters may legitimately
                        // arrive while the target is starting up
                        if (!unexpected_byte_received) {
                            System.err.println(
                            "Warning: at least one unexpected serial packet was recieved.");
                            System.err.println(
                            "This can happen when the target is initially powered on, and "
                            + "should not affect the download.");
                            System.err.println(
                            "Alternatively, the serial port could be "
                            + "connected to an incompatible device.\n");
                            unexpected_byte_received = true;
                        }
                        System.err.println("Unexpected serial packet id recieved: " +
                            receiveBuffer[0] + ".");
                        // Stray bytes are tolerated until setFullErrorChecking has been called.
                        // After that, the first one ends the loop.
                        if (isFullErrorCheckingSet()) {
                            throw new IOException("Unknown serial packet id: "
                                    + receiveBuffer[0]);
                        }
                }
            }
        } catch (IOException e) {
            fireAsyncExceptionEvent(e);
        } catch (UnsupportedCommOperationException e) {
            fireAsyncExceptionEvent(e);
        }
        // This runs after both a normal exit and an exception. It wakes a waiting stop(), and
        // makes any later stop() return at once.
        synchronized(this) {
            exit = true;
            this.notifyAll();
        }
    }
    
    /** Request the receive loop to exit and wait until it has finished. */
    public synchronized boolean stop() {
        if (exit) {
            return true;
        } else {
            exit = true;
        }
        
	try {
	    this.wait();
        } catch (InterruptedException e) {
	    return (false);
	}
	return (true);
    }
    
    /**
     * A one-shot flag. An ack that arrives before anyone waits is kept for the next waiter.
     * Several acks before a wait collapse into one.
     */
    private class ConditionSync {
        private boolean condition = false;

        /**
         * Wait for the target to send an acknowledgement that it has recieved a given byte.
         */
        public synchronized boolean waitForCondition(long timeout) throws InterruptedException {

            if (condition == false) {
                // Follows Object.wait rules: 0 means no limit and a negative timeout throws
                // IllegalArgumentException.
                this.wait(timeout);
                if (condition == false) {
                    return false;
                }
            }

            // Consumes the ack, so the next waiter needs a new one.
            condition = false;
            return true;
        }

        /**
         * Notify listeners that the condition has occurred
         */
        public synchronized void conditionOccurred() {
                condition = true;
                notifyAll();
        }
    }
}
