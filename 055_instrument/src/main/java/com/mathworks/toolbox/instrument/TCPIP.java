/*
 * Manages one TCP/IP client connection to an instrument, on top of the Network base class. The
 * constructor checks the remote port, fills in a default host and name, and merges the
 * TCPIP-specific property table into the defaults. openHardware opens a Socket and wraps its
 * streams. The write methods push bytes through dataOutputStream and the read methods pull them
 * from dataInputStream. closeHardware tears all of this down again. The socket and stream fields
 * are null until a successful open and are reset when closed, and the TransferDelay value kept
 * while closed is applied to the socket later by updatePropsOnOpen.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.instrument.util.DefaultICProp;
import com.mathworks.toolbox.instrument.util.Displays;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

/** Transmission Control Protocol Internet Protocol
 * 
 */
public class TCPIP extends Network  implements ActionListener {
    
    // Default remote port.
    public static final int DEFAULT_TCP_RPORT = 80;
    
    /**
     * Upper limit on bytes per single write, returned by getBlockSizeForWrite.
     */
    protected final static int ETHERNET_BLOCK_SIZE = 1408;
    
    /**
     * True means TCP_NODELAY stays off on the socket, so Nagle's algorithm keeps batching small
     * writes; the default matches the "on" default in objectICProps.
     */
    private boolean     transferDelay   = true;
      
    /**
     * Null while closed; setTransferDelay uses this to choose between only storing the value and
     * also applying it to the socket.
     */
    private     Socket       socketTCPIP   = null;
    
    
    /**
     * All the input wrappers read from the same socket stream, so bytes consumed through one of
     * them are gone for the others.
     */
    private     LineInputStream  lineInputStream;
    private     InputStream      inputStream;
    private     DataInputStream  dataInputStream;
    /**
     * The writer and data stream both wrap this stream; the binary and string write paths here go
     * through dataOutputStream.
     */
    private     OutputStream     outputStream;
    private     OutputStreamWriter     outputStreamWriter;
    private     DataOutputStream dataOutputStream;    
    
    
    /** Construct a default TCPIP object.
     */
    public TCPIP() {
        // Passes itself to deleteInstrumentObject, the same call the two-argument constructor
        // makes before it rejects a bad port.
        super();
        deleteInstrumentObject(this);
    }
    /** Construct a TCPIP object.
     */
    public TCPIP( String remoteHost, 
                         int remotePort) throws TMException {
        super();
        
        // Reports an error when the toolbox flag is false, before any argument is checked.
        if(!IS_TOOLBOX_INSTALLED)
           displayError("Undefined function or variable 'tcpip'.");
        
        // Ports outside 1..65535, for example 0 or 70000, remove the object and throw, so
        // remotePort is never assigned an invalid value here.
        if(!verifySetRange(remotePort,1,65535)) {
            deleteInstrumentObject(this);
            throw new TMException("RemotePort must range between 1 and 65535.");
        }
        this.remotePort = remotePort;
        
        if (remoteHost == null || remoteHost.length() == 0)
            remoteHost = "127.0.0.1";
        
        this.remoteHost = remoteHost;
        type = "tcpip";
        name =  "TCPIP-" + remoteHost;
        displayName = "tcpip";
        // Merges the class-specific table below with the shared default properties.
        objectProps = DefaultICProp.addObjectProps(objectICProps);
        byteOrder = 1;
        
    }
    
