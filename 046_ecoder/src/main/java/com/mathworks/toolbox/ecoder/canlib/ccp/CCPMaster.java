package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.Hashtable;

/**
 * Base CCP implementation where services can be implemented by the sub classes 
 */

public class CCPMaster {

	/**
	 * Sends every frame and receives the replies. close() shuts it down.
	 */
	private CCPNetworkNode netnode;

	// counter of the CCP messages sent
	int count = 0;

	private boolean debugOutput = false;

	/**
	 * If enabled the object will provide debugging output to standard out
	 * 
	 * @param val
	 */
	public void setDebugOutput(boolean val) {
		debugOutput = val;
	}

	/**
	 * Returns whether the object has debugging output enabled
	 * 
	 * @return
	 */
	public boolean getDebugOutput() {
		return debugOutput;
	}

	//	 This is the parameter that stores the poll interval
	protected static int pollInterval = 1;

	/**
	 * Any endian value other than BIG_ENDIAN is treated as little endian.
	 */
	public static final class ENDIAN {
		public static final int LITTLE_ENDIAN = 0;
		public static final int BIG_ENDIAN = 1;
	}

	private int endian;

	public boolean isTargetBigEndian() {
		if (endian == ENDIAN.BIG_ENDIAN) {
			return true;
		} else {
			return false;
		}
	}

	static int portID = 0;

	/**
	 * Constructor that takes in the netnode and the endianness of the target
	 * 
	 * @param netnode
	 * @param endian
	 * @throws CCPNetworkException
	 */
	public CCPMaster(CCPNetworkNode netnode, int endian) throws CCPNetworkException {
		
		// set the network node for this connection
		this.netnode = netnode;

		// set the endian
		this.endian = endian;
		// portID is static and goes up once for each master built. It is never decreased here. The
		// dispatcher is a field initialiser, so it already exists when it is registered below.
		CCPMaster.portID++;
	
		// add the master the DTO dispatcher to receive incoming CCP messages
		netnode.setCCPMessageDispatcher(dtoDispatcher);
	}

	/**
	 * Sends a command receive object to the slave
	 * 
	 * @param commandCode
	 * @param data
	 * @return
	 * @throws MessageNotAcknowledgedException
	 * @throws CRMException
	 * @throws CCPNetworkException
	 */
	protected synchronized CRM sendCRO(int commandCode, byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

		// The method is synchronized, so only one command per master waits for its reply at a
		// time. A second caller's read loop could otherwise throw away the other caller's CRM.
		long[] currentLong = new long[1];
		// The counter moves on before the length check, so even a rejected call uses up a counter
		// value.
		incCounter();

		if (debugOutput) {
			System.out.println(getCommandCodeDescription(commandCode) + " : " + count);
		}

		// The frame is code, counter and up to 6 data bytes, 8 in all. A shorter payload leaves
		// the trailing bytes zero.
		if (data.length > 6) {
			throw new RuntimeException("data array should be of length 6 or less");
		}

		byte[] oneFrame = new byte[8];
		oneFrame[0] = (byte) commandCode;
		oneFrame[1] = (byte) count;
		System.arraycopy(data, 0, oneFrame, 2, Math.min(data.length, 6));

		// Errors raised earlier by the network node surface here, before anything is sent.
		if (netnode.hasAsyncExceptionOccurred()) {
			throw new CCPNetworkException("Asynchronous exception occurred: " + netnode.getAsyncException());
		}

		try {
			CCPMessage theMessage = new CCPMessage(oneFrame);

			// retries is the number of extra sends. 0 sends once, and a negative value sends
			// nothing and throws at once.
			for (int i = 0; i <= retries; i++) {
				netnode.transmitCCPMessage(theMessage);

				// here read CRMs until we find the one we're looking for
				CRM theCRM;
				// Replies whose counter does not match, such as late answers to earlier commands,
				// are thrown away. The loop ends on a match or on a timeout, which gives null.
				while (((theCRM = readCRM()) != null) && (theCRM.getCount() != count)) {
				}

				// if theCRM is null this was because it timed out
				if (theCRM != null) {
					if (debugOutput) {
						System.out.println(theCRM);
					}
					// Code 0 is an acknowledgement. Any other code throws CRMException at once,
					// with no retry.
					if (theCRM.getCode() == 0) {
						return theCRM;
					} else {
						throw new CRMException(theCRM);
					}
				}

			}

			//  we should only get to here if we retried more than this.retries times
			throw new MessageNotAcknowledgedException("Did not receive acknowledgement in time after " + retries + " retries for command " + getCommandCodeDescription(commandCode));

		} catch (InterruptedException e) {
			throw new MessageNotAcknowledgedException("Whilst waiting for message the thread was interrupted with exception : " + e.getMessage());
		}
	}

