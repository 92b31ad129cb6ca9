package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNodeEvent;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/** 
 * This class provides serial access to the target.
 */
public class SerialCCPNetworkNode extends CCPNetworkNode {

    /** An RS-232 port to be used to access the target's CPU. */
    private SerialPort port;

    /** The listener for asynchronous serial port events, i.e. incoming data and errors. */
    private SerialEventListener serialEventListener;
    
    /** Reads bytes from the port. */
    private ReceiveMonitor receiveMonitor = null;
    
    /** Taget buffer size in bytes */
    private final int target_buffer_size;
    /**
     * The number of chunks an 8-byte message is split into. target_buffer_size must be at least 1.
     */
    private final int numPackets;
    
    /** The code sent by the host PC (initiator) to take control of the target.*/
    private static final char TARGET_ALIVE_CODE = 'A';
    
    /** The number of milliseconds to wait when waiting for 'ack's to arrive from the target. */
    private static final int ACK_TIMEOUT = 2000;
    
    /** The number of milliseconds to wait between sending TARGET_ALIVE to bring target out of reset */
    private static final int TARGET_ALIVE_PAUSE = 10;
    
    /** The total number of milliseconds to wait for the target to bring it out of reset */
    private static final int TOTAL_TARGET_ALIVE_TIMEOUT = 10000;

    /** 
     * Create a new Serial bus connected to the target CPU via the specified 
     * SerialPort object.
     *
     * @param port an RS-232 port configured with the appropriate serial settings.
     * @param target_buffer_size the number of bytes the target accepts per packet.
     */
    public SerialCCPNetworkNode(SerialPort port, int target_buffer_size) throws CCPNetworkException {
        super();
        
        this.port = port;
        // These enable the event types delivered to serialEventListener.
        this.port.notifyOnRingIndicator(true);
        this.port.notifyOnOverrunError(true);
        this.port.notifyOnParityError(true);
        this.port.notifyOnBreakInterrupt(true);
        this.port.notifyOnCarrierDetect(true);
        this.port.notifyOnCTS(true);
        this.port.notifyOnDSR(true);
        this.port.notifyOnFramingError(true);
        
        this.serialEventListener = new SerialEventListener();
        try {
            // The port accepts only one event listener. A second registration fails and is
            // rethrown as CCPNetworkException.
            this.port.addEventListener(serialEventListener);
        } catch (TooManyListenersException e) {
            throw new CCPNetworkException("Could not add event listener to " +
                    "SerialPort object: " + e.getMessage());
        }
        
        this.target_buffer_size = target_buffer_size;
        // For example, buffer size 3 gives ceil(8/3) = 3 packets of 3, 3 and 2 bytes. Size 8 gives
        // one packet.
        this.numPackets = (int)Math.ceil((double)8 / (double)this.target_buffer_size);
    }
    