    /** Gets all of the non-default Property-Value pairs.
     */
    public Object[] getNonDefaultPVPairs() {
        // Starts from the base pairs and appends TCPIP pairs, so the result alternates name,
        // value.
        Vector pvPairs = getPVPairs();
        
        addPVPair(pvPairs, "LocalHost", localHost);
        addPVPair(pvPairs, "LocalPortMode", LPORT_MODE[localPortMode]);
        addPVPair(pvPairs, "ReadAsyncMode", RA_MODES[readAsyncMode]);
        addPVPair(pvPairs, "TransferDelay", bool2OnOff(transferDelay));
        
        // These checks are made here instead of by addPVPair: for example a terminator of 13 adds
        // "Terminator", 13, while the default 10 adds nothing.
        if (localPort != 0){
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
        
        // Copies the Vector into an array in the same order so names and values stay paired.
        int numVals = pvPairs.size();
        Object[] outVals = new Object[numVals];
        for (int i = 0; i < pvPairs.size(); i++) {
            outVals[i] = pvPairs.elementAt(i);
        }
        return outVals;
    }
    
    /**
     * Sets the TCPIP TransferDelay property.
     * When TransferDelay is off, TCP_NODELAY is enabled on the socket.
     * 
     */
    public void setTransferDelay(boolean transferDelay) throws TMException {
        // While closed, the value is only stored and announced; updatePropsOnOpen pushes it to the
        // socket after opening.
        if(socketTCPIP == null){
            this.transferDelay = transferDelay;
            postPropertyChangedEvent("TransferDelay", bool2OnOff(this.transferDelay));
        }
        else {
            // The socket is changed first, so if it throws SocketException the field keeps its old
            // value and no change event is posted.
            try {
                this.setHardwareTcpNoDelay(transferDelay);
                this.transferDelay = transferDelay;
                postPropertyChangedEvent("TransferDelay", bool2OnOff(this.transferDelay));
            }
            catch(SocketException e) {
                displayError("TransferDelay could not be set.");
            }
        }
    } 
    
    /**
     * Set TransferDelay in the instrument hardware.
     */
    private void setHardwareTcpNoDelay(boolean tGetDelay) throws SocketException{
        // The flag is inverted: TransferDelay on (true) calls setTcpNoDelay(false), and
        // TransferDelay off enables TCP_NODELAY.
        socketTCPIP.setTcpNoDelay(!tGetDelay);
   
    }   
    /**
     * Gets the TransferDelay property.
     */
    public boolean getTransferDelay() {
        return transferDelay;
    }
    /* -------------
     * NAME PROPERTY
     * -------------
     */
    /**
     * Determine whether the name is in the default format.
     */
    protected void nameStandardFormat(){
        // True only when the name is exactly "TCPIP-" followed by the current remoteHost, meaning
        // it was never customised.
        nameStandardFormat =  name.equals("TCPIP-" + remoteHost);
        
    }
    /**
     * If name has not been specified by the user then update name with changes
     * to remoteHost.
     */
    protected void updateNameProperty(){
        // Only a default-format name follows remoteHost, so a name set by the user is left
        // untouched.
        if (nameStandardFormat){
            setName( "TCPIP-" + remoteHost);
            // Sets the flag again after setName so the name keeps tracking remoteHost on later
            // host changes.
            nameStandardFormat = true;
        }
    }
    

    /**
     * Timer callback: stamps the event time and fires the "Timer" event with code 6 unless
     * timerFcn is the ACTION value.
     */
    public void actionPerformed(ActionEvent e){
        eventTime = Calendar.getInstance();
        if(timerFcn != ACTION){
            ICEvent event = new ICEvent("Timer",constructClockVector(eventTime));
            executeEvent(6,"Timer",eventTime,event);
        }
    }

    protected void createTimer(){
        // timerPeriod is in seconds and converted to milliseconds, so 0.5 gives 500; the int cast
        // truncates, so 0.0005 gives 0.
        timer = new Timer((int)(timerPeriod*1000.0),this, 1, Thread.NORM_PRIORITY, "TCPIPTimer");    
        timer.start();    
        wasTimerStarted = true;
    }

    /**
     * The buffer-size accessors need an open socket; only SocketException is caught, and it is
     * ignored.
     */
    public void setSendBufferSize(int sendBufferSize){

        try{
            this.socketTCPIP.setSendBufferSize(sendBufferSize);
        }catch(SocketException e) {}

    }
    /**
     * Returns 0 when the socket reports a SocketException.
     */
    public int  getSendBufferSize()
    {
	int result= 0;

	try{
	    result = socketTCPIP.getSendBufferSize();
	    }catch(SocketException e) {}

	return result;
    }
    public void setReceiveBufferSize(int receivelBufferSize){

        try{
            this.socketTCPIP.setReceiveBufferSize(receivelBufferSize);
        }catch(SocketException e) {}

    }
    public int  getReceiveBufferSize()
    {
	int result= 0;

	try{
	    result = socketTCPIP.getReceiveBufferSize();
	    }catch(SocketException e) {}

	return result;
    }

    /**
     * Open TCPIP connection
     */
    public void openHardware() throws IOException, ConnectException, TMException {
        try {
            // In manual port mode a local port of 0 is rejected before any connection attempt.
            if((getLocalPortMode() == 1) && (localPort == 0))
                displayError("LocalPort must be an integer ranging from 1 to 65535.");
            
            verifyIPAddress(remoteHost);
            
            // Resolves the remote name once, so the three branches below share one address.
            InetAddress inetaddressRemote = InetAddress.getByName(remoteHost);
            
            // Empty LocalHost in auto mode lets the OS pick both local address and port; empty
            // LocalHost in manual mode binds this machine's address to localPort; otherwise the
            // socket binds to the named LocalHost with localPort, and a port of 0 there lets the
            // OS choose one.
            if(localHost.equals("") && localPortMode == 0){
                socketTCPIP = new Socket(inetaddressRemote,remotePort);
            }
            else if( localHost.equals("") && localPortMode == 1){
                socketTCPIP = new Socket(inetaddressRemote, remotePort, InetAddress.getLocalHost(), localPort);
            }
            else{
                socketTCPIP = new Socket(inetaddressRemote, remotePort, InetAddress.getByName(getLocalHost()), localPort);
            }
            enableOSBuffer(1);
            enableOSBuffer(0);
            // Reads back the port actually bound so LocalPort shows the OS-chosen value after an
            // auto-mode open.
            localPort = socketTCPIP.getLocalPort();
            
            inputStream = socketTCPIP.getInputStream();
            if(inputStream == null)
                throw new IOException("Input Stream could not be opened.");
            
            // Line-based and binary readers share the one socket stream.
            lineInputStream = new LineInputStream(inputStream);
            dataInputStream = new DataInputStream(inputStream);
            
            outputStream = socketTCPIP.getOutputStream();
            if(outputStream == null)
                throw new IOException("Output Stream could not be opened.");
            outputStreamWriter = new OutputStreamWriter(outputStream);
            dataOutputStream = new DataOutputStream(outputStream);
        }
        
        catch (UnknownHostException e) {//unknown host
            // Resolves each host again to report which one failed, checking the remote host first;
            // if both now resolve, nothing is rethrown.
            try {
                InetAddress.getByName(remoteHost);
            } catch(UnknownHostException ue) {
                throw new IOException("Unknown RemoteHost: " + remoteHost + ".");
            }
            
            try {
                InetAddress.getByName(getLocalHost());
            } catch(UnknownHostException ue) {
                throw new IOException("Unknown LocalHost: " + getLocalHost() + ".");
            }
        }
        


    }
    /** Close TCPIP connection.
     */
    public void closeHardware() throws Exception {
        // Stops polling before the socket closes so no reads are attempted on a closing
        // connection.
        Poller.removeInstrument(this);
        
        // The timer is held only when createTimer has run, since timer may otherwise never have
        // been built.
        if (wasTimerStarted)
            timer.hold();
        
        // Closing a Socket also closes its streams, so the closes below act on streams that may
        // already be closed.
        socketTCPIP.close();
        socketTCPIP     = null;
        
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
        
        if (outputStream != null)
            outputStream.close();
        
        // IllegalStateException from closing the output wrappers is ignored so the remaining
        // wrapper still gets closed.
        try {
            if (dataOutputStream != null)
                dataOutputStream.close();
        }catch (IllegalStateException e) {};
        
        try {
            if (outputStreamWriter != null)
                outputStreamWriter.close();
        }catch (IllegalStateException e) {};
    }
    
    
    /** Prepare Instrument Object for deletion.
     */
    protected void disposeMLArrayRefs(){
        
        superDisposeMLArrayRef();
        terminatorObject.dispose();
        // Detaches this object from the timer so no Timer events reach it after disposal.
        if(timer!=null) timer.removeActionListener(this);    
    }
    /** Update properties.
     */
    public void updatePropsOnOpen() throws Exception {
        // Applies the TransferDelay stored while closed to the newly opened socket.
        this.setHardwareTcpNoDelay(transferDelay);
    }
    
    /** Flush the hardware input.
     */
    protected void hardwareFlushInput(){
        // Discards buffered line input; does nothing while closed.
        if (lineInputStream != null)
            lineInputStream.flush();
    }
    
    /** Get the instrument constructor arguments.
     */
    final public Object[] constructorargs() {
        // Mirrors the two-argument constructor: host string, then port.
        Object[] values = new Object[2];
        values[0] = getRemoteHost();
        values[1] = new Integer(getRemotePort());
        return values;
    }
    /** Get the instrument constructor.
     */
    final public String getConstructor() {
        // For host "localhost" and port 80 this yields tcpip('localhost', 80);
        return("tcpip('" + getRemoteHost() +
                "', " + getRemotePort() + ");");
    }
    /** Get the instrument simple constructor.
     */
    public String getConstructorDescription() {
        return(
        "Remote Host - "     + getRemoteHost()     + ", " +
        "Remote Port - "     + remotePort);
    }
    /** Get the instrument FINDINSTR simple constructor.
     */
    public String getInstrfindArgs() {
        // Builds a property-value argument list from Type, RemoteHost, RemotePort and Tag.
        return("('Type', '" + type +    "', " +
               "'RemoteHost', '"      + remoteHost + "', " +
               "'RemotePort', "       + remotePort +  ", " +
               "'Tag', '"        + tag            +  "');");
    }
    /** Get the max number of bytes allowed for a single write operation.
     */
    protected int getBlockSizeForWrite(){
        return ETHERNET_BLOCK_SIZE;
    }
    /** Write data to the TCPIP socket.
     */
    protected void writeData(String dataToWrite, int i, int j) throws Exception {
        // Here j is an end index, not a length; the substring is encoded with the platform default
        // charset, so non-ASCII text can give more than j - i bytes.
        byte[] b = dataToWrite.substring(i,j).getBytes();
        dataOutputStream.write(b, 0, b.length);
        dataOutputStream.flush();
    }
    /** Write data to the TCPIP socket.
     */
    protected void writeData(byte bytesToWrite[], int i, int j) throws Exception {
        // Unlike the String overload, j is a byte count starting at offset i; each call flushes so
        // data leaves immediately.
        dataOutputStream.write(bytesToWrite, i, j);
        dataOutputStream.flush();
    }

    /** Write ascii command to hardware.
     */
    protected int writeAsciiToHardware(String dataToWrite){
        // An IOException marks the transfer as stopped and closes the object, returning code -5,
        // or -6 if fclose itself throws TMException; any other failure returns code -1.
        try {
            return writeAsciiToNetwork(dataToWrite);
        }catch (IOException e){//socket has been closed
            updateWriteTransferStatus(false);
            try {
                fclose();
                return returnWriteErrorCode(-5);
            }catch (TMException m) {//error occured during fclose()
                return returnWriteErrorCode(-6);
            }
        } catch (Exception e) {
            return returnWriteErrorCode(-1);
        }
    }
    
    /** Write binary command to hardware.
     */
    protected int writeBinaryToHardware(Object bytesToWrite, int numToWrite, 
                                        int precision){
        // Uses the same error-code scheme as the ASCII write path.
        try {
            return writeBinaryToNetwork(bytesToWrite, numToWrite,  precision);
        }catch (IOException e){//socket has been closed
            updateWriteTransferStatus(false);
            try {
                fclose();
                return returnWriteErrorCode(-5);
            }catch (TMException m) {//error occured during fclose()
                return returnWriteErrorCode(-6);
            }
        } catch (Exception e) {
            return returnWriteErrorCode(-1);
        }        
    }
    /** Write data during an asynchronous write operation.
     */
    protected int writeAsyncDataToHardware(int currentIndex, int numberToWrite){
        // Writes one chunk of dataToWriteAsync without flushing; returns 0 on success and -9 on
        // any exception.
        try {
            dataOutputStream.write(dataToWriteAsync, currentIndex, numberToWrite);
        }
        catch (Exception ex2){
            return -9;
        }
        return 0;
    }
    /** Clean up steps after an asynchronous write operation completes.
     */
    protected void cleanupWriteAsync(){
        // Fires the OutputEmpty event with code 4 once an async write has finished, unless the
        // callback is the ACTION value.
        if(!outputEmptyFcn.equals(ACTION)){
            eventTime = Calendar.getInstance();
            ICEvent event = new ICEvent("OutputEmpty",constructClockVector(eventTime));
            executeEvent(4,"OutputEmpty",eventTime,event);
        }        
    }
    /** Determine how many bytes are available to be read from the 
     * instrument hardware.
     */
    protected int getBytesAvailableFromHardware(){
        // available() is only an estimate of bytes readable without blocking; any exception,
        // including a null stream while closed, yields 0.
        try {
            return dataInputStream.available();
        }
        catch(Exception e){return 0;}
    }
    /** Read numberToRead bytes from hardware, return the bytes.
     */
    protected byte[] readBytes(int numberToRead){
        // readFully blocks until numberToRead bytes arrive; end of stream or any other failure
        // returns null, so callers must handle null. A count of 0 returns an empty array.
        try {
            byte [] bytes = new byte[numberToRead];
            dataInputStream.readFully(bytes,0,numberToRead);
            return bytes;    
        }
        catch(Exception e){return null;}
    }
    /** Stop the write operation if the operation times out.
     */
    protected void stopHardwareDueToWriteTimeout(){
            // Flushes pending output on a write timeout, ignoring any error from the flush.
            try { hardwareFlushOutput(); }
            catch (Exception e) {}
    }
    
    /**
     * Type is matched case-insensitively and must not be null: "name" or "" puts the host name in
     * slot 0, "address" puts the IP text in slot 0, "both" fills both slots, and any other type
     * leaves both empty. For "localhost" with "ADDRESS", slot 0 gets its IP text. An unknown host
     * leaves slot 0 empty.
     */
    public static String[] resolveHost(String remoteHost, String type) {
        String[] resolvedHost = {"", ""};
        String lowerType = type.toLowerCase();
        
        try{
            InetAddress inetAddress = InetAddress.getByName(remoteHost);
            
            if (lowerType.equals("name") || lowerType.equals("")){
                resolvedHost[0] = inetAddress.getHostName();
            }
            else if (lowerType.equals("address")){
                resolvedHost[0] = inetAddress.getHostAddress();
            }
            else if (lowerType.equals("both")){
                resolvedHost[0] = inetAddress.getHostName();
                resolvedHost[1] = inetAddress.getHostAddress();
            }
        }
        catch (UnknownHostException e){
            resolvedHost[0] = "";
        }
        return resolvedHost;
    }
    
    /** Properties that are specific to the TCPIP class.
     */
    static ICProp[] objectICProps = {
        new ICProp("ByteOrder",                "string","enum",byteOVals, "bigEndian","never",  0,0),
        new ICProp("BytesAvailableFcnMode",    "string","enum",dModeVals, "terminator","whileOpen",  0,0),
        new ICProp("LocalHost",                "string","none",  "","","whileOpen",1,0),
        new ICProp("LocalPort",                "double","bounded",  RPortVals,null,"whileOpen",  1,0),
        new ICProp("LocalPortMode",       "string","enum",PModeVals,"auto","whileOpen",  1,0),
        new ICProp("ReadAsyncMode",            "string","enum",AsyncVals, "continuous","never", 1,0),
        new ICProp("RemoteHost",    "string","none",  "","","whileOpen",1,0),
        new ICProp("RemotePort",    "double","bounded",  RPortVals,new Integer(80),"whileOpen",   1,0),
        new ICProp("Terminator",               "ASCII Value","ASCII Value",AsciiVals,"LF","never",  1,0),
        new ICProp("TransferDelay",          "string","enum",boolVals, "on","never", 1,0),
        new ICProp("Type",                       "string","none",    "",  "tcpip","always",   0,0)
    };
    
    /** Update properties that are specific to TCPIP class.
     */
    protected void updateObjectSpecificProperties(ICProp[] props) {
        // Refreshes the defaults shown for Name, RemoteHost and RemotePort from the current object
        // state.
        String tempName;
        for (int i=0;i<props.length;i++){
            tempName = props[i].name;
            if (tempName.equals("Name")){
                props[i].setDefaultValue( "TCPIP-" + remoteHost);
            }
            else if (tempName.equals("RemoteHost")){
                props[i].setDefaultValue(remoteHost);
            }
            else if (tempName.equals("RemotePort")){
                // A port of 0 keeps the table's static default of 80.
                if (remotePort != 0)
                    props[i].setDefaultValue(new Integer(remotePort));
            }
        }
    }
    
    /** Get the properties.
     */
    public static ICProp[] getProperties() {
        // Returns the shared defaults merged with this class's table, without needing an instance.
        return DefaultICProp.addObjectProps(objectICProps);
    }
    /** Display the instrument.
     */
    public String display(){
        // Each enum array is indexed by the current state value; an invalid object gets the
        // generic invalid display.
        if(isvalid())
            return(
            LINESEP +
            "   TCPIP Object : "+name+ LINESEP +
            LINESEP+
            "   Communication Settings "+LINESEP+
            "      RemotePort:         "+getRemotePort() + LINESEP +
            "      RemoteHost:         "+ getRemoteHost()  + LINESEP +
            "      Terminator:         "+ displayTerminator   + LINESEP +                                          
            LINESEP +
            "   Communication State "+LINESEP+
            "      Status:             "+STATUS_ENUM[status]+LINESEP+
            "      RecordStatus:       "+RECORD_STATUS_ENUM[bool2int(recordStatus)]+LINESEP+                                                                                                     
            LINESEP+
            "   Read/Write State  "+LINESEP+
            "      TransferStatus:     "+TRANSFER_STATUS_ENUM[transferStatus]+LINESEP+                                                                                    
            "      BytesAvailable:     "+bytesAvailable+LINESEP+                                          
            "      ValuesReceived:     "+valuesReceived+LINESEP+                                        
            "      ValuesSent:         "+valuesSent+LINESEP+   
            " "+LINESEP);
        else
            return Displays.invalidDisplay();
            
    }

    /** Display properties that can be configured for the instrument.
     */    
    public String setDisplay(){
        // Braces mark the default choice in each enumerated list.
        return
        Displays.getSetDisplay("terminator")+
        "    TCPIP specific properties:"+LINESEP+
        "    LocalHost"+LINESEP+
        "    LocalPort"+LINESEP+
        "    LocalPortMode: [ {auto} | manual ]"+LINESEP+
        "    ReadAsyncMode: [ {continuous} | manual ]"+LINESEP+
        "    RemoteHost"+LINESEP+
        "    RemotePort"+LINESEP+
        "    Terminator"+LINESEP+
        "    TransferDelay: [ {on} | off ]"+LINESEP+
        " "+LINESEP;
    }
    

}