	/**
	 * Reads a single message from the stack returns a null if no messages
	 */
	private synchronized CRM readCRM() throws InterruptedException {
		// Each wait allows a full CROTimeout, so throwing away stale CRMs can stretch the total
		// wait.
		if (this.dtoDispatcher.getCRMQueue().waitForMessage(CROTimeout)) {
			return new CRM(this.dtoDispatcher.getCRMQueue().getMessage());
		} else
			return null;
	}

	/**
	 * Reads a DAQ message
	 */
	public DAQ readDAQ() {
		// Does not block; returns null when no DAQ message is queued.
		if (this.dtoDispatcher.getDAQQueue().hasMoreMessages()) {
			return new DAQ(this.dtoDispatcher.getDAQQueue().getMessage());
		} else
			return null;
	}

	private void incCounter() {
		count = count + 1;
		// Wraps 255 back to 0 so the counter fits its single frame byte.
		if (count == 256) {
			count = 0;
		}
	}

	/**
	 * Converts a long32 to bytes using the systems endianness
	 * 
	 * @param longVal
	 * @return
	 */
	private byte[] long32toOrderedBytes(long longVal) {
		// Only the low 32 bits are used. For example, 0x12345678 gives 12 34 56 78 on a big-endian
		// target and 78 56 34 12 on a little-endian one.
		byte[] longInBytes = new byte[4];

		int n = 0;
		int delta = 0;
		if (isTargetBigEndian()) {
			// big endian
			n = 0;
			delta = 1;
		} else {
			// little endian
			n = 3;
			delta = -1;
		}
		longInBytes[n] = (byte) ((longVal >> (8 * 3)) & 0xFF);
		n += delta;
		longInBytes[n] = (byte) ((longVal >> (8 * 2)) & 0xFF);
		n += delta;
		longInBytes[n] = (byte) ((longVal >> (8 * 1)) & 0xFF);
		n += delta;
		longInBytes[n] = (byte) ((longVal >> (8 * 0)) & 0xFF);
		n += delta;

		return longInBytes;
	}

	/**
	 * Converts an int16 to bytes using the systems endianness
	 * 
	 * @param intVal
	 * @return
	 */
	private byte[] int16toOrderedBytes(int intVal) {
		// Only the low 16 bits are used. For example, 0x1234 gives 12 34 on a big-endian target
		// and 34 12 on a little-endian one.
		byte[] intInBytes = new byte[2];

		int n = 0;
		int delta = 0;
		if (isTargetBigEndian()) {
			// big endian

			n = 0;
			delta = 1;
		} else {
			// little endian
			n = 1;
			delta = -1;
		}
		intInBytes[n] = (byte) ((intVal >> (8 * 1)) & 0xFF);
		n += delta;
		intInBytes[n] = (byte) ((intVal >> (8 * 0)) & 0xFF);
		n += delta;

		return intInBytes;
	}

