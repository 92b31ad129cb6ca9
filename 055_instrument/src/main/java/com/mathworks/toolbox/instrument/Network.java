package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Base of the network objects (TCP/IP, UDP): the remote and local host and port, the local port
 * mode, and the writes that go to the socket in blocks of the subclass's size.
 */
public abstract class Network extends InstrumentAsync {

    public static final String[] LPORT_MODE = {"auto", "manual"};

    protected static final double[] RPortVals = {1, 65535};

    protected static final String[] PModeVals = {"auto", "manual"};

    protected String remoteHost = "";

    protected int remotePort = 0;

    protected String localHost = "";

    /** 0 lets the system choose the local port. */
    protected int localPort = 0;

    /** 0 auto, 1 manual. */
    protected int localPortMode = 0;

    /** The code of the last write that failed. */
    protected int lastWriteError = 0;

    /** Keep the code of a failed write and hand it back. */
    protected int returnWriteErrorCode(int code) {
        lastWriteError = code;
        updateWriteTransferStatus(false);
        return code;
    }

    /** Whether the name is still the default one that follows RemoteHost. */
    protected abstract void nameStandardFormat();

    protected abstract void updateNameProperty();

    protected abstract int getBlockSizeForWrite();

    protected abstract void writeData(String dataToWrite, int start, int end) throws Exception;

    protected abstract void writeData(byte[] bytesToWrite, int start, int count) throws Exception;

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) throws TMException {
        if (status == 1)
            displayError("RemoteHost cannot be set while OBJ is open.");
        nameStandardFormat();
        this.remoteHost = remoteHost;
        updateNameProperty();
        postPropertyChangedEvent("RemoteHost", remoteHost);
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) throws TMException {
        if (status == 1)
            displayError("RemotePort cannot be set while OBJ is open.");
        if (!verifySetRange(remotePort, 1, 65535))
            displayError("RemotePort must range between 1 and 65535.");
        this.remotePort = remotePort;
        postPropertyChangedEvent("RemotePort", Integer.valueOf(remotePort));
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String localHost) throws TMException {
        if (status == 1)
            displayError("LocalHost cannot be set while OBJ is open.");
        this.localHost = localHost;
        postPropertyChangedEvent("LocalHost", localHost);
    }

    /** A port set by hand makes the local port mode manual. */
    public void setLocalPort(int localPort) throws TMException {
        if (status == 1)
            displayError("LocalPort cannot be set while OBJ is open.");
        if (!verifySetRange(localPort, 1, 65535))
            displayError("LocalPort must be an integer ranging from 1 to 65535.");
        this.localPort = localPort;
        localPortMode = 1;
        postPropertyChangedEvent("LocalPort", Integer.valueOf(localPort));
    }

    /** 0 auto, 1 manual. */
    public void setLocalPortMode(int localPortMode) throws TMException {
        if (status == 1)
            displayError("LocalPortMode cannot be set while OBJ is open.");
        if (!verifySetRange(localPortMode, 0, 1))
            displayError("LocalPortMode must be auto or manual.");
        this.localPortMode = localPortMode;
        postPropertyChangedEvent("LocalPortMode", LPORT_MODE[localPortMode]);
    }

    public int getLocalPort() {
        return localPort;
    }

    public int getLocalPortMode() {
        return localPortMode;
    }

    /** The host must be a name or address that resolves. */
    protected void verifyIPAddress(String host) throws TMException {
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            displayError("Unknown RemoteHost: " + host + ".");
        }
    }

    /**
     * Set the socket's operating-system buffer (1 send, 0 receive) to the object's buffer size
     * where the object has one.
     */
    protected void enableOSBuffer(int send) {
        if (send == 0 && inputBufferSize > 0)
            setReceiveBufferSize(Math.max(inputBufferSize, 1024));
    }

    public abstract void setReceiveBufferSize(int size);

    /** Write the text in blocks of the subclass's size; the count written. */
    protected int writeAsciiToNetwork(String dataToWrite) throws Exception {
        int block = getBlockSizeForWrite();
        for (int i = 0; i < dataToWrite.length(); i += block)
            writeData(dataToWrite, i, Math.min(i + block, dataToWrite.length()));
        return dataToWrite.length();
    }

    /**
     * Write numToWrite values, one byte each, in blocks of the subclass's size; the count
     * written. The values are a byte array or an array of numbers.
     */
    protected int writeBinaryToNetwork(Object dataToWrite, int numToWrite, int precision) throws Exception {
        byte[] bytes;
        if (dataToWrite instanceof byte[]) {
            bytes = (byte[]) dataToWrite;
        } else {
            bytes = new byte[numToWrite];
            for (int i = 0; i < numToWrite; i++)
                bytes[i] = (byte) ((Number) java.lang.reflect.Array.get(dataToWrite, i)).intValue();
        }
        int block = getBlockSizeForWrite();
        for (int i = 0; i < numToWrite; i += block)
            writeData(bytes, i, Math.min(block, numToWrite - i));
        return numToWrite;
    }
}