    /** 
     * Bring the target out of reset.  This must be called after setCCPMessageDispatcher.
     */
    public void syncWithTarget() 
            throws InterruptedException, IOException, CCPNetworkException {
        
        OutputStream outputStream = port.getOutputStream();        
        byte[] bytesToSend = new byte[1];
        bytesToSend[0] = TARGET_ALIVE_CODE;
        boolean connectionEstablished = false;

        // 10000 / 10 = 1000 attempts, roughly 10 seconds plus write time.
        int numRetries = TOTAL_TARGET_ALIVE_TIMEOUT / TARGET_ALIVE_PAUSE;
        
        // Notify listeners that we are waiting for the MC Box to initialize  
        fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 0));
                
        // Continue sending TARGET_ALIVE until acknowledgement is received indicating the target bootup is complete
        for (int i = 0; i < numRetries; i++) {
            Thread.currentThread().sleep(TARGET_ALIVE_PAUSE);
            outputStream.write(bytesToSend);
            outputStream.flush();
            
            // receiveMonitor is null unless setCCPMessageDispatcher was called first, in which
            // case this throws NullPointerException. The flag is set by the receive thread when it
            // reads 'A'.
            if (receiveMonitor.isTargetAlive()) {
                // Sending of TARGET_ALIVE has finished
                fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 1));
                connectionEstablished = true;
                // From here on, any unknown byte ends the receive loop. Bytes seen before target
                // start-up only produced warnings.
                receiveMonitor.setFullErrorChecking();
                
                try {
                    // Async exceptions from serialEventListener reach this node's listeners only
                    // once the target has answered.
                    serialEventListener.addAsyncExceptionListener(
                        generateAsyncExceptionListener());
                } catch(TooManyListenersException e) {
                    throw new CCPNetworkException("Could not add async exception listener. " +
                            e.getMessage());
                }
                
                break;
            }
        }
        
        // Indicate an error if the specified number of retries has been attempted
        if (connectionEstablished == false) {
            throw new CCPNetworkException("No response for the TARGET ALIVE byte was received from the " +
                    "target, after " + numRetries + " retries.");
        }

        // The target has been initialized
        fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 2));
        
        // Make sure to set the send break feature and check for acknowledgement
        port.sendBreak(1);
        // After the 1 ms break, the target must reply with 'B' within 2000 ms.
        if (!receiveMonitor.waitForAck(ACK_TIMEOUT)) {
            throw new CCPNetworkException("Break acknowledgement not received!");
        } else {
            // The serial connection to the target is established
            fireCCPNetworkNodeEvent(new CCPNetworkNodeEvent(this, 3));
        }
    }
    
    /**
     * Set the CCPMessage dispatcher, to handle CCP messages that the target sends to the host PC.  This
     * method also creates a new ReceiveMonitor object, which handles monitoring the target port, for 
     * serial traffic.  Only one instance of ReceiveMonitor should monitor the port.
     */
    public void setCCPMessageDispatcher(MessageDispatcher dispatcher) throws CCPNetworkException {
        // Each call starts another reading thread on the same port, so call this only once.
        try {
            this.receiveMonitor = new ReceiveMonitor(port, dispatcher);
            this.receiveMonitor.addAsyncExceptionListener(generateAsyncExceptionListener());
            Thread readThread = new Thread(receiveMonitor);
            // A daemon thread does not keep the JVM running after the other threads end. Its exit
            // still goes through stop().
            readThread.setDaemon(true);
            readThread.setPriority(Thread.MAX_PRIORITY);
            readThread.start();
        } catch (TooManyListenersException e) {
            throw new CCPNetworkException("Could not add listener. " +
                e.getMessage());
        }
    }
    
    /** 
     * Send a CCP message to the target.
     * This implementation sends an 8 byte CCP message to the uC,
     * and waits for it to acknowledge the initial receipt of the message.  The final
     * CCP construct step which occurs on the uC is not detected here.
     */
    public void transmitCCPMessage(CCPMessage message) throws CCPNetworkException {
        if (receiveMonitor == null) {
            throw new CCPNetworkException("setCCPMessageDispatcher must be called to create a ReceiveMonitor.");
        }
        
        try {
            OutputStream outputStream = port.getOutputStream();
            // The message must hold at least 8 bytes, because the chunks cover indexes 0..7.
            byte[] messageBytes = message.getData();
            for (int i = 0; i < numPackets; i++) {
                byte[] msgBuff;
                
                // Fill up msgBuff with data
                int start = i * target_buffer_size;
                int diff = 8 - start;
                if (diff > target_buffer_size)
                    diff = target_buffer_size;
                msgBuff = new byte[diff];
                System.arraycopy(messageBytes, start, msgBuff, 0, diff);
                outputStream.write(msgBuff);
                outputStream.flush();
                
                // Each chunk must be acknowledged before the next one is sent.
                if(!receiveMonitor.waitForAck(ACK_TIMEOUT)) {
                    throw new CCPNetworkException("Transmission of CCP message " +
                            "'packet' not acknowledged.");
                }
            }
        } catch (IOException e) {
            throw new CCPNetworkException("Error accessing port IO streams. " +
                e.getMessage());
        } catch (InterruptedException e) {
            throw new CCPNetworkException("Interrupted while waiting for ack. " +
                e.getMessage());
        }
    }
                
    /** 
     * Release resources allocated by this class.
     */    
    public void shutdownResources() throws CCPNetworkException {
        
        // Stopping first blocks until the receive loop has ended, so the port is closed only after
        // the reading thread is done.
        if (receiveMonitor != null)
            receiveMonitor.stop();
                
        port.close();
    }    
}