	/**
	 * Sends an CONNECT command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param station_address
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendCONNECT(int station_address) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		// Only the low 16 bits of station_address are sent, whatever the target endianness, e.g.
		// 0x0102 gives 02 01.
		byte[] data = new byte[2];

		// little endian for station address
		data[0] = (byte) (station_address & 0xFF);
		data[1] = (byte) ((station_address >> 8) & 0xFF);
		return sendCRO(CommandCodes.CONNECT, data);
	}

	/**
	 * Sends an SET_MTA command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param mode
	 * @param mta_no
	 * @param address
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendSET_MTA(int mode, int mta_no, long address) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		byte[] data = new byte[6];
		data[0] = (byte) mode;
		data[1] = (byte) (mta_no & 0xFF);
		byte[] orderedBytes = long32toOrderedBytes(address);
		data[2] = orderedBytes[0];
		data[3] = orderedBytes[1];
		data[4] = orderedBytes[2];
		data[5] = orderedBytes[3];
		return this.sendCRO(CommandCodes.SET_MTA, data);
	}

	/**
	 * Sends an DNLOAD command to the slave but only supports 5 bytes <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * Size is limited to only support 5 bytes so that it can be used generally
	 * 
	 * @param data
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendDNLOAD(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		// The first payload byte is the count, capped at 5 so count plus data fits in 6 bytes. For
		// example, 7 input bytes send a count of 5 and the first 5 bytes; the rest are dropped.
		byte[] newData = new byte[Math.min(5, data.length) + 1];
		newData[0] = (byte) Math.min(5, data.length);
		System.arraycopy(data, 0, newData, 1, Math.min(5, data.length));
		return this.sendCRO(CommandCodes.DNLOAD, newData);
	}

	/**
	 * Sends an DNLOAD_6 command to the slave, will download up to 6 bytes<br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param data
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendDNLOAD_6(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		// data goes out unchanged. More than 6 bytes throws RuntimeException in sendCRO, and fewer
		// are zero padded.
		return this.sendCRO(CommandCodes.DNLOAD_6, data);
	}

	/**
	 * Sends an UPLOAD command to the slave no more than 6 bytes <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param size
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendUPLOAD(int size) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		byte[] data = new byte[1];
		// size is cut to one byte, and no limit is checked here.
		data[0] = (byte) size;

		return this.sendCRO(CommandCodes.UPLOAD, data);
	}

	/**
	 * Sends an GET_DAQ_SIZE command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param mode
	 * @param CANID
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendGET_DAQ_SIZE(int mode, long CANID) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

		byte[] data = new byte[6];
		data[0] = (byte) mode;
		byte[] orderedBytes = long32toOrderedBytes(CANID);
		// data[1] is left zero.
		data[2] = orderedBytes[0];
		data[3] = orderedBytes[1];
		data[4] = orderedBytes[2];
		data[5] = orderedBytes[3];

		return this.sendCRO(CommandCodes.GET_DAQ_SIZE, data);
	}

	/**
	 * Sends an SET_DAQ_PTR command to the slave<br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param mode
	 * @param packet
	 * @param element
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendSET_DAQ_PTR(int mode, int packet, int element) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

		byte[] data = new byte[3];
		data[0] = (byte) mode;
		data[1] = (byte) packet;
		data[2] = (byte) element;
		return this.sendCRO(CommandCodes.SET_DAQ_PTR, data);
	}

	/**
	 * Sends an WRITE_DAQ command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param bitFlag
	 * @param dataSize
	 * @param address
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendWRITE_DAQ(int bitFlag, int dataSize, long address) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

		byte[] data = new byte[6];
		data[0] = (byte) bitFlag;
		data[1] = (byte) dataSize;
		byte[] orderedBytes = long32toOrderedBytes(address);
		data[2] = orderedBytes[0];
		data[3] = orderedBytes[1];
		data[4] = orderedBytes[2];
		data[5] = orderedBytes[3];

		return this.sendCRO(CommandCodes.WRITE_DAQ, data);
	}

	/**
	 * Sends an START_STOP command to the slave
	 * 
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param mode
	 * @param groupNum
	 * @param reserved1
	 * @param reserved2
	 * @param packetLen
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendSTART_STOP(int mode, int groupNum, int reserved1, int reserved2, int packetLen) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		byte[] data = new byte[6];
		data[0] = (byte) mode;
		data[1] = (byte) groupNum;
		data[2] = (byte) reserved1;
		data[3] = (byte) reserved2;

		// packetLen is cut to 16 bits and ordered for the target.
		byte[] orderedBytes = int16toOrderedBytes(packetLen);
		data[4] = orderedBytes[0];
		data[5] = orderedBytes[1];
		return this.sendCRO(CommandCodes.START_STOP, data);
	}

	/**
	 * Sends an START_STOP_ALL command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param mode
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendSTART_STOP_ALL(int mode) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {

		byte[] data = new byte[1];
		data[0] = (byte) mode;
		return this.sendCRO(CommandCodes.START_STOP_ALL, data);
	}

	/**
	 * Sends an PROGRAM command to the slave, up to 5 bytes <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param data
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendPROGRAM(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		// Same count-plus-5-bytes layout as sendDNLOAD; extra bytes are dropped.
		byte[] newData = new byte[Math.min(5, data.length) + 1];
		newData[0] = (byte) Math.min(5, data.length);
		System.arraycopy(data, 0, newData, 1, Math.min(5, data.length));

		return this.sendCRO(CommandCodes.PROGRAM, newData);
	}

	/**
	 * Sends an PROGRAM_6 command to the slave <br>
	 * Direction CMD<br>
	 * Supported by bypass driver: Yes
	 * 
	 * @param data
	 * @throws MessageNotAcknowledgedException
	 * @throws CCPNetworkException
	 */
	public CRM sendPROGRAM_6(byte[] data) throws MessageNotAcknowledgedException, CRMException, CCPNetworkException {
		return this.sendCRO(CommandCodes.PROGRAM_6, data);
	}

