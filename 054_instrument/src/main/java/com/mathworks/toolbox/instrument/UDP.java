/*
 * Exposes a UDP socket as an instrument object: the constructor and setters hold the remote
 * endpoint and properties, openHardware binds the socket and sizes a receive packet, and the write
 * methods send each block as one datagram to the resolved remote address. Reading is driven by
 * polling: okToPollRead decides whether to poll, readAsynchronousDataFromHardware receives one
 * datagram, and putDataInputBuffer splits it at terminators into tagged input-buffer chunks that
 * carry the sender's address and port. The ASCII and binary read methods later join those chunks
 * and record whether they all came from one sender. addToASCIIOutput then attaches that sender and
 * clears it. DatagramTerminateMode switches every read rule between ending at a datagram boundary
 * and ending at the terminator or requested size.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.instrument.util.DefaultICProp;
import com.mathworks.toolbox.instrument.util.Displays;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

public class UDP extends Network implements ActionListener {
    /**
     * Last value returned by getDatagramAddress; it is refreshed from the input buffer on every
     * call rather than read back.
     */
    private String datagramAddress = "";

    private Integer datagramPort = null;

    /**
     * Starts as the shared ACTION value, which the code treats as "no callback set", so neither
     * the event nor dispose is run for it.
     */
    private MLArrayRef datagramReceivedFcn = ACTION;

    private boolean datagramTerminateMode = true;

    /**
     * Null while closed; openHardware creates it and closeHardware closes and clears it, so every
     * method that touches it expects an open object.
     */
    private DatagramSocket socketUDP = null;

    /**
     * A single packet object reused for every receive; its data and length are reset before each
     * receive because a receive shrinks the length to the size of the datagram it got.
     */
    private DatagramPacket packetReceive = null;

    /**
     * Resolved form of remoteHost; it is left null when resolution fails, and the write methods
     * then return -8 without sending.
     */
    private InetAddress networkAddress = null;

    private byte[] bufferReceive = null;

    /**
     * Zero until openHardware or setPacketBufferSize sets it; it bounds both received datagrams
     * and write blocks.
     */
    private int packetSize = 0;

    /**
     * Sender of the data returned by the last ASCII or binary read; it is emptied when a read
     * mixes senders and again after addToASCIIOutput uses it.
     */
    private String datagramAddressRead = "";

    private Integer datagramPortRead = null;

    /**
     * Holds the mode saved by updateObjectBinblockRead until restoreObjectFromBinblockRead puts it
     * back.
     */
    private boolean oldDatagramTerminateMode = false;

    /**
     * -1 lets okToPollRead poll; after an empty or failed receive it is set to 0, and okToPollRead
     * then skips polls until it passes maxOkToPollReadCount.
     */
    private int okToPollReadCount = -1;

    private int maxOkToPollReadCount = 3;

    /**
     * Upper limit for the receive packet size: openHardware uses the smaller of this and the input
     * buffer size.
     */
    private static final int PACKET_MAX_SIZE = 8192;

    public static final int DEFAULT_UDP_RPORT = 9090;

    protected static final int ETHERNET_UDP_SIZE = 1426;

    /**
     * Sender details that putDataInputBuffer attaches as user data to every chunk it adds, so
     * reads and the DatagramAddress/DatagramPort getters can report the sender.
     */
    class DatagramPacketInfo {
        private String address;

        private int port;

        DatagramPacketInfo(String address, int port) {
            this.address = address;
            this.port = port;
        }

        public String getAddress() {
            return address;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * Calls deleteInstrumentObject(this) at once and sets no properties.
     */
    public UDP() throws TMException {
        deleteInstrumentObject(this);
    }

    public UDP(String remoteHost, int remotePort) throws TMException {
        if (!IS_TOOLBOX_INSTALLED)
            displayError("Undefined function or variable 'udp'.");

        if (verifySetRange(remotePort, 1, 65535) == false) {
            deleteInstrumentObject(this);
            throw new TMException("RemotePort must range between 1 and 65535.");
        }

        this.remotePort = remotePort;

        if (remoteHost == null || remoteHost.length() == 0)
            this.remoteHost = "127.0.0.1";
        else
            this.remoteHost = remoteHost;

        this.type = "udp";
        this.name = "UDP-" + this.remoteHost;
        this.displayName = "udp";

        this.objectProps = DefaultICProp.addObjectProps(objectICProps);
        this.byteOrder = 1;
    }

    /**
     * Builds on the shared pairs from getPVPairs and adds only UDP settings that differ from their
     * defaults; Terminator is listed unless it is 10 (ASCII LF, the "LF" default in
     * objectICProps), BytesAvailableFcnMode only when it is 1 ("byte"), and LocalPort only when
     * nonzero.
     */
    public Object[] getNonDefaultPVPairs() {
        Vector pvPairs = getPVPairs();
        addPVPair(pvPairs, "DatagramTerminateMode", bool2OnOff(datagramTerminateMode));
        addPVPair(pvPairs, "LocalHost", localHost);
        addPVPair(pvPairs, "LocalPortMode", LPORT_MODE[localPortMode]);
        addPVPair(pvPairs, "ReadAsyncMode", RA_MODES[readAsyncMode]);

        if (localPort != 0) {
            pvPairs.addElement("LocalPort");
            pvPairs.addElement(new Integer(localPort));
        }

        if (bytesAvailableFcnMode == 1) {
            pvPairs.addElement("BytesAvailableFcnMode");
            pvPairs.addElement("byte");
        }

        if (terminator != 10) {
            pvPairs.addElement("Terminator");
            pvPairs.addElement(new Integer(terminator));
        }

        // Copies the Vector into a plain Object array, keeping the alternating name, value order.
        Object[] pairs = new Object[pvPairs.size()];

        for (int i = 0; i < pvPairs.size(); i++)
            pairs[i] = pvPairs.elementAt(i);

        return pairs;
    }

    /**
     * DatagramAddress is read-only, so any set attempt only reports an error.
     */
    public void setDatagramAddress(String address) throws TMException {
        displayError(createReadOnlyPropertyError("DatagramAddress"));
    }

    /**
     * Asks the input buffer for the user data stored with the chunk it would return next, which
     * putDataInputBuffer stores as DatagramPacketInfo; with no stored data the result is an empty
     * string.
     */
    public String getDatagramAddress() {
        DatagramPacketInfo nextUserData =
            (DatagramPacketInfo) this.inputBuffer.getNextUserData();

        if (nextUserData == null)
            return this.datagramAddress = "";
        else
            return this.datagramAddress = nextUserData.getAddress();
    }

    public void setDatagramPort(Object port) throws TMException {
        displayError(createReadOnlyPropertyError("DatagramPort"));
    }

    /**
     * Works like getDatagramAddress but yields the sender port, or null when the input buffer has
     * no user data to give.
     */
    public Integer getDatagramPort() {
        DatagramPacketInfo nextUserData =
            (DatagramPacketInfo) this.inputBuffer.getNextUserData();

        if (nextUserData == null)
            return this.datagramPort = null;
        else
            return this.datagramPort = new Integer(nextUserData.getPort());
    }

    /**
     * Validates the new callback first, then disposes the old one unless it is the ACTION value,
     * and clears the disabled flag in slot 8, the slot readAsynchronousDataFromHardware uses for
     * the DatagramReceived event.
     */
    public final void setDatagramReceivedFcn(MLArrayRef newFunction)
        throws TMException {
        MLArrayRef v =
            verifyActionValue("DatagramReceivedFcn", 8, newFunction);

        if (this.datagramReceivedFcn != ACTION)
            this.datagramReceivedFcn.dispose();

        this.datagramReceivedFcn = v;

        // Enable the event since a new value has been passed in.
        this.disabledCallbacks[8] = 0;

        postPropertyChangedEvent("DatagramReceivedFcn", this.datagramReceivedFcn);
    }

    public final MLArrayRef getDatagramReceivedFcn() {
        return this.datagramReceivedFcn;
    }

    /**
     * Changes take effect on the next read check, since okToTerminateASCIIRead,
     * isReadAsyncOperationComplete and the success checks all read this field each time.
     */
    public void setDatagramTerminateMode(boolean datagramTerminateMode) {
        this.datagramTerminateMode = datagramTerminateMode;
        postPropertyChangedEvent("DatagramTerminateMode",
            bool2OnOff(this.datagramTerminateMode));
    }

    public boolean getDatagramTerminateMode() {
        return this.datagramTerminateMode;
    }

    public void setInetRemoteAddress(InetAddress address) {
        this.networkAddress = address;
    }

    public InetAddress getInetRemoteAddress() {
        return this.networkAddress;
    }

    /**
     * The new array is not bound to packetReceive here; each receive calls setData(bufferReceive),
     * so the next read picks it up, and openHardware recomputes packetSize from the input buffer
     * size when the object is opened.
     */
    public void setPacketBufferSize(int newSize) throws TMException {
        if (status == 1)
            displayError("PacketBufferSize cannot be set while OBJ is open.");

        this.packetSize = newSize;

        this.bufferReceive = null;
        this.bufferReceive = new byte[this.packetSize];
    }

    public int getPacketBufferSize() {
        return this.packetSize;
    }

    /**
     * While closed (status 0) only the host and name change; while open the host is also resolved
     * now, so later writes go to the new address or, when resolution fails, networkAddress is null
     * and writes return -8.
     */
    public void setRemoteHost(String remoteHost) throws TMException {
        verifyIPAddress(remoteHost);

        this.remoteHost = remoteHost;

        updateNameProperty();
        postPropertyChangedEvent("RemoteHost", this.remoteHost);

        if (status == 0)
            return;

        try {
            // An empty host is turned into the same UnknownHostException path as a failed lookup
            // so both are reported through displayError.
            if (this.remoteHost.equals(""))
            {
                this.networkAddress = null;
                throw new UnknownHostException("Unknown RemoteHost: ' '.");
            }

            try {
                this.networkAddress = InetAddress.getByName(this.remoteHost);
            } catch (UnknownHostException e) {
                this.networkAddress = null;
                throw new UnknownHostException("Unknown RemoteHost: "
                    + this.remoteHost + ".");
            }
        } catch (UnknownHostException e) {
            displayError(e.getMessage());
        }
    }

    /**
     * Only stored here; writeData and the other send methods read remotePort on every send, so a
     * change applies to the next datagram.
     */
    public void setRemotePort(int remotePort) throws TMException {
        if (!verifySetRange(remotePort, 1, 65535))
            displayError("RemotePort must range between 1 and 65535.");

        this.remotePort = remotePort;
        postPropertyChangedEvent("RemotePort", new Integer(this.remotePort));
    }

    /**
     * Update the nameStandardFormat variable with a value of true if the name
     * equals the default name.
     */
    protected void nameStandardFormat() {
        // True only while the name still equals the generated "UDP-" plus host form.
        this.nameStandardFormat = this.name.equals("UDP-" + remoteHost);
    }

    /**
     * Update the name property if the nameStandardFormat variable is true.
     */
    protected void updateNameProperty() {
        // Renames only when the name was in the generated form, so a name the user set is kept
        // when RemoteHost changes.
        if (this.nameStandardFormat) {
            setName("UDP-" + remoteHost);
            this.nameStandardFormat = true;
        }
    }

    /**
     * Works on the open socket; a SocketException is dropped without notice, so the setting may
     * simply not take effect.
     */
    public void setSendBufferSize(int size) {
        try {
            this.socketUDP.setSendBufferSize(size);
        } catch (SocketException se) {
        }
    }

    /**
     * Returns 0 when the socket reports an error, since the exception is swallowed and the initial
     * value is kept.
     */
    public int getSendBufferSize() {
        int size = 0;

        try {
            size = this.socketUDP.getSendBufferSize();
        } catch (SocketException se) {
        }

        return (size);
    }

    public void setReceiveBufferSize(int size) {
        try {
            this.socketUDP.setReceiveBufferSize(size);
        } catch (SocketException se) {
        }
    }

    /**
     * Same as getSendBufferSize but for the receive side: 0 on a SocketException.
     */
    public int getReceiveBufferSize() {
        int size = 0;

        try {
            size = this.socketUDP.getReceiveBufferSize();
        } catch (SocketException se) {
        }

        return (size);
    }

    /**
     * Opens the UDP socket.
     * 
     * @exception IOException
     *                A connection exception occurred.
     * @exception ConnectException
     *                A connection exception occurred.
     */
    public void openHardware() throws IOException, ConnectException,
        TMException {
        // Verify that RemoteHost is valid.
        try {
            // The steps run in order: validate the remote host, check that a manual local port has
            // a value, resolve the remote address, bind the socket, then configure buffers,
            // timeout and the receive packet; a failure in the name checks stops before a socket
            // exists.
            verifyIPAddress(getRemoteHost());

            if (getLocalPortMode() == 1
                && this.localPort == 0)
                displayError("LocalPort must be an integer ranging from 1 to 65535.");

            if (getRemoteHost().equals(""))
            {
                setInetRemoteAddress(null);
                throw new UnknownHostException("Unknown RemoteHost: ' '.");
            }

            // Try to update the instrument object property InetRemoteAddress.
            try {
                // Resolving here rather than on each send means a host that stops resolving later
                // is not noticed until RemoteHost is set again.
                setInetRemoteAddress(InetAddress.getByName(this.remoteHost));
            } catch (UnknownHostException e) {
                setInetRemoteAddress(null);
                throw new UnknownHostException("Unknown RemoteHost: "
                    + this.remoteHost + ".");
            }

            // Open UDP sockets.
            if (localHost.equals("") && localPortMode == 0)
                this.socketUDP = new DatagramSocket();
            else if (localHost.equals("")
                && localPortMode == 1)
                this.socketUDP = new DatagramSocket(localPort);
            else {
                // Reached whenever LocalHost is set, whatever LocalPortMode is; localPort 0 lets
                // the system choose a port for that local address.
                try {
                    this.socketUDP = new DatagramSocket(localPort,
                        InetAddress.getByName(getLocalHost()));
                } catch (UnknownHostException e) {
                    throw new UnknownHostException("Unknown LocalHost: "
                        + getLocalHost() + ".");
                }
            }

            // Configure the OS buffers.
            enableOSBuffer(1);
            // enableOSBuffer is called with 1 and then 0 after the socket exists, since any
            // buffer-size change needs an open socket.
            enableOSBuffer(0);

            // Prevents the receive method from blocking indefinitely.
            this.socketUDP.setSoTimeout(1);

            // Store the local port to which this socket is bound.
            this.localPort = this.socketUDP.getLocalPort();

            // Determine the size of the datagram/packet.
            int inputBufferSize = getInputBufferSize();

            // For example, an input buffer of 512 bytes gives 512-byte packets, while 20000 is
            // capped at 8192.
            packetSize =
                (inputBufferSize > PACKET_MAX_SIZE) ? PACKET_MAX_SIZE : inputBufferSize;

            // Specify a DatagramPacket for receiving packets.
            bufferReceive = new byte[packetSize];

            if (getRemoteHost().equals(""))
                packetReceive =
                    new DatagramPacket(bufferReceive, packetSize);
            else
                packetReceive =
                    new DatagramPacket(bufferReceive, packetSize);
        } catch (java.net.UnknownHostException uhe) {
            // Unknown remote or local hosts end here as an error report.
            displayError(uhe.getMessage());
        }
    }

    /**
     * Closes the UDP socket.
     * 
     * @exception Exception
     *                An error occurred while closing the socket.
     */
    public void closeHardware() throws Exception {
        // Polling is stopped and the timer held before the socket is closed and set to null, since
        // the read and flush paths dereference socketUDP.
        Poller.removeInstrument(this);

        if (this.wasTimerStarted)
            this.timer.hold();

        this.socketUDP.close();
        this.socketUDP = null;
    }

    /**
     * This is the implementation of disposeMLArrayRef.
     */
    public void disposeMLArrayRefs() {
        // Frees the shared and UDP-specific MLArrayRef values; datagramReceivedFcn is skipped when
        // it is still the ACTION value, because that value is not owned by this object.
        superDisposeMLArrayRef();
        terminatorObject.dispose();

        if (timer != null)
            timer.removeActionListener(this);

        if (this.datagramReceivedFcn != ACTION)
            this.datagramReceivedFcn.dispose();

        this.socketUDP = null;
        this.packetReceive = null;
    }

    /**
     * This is the implementation of updatePropsOnOpenImpl for this class.
     */
    public void updatePropsOnOpen() throws Exception {
    }

    /**
     * Implementation of actionPerformed in ActionListener.
     */
    public void actionPerformed(ActionEvent e) {
        // Runs on each timer tick; the event time is taken even when no TimerFcn is set, but the
        // event in slot 6 is run only when one is.
        eventTime = Calendar.getInstance();

        if (this.timerFcn != ACTION)
            this.executeEvent(6, "Timer", eventTime,
                new ICEvent("Timer", constructClockVector(eventTime)));
    }

    public void createTimer() {
        // timerPeriod is in seconds and the Timer is given milliseconds, so 0.5 becomes 500.
        timer =
            new Timer((int) (timerPeriod * 1000), this, 1,
                5, "UDPTimer");

        timer.start();

        wasTimerStarted = true;
    }

    // Abstract methods implementation.
    public final Object[] constructorargs() {
        // Returns the same two values, host then port, that the two-argument constructor takes.
        Object[] args = new Object[2];
        args[0] = getRemoteHost();
        args[1] = new Integer(getRemotePort());

        return (args);
    }

    public final String getConstructor() {
        return "udp('" + getRemoteHost() + "', " + getRemotePort() + ");";
    }

    public String getConstructorDescription() {
        return "Remote Host - " + getRemoteHost() + ", " + "Remote Port - "
            + getRemotePort();
    }

    public String getInstrfindArgs() {
        return "('Type', '" + type + "', 'RemoteHost', '" + remoteHost
            + "', 'RemotePort', " + remotePort + ", 'Tag', '" + tag + "');";
    }

    /**
     * The block size for writes is the packet size, so written data is sent in datagrams no larger
     * than the received ones.
     */
    protected int getBlockSizeForWrite() {
        return this.packetSize;
    }

    protected void writeData(String charStream, int start, int finish)
        throws Exception {
        // Sends bytes start up to but not including finish of the string's bytes in the platform
        // default encoding, so start 0 and finish 5 sends 5 bytes as one datagram.
        socketUDP.send(new DatagramPacket(charStream.getBytes(), start, finish
            - start, this.networkAddress, this.remotePort));
    }

    protected void writeData(byte[] cStream, int start, int length)
        throws Exception {
        socketUDP.send(new DatagramPacket(cStream, start, length,
            this.networkAddress, this.remotePort));
    }

    /**
     * Converts data written in in java.lang.String format to an array of
     * characters which is then passed down to the OS for transmission.
     * 
     * @param dataIn
     *            The String data to send down to the OS.
     */
    protected int writeAsciiToHardware(String dataIn) {
        // -8 signals that no destination address is resolved; any failure while sending is mapped
        // through returnWriteErrorCode(-1).
        if (getInetRemoteAddress() == null)
            return (-8);

        try {
            return (writeAsciiToNetwork(dataIn));
        } catch (Exception e) {
            return (returnWriteErrorCode(-1));
        }
    }

    /**
     * Converts data written in binary format to an array of characters which is
     * then passed down to the OS for transmission.
     * 
     * @param dataIn
     *            The data to send down to the OS.
     * @return The number of bytes sent.
     */
    protected int writeBinaryToHardware(Object dataIn, int dataSize,
        int machineFormat) {
        // Same checks as writeAsciiToHardware: -8 without a resolved address,
        // returnWriteErrorCode(-1) on any exception.
        if (getInetRemoteAddress() == null)
            return (-8);

        try {
            return (writeBinaryToNetwork(dataIn, dataSize, machineFormat));
        } catch (Exception e) {
            return (returnWriteErrorCode(-1));
        }
    }

    /**
     * Writes the acquired data to the hardware.
     * 
     * return -8 : The destination hardware address cannot be reached return -9 :
     * Could not write the specified amount of data to the hardware.
     */
    protected int writeAsyncDataToHardware(int start,
        int length) {
        // Sends length bytes of dataToWriteAsync from start as one datagram and returns 0; -8
        // means no resolved address and -9 any send failure.
        if (getInetRemoteAddress() == null)
            return (-8);

        try {
            socketUDP.send(new DatagramPacket(dataToWriteAsync, start,
                length, getInetRemoteAddress(), this.remotePort));

            return (0);
        } catch (Exception e) {
            return (-9);
        }
    }

    /**
     * Handles the cleanup of the remaining data after the asynchronous write
     * has been completed.
     */
    protected void cleanupWriteAsync() {
        // Execute the 'OutputEmpty' event.
        if (!outputEmptyFcn.equals(ACTION)) {
            // Event slot 4 is run only when an OutputEmpty callback is set.
            eventTime = Calendar.getInstance();
            executeEvent(4, "OutputEmpty", eventTime,
                new ICEvent("OutputEmpty", constructClockVector(eventTime)));
        }
    }

    /**
     * After an empty or failed receive sets the counter to 0, the next calls raise it to 1, 2 and
     * 3 and skip polling; the fourth raises it to 4, which is over the maximum of 3, so it resets
     * to -1 and polling resumes.
     */
    protected boolean okToPollRead() {
        // Increment 'okToPollReadCount', if it has a non-negative value.
        if (okToPollReadCount >= 0)
            okToPollReadCount++;

        // Reset 'okToPollReadCount' if it has exceeded the maximum value.
        if (okToPollReadCount > maxOkToPollReadCount)
            okToPollReadCount = -1;

        // Will not poll if 'okToPollReadCount' has a non-negative value.
        if (okToPollReadCount != -1) {
            setCompletedAction(false);

            return (false);
        }

        boolean okToRead = false;

        // Continuous mode (0) polls while the input buffer has free space; manual mode (1) polls
        // only while readAsyncCount bytes are still wanted.
        switch (readAsyncMode) {
        case 0:
            // Check if the input buffer is full.
            okToRead = ((inputBufferSize - getBytesAvailable()) > 0);
            break;
        case 1:
            // Check if there are any data to read.
            okToRead = readAsyncCount > 0;
            break;
        }

        // In manual mode with nothing requested, one waiting datagram is received and thrown away
        // on each poll, so datagrams that arrive between manual reads are not stored.
        if ((readAsyncCount == 0) && (readAsyncMode == 1))
            hardwareFlushInput();

        return (okToRead);
    }

    // BytesAvailable is always 0 for UDP objects.
    protected synchronized int getBytesAvailableFromHardware() {
        // Data reaches the input buffer only through receive calls, so no waiting byte count is
        // reported here.
        return (0);
    }

    /**
     * Reads any available data from the hardware and places it into the input
     * buffer and generates a DatagramReceived event.
     * 
     * @return Always null; the data is placed in the input buffer.
     */
    protected synchronized byte[] readAsynchronousDataFromHardware(
        int extra) {
        // overFlowBuffer is never assigned, so every path returns null.
        byte[] overFlowBuffer = null;
        int countIn = 0;
        int numOfBytesToRead = 0;
        int totalBytesRead = 0;
        byte[] bufferIn;
        Object userData = null;

        try {
            // The terminator count is reset for this datagram; putDataInputBuffer raises it while
            // splitting the data.
            numOfTerminatorsFound = 0;

            packetReceive.setData(bufferReceive);
            packetReceive.setLength(getPacketBufferSize());

            // Receive a datagram packet from this socket. If no packet has been
            // received,
            // it would return immediately.
            socketUDP.receive(packetReceive);

            countIn = packetReceive.getLength();

            // A zero-length datagram stores nothing and starts the okToPollRead backoff.
            if (countIn == 0) {
                okToPollReadCount = 0;

                setCompletedAction(false);
                return (overFlowBuffer);
            }

            int datagramPortInInt = packetReceive.getPort();
            String hostAddress =
                packetReceive.getAddress().getHostAddress();
            bufferIn = packetReceive.getData();

            switch (readAsyncMode) {
            case 0: // READASYNCMODE = CONTINUOUS
                updateReadTransferStatus(true);

                // Determine the number of bytes that can be added to the input
                // buffer.
                // It should not attempt going beyond the scope of the input
                // buffer.
                numOfBytesToRead =
                    Math.min(inputBufferSize - getBytesAvailable(), countIn);

                userData =
                    new DatagramPacketInfo(hostAddress, datagramPortInInt);

                putDataInputBuffer(bufferIn, numOfBytesToRead, userData);

                updateReadTransferStatus(false);
                break;
            case 1: // READASYNCMODE = MANUAL
                // Determine the number of bytes that can be added to the input
                // buffer.
                // It should not attempt going beyond the value specified by the
                // ReadAsyncCounter.
                numOfBytesToRead = Math.min(readAsyncCount, countIn);

                userData =
                    new DatagramPacketInfo(hostAddress, datagramPortInInt);

                putDataInputBuffer(bufferIn, numOfBytesToRead, userData);

                readAsyncCount -= numOfBytesToRead;

                // A manual read ends when the request is met or a terminator appeared in this
                // datagram; the count is zeroed so okToPollRead stops polling.
                if ((readAsyncCount == 0) || (numOfTerminatorsFound > 0)) {
                    updateReadTransferStatus(false);
                    readAsyncCount = 0;
                }

                break;
            }

            totalBytesRead = numOfBytesToRead;

            // DatagramReceived fires only when the whole datagram was stored, so the truncated
            // cases above raise no event; it passes the sender host, port and full datagram
            // length.
            if ((totalBytesRead == countIn) && !ignoreReadEvents) {
                if (!datagramReceivedFcn.equals(ACTION)) {
                    eventTime = Calendar.getInstance();
                    executeEvent(8,
                        "DatagramReceived", eventTime,
                        new ICEvent("DatagramReceived", constructClockVector(
                            eventTime), hostAddress, datagramPortInInt, countIn));
                }
            }
        } catch (Exception e) {
            // Any receive failure, including the timeout on an empty socket, is treated like an
            // empty datagram and starts the okToPollRead backoff.
            okToPollReadCount = 0;

            setCompletedAction(false);
            return (overFlowBuffer);
        }

        return (overFlowBuffer);
    }

    /**
     * Splits count bytes into chunks tagged for the input buffer: code 1 for a chunk ending at a
     * terminator, then a final chunk tagged 3, or 4 when the last byte completes a terminator. For
     * "ab\ncd" with an LF terminator this adds "ab\n" with 1 and "cd" with 3.
     */
    protected void putDataInputBuffer(byte[] bytesIn, int count,
        Object userData) {
        numOfTerminatorsFound = 0;

        if (bytesIn == null)
            return;

        // Starts from the buffer's last byte so a two-byte terminator split across two datagrams
        // is still matched on its second byte.
        byte oldTemp = inputBuffer.getLastByte();
        int counter = 0;
        int startIndex = 0;
        int index = 0;
        int finishIndex = count - 1;

        // The loop stops before the last byte, which is checked separately below so it can go out
        // as the final chunk with the end-of-datagram code.
        for (int i = startIndex; i < finishIndex; i++) {
            if ((tlength == 1 && bytesIn[i] == char0)
                || (tlength == 2 && (oldTemp == char0 && bytesIn[i] == char1))) {
                // If found the 'Terminator', then add the data up to it to
                // the input buffer.
                numOfTerminatorsFound++;
                counter++;
                // Adds counter bytes from startIndex with code 1, then starts the next chunk just
                // after the terminator.
                inputBuffer.addData(bytesIn, 1, userData, startIndex, counter);

                startIndex += counter;
                counter = 0;
            } else
                counter++;

            oldTemp = bytesIn[i];
        }

        index = 3;

        // Check whether the final data byte is related to a 'Terminator' value
        // and
        // if so, update the number of terminators found.
        if ((tlength == 1 && bytesIn[finishIndex] == char0)
            || (tlength == 2 && (oldTemp == char0 && bytesIn[finishIndex] == char1))) {
            numOfTerminatorsFound++;
            index = 4;
        }

        // Counts the last byte into the final chunk, so the remainder is always added, with code 3
        // or 4.
        counter++;

        inputBuffer.addData(bytesIn, index, userData, startIndex, counter);
    }

    /**
     * In datagram mode an ASCII read may end only at a datagram end (3 or 4); otherwise only at a
     * terminator (1) or a datagram end that is also a terminator (4).
     */
    protected boolean okToTerminateASCIIRead(int term) {
        if (this.datagramTerminateMode)
            return ((term == 3) || (term == 4));
        else
            return ((term == 1) || (term == 4));
    }

    /**
     * Determines whether the ending condition for an asynchronous data
     * transfer has been met.
     * 
     * The possible stopping conditions are: 1. Datagram is received, or 2. The
     * input buffer has at least SIZE values.
     * 
     * @param size
     *            A numeric value identifying the number of bytes that have to be
     *            read in order to terminate the read operation.
     * @param term
     *            The value that determines whether the read operation was
     *            terminated successfully or not.
     * @return Whether the read operation should stop.
     */
    protected boolean isReadAsyncOperationComplete(int size, int term) {
        // Both modes end once size bytes are available or the buffer reports a read complete for
        // the mode's codes; manual mode also ends when readAsyncCount reaches 0.
        switch (readAsyncMode) {
        case 0:
            if (this.datagramTerminateMode)
                return ((getBytesAvailable() >= size) || (inputBuffer.isReadComplete(
                    3, 4)));
            else
                return ((getBytesAvailable() >= size) || (inputBuffer.isReadComplete(
                    1,
                    4)));
        case 1:

            if (this.datagramTerminateMode)
                return ((getBytesAvailable() >= size)
                    || (readAsyncCount == 0) || (inputBuffer.isReadComplete(
                    3, 4)));
            else
                return ((getBytesAvailable() >= size) || (readAsyncCount == 0) || (inputBuffer
                    .isReadComplete(1,
                        4)));
        }

        return (false);
    }

    /**
     * Gets the required number of data (or elements) from the inputBuffer,
     * together with the datagram address and port information.
     * 
     * @param count
     *            The amount of data requested.
     */
    protected Object[] getASCIIDataFromBuffer(int count) {
        // Returns an empty string and code 0 when the input buffer gives nothing; otherwise the
        // first entry may be a String or bytes and is turned into a String.
        Object[] returnValues =
            inputBuffer.getDataWithInfoAndUserData(count);

        if (returnValues == null) {
            returnValues = new Object[2];
            returnValues[0] = "";
            returnValues[1] = new Integer(0);

            return (returnValues);
        }

        String stringRead = "";

        if (returnValues[0] instanceof String)
            stringRead = (String) returnValues[0];
        else
            stringRead = new String((byte[]) returnValues[0]);

        // Get the reason for termination of the read.
        int termReason = ((Integer) returnValues[1]).intValue();

        // Get the datagram address and port information.
        DatagramPacketInfo userData = (DatagramPacketInfo) returnValues[2];

        datagramAddressRead = userData.getAddress();

        int datagramPortReadInt = userData.getPort();

        // Flag to indicate that all the user data stored in the boundary of an
        // ASCII/Binary read are from the same source.
        int singleSource = 1;

        // Keep reading until the read may terminate, no data is left or
        // enough characters have been read.
        while (((okToTerminateASCIIRead(termReason)) == false)
            && (getBytesAvailable() > 0)
            && !okToTerminateASCIIReadForSize(count, stringRead)) {
            returnValues = inputBuffer.getDataWithInfoAndUserData(count);
            stringRead += new String((byte[]) returnValues[0]);
            termReason = ((Integer) returnValues[1]).intValue();
            userData = (DatagramPacketInfo) returnValues[2];

            // Once any chunk has no sender, or a different address or port from the first, the
            // read is marked mixed and its address and port are cleared for good.
            if ((singleSource != 1)
                || (userData == null)
                || (!datagramAddressRead.equals(userData.getAddress())
                    || (datagramPortReadInt != userData.getPort()))) {
                singleSource = 0;
                datagramAddressRead = "";
                datagramPortRead = null;
            }
        }

        // Only a read from one sender reports a port; a mixed read leaves it null with an empty
        // address.
        if (singleSource == 1)
            datagramPortRead = new Integer(datagramPortReadInt);

        returnValues[0] = stringRead;

        return (returnValues);
    }

    /**
     * Size never ends a read in datagram mode; otherwise it ends once the text read reaches count
     * characters.
     */
    private boolean okToTerminateASCIIReadForSize(int count, String dataRead) {
        if (this.datagramTerminateMode)
            return (false);
        else
            return (dataRead.length() >= count);
    }

    /**
     * Add the Datagramaddress and DatagramPort values to the ASCII output.
     */
    protected Object[] addToASCIIOutput(Object[] returnValues) {
        // Copies the first three read results and adds the sender address and port as entries 3
        // and 4, then clears both so the next read starts without a sender.
        Object[] returnArray = new Object[5];

        returnArray[0] = returnValues[0];
        returnArray[1] = returnValues[1];
        returnArray[2] = returnValues[2];
        returnArray[3] = datagramAddressRead;
        returnArray[4] = datagramPortRead;

        datagramAddressRead = "";
        datagramPortRead = null;

        return (returnArray);

    }

    /**
     * Add the Datagramaddress and DatagramPort values to the Binary output.
     */
    protected Object[] addToBinaryOutput(Object[] returnValues) {
        return (addToASCIIOutput(returnValues));
    }

    /**
     * In datagram mode a binary read takes the bytes up to the next datagram boundary; otherwise
     * it asks for count bytes only when that many are waiting and returns -1 when fewer are.
     */
    public int getBinaryCountToReadFromBuffer(int count, int machineFormat) {
        if (this.datagramTerminateMode)
            return (inputBuffer.getByteCountToNextDatagram());
        else {
            if (inputBuffer.getBytesAvailable() >= count)
                return (count);
            else
                return (-1);
        }
    }

    protected Object[] getBinaryDataFromBuffer(int count) {
        Object[] returnValues =
            inputBuffer.getDataWithInfoAndUserData(count);

        // Returns empty bytes and code 0 when the input buffer gives nothing.
        if (returnValues == null) {
            returnValues = new Object[2];
            returnValues[0] = new byte[0];
            returnValues[1] = new Integer(0);

            return (returnValues);
        }

        byte[] bytesRead = (byte[]) returnValues[0];

        // Get the datagram address and port information.
        DatagramPacketInfo userData = (DatagramPacketInfo) returnValues[2];

        datagramAddressRead = userData.getAddress();

        int datagramPortReadInt = userData.getPort();

        // Flag to indicate that all the user data stored in the boundary of an
        // ASCII/Binary read are from the same source.
        int singleSource = 1;

        // Keeps asking for the bytes still missing, so count 10 with a first chunk of 6 bytes next
        // asks for 4, until count is reached or the buffer is empty.
        while ((bytesRead.length < count) && (getBytesAvailable() > 0)) {
            returnValues = inputBuffer.getDataWithInfoAndUserData(count
                - bytesRead.length);
            bytesRead = inputBuffer.concat(bytesRead,
                (byte[]) returnValues[0]);
            userData = (DatagramPacketInfo) returnValues[2];

            // Same sender check as the ASCII read: any chunk from a different or unknown sender
            // clears the reported address and port.
            if ((singleSource != 1)
                || (userData == null)
                || (!datagramAddressRead.equals(userData.getAddress())
                    || (datagramPortReadInt != userData.getPort()))) {
                singleSource = 0;
                datagramAddressRead = "";
                datagramPortRead = null;
            }
        }

        if (singleSource == 1)
            datagramPortRead = new Integer(datagramPortReadInt);

        returnValues[0] = bytesRead;

        return (returnValues);
    }

    /**
     * Receives and discards at most one waiting datagram per call; with the 1 ms timeout it
     * returns quickly when none is waiting, and any error is ignored.
     */
    protected void hardwareFlushInput() {
        try {
            packetReceive.setData(bufferReceive);
            packetReceive.setLength(getPacketBufferSize());

            // Receive a datagram packet from this socket. If no packet has been
            // received,
            // it would return immediately.
            socketUDP.receive(packetReceive);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null; received bytes reach the input buffer through readAsynchronousDataFromHardware
     * instead.
     */
    protected byte[] readBytes(int numToRead) {
        return (null);
    }

    /**
     * Flushes pending output on a write timeout and ignores any error from the flush.
     */
    protected void stopHardwareDueToWriteTimeout() {
        try {
            this.hardwareFlushOutput();
        } catch (Exception e) {
        }
    }

    /**
     * Turns off DatagramTerminateMode for the duration of a binblock read.
     */
    protected void updateObjectBinblockRead() {
        // Calls must pair with restoreObjectFromBinblockRead; a second call before the restore
        // would overwrite the saved mode.
        this.oldDatagramTerminateMode = this.datagramTerminateMode;
        this.datagramTerminateMode = false;
    }

    protected void restoreObjectFromBinblockRead() {
        this.datagramTerminateMode = this.oldDatagramTerminateMode;
    }

    /**
     * Determines whether an ascii read was successful or not.
     */
    protected String wasAsciiReadSuccessful(String stringRead,
        int countReceived, int eventType) {
        // Checks run in order and the first match wins; success uses the same codes as
        // okToTerminateASCIIRead, so with datagram mode off code 1 or 4 returns "". For example a
        // 512-byte buffer filled with no terminator and no SIZE gives the buffer-filled message.
        if (ctrlc_flag == true)
            return "Ctrl-C was hit before the data was read.";
        else if (((this.datagramTerminateMode) && (eventType == 3 || eventType == 4))
            || ((!this.datagramTerminateMode) && (eventType == 1 || eventType == 4)))
            return "";
        else if (countReceived == 0
            && stringRead.length() == inputBufferSize
            && !stringRead.endsWith(this.terminatorChar)) {
            if (this.datagramTerminateMode)
                return "The input buffer was filled before the datagram was read.";

            return "The input buffer was filled before the Terminator was reached.";
        } else if (countReceived == 0
            && stringRead.length() != inputBufferSize
            && this.terminatorChar.equals(""))
            return "A timeout occurred.";
        else if (countReceived != 0
            && stringRead.length() != countReceived
            && this.terminatorChar.equals("")) {
            if (this.datagramTerminateMode)
                return "A timeout occurred before the datagram was read.";

            return "A timeout occurred before SIZE values were available.";
        } else if (countReceived == 0
            && stringRead.length() != inputBufferSize
            && !stringRead.endsWith(this.terminatorChar)) {
            if (this.datagramTerminateMode)
                return "A timeout occurred before the datagram was read.";

            return "A timeout occurred before the Terminator was reached.";
        } else if (countReceived != 0
            && stringRead.length() != countReceived
            && !stringRead.endsWith(this.terminatorChar)
            && !this.terminatorChar.equals("")) {
            if (this.datagramTerminateMode)
                return "A timeout occurred before the datagram was read.";

            return "A timeout occurred before the Terminator was reached or SIZE values were available.";
        } else if (countReceived != 0
            && stringRead.length() < countReceived
            && stringRead.endsWith(this.terminatorChar)) {
            // In datagram mode a read that stops short of SIZE at a terminator counts as success,
            // since a datagram can be shorter than SIZE.
            if (this.datagramTerminateMode)
                return "";
            return "The Terminator was reached before SIZE values were available.";
        } else
            return "";
    }

    /**
     * Determines whether a binary read was successful or not.
     */
    protected String wasBinaryReadSuccessful(int countActuallyRead,
        int countToRead, String warningID, int eventType) {
        // A short read still succeeds in datagram mode when it ended at a datagram end (3 or 4):
        // asking for 10 bytes and getting a 6-byte datagram tagged 3 returns "".
        if (countActuallyRead >= countToRead)
            return "";
        else if (this.datagramTerminateMode)
            if (eventType == 4
                || eventType == 3)
                return "";
            else
                return "The datagram was not returned within the Timeout period.";
        else
            return "The specified amount of data was not returned within the Timeout period.";
    }

    /**
     * Array containing ICProps for this object.
     */
    static ICProp[] objectICProps =
        {
            new ICProp("ByteOrder", "string", "enum", byteOVals, "bigEndian",
                "never", 0, 0),
            new ICProp("BytesAvailableFcnMode", "string", "enum", dModeVals,
                "terminator", "whileOpen", 0, 0),
            new ICProp("DatagramAddress", "string", "none", "", "", "always",
                1, 0),
            new ICProp("DatagramPort", "double", "bounded", RPortVals, null,
                "always", 1, 0),
            new ICProp("DatagramReceivedFcn", "callback", "callback", "", "",
                "never", 1, 0),
            new ICProp("DatagramTerminateMode", "string", "enum", boolVals,
                "on", "never", 1, 0),
            new ICProp("LocalHost", "string", "none", "", "", "whileOpen", 1,
                0),
            new ICProp("LocalPort", "double", "bounded", RPortVals, null,
                "whileOpen", 1, 0),
            new ICProp("LocalPortMode", "string", "enum", PModeVals, "auto",
                "whileOpen", 1, 0),
            new ICProp("PacketBufferSize", "double", "none", "", new Integer(
                PACKET_MAX_SIZE), "always", 1, 1),
            new ICProp("ReadAsyncMode", "string", "enum", AsyncVals,
                "continuous", "never", 1, 0),
            new ICProp("RemoteHost", "string", "none", "", "", "never", 1, 0),
            new ICProp("RemotePort", "double", "bounded", RPortVals,
                new Integer(DEFAULT_UDP_RPORT), "never", 1, 0),
            new ICProp("Terminator", "ASCII Value", "ASCII Value", AsciiVals,
                "LF", "never", 1, 0),
            new ICProp("Type", "string", "none", "", "udp", "always", 0, 0) };

    /**
     * Replaces the class-level defaults for Name, RemoteHost and RemotePort with this object's
     * values; RemotePort is left alone while it is 0.
     */
    protected void updateObjectSpecificProperties(ICProp[] objectClassICProps) {
        for (int i = 0; i < objectClassICProps.length; i++) {
            String name = objectClassICProps[i].name;

            if (name.equals("Name"))
                objectClassICProps[i].setDefaultValue("UDP-" + this.remoteHost);
            else if (name.equals("RemoteHost"))
                objectClassICProps[i].setDefaultValue(this.remoteHost);
            else if (name.equals("RemotePort") && remotePort != 0)
                objectClassICProps[i]
                    .setDefaultValue(new Integer(this.remotePort));
        }
    }

    public static ICProp[] getProperties() {
        return (DefaultICProp.addObjectProps(objectICProps));
    }

    /**
     * An invalid object gets the generic invalid display; otherwise the text is built from the
     * current property and counter values.
     */
    public String display() {
        if (isvalid() == false)
            return Displays.invalidDisplay();

        return LINESEP
            + "   UDP Object : "
            + name
            + LINESEP
            + LINESEP
            + "   Communication Settings "
            + LINESEP
            + "      RemotePort:         "
            + getRemotePort()
            + LINESEP
            + "      RemoteHost:         "
            + getRemoteHost()
            + LINESEP
            + "      Terminator:         "
            + displayTerminator
            + LINESEP
            + LINESEP
            + "   Communication State "
            + LINESEP
            + "      Status:             "
            + STATUS_ENUM[status]
            + LINESEP
            + "      RecordStatus:       "
            + RECORD_STATUS_ENUM[bool2int(recordStatus)]
            + LINESEP
            + LINESEP
            + "   Read/Write State  "
            + LINESEP
            + "      TransferStatus:     "
            + TRANSFER_STATUS_ENUM[transferStatus]
            + LINESEP
            + "      BytesAvailable:     "
            + bytesAvailable
            + LINESEP
            + "      ValuesReceived:     "
            + valuesReceived
            + LINESEP
            + "      ValuesSent:         " + valuesSent + LINESEP + " "
            + LINESEP;
    }

    /**
     * Adds the UDP properties to the shared settable list shown for terminator-based objects;
     * braces mark each default.
     */
    public String setDisplay() {
        return Displays.getSetDisplay("terminator")
            + "    UDP specific properties:"
            + LINESEP
            + "    DatagramReceivedFcn: string -or- function handle -or- cell array"
            + LINESEP + "    DatagramTerminateMode: [ {on} | off ]" + LINESEP
            + "    LocalHost" + LINESEP + "    LocalPort" + LINESEP
            + "    LocalPortMode: [ {auto} | manual ]" + LINESEP
            + "    ReadAsyncMode: [ {continuous} | manual ]" + LINESEP
            + "    RemoteHost" + LINESEP + "    RemotePort" + LINESEP
            + "    Terminator" + LINESEP + " " + LINESEP;
    }
}
