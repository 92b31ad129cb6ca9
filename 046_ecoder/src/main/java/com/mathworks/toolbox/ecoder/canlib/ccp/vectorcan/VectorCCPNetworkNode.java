/*
 * Bridges CCP messaging onto one Vector CAN channel: the constructor opens a write (master) port
 * and a read port that accepts only the dto identifier, filed as standard or extended according to
 * idType. Outgoing CCP messages become frames carrying the cro identifier and go out through the
 * master port. Incoming frames reach the MessageDispatcher through a ReadPortMonitor that runs on
 * its own daemon thread. setCCPMessageDispatcher must run before shutdownResources, because only
 * it creates the monitor that shutdown stops.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMessage;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageDispatcher;
import com.mathworks.toolbox.ecoder.canlib.vector.CAN_FRAME;
import com.mathworks.toolbox.ecoder.canlib.vector.MasterPort;
import com.mathworks.toolbox.ecoder.canlib.vector.ReadPort;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorException;

import java.util.TooManyListenersException;

/**
 * Implementation of <code>CCPNetworkNode</code> using VectorCAN.
 */
public class VectorCCPNetworkNode extends CCPNetworkNode {
	
	private VectorChannel 	channel;
	private MasterPort 		masterPort;
	private ReadPort		readPort;
	private int cro;
	private int dto;
	private int idType;
	private ReadPortMonitor readPortMonitor;
	
	public VectorCCPNetworkNode(VectorChannel channel, int cro, int dto, int idType) throws CCPNetworkException {
		this.channel = channel;
		this.cro = cro;
		this.dto = dto;
		this.idType = idType;
		masterPort = channel.createMasterPort("CCP Write Port");
		if (idType == VectorCAN.CAN_MESSAGE_STANDARD) { 
			// The standard acceptance list is {dto}; the null extended list becomes an empty
			// array, so the port matches no extended ids.
			readPort = channel.createReadPort(masterPort, new long[] {dto}, null, "CCP Read Port");
	    } else if (idType == VectorCAN.CAN_MESSAGE_EXTENDED) { 
	    	readPort = channel.createReadPort(masterPort, null, new long[] {dto}, "CCP Read Port");
	    } else {
	    	// Any idType other than the two Vector message types is rejected here, after the
	    	// master port has already been created.
	    	throw new CCPNetworkException("Bad id Type passed.");
	    }
	}
	
	/**
	 * Stop the port monitor and shut down the ports.
	 */
	public void shutdownResources() throws CCPNetworkException {
		// readPortMonitor is still null unless setCCPMessageDispatcher ran first. Teardown runs in
		// reverse order of creation: monitor, then read port, then the master port it was built
		// on.
		readPortMonitor.stop();
		readPort.ShutdownPort();
		masterPort.ShutdownPort();
	}
	
	/**
	 * Register the listener here.
	 */
	public void setCCPMessageDispatcher(MessageDispatcher messageListener) throws CCPNetworkException {
		// Each call builds a fresh monitor and thread over the same read port.
		this.readPortMonitor = new ReadPortMonitor(this.readPort, messageListener);
		try {
			// Errors raised on the monitor thread cannot reach this caller, so they go to the
			// listener from generateAsyncExceptionListener; a TooManyListenersException is
			// rewrapped as a CCPNetworkException.
			this.readPortMonitor.addAsyncExceptionListener(this.generateAsyncExceptionListener());
		} catch (TooManyListenersException e) {
			throw new CCPNetworkException("Could not add asyn exception listener. " + e.getMessage());
		}
		Thread t = new Thread(this.readPortMonitor); 
		t.setName("ReadPortMonitor");
		t.setDaemon(true); /* Don't prevent the application from exiting. */
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Transmit the given message.
	 */
	public void transmitCCPMessage(CCPMessage message) throws CCPNetworkException {
		CAN_FRAME frame = createFrame(message.getData(), cro);
		try {
            masterPort.sendData(frame);
        } catch (VectorException e) {
            // A full transmit queue is not an error here: that frame is dropped and the call
            // returns normally. Every other Vector error is rethrown.
            if (!e.getErrorName().equals("VERR_QUEUE_IS_FULL")) {
            	throw e;
            }
        }
	}
	
	/**
     * Creates a CAN_FRAME from a byte array and a frame id.
     *
     * @param  data		The array of data to be converted to a CAN_FRAME.
     * @param  id		The id of the new CAN_FRAME
     * @return			The created CAN_FRAME.
     */
    private CAN_FRAME createFrame(byte[] data, int id) {
		// The frame type follows the idType fixed at construction, so transmitted CRO frames use
		// the same standard or extended format as the DTO filter.
		CAN_FRAME frame;
		if (idType == VectorCAN.CAN_MESSAGE_STANDARD) { 
			frame = CAN_FRAME.createStd(id);
	    } else if (idType == VectorCAN.CAN_MESSAGE_EXTENDED) { 
	    	frame = CAN_FRAME.createXtd(id);
	    } else {
	    	throw new RuntimeException("Bad id Type passed.");
	    }
		// setDATA(byte[]) masks each byte to 0..255 and sets LENGTH to the array length, so the
		// byte -1 is sent as 255.
		frame.setDATA(data);
		return frame;
	}

}
