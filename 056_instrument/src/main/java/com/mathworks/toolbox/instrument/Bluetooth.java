package com.mathworks.toolbox.instrument;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.instrument.util.DefaultICProp;
import com.mathworks.toolbox.instrument.util.Displays;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class Bluetooth extends InstrumentAsyncContinuous implements DiscoveryListener, ActionListener {

	private static final int SUCCESS = 0;
	private static final int WRITE_EC = -1;
	private static final int WRITE_CTRLC_EC = -2;
	private static final int WRITE_TIMEOUT_EC = -3;
	private static final int WRITE_CTRLC_TIMEOUT_EC = -4;
	private static final int READ_TIMEOUT_EC = -5;
	private static final int WRITE_ASYNC_EC = -6;

	public static final int SPP = 0;
	protected static final String[] PROFILE = { "SPP" };

	private static final String WRITE_ERROR = "An error occurred during writing.";
	private static final String WRITE_CTRLC = "Ctrl-C interrupted the write operation.";
	private static final String WRITE_TIMEOUT = "A timeout occurred during the write operation.";
	private static final String WRITE_CTRLC_TIMEOUT = "A timeout or Ctrl-C occurred during the write operation.";
	private static final String READ_TIMEOUT = "A timeout occurred before the read operation completed.";
	private static final String WRITE_ASYNC = "An error occurred during the asynchronous write.";
	private static final String STACK_ERROR = "Cannot switch between emulation and native BlueCove Stacks";

	/**
	 * The order must follow the error codes above: WRITE_EC (-1) at index 0 through WRITE_ASYNC_EC
	 * (-6) at index 5. getErrorMessageFromHardware depends on that position.
	 */
	private static final String[] ERROR_MSG = { WRITE_ERROR, WRITE_CTRLC, WRITE_TIMEOUT, WRITE_CTRLC_TIMEOUT, READ_TIMEOUT, WRITE_ASYNC };

	private static final String INVALID_REMOTE_NAME = "RemoteName is invalid.";

	private static final int JAR_FILE_VERSION = 0;
	private static final String[] HWINFO_FIELDS = { "JarFileVersion" };

    protected MLArrayRef breakInterruptFcn = ACTION;

	private LineInputStream lineInputStream;
	private InputStream inputStream;
	private DataInputStream dataInputStream;

	private OutputStream outputStream;
	private DataOutputStream dataOutputStream;

	// The actual Blue Tooth connection object
	private StreamConnection blueComm = null;

	private String[] info = new String[1];

	private static DiscoveryAgent agent;
	private static final UUID uuid = new UUID(0x2108);
	private static Object lock = new Object();
	private static Bluetooth masterListener;
	private static Vector<RemoteDevice> devices;

	String constructorArgs = "";
	/**
	 * This is captured once at class load and restored after each silencePrintStream.
	 */
	static PrintStream sysPrintStream = System.out;
	private static final String EMU_NAME = "Emulator";
	private static final String EMU_ID = "00000000000";
	protected int Channel = 0;

	public String RemoteID = "";
	public String RemoteName = "";
	private int Profile = 0;
	private String Stack = "";
	private static DiscoveryAgent discoveryAgent;
	private static String[] btUURIs = null;
	private String lockedStack = "";
	static Iterator<RemoteDevice> btIterator = null;
	Iterator<RemoteDevice> itr;

	private static boolean emulatorInitialized = false;
	private static boolean emulationInUse = false;
	private static InputStream emulationInputStream;
	private static OutputStream emulationOutputStream;
	private static StreamConnection blueCommEmulator;
	private static BluetoothEmulatorRunnable echoThread;

	static {
		// These are set in the static initializer, so they are in place before this class
		// initialises any BlueCove stack.
		System.setProperty("bluecove.debug", "false");
		System.setProperty("bluecove.debug.log4j", "false");
	}
	
	private static void silencePrintStream() {
		System.setOut(new PrintStream(new OutputStream() {
			public void close() {
			}
			public void flush() {
			}
			public void write(byte b []) {
			}
			public void write(byte b [], int off, int len) {
			}
			public void write(int b) {
			}
		}));
	}
	
	private static void revivePrintStream() {
		System.setOut(sysPrintStream);
	}
	
	/**
	 * Any failure while starting the emulator is ignored. echoThread is assigned before the stack
	 * runs it.
	 */
	public void startEmulator() {
		try {
			EmulatorTestsHelper.startInProcessServer();
			EmulatorTestsHelper.useThreadLocalEmulator();
			echoThread = new BluetoothEmulatorRunnable();
			EmulatorTestsHelper.runNewEmulatorStack(echoThread);
		} catch (Exception e) {
		}
	}

	public void stopEmulator() {
		echoThread.url = null;
		EmulatorTestsHelper.stopInProcessServer();
	}

	/**
	 * An object counts as emulation if its name or RemoteID matches the emulator value, ignoring
	 * case.
	 */
	public boolean isEmulation() {
		return (getName().equalsIgnoreCase(EMU_NAME) || getRemoteID().equalsIgnoreCase(EMU_ID));
	}
	
	private static void discoverDevices() {
		if (agent == null) {
			return;
		}

		boolean startedInquiry;
		// wait until the inquiry has completed
		try {
			// This blocks until inquiryCompleted calls notifyAll on lock. That happens for every
			// completion type, including errors and terminations. The lock is held while the
			// inquiry is started, so the notify cannot arrive before wait() begins.
			synchronized (lock) {
				try {
					startedInquiry = agent.startInquiry(DiscoveryAgent.GIAC, masterListener);
				} catch (BluetoothStateException e) {
					return;
				}

				if (startedInquiry == false) {
					return;
				}

				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device list is discovered once and then reused. The vector is created before the inquiry
	 * because deviceDiscovered appends to it during the inquiry. hardwareInfo() sets devices to
	 * null to force a new inquiry.
	 */
	static Iterator<RemoteDevice> getDeviceIterator() {
		if (devices == null) {
			devices = new Vector<RemoteDevice>();
			discoverDevices();
		}

		if (devices == null) {
			return null;
		} else {
			return devices.iterator();
		}
	}
	
	/**
	 * Resolves addressOrName into RemoteID and RemoteName and locks this object to the emulator or
	 * native stack. Mixing the two stacks throws IllegalStateException with STACK_ERROR.
	 */
	void setNameAndID(String input) throws IllegalStateException {

		boolean validId = false;

		// Either the emulator name or the emulator ID sets both fields to the emulator values,
		// whatever their case.
		if (input.equalsIgnoreCase(EMU_ID) || input.equalsIgnoreCase(EMU_NAME)) {
			if (lockedStack.equals("Native")) {
				throw new IllegalStateException(STACK_ERROR);
			}
			RemoteID = EMU_ID;
			RemoteName = EMU_NAME;
			lockedStack = "Emulator";
			return;
		} else if (lockedStack.equals("Emulator")) {
			throw new IllegalStateException(STACK_ERROR);
		} else {

			if (input.contains("btspp://")) {
				validId = true;
				try {
					// parse to check wether the address is valid
					Long.parseLong(input.substring(8), 16);
				} catch (NumberFormatException e) {
					throw new IllegalStateException(INVALID_REMOTE_NAME);
				}
				RemoteID = input.substring(8);
			} else {
				validId = false;
				RemoteName = input;
			}

			Iterator itr = getDeviceIterator();
			RemoteDevice rd;

			while (itr.hasNext()) {
				rd = (RemoteDevice) itr.next();

				if (validId && RemoteID.equalsIgnoreCase(rd.getBluetoothAddress())) {
					try {
						// Passing false lets the stack return a name it already knows instead of
						// asking the remote device again.
						RemoteName = rd.getFriendlyName(false);
					} catch (IOException e1) {
						RemoteName = "";
					}
					lockedStack = "Native";
					return;
				}
				// A name lookup that fails with IOException skips that device. If nothing matches,
				// the fields keep the input and lockedStack stays unlocked.
				try {
					if (RemoteName.equalsIgnoreCase(rd.getFriendlyName(false))) {
						RemoteID = rd.getBluetoothAddress();
						lockedStack = "Native";
						return;
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Constructor for a bluetooth.
	 * 
	 * @param addressOrName
	 *            the device address or device name.
	 * @param channel
	 *            port number.
	 */
	public Bluetooth(String addressOrName, int channel) throws TMException {

		constructorArgs = addressOrName + ":" + channel;

		type = "bluetooth";
		name = "Bluetooth-" + constructorArgs;
		displayName = "bluetooth connection";

		// masterListener is static, so the most recently constructed object receives discovery
		// callbacks for every Bluetooth object.
		masterListener = this;

		// Set superclass properties to bluetooth defaults
		objectProps = DefaultICProp.addObjectProps(objectICProps);

		Channel = channel;

		if (addressOrName.equalsIgnoreCase(EMU_NAME) || addressOrName.contains(EMU_ID)) {
		} else {
			if (lockedStack.equals("Native")) {
				throw new TMException(STACK_ERROR);
			}
			// Standard output is muted while the BlueCove stack loads. revivePrintStream restores
			// the stream captured when the class was loaded, not the one current at this call.
			silencePrintStream();
			try {
				BlueCoveImpl.useThreadLocalBluetoothStack();
				agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
				Stack = LocalDevice.getProperty("bluecove.stack");
			} catch (Exception e) {
			} finally {
				revivePrintStream();
			}
		}

		// Resolution failures are ignored here, so construction still succeeds with the fields as
		// setNameAndID left them.
		try {
			setNameAndID(addressOrName);
		} catch (Exception e) {
		}

		try {
			objectProps = DefaultICProp.addObjectProps(objectICProps);
		} catch (Exception e) {
			deleteInstrumentObject(this);
			throw new TMException(e.getMessage());
		}

		try {
			terminatorObject = (MLArrayRef) MatlabMCR.mtFeval("system_dependent", new Object[] {new Integer(45), "LF" }, 1);
		} catch (Exception e) {
		}

		postPropertyChangedEvent("Channel", Channel);
		postPropertyChangedEvent("RemoteName", RemoteName);
		postPropertyChangedEvent("RemoteID", RemoteID);
	}

	public Bluetooth() {
		deleteInstrumentObject(this);
	}

	public String getInspectorToolbarObjectName() {
		return "bluetooth";
	}

	/**
	 * Set the Break Interrupt Function
	 * 
	 * @param breakInterruptFcnIn
	 *            MLArrayRef value.
	 * @throws TMException
	 */
	public void setBreakInterruptFcn(MLArrayRef breakInterruptFcnIn) throws TMException {
		breakInterruptFcnIn = verifyActionValue("BreakInterruptFcn", 0, breakInterruptFcnIn);

		// ACTION is a shared placeholder and must never be disposed. Only a callback installed
		// here is released.
		if (breakInterruptFcn != ACTION) {
			breakInterruptFcn.dispose();
		}

		breakInterruptFcn = breakInterruptFcnIn;
		// Re-enables slot 0 of disabledCallbacks, the slot checked by verifyActionValue with index
		// 0.
		disabledCallbacks[0] = 0;

		postPropertyChangedEvent("BreakInterruptFcn", breakInterruptFcn);
	}

	/**
	 * Get the Break Interrupt Function.
	 * 
	 * @return the MLArrayRef value.
	 * @see com.mathworks.jmi.types.MLArrayRef
	 */
	public MLArrayRef getBreakInterruptFcn() {
		return breakInterruptFcn;
	}

	/**
	 * Set the Timeout.
	 * 
	 * @param timeoutIn
	 *            double value.
	 */
	protected void setHardwareTimeout(double timeoutIn) {
		timeout = timeoutIn;
	}

	/**
	 * get the timeout for the bluetooth.
	 * 
	 * @return the double value of the timeout.
	 */
	protected double getHardwareTimeout() {
		return timeout;
	}

	/**
	 * return all the available bluetoot ports.</br>
	 * This method is called from hardwareInfo.
	 * 
	 * @return String Array of all discovered Blue Tooth devices.
	 */
	protected static String[] getAvailablePorts() {
		return findAllPorts();
	}

	// ***********************************************************************
	// Method: actionPerformed(e)
	// Purpose: fires the timer function.
	// Abstract: This function is called when the timer is started and calles
	// the timer function.
	// ***********************************************************************
	public void actionPerformed(ActionEvent e) {
		eventTime = Calendar.getInstance();
		if (timerFcn != ACTION) {
			executeEvent(6, "Timer", eventTime, new ICEvent("Timer", constructClockVector(eventTime)));
		}
	}

	/**
	 * creates a timer.Initializes this object by creating a "BlueCommTimer".
	 */
	protected void createTimer() {
		// timerPeriod is in seconds, and Timer takes milliseconds. For example, 0.5 s becomes 500.
		// Fractions of a millisecond are truncated.
		timer = new Timer((int) (timerPeriod * 1000), this, 1, Thread.NORM_PRIORITY, "BlueCommTimer");
		timer.start();
		wasTimerStarted = true;
	}

	/**
	 * @return the block size used for writing.
	 */
	protected int getBlockSizeForWrite() {

		int tmp = 340;
		return tmp;
	}

	/**
	 * get the Channel
	 * 
	 * @return int Channel - the Port number.
	 */
	public int getChannel() {
		return Channel;
	}

	/**
	 * set the Channel, Channel is only allowed to be set when the bluetooth adaptor is closed.
	 * 
	 * @param newChan
	 *            int port number.
	 * @throws TMException
	 */
	public void setChannel(int newChan) throws TMException {
		if (status == 1) {
			displayError("Channel cannot be set while OBJ is open.");
		}
		Channel = newChan;
	}

	/**
	 * get the RemoteID.
	 * 
	 * @return String RemoteID, the Bluetooth address.
	 */
	public String getRemoteID() {
		return RemoteID;
	}

	/**
	 * sets the RemoteID.
	 * 
	 * @param input
	 *            String RemoteID, Bluetooth address.
	 * @throws TMException
	 */
	public void setRemoteID(String input) throws TMException {
		if (status == 1) {
			displayError("RemoteID cannot be set while OBJ is open.");
		}
		RemoteID = input;
	}

	/**
	 * gets the RemoteName.
	 * 
	 * @return String RemoteName, the Bluetooth Name
	 */
	public String getRemoteName() {
		return RemoteName;
	}

	/**
	 * sets the RemoteName.
	 * 
	 * @param input
	 *            String RemoteName, BlueTooth Name.
	 * @throws TMException
	 */
	public void setRemoteName(String input) throws TMException {
		if (status == 1) {
			displayError("RemoteName cannot be set while OBJ is open.");
		}
		RemoteName = input;
	}

	/**
	 * Passes in value for profile intended to be in Integer form where 0 = SPP.
	 * 
	 * @param input
	 */
	public void setProfile(int input) {
		// Only 0 (SPP) is a valid index into PROFILE. Any other value makes the lookup throw
		// ArrayIndexOutOfBoundsException.
		String profileName = PROFILE[input];
		Profile = input;
		postPropertyChangedEvent("Profile", profileName);
	}

	/**
	 * @return profileOption
	 */
	public int getProfile() {
		return Profile;
	}

	/**
	 * get property-value pairs that are not default values.
	 * 
	 * @return the PV-Pair.
	 */
	public Object[] getNonDefaultPVPairs() {
		Vector v = getPVPairs();
		addPVPair(v, "Profile", PROFILE[Profile]);
		addPVPair(v, "ReadAsyncMode", RA_MODES[readAsyncMode]);
		addPVPair(v, "Channel", Channel);
		// 10 is LF, the default terminator, so the terminator is listed only when it differs.
		if (terminator != 10) {
			v.addElement("Terminator");
			v.addElement(new Integer(terminator));
		}
		Object[] vals = new Object[v.size()];
		for (int i = 0; i < v.size(); i++) {
			vals[i] = v.elementAt(i);
		}
		return vals;
	}

	/**
	 * get the string that appears in the inspector Browser.</br> This string is not the same as the name returned from <code><b>get/name</b></code>.</br>
	 * call to get the name - <code><b>get/name</b></code>.
	 * 
	 * @return String Constructor args from Bluetooth object.
	 */
	public String[] getBrowserInfo() {
		return new String[] { "Device:", constructorArgs };
	}

	/**
	 * get the Blue Tooth adaptor Device contructor args.
	 * 
	 * @return the Bluetooth adaptor Device contructor args
	 */
	public String getBrowserString() {
		return constructorArgs;
	}

	/**
	 * Sets the Blue Tooth adaptor properties.
	 * 
	 * @throws TMException
	 */
	protected void updatePropsOnOpen() throws TMException {
		setHardwareTerminator(terminator);
		setHardwareTimeout(timeout);
		timeout = getHardwareTimeout();
	}

	/**
	 * Only one object at a time may use the emulator, because emulationInUse is static. A second
	 * open is rejected until finalizeEmulation clears the flag.
	 */
	private void initializeEmulation() throws TMException {
		if (emulationInUse) {
			displayError("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
			return;
		}
		emulationInUse = true;
		// The emulator stack property is set only the first time. startEmulator still runs on
		// every open.
		if (!emulatorInitialized) {
			BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
		}
		
		startEmulator();
		
		emulatorInitialized = true;
		
		// The emulator connection and its streams are static. They are opened once, then shared by
		// every emulation object and reused across open and close.
		if (blueCommEmulator == null) {
			try {
				discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
				// uuid selects the emulator service. An unauthenticated, unencrypted URL is
				// requested.
				blueCommEmulator = (StreamConnection) Connector.open(discoveryAgent.selectService(uuid, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			} catch (BluetoothStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (emulationInputStream == null) {
				emulationInputStream = blueCommEmulator.openInputStream();
			}
			if (emulationOutputStream == null) {
				emulationOutputStream = blueCommEmulator.openOutputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
			emulationInUse = false;
			throw new TMException("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
		}
		inputStream = emulationInputStream;
		outputStream = emulationOutputStream;

		lineInputStream = new LineInputStream(inputStream);
		dataInputStream = new DataInputStream(inputStream);

		dataOutputStream = new DataOutputStream(outputStream);
	}

	/**
	 * Emulation streams are flushed and unread input is skipped, not closed, because the next open
	 * reuses the same static streams.
	 */
	private void finalizeEmulation() {
		try {
			outputStream.flush();
			dataOutputStream.flush();
			inputStream.skip(inputStream.available());
			lineInputStream.skip(lineInputStream.available());
			dataInputStream.skip(dataInputStream.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		emulationInUse = false;
	}

	/**
	 * Open the bluetooth device.
	 * 
	 * @throws Exception
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#openHardware
	 */
	public void openHardware() throws Exception {

		if (isEmulation()) {
			initializeEmulation();
			return;
		} else { // dont use default id strings if getting real device

			try {
				if (discoveryAgent == null) {
					try {
						discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
					} catch (BluetoothStateException e) {
						displayError("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
					}
				}

				String Conxtr = "btspp://" + RemoteID + ":" + Channel + ";authenticate=false;encrypt=false;master=false";
				blueComm = (StreamConnection) Connector.open(Conxtr);

			} catch (UnsatisfiedLinkError e) {
				displayError("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
			} catch (BluetoothStateException e) {
				displayError("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
			} catch (Exception e) {
				displayError("Cannot connect to the device. Possible reasons are another application is connected" + LINESEP + "or the device is not available.");
			}
			inputStream = blueComm.openInputStream();
			lineInputStream = new LineInputStream(inputStream);
			dataInputStream = new DataInputStream(inputStream);
			outputStream = blueComm.openOutputStream();
			dataOutputStream = new DataOutputStream(outputStream);
		}
	}

	/**
	 * Closes the connection with the bluetooth adaptor.
	 * 
	 * @throws Exception
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#closeHardware
	 */
	public void closeHardware() throws Exception {
		if (emulationInUse) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The poller is removed and the timer held before the streams are closed, so neither acts
		// on closed streams.
		Poller.removeInstrument(this);
		if (wasTimerStarted) {
			timer.hold();
		}
		// Emulation returns before closing anything, so the shared emulator connection stays open.
		if (isEmulation()) {
			finalizeEmulation();
			return;
		}
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		if (dataOutputStream != null) {
			dataOutputStream.close();
			dataOutputStream = null;
		}
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (lineInputStream != null) {
			lineInputStream.close();
			lineInputStream = null;
		}
		if (dataInputStream != null) {
			dataInputStream.close();
			dataInputStream = null;
		}
		blueComm.close();
		blueComm = null;

	}

	/**
	 * Disposes of any resources that are not properly destroyed by the system.
	 */
	protected void disposeMLArrayRefs() {
		superDisposeMLArrayRef();
		terminatorObject.dispose();
		if (timer != null) {
			timer.removeActionListener(this);
		}
		// As in the setter, the shared ACTION placeholder is not disposed.
		if (breakInterruptFcn != ACTION) {
			breakInterruptFcn.dispose();
		}
	}

	private void updateBlueToothListeners(boolean toggleStatus) {
	}

	/**
	 * Reading the flag also clears it, so each Ctrl-C is reported only once.
	 */
	private boolean checkForCtrlC() {
		if (ctrlc_flag) {
			ctrlc_flag = false;
			return true;
		}
		return false;
	}

	/**
	 * get the Bluetooth constructor args.
	 * 
	 * @return String Bluetooth constructor args.
	 */
	public final String constructorargs() {
		return constructorArgs;
	}

	/**
	 * get a constructor string for an instrument object.
	 * 
	 * @return String constructor string for an instrument object.
	 */
	public final String getConstructor() {
		// constructorArgs is "addressOrName:channel". The text before the last ':' is used as the
		// first argument.
		return "Bluetooth('" + constructorArgs.substring(0, Math.max(0, constructorArgs.lastIndexOf(':'))) + "', " + Channel + ");";
	}

	/**
	 * get the OBject's constructor description. blue tooth constructor description is the device with the channel
	 * 
	 * @return String constructor description
	 */
	public String getConstructorDescription() {
		return "Device - " + constructorArgs;
	}

	/**
	 * get the arguments for instrfind.
	 * 
	 * @return String instrfind arguments
	 */
	public String getInstrfindArgs() {
		return "('Type', '" + type + "', 'Name', '" + name + "', 'Tag', '" + tag + "');";
	}

	/**
	 * Flush the hardware input.
	 * 
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#hardwareFlushInput
	 */
	protected void hardwareFlushInput() {
		if (lineInputStream != null) {
			lineInputStream.flush();
		}
	}

	/**
	 * get the success value.
	 * 
	 * @return The success value.
	 */
	public int getSuccessValue() {
		return SUCCESS;
	}

	/**
	 * get the error message from the error code.
	 * 
	 * @param errorCode
	 *            int error code.
	 * @return a string message for the error code
	 */
	public String getErrorMessageFromHardware(int errorCode) {
		// Error codes run from -1 to -6 and map to ERROR_MSG by (-code) - 1. For example,
		// READ_TIMEOUT_EC (-5) maps to index 4, READ_TIMEOUT. Only those six negative codes have a
		// message.
		return ERROR_MSG[(-1 * errorCode) - 1];
	}

	/**
	 * get the read timeout error code.
	 * 
	 * @return the error code of the read timeout.
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#getReadTimeoutErrorCode
	 */
	protected int getReadTimeoutErrorCode() {
		return READ_TIMEOUT_EC;
	}

	/**
	 * Write string to the bluetooth's hardware.
	 * 
	 * @param writeData
	 *            String to write to the hardware.
	 * @return The length of the string if success else an error code.
	 */
	protected int writeAsciiToHardware(String writeData) {

		int ctrlCOffset = 0;
		int stridx = 0;
		String tempstr;
		int numbBytes = writeData.length();
		int blockSize = 384;
		long startTime = currentNanoTicTime();
		int ctrlCIncSize = blockSize;
		localBytesToOutput = numbBytes;
		updateWriteTransferStatus(true);

		try {

			// Writes in 384-character chunks, checking Ctrl-C and the timeout before each one. For
			// example, 1000 characters are sent as 0-384, 384-768 and 768-1000.
			while (stridx < writeData.length()) {

				if (checkForCtrlC()) {
					valuesSent = valuesSent + ctrlCOffset;
					return returnWriteErrorCode(WRITE_CTRLC_EC);
				}

				if (nanoTicTimeout(startTime, timeout)) {
					valuesSent = valuesSent + ctrlCOffset;
					return returnWriteErrorCode(WRITE_TIMEOUT_EC);
				}

				int delimiter = stridx + ctrlCIncSize;

				if (delimiter > numbBytes) {
					delimiter = numbBytes;
				}

				tempstr = writeData.substring(stridx, delimiter);
				// getBytes uses the platform default charset, so the byte count can differ from
				// the character count for non-ASCII text.
				byte[] outBuff = tempstr.getBytes();
				dataOutputStream.write(outBuff, 0, outBuff.length);
				localBytesToOutput = localBytesToOutput - (delimiter - stridx);

				stridx = stridx + blockSize;
				ctrlCOffset += delimiter - stridx + blockSize;

			}

			localBytesToOutput = 0;
			dataOutputStream.flush();

			// A timeout detected after the final flush is still reported as WRITE_TIMEOUT_EC, even
			// though all data was written.
			if (nanoTicTimeout(startTime, timeout)) {
				valuesSent = valuesSent + ctrlCOffset;
				return returnWriteErrorCode(WRITE_TIMEOUT_EC);
			}

			updateWriteTransferStatus(false);
			// On success, the return value is the number of characters, not bytes.
			return writeData.length();

		} catch (Exception e) {

			valuesSent = valuesSent + ctrlCOffset;
			return returnWriteErrorCode(WRITE_EC);
		}
	}

	/**
	 * writes binary data to the hardware.
	 * 
	 * @param input
	 *            to write of type MLArrayRef.
	 * @param numbValues
	 *            to write to to the harware.
	 * @param size
	 *            data type of the values to write.
	 * @return The number of values written if success else an error code.
	 */
	protected int writeBinaryToHardware(Object input, int numbValues, int size) {

		int checkFreq = 3;
		long startTime = currentNanoTicTime();
		int ctrlCIncSize = checkFreq;
		updateWriteTransferStatus(true);

		try {
			byte[] dataBytes = getBinaryDataToWrite(input, size);
			localBytesToOutput = dataBytes.length;

			// Sends 3 bytes per write and flushes after each write, then checks Ctrl-C and the
			// timeout. For example, 10 bytes go out as 3, 3, 3 and 1, because the last chunk
			// shrinks to the bytes remaining.
			for (int i = 0; i < dataBytes.length; i = i + ctrlCIncSize) {
				if (ctrlCIncSize > localBytesToOutput) {
					ctrlCIncSize = localBytesToOutput;
				}
				outputStream.write(dataBytes, i, ctrlCIncSize);
				outputStream.flush();

				localBytesToOutput = localBytesToOutput - ctrlCIncSize;
				if (checkForCtrlC() || nanoTicTimeout(startTime, timeout)) {
					return returnWriteErrorCode(WRITE_CTRLC_TIMEOUT_EC);
				}
			}
			localBytesToOutput = 0;
			updateWriteTransferStatus(false);
			// Returns a count of values, not bytes. For example, 8 bytes of a 4-byte type gives 2.
			return dataBytes.length / DATASIZE[size];
		} catch (Exception exception) {
			return returnWriteErrorCode(WRITE_EC);
		}
	}

	/**
	 * convert from Orginal Input data to byte data.
	 * 
	 * @param input
	 *            value to write.
	 * @param numbValues
	 *            data type of the values.
	 * @return a byte array
	 * @throws Exception
	 */
	private byte[] getBinaryDataToWrite(Object input, int numbValues) throws Exception {
		datatype = numbValues;
		// byteOrder 0 keeps the native order and 1 swaps bytes. Any other value returns null,
		// which makes the caller fail with WRITE_EC.
		switch (byteOrder) {
		case 0:
			return BinarySwapBytes.breakdownToBytes(input, numbValues);
		case 1:
			return BinarySwapBytes.breakdownToBytesAndSwap(input, numbValues);
		}
		return null;
	}

	/**
	 * get the corresponding integer error code and return it.
	 * 
	 * @param errorCode
	 *            A non zero error int value.
	 * @return the integer value of the error code`
	 */
	private int returnWriteErrorCode(int errorCode) {
		bytesToOutput = 0;
		updateWriteTransferStatus(false);
		return errorCode;
	}

	/**
	 * bytes converst to float.
	 * 
	 * @param byteData
	 *            to convert
	 * @param numbValues
	 *            to read in from the harware
	 * @param numbRead
	 *            number of vallues read
	 * @return a float[] array
	 * @throws Exception
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#convertBinaryData
	 */
	protected Object convertBinaryData(byte[] byteData, int numbValues, int numbRead) throws Exception {

		// Returns null when zero values were read.
		if (numbRead == 0) {
			return null;
		}

		switch (byteOrder) {
		case 0:
			return BinarySwapBytes.convertToLittlePrecision(byteData, numbValues, numbRead);
		case 1:
			return BinarySwapBytes.convertToBigPrecision(byteData, numbValues, numbRead);
		}
		throw new TMException("Unsupported byte order specified.");
	}

	/**
	 * Breaks down the data to bytes.
	 * 
	 * @param data
	 *            a value to breakdown to byte.
	 * @return a byte array.
	 * @throws Exception
	 */
	protected byte[] breakDownToBytes(Object data, int datatype) throws Exception {
		byte[] result = null;
		switch (byteOrder) {
		case 0:
			result = BinarySwapBytes.breakdownToBytes(data, datatype);
			break;
		case 1:
			result = BinarySwapBytes.breakdownToBytesAndSwap(data, datatype);
			break;
		}
		return result;
	}

	/**
	 * writes the async data to the hardware
	 * 
	 * @param numberOfBytesToSkip
	 *            to pad when writing
	 * @param numberOfBytesToWrite
	 *            to the hardware.
	 * @return the error code of 0
	 */
	protected int writeAsyncDataToHardware(int numberOfBytesToSkip, int numberOfBytesToWrite) {
		// Transfer status is left on here, and no flush is done. cleanupWriteAsync turns the
		// status off.
		updateWriteTransferStatus(true);
		try {
			dataOutputStream.write(dataToWriteAsync, numberOfBytesToSkip, numberOfBytesToWrite);
		} catch (Exception e) {
			return WRITE_ASYNC_EC;
		}
		return SUCCESS;
	}

	/**
	 * Do some clean up.</br> <b>Operations done in this method</b></br> <li> updates the write transfer status <li>
	 * executes outputEmptyFcn.
	 */
	protected void cleanupWriteAsync() {
		updateWriteTransferStatus(false);
		if (asyncWriteFlag == true && !outputEmptyFcn.equals(ACTION)) {
			eventTime = Calendar.getInstance();
			executeEvent(4, "OutputEmpty", eventTime, new ICEvent("OutputEmpty", constructClockVector(eventTime)));
		}
	}

	/**
	 * gets the bytes available from the harware
	 * 
	 * @return the number of bytes available from the hardware.
	 */
	protected int getBytesAvailableFromHardware() {
		// Both branches return the same count, including zero.
		int tmp = lineInputStream.getBytesAvailable();
		if (tmp > 0) {
			return tmp;
		} else {
			return tmp;
		}
	}

	protected byte[] readBytes(int bytesAvailable) {
		try {
			// An IOException returns null instead of data.
			return lineInputStream.readByte(bytesAvailable);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Stop hardware due to write timeout.
	 * 
	 * @see com.mathworks.toolbox.instrument.InstrumentAsyncContinuous#stopHardwareDueToWriteTimeout
	 */
	protected void stopHardwareDueToWriteTimeout() {
		try {
			hardwareFlushOutput();
		} catch (Exception e) {
		}
	}

	/**
	 * get the available Bluetooth of the machine.</br> This method is called from instrhwinfo within Java Instrument Control.
	 * 
	 * @return Returns the bluetooth devices.
	 * @throws TMException
	 */
	public static Object[] hardwareInfo() throws TMException {
		if (IS_TOOLBOX_INSTALLED == false) {
			displayError("Undefined function or variable 'instrhwinfo'.");
		}
		// Clearing the cache makes the next getDeviceIterator call run a fresh inquiry.
		devices = null;
		// Slots hold: 0 device names, 1 addresses, 2 the BlueCove version, 3 the jar version.
		Object[] hwInfo = new Object[4];
		hwInfo[1] = findAllIDs();
		hwInfo[0] = getAvailablePorts();
		hwInfo[2] = "BlueCove-" + BlueCoveImpl.version;
		hwInfo[3] = jarVersion();

		return hwInfo;
	}

	private void updateDeviceURRIs(RemoteDevice remoteDevice) {
		// The lock is held while the search is started, so no callback can reach notifyAll on lock
		// until wait() releases it. This keeps the wake-up from arriving before the wait begins.
		synchronized (lock) {
			// 0x1101 is the Bluetooth Serial Port service class, so only SPP services are searched
			// for.
			UUID serviceUUIDs[] = new UUID[] { new UUID(0x1101) };
			int[] attrSet = new int[] { 0x0100 };
			btUURIs = null;
			try {
				LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(attrSet, serviceUUIDs, remoteDevice, this);
			} catch (BluetoothStateException e) {
				e.printStackTrace();
				return;
			}
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has the same four-slot shape as hardwareInfo(String): name, address, constructor call and
	 * channel.
	 */
	private static Object[] getEmulatorInfo() {
		Object ret[] = new Object[] { EMU_NAME, EMU_ID, "Bluetooth('Emulator', 0);", "0" };
		return ret;
	}

	/**
	 * get the available Bluetooth info using a specific name or address.</br> This method is called from instrhwinfo within Java Instrument Control.
	 * 
	 * @return Returns the hardware info.
	 * @throws TMException
	 */
	public Object[] hardwareInfo(String deviceNameOrAddress) throws TMException {
		if (IS_TOOLBOX_INSTALLED == false) {
			displayError("Undefined function or variable 'instrhwinfo'.");
		}
		String deviceName = "", deviceAddress = "";
		RemoteDevice foundRemoteDevice = null;
		if (!deviceNameOrAddress.equalsIgnoreCase(EMU_NAME) && !deviceNameOrAddress.equalsIgnoreCase(EMU_ID)) {

			Iterator itr = getDeviceIterator();
			RemoteDevice rd = null;
			boolean isBlueToothAddress = false;

			while (itr.hasNext()) {

				try {
					// Each device is checked by friendly name first, then by address. The first
					// match ends the search, and isBlueToothAddress records which one matched.
					rd = (RemoteDevice) itr.next();
					deviceName = rd.getFriendlyName(false);

					if (deviceNameOrAddress.equalsIgnoreCase(deviceName)) {
						foundRemoteDevice = rd;
						break;
					}
					deviceAddress = rd.getBluetoothAddress();

					if (deviceNameOrAddress.equalsIgnoreCase(deviceAddress)) {
						isBlueToothAddress = true;
						foundRemoteDevice = rd;
						break;
					}

				} catch (IOException e) {
					deviceAddress = rd.getBluetoothAddress();

					if (deviceNameOrAddress.equalsIgnoreCase(deviceAddress)) {
						isBlueToothAddress = true;
						foundRemoteDevice = rd;
						break;
					}
				}
			}

			// If no device matches, all four slots stay null.
			Object[] returnValues = new Object[] { null, null, null, null };
			if (foundRemoteDevice != null) {
				try {
					returnValues[0] = foundRemoteDevice.getFriendlyName(false);
				} catch (IOException e) {
					returnValues[0] = "";
				}
				returnValues[1] = foundRemoteDevice.getBluetoothAddress();
				updateDeviceURRIs(rd);

				if (btUURIs == null) {
					returnValues[2] = null;
					returnValues[3] = null;
					return returnValues;
				}

				String paramsPairs[] = new String[btUURIs.length];
				String channels[] = new String[btUURIs.length];

				for (int i = 0; i < btUURIs.length; i++) {
					String tempChannel = btUURIs[i].split(":")[2];
					channels[i] = tempChannel.split(";")[0];
					if (isBlueToothAddress) {
						paramsPairs[i] = "Bluetooth(" + "'btspp://" + deviceAddress + "', " + channels[i] + ");";
					} else {
						paramsPairs[i] = "Bluetooth(" + "'" + deviceName + "', " + channels[i] + ");";
					}
				}
				returnValues[2] = paramsPairs;
				returnValues[3] = channels;
			}

			return returnValues;
		} else {
			return getEmulatorInfo();
		}
	}

	/**
	 * Get a string which represents the bluetooth's cabibility.
	 * 
	 * @return String Array which represents the bluetooth's jar file cabibility.
	 */
	public String[] ObjectHardwareInfo() throws TMException {
		if (IS_TOOLBOX_INSTALLED == false) {
			throw new TMException("Undefined function or variable 'instrhwinfo'.");
		}
		info[JAR_FILE_VERSION] = jarVersion();
		return info;
	}

	/**
	 * Returns the hardware info values.
	 */
	protected Object[] getHwInfoStruct() {
		try {
			ObjectHardwareInfo();
		} catch (TMException te) {
		}

		return info;
	}

	/**
	 * Returns the hardware info field names.
	 */
	protected String[] getHwInfoFields() {
		return HWINFO_FIELDS;
	}

	/**
	 * get all of the available Blue Tooth as a string array.
	 * 
	 * @return String Array of all discovered Blue Tooth device names.
	 */
	public static String[] findAllPorts() {
		// Names whose lookup throws IOException are left out. The result can therefore be shorter
		// than, and misaligned with, the addresses from findAllIDs.
		btIterator = getDeviceIterator();
		Vector toReturn = new Vector();

		while (btIterator.hasNext()) {
			try {
				toReturn.add(btIterator.next().getFriendlyName(false));
			} catch (IOException e) {
			}
		}
		return TMStringUtil.vector2StringArray(toReturn);
	}

	/**
	 * get all of the available Blue Tooth device addresses.
	 * 
	 * @return String Array of all discovered Blue Tooth device addresses.
	 */
	public static String[] findAllIDs() {
		boolean startedInquiry;
		// deviceDiscovered appends to devices during the inquiry, so the vector must exist first.
		if (devices == null) {
			devices = new Vector<RemoteDevice>();
		}

		// wait until the inquiry has completed
		try {
			synchronized (lock) {
				try {
					startedInquiry = agent.startInquiry(DiscoveryAgent.GIAC, masterListener);

				} catch (Exception e) {
					return TMStringUtil.vector2StringArray(new Vector());
				}
				// Returns null when the inquiry did not start, but an empty array when starting it threw.
				if (startedInquiry == false) {
					return null;
				}

				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Iterator itr = getDeviceIterator();
		Vector toReturn = new Vector();

		while (itr.hasNext()) {
			toReturn.add(((RemoteDevice) itr.next()).getBluetoothAddress());
		}
		return TMStringUtil.vector2StringArray(toReturn);
	}

	/**
	 * sets the bluetooth specific default object properties.
	 * 
	 * @param objProps
	 *            - the object properties to be modified
	 */
	protected void updateObjectSpecificProperties(ICProp[] objProps) {
		String propertyName;

		for (int i = 0; i < objProps.length; i++) {
			propertyName = objProps[i].name;
			if (propertyName.equals("Name")) {
				objProps[i].setDefaultValue("Bluetooth-" + constructorArgs);
			} else if (propertyName.equals("Device")) {
				objProps[i].setDefaultValue(constructorArgs);
			} else if (propertyName.equals("Channel")) {
				objProps[i].setDefaultValue(Channel);
			} else if (propertyName.equals("RemoteName")) {
				objProps[i].setDefaultValue(RemoteName);
			} else if (propertyName.equals("RemoteID")) {
				objProps[i].setDefaultValue(RemoteID);
			}
		}
	}

	// ***********************************************************************
	// Method: getProperties
	// Purpose: gets the properties.
	// Abstract: This function returns an array of ICProp
	// that represent object properties for the Bluetooth object.
	// *************************************************************************
	public static ICProp[] getProperties() {
		return DefaultICProp.addObjectProps(objectICProps);
	}

	/**
	 * Terminator values are limited to the ASCII range 0 to 127.
	 */
	protected static final Object[] TermVals = { new Double(0), new Double(127) };
	private static final Object[] AsciiVals = { TermVals, "CR/LF", "LF/CR" };
	/**
	 * Channel is bounded to 1 to 65535.
	 */
	protected static final Object[] dChannels = { new Double(1), new Double(65535) };
	protected static final String[] AsyncVals = { "continuous", "manual" };
	protected static final String[] dModeVals = { "terminator", "byte" };
	protected static final String[] ProfileVals = { "SPP" };

	/**
	 * object Properties for the Bluetooth object.
	 * 
	 * @see com.mathworks.toolbox.instrument.ICProp
	 */
	static ICProp[] objectICProps = { new ICProp("BytesAvailableFcnMode", "string", "enum", dModeVals, "terminator", "whileOpen",
			0, 0), new ICProp("ByteOrder", "string", "enum", byteOVals, "littleEndian", "never", 0,
			0), new ICProp("Channel", "double", "bounded", dChannels, new Integer(0), "whileOpen", 1, 0),
			new ICProp("RemoteID", "string", "none", "", "", "whileOpen", 1, 0),
			new ICProp("RemoteName", "string", "none", "", "", "whileOpen", 1, 0),
			new ICProp("Terminator", "ASCII Value", "ASCII Value", AsciiVals, "LF", "never", 1, 0),
			new ICProp("ReadAsyncMode", "string", "enum", AsyncVals, "continuous", "never", 1, 0),
			new ICProp("Profile", "string", "enum", ProfileVals, "SPP", "always", 1, 0),
			new ICProp("Type", "string", "none", "", "bluetooth", "always", 0, 0) };

	protected void setHardwareTerminator(int terminatorValue) throws TMException {
	}

	protected int[] getTerminatorInteger(MLArrayRef a) throws TMException {
		return ASCIITableConverter.convertTerminatorObjectToInt(a, true);
	}

	protected void nameStandardFormat() {
	}

	/**
	 * Display this Bluetooth object.
	 * 
	 * @return a string to display.
	 * @see com.mathworks.toolbox.instrument.Object#display
	 */
	public String display() {
		// If object is invalid, display message and return.
		if (!isvalid()) {
			return Displays.invalidDisplay();
		}

		String dispStr = LINESEP + "   Bluetooth Object : " + name + LINESEP + LINESEP + "   Communication Settings " + LINESEP + "      RemoteName:         " + RemoteName
				+ LINESEP + "      RemoteID:           " + RemoteID + LINESEP + "      Channel:            " + Channel + LINESEP + "      Terminator:         "
				+ displayTerminator + LINESEP + LINESEP + "   Communication State " + LINESEP + "      Status:             " + STATUS_ENUM[status] + LINESEP
				+ "      RecordStatus:       " + RECORD_STATUS_ENUM[bool2int(recordStatus)] + LINESEP + LINESEP + "   Read/Write State  " + LINESEP
				+ "      TransferStatus:     " + TRANSFER_STATUS_ENUM[transferStatus] + LINESEP + "      BytesAvailable:     " + bytesAvailable + LINESEP
				+ "      ValuesReceived:     " + valuesReceived + LINESEP + "      ValuesSent:         " + valuesSent + LINESEP + " " + LINESEP;
		return dispStr;
	}

	/**
	 * set's the display for the properties that can be set
	 * 
	 * @return a string for the set
	 * @see com.mathworks.toolbox.instrument.Object#setDisplay
	 */
	public String setDisplay() {
		String dstr = Displays.getSetDisplay("terminator");
		dstr += "    BLUETOOTH specific properties:" + LINESEP + "    Channel" + LINESEP + "    Profile" + LINESEP + "    ReadAsyncMode: [ {continuous} | manual ]"
				+ LINESEP + "    RemoteID" + LINESEP + "    RemoteName" + LINESEP + "    Terminator" + LINESEP;
		return dstr;
	}

	/**
	 * Called when a device has been discovered.
	 * 
	 * @param btDevice
	 *            the device found
	 */
	public void deviceDiscovered(RemoteDevice btDevice, javax.bluetooth.DeviceClass deviceClass) {
		// A device reported more than once is stored only once.
		if (!devices.contains(btDevice)) {
			devices.addElement(btDevice);
		}
	}

	/**
	 * Called when device inquiry is complete.
	 * 
	 * @param discType
	 *            The type of device discovery that has completed.
	 */
	public void inquiryCompleted(int discType) {
		// Every discovery type, including error and terminated, falls through to the notify.
		// Without it, the threads waiting in discoverDevices or findAllIDs would never wake.
		switch (discType) {
		case DiscoveryListener.INQUIRY_COMPLETED:
		case DiscoveryListener.INQUIRY_ERROR:
		case DiscoveryListener.INQUIRY_TERMINATED:
		default:
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Called when service inquiry is complete. Wakes up the thread waiting for the search.
	 * 
	 * @param transactionID
	 *            The transaction ID for the search.
	 * @param responseCode
	 *            The response code that indicates the status of the request.
	 */
	public void serviceSearchCompleted(int transactionID, int responseCode) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Called when services have been discovered. Stores the distinct connection URLs of the services.
	 * 
	 * @param transID
	 *            The transaction ID for the search.
	 * @param servRecord
	 *            The list of services found during the search request.
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		// The set drops duplicate connection URLs. Its iteration order, and so the order of
		// btUURIs, is not the order of the records.
		Set uris = new HashSet();
		int count = 0;
		String connectionString = null;

		for (int i = 0; i < servRecord.length; i++) {
			connectionString = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			if (!uris.contains(connectionString)) {
				uris.add(connectionString);
				count++;
			}
		}
		// btUURIs is static and is replaced on every discovery, so it holds the result of the most
		// recent search only.
		btUURIs = new String[count];
		btUURIs = (String[]) uris.toArray(btUURIs);

		// serviceSearchCompleted also notifies. A thread waiting in updateDeviceURRIs resumes on
		// whichever notification comes first.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