	/**
	 * Class that holds all the command codes
	 */
	public static class CommandCodes {
		public static final int CONNECT = 0x01;
		public static final int GET_CCP_VERSION = 0x1b;
		public static final int EXCHANGE_ID = 0x17;
		public static final int GET_SEED = 0x12;
		public static final int UNLOCK = 0x13;
		public static final int SET_MTA = 0x02;
		public static final int DNLOAD = 0x03;
		public static final int DNLOAD_6 = 0x23;
		public static final int UPLOAD = 0x04;
		public static final int SHORT_UP = 0x0f;
		public static final int SELECT_CAL_PAGE = 0x11;
		public static final int GET_DAQ_SIZE = 0x14;
		public static final int SET_DAQ_PTR = 0x15;
		public static final int WRITE_DAQ = 0x16;
		public static final int START_STOP = 0x06;
		public static final int DISCONNECT = 0x07;
		public static final int SET_S_STATUS = 0x0c;
		public static final int GET_S_STATUS = 0x0d;
		public static final int BUILD_CHKSUM = 0x0e;
		public static final int CLEAR_MEMORY = 0x10;
		public static final int PROGRAM = 0x18;
		public static final int PROGRAM_6 = 0x22;
		public static final int MOVE = 0x19;
		public static final int TEST = 0x05;
		public static final int GET_ACTIVE_CAL_PAGE = 0x09;
		public static final int START_STOP_ALL = 0x08;
		public static final int DIAG_SERVICE = 0x20;
		public static final int ACTION_SERVICE = 0x21;
	}

	// message dispatcher 
	private final DTODispatcher dtoDispatcher = new DTODispatcher();

	// hashtable containing descriptions for all the command codes
	protected final static Hashtable commandCodesDescriptions = new Hashtable();

	/**
	 * Returns the description entered into the commandCodesDescriptions
	 * hashtable.  Returns null if there is no description found for the
	 * command code
	 *
	 * @param commandCode
	 * @return
	 */
	protected final static String getCommandCodeDescription(int commandCode) {
		// Codes without a description give null, so debug output and error text show "null".
		return (String) commandCodesDescriptions.get(new Integer(commandCode));
	}

	/**
	 * Adds a description for the given command code
	 *
	 * @param commandCode
	 * @param description
	 */
	protected final static void addCommandCodeDescription(int commandCode, String description) {
		commandCodesDescriptions.put(new Integer(commandCode), description);
	}

	/**
	 * Object must be closed explicitly to ensure that the underlying resources
	 * are released.
	 */
	public synchronized void close() throws CCPNetworkException {
		// Synchronized, so it waits for any command still in progress on this master.
		netnode.shutdownResources();
	}

	/**
	 * Used by resetCROTimeout; each master starts with this value.
	 */
	protected long defaultCROTimeout = 50000;
	protected long CROTimeout = defaultCROTimeout;

	public void setCROTimeout(long timeout) {
		this.CROTimeout = timeout;
	}

	public long getCROTimeout(long timeout) {
		return this.CROTimeout;
	}

	public void resetCROTimeout() {
		this.CROTimeout = defaultCROTimeout;
	}

	/**
	 * Class that holds the timeouts for the command codes.
	 */
	public static class CommandCodeTimeouts {
		public static final int CONNECT = 25;
		public static final int GET_CCP_VERSION = 25;
		public static final int EXCHANGE_ID = 25;
		public static final int GET_SEED = 25;
		public static final int UNLOCK = 25;
		public static final int SET_MTA = 25;
		public static final int DNLOAD = 25;
		public static final int DNLOAD_6 = 25;
		public static final int UPLOAD = 25;
		public static final int SHORT_UP = 25;
		public static final int SELECT_CAL_PAGE = 25;
		public static final int GET_DAQ_SIZE = 25;
		public static final int SET_DAQ_PTR = 25;
		public static final int WRITE_DAQ = 25;
		public static final int START_STOP = 25;
		public static final int DISCONNECT = 25;
		public static final int SET_S_STATUS = 25;
		public static final int GET_S_STATUS = 25;
		public static final int BUILD_CHKSUM = 30;
		public static final int CLEAR_MEMORY = 30;
		public static final int PROGRAM = 100;
		public static final int PROGRAM_6 = 100;
		public static final int MOVE = 30;
		public static final int TEST = 25;
		public static final int GET_ACTIVE_CAL_PAGE = 25;
		public static final int START_STOP_ALL = 25;
		public static final int DIAG_SERVICE = 500;
		public static final int ACTION_SERVICE = 5;
		public static final int CCP_PROGRAM_PREPARE = Integer.MAX_VALUE;
	}

	// retries for sending commands 
	protected int retries = 0;

	/**
	 * Default number of retries when a command is sent
	 * 
	 * @param val
	 */
	public void setNumberOfRetries(int val) {
		// No lower bound is checked. Negative values make every command fail without sending.
		this.retries = val;
	}

	/**
	 * Returns the current number of retries
	 * 
	 * @return
	 */
	public int getNumberOfRetries() {
		return this.retries;
	}

	/**
	 * Builds the hashtable with the command code descriptions
	 */

	static {
		// Runs at class load, so descriptions are available before any master sends a command.
		addCommandCodeDescription(CommandCodes.CONNECT, "CONNECT");
		addCommandCodeDescription(CommandCodes.GET_CCP_VERSION, "GET CCP VERSION");
		addCommandCodeDescription(CommandCodes.EXCHANGE_ID, "EXCHANGE ID");
		addCommandCodeDescription(CommandCodes.GET_SEED, "GET SEED");
		addCommandCodeDescription(CommandCodes.UNLOCK, "UNLOCK");
		addCommandCodeDescription(CommandCodes.SET_MTA, "SET MTA");
		addCommandCodeDescription(CommandCodes.DNLOAD, "DNLOAD");
		addCommandCodeDescription(CommandCodes.DNLOAD_6, "DNLOAD 6");
		addCommandCodeDescription(CommandCodes.UPLOAD, "UPLOAD");
		addCommandCodeDescription(CommandCodes.SHORT_UP, "SHORT UP");
		addCommandCodeDescription(CommandCodes.SELECT_CAL_PAGE, "SELECT CAL PAGE");
		addCommandCodeDescription(CommandCodes.GET_DAQ_SIZE, "GET DAQ SIZE");
		addCommandCodeDescription(CommandCodes.SET_DAQ_PTR, "SET DAQ PTR");
		addCommandCodeDescription(CommandCodes.WRITE_DAQ, "WRITE DAQ");
		addCommandCodeDescription(CommandCodes.START_STOP, "START STOP");
		addCommandCodeDescription(CommandCodes.DISCONNECT, "DISCONNECT");
		addCommandCodeDescription(CommandCodes.SET_S_STATUS, "SET S STATUS");
		addCommandCodeDescription(CommandCodes.GET_S_STATUS, "GET S STATUS");
		addCommandCodeDescription(CommandCodes.BUILD_CHKSUM, "BUILD CHKSUM");
		addCommandCodeDescription(CommandCodes.CLEAR_MEMORY, "CLEAR MEMORY");
		addCommandCodeDescription(CommandCodes.PROGRAM, "PROGRAM");
		addCommandCodeDescription(CommandCodes.PROGRAM_6, "PROGRAM 6");
		addCommandCodeDescription(CommandCodes.MOVE, "MOVE");
		addCommandCodeDescription(CommandCodes.TEST, "TEST");
		addCommandCodeDescription(CommandCodes.GET_ACTIVE_CAL_PAGE, "GET ACTIVE CAL PAGE");
		addCommandCodeDescription(CommandCodes.START_STOP_ALL, "START STOP ALL");
		addCommandCodeDescription(CommandCodes.DIAG_SERVICE, "DIAG SERVICE");
		addCommandCodeDescription(CommandCodes.ACTION_SERVICE, "ACTION SERVICE");
	}
}
