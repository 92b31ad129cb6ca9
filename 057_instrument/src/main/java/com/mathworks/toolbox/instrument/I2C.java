package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.util.DefaultSyncICProp;
import com.mathworks.toolbox.instrument.util.Displays;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.toolbox.testmeas.util.mwSystem;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>
 * <b> Purpose: </b> To define and implement a I2C Object.
 * 
 */
public abstract class I2C extends InstrumentPrimitiveReader{

    /************************ data members ************************************/

    private static final int SUCCESS = 0;
    
    /**
     * Hold the arguements for the constructor. These are cached at construction time to be used
     * later when the getConstructor is called.
     */
    protected Object fConstructorArgs[] = new Object[3];    
        
    /**
     * Defaults for all properties and defaults verification stuff
     */

    /** default i2c device i2c (Remote) address */
    protected int fRemoteAddress = 0;

    /** id of an i2c device in the dll */
    protected int fId = 0;

    /** default I2C Board Index */
    protected int fBoardIndex = 0;

    /** default bitrate in kHz */
    protected double fBitRate = 100;

    /** default details for board serial property **/
    protected String fBoardSerial= "0";

    /** current value for the pullup resistors setting (index into PULLUP_VALS) */
    protected int fPullupResistors = 1;
    
    /** vendor property */
    protected String fVendor;

    /** Handle to access object configuration data **/
    protected long configurationHandle = 0;

    // Array indexes for jni arrays
    protected static final int ADAPTOR_DLL_NAME = 0;
    protected static final int ADAPTOR_DLL_VERSION = 1;
    protected static final int ADAPTOR_NAME = 2;
    protected static final int VENDOR_DRIVER_NAME = 3;
    protected static final int VENDOR_DRIVER_DESCRIPTION = 4;
    protected static final int VENDOR_DRIVER_VERSION = 5;
 
    /****************** objectICProperties **********************************/
    private static final String[] I2C_ADAPTORS = AdaptorInfo.I2C_ADAPTORS;
    private static final String[] I2C_NAME = AdaptorInfo.I2C_VENDORS;
    
    protected static final Object BOARDINDEXVALUES[] = new Object[] {new Double(0),
                                                                     new Double(8)};

    protected static final Object BOARDSERIALVALUES[] = new Object[] {new Double(0),
                                                                      new Double(Integer.MAX_VALUE)};
    
    /**
     * Each bounds array holds a {minimum, maximum} pair as Double values.
     */
    protected static final Object REMOTEADDRESSES[] = new Object[] {new Double(0), 
                                                                    new Double(7)};
    protected static final Object BITRATES[] = new Object[] {new Double(0), 
                                                             new Double(Double.MAX_VALUE) };
    /**
     * fPullupResistors is an index into this array: 0 is "none" and 1 is "both".
     */
    protected static final Object PULLUP_VALS[] = new Object[] {"none","both"};

    static ICProp objectICProps[] = new ICProp[] {
        new ICProp("Type", "string", "none", "", "i2c", "always",0, 0),  
        new ICProp("BitRate", "double", "bounded", BITRATES, new Double(100.0), "never", 1, 0),
        new ICProp("BoardIndex", "double", "none", BOARDINDEXVALUES, new Integer(0), "always", 1, 0), 
        new ICProp("BoardSerial", "string", "none", BOARDSERIALVALUES, "0", "always", 1, 0), 
        new ICProp("ByteOrder", "string", "enum", byteOVals, "littleEndian", "never", 0, 0),
        new ICProp("PullupResistors", "string", "enum", PULLUP_VALS, "both", "never", 1, 0),
        new ICProp("RemoteAddress", "double", "bounded", REMOTEADDRESSES , new Integer(0), "never", 1, 0),
        new ICProp("Vendor", "string", "none", "", "", "always", 1, 0),
    };
        
	/**
	 * The bundle is loaded when the class is initialized; if it cannot be found, class
	 * initialization fails with MissingResourceException.
	 */
	protected static final ResourceBundle sI2CResources = 
		ResourceBundle.getBundle("com.mathworks.toolbox.instrument." + "resources.RES_I2C");


    /********************** constructors ********************************/
    
    /** create empty object from subclass constructor */
    public I2C() throws TMException{
        // The license check comes before the property list is built.
        if (!IS_TOOLBOX_INSTALLED) {
			displayError("The Instrument Control Toolbox license check failed when trying to execute: 'i2c'.");
		}
        
        // Add Object Specific Properties to default properties
        objectProps =  DefaultSyncICProp.addObjectPropsToDefaultProps(objectICProps);
    }

    /** function to construct i2c object hardwar access
     * through this super class do IC Object construction
     *@param libraryPath adaptor library to load
     *@param vendorName I2C adaptor vendor name
     *@param boardIndex board index (order of vendor cards)
     *@param remoteAddress remote address (address of i2c device)
     */
    I2C(String libraryPath, String vendorName, int boardIndex, int remoteAddress) throws TMException {
		// load adaptor library, if necessary
    	// Do not load adaptor for the test vendor
        if (vendorName.equalsIgnoreCase("test")) { 
            // For the test vendor no library is loaded and fConstructorArgs stays all null, so
            // hardwareInfo reports null for the adaptor name.
            ;
        } else {
            try {
                mwSystem.load(libraryPath);
            } catch (UnsatisfiedLinkError e) {
                // A link failure is handed to displayError and does not escape as an Error.
                displayError(e.getMessage());
            }
            // initialize these after loading the adaptor
            fConstructorArgs[0] = vendorName;
            fConstructorArgs[1] = new Integer(boardIndex);
            fConstructorArgs[2] = new Integer(remoteAddress);
        }
        
        // These fields are set for every vendor, including the test vendor.
        fBoardIndex = boardIndex;
        fRemoteAddress = remoteAddress;
        fVendor = vendorName;
        
		type = "i2c";
        displayName = "I2C connection";
        
        // Add Object Specific Properties to default properties
        objectProps =  DefaultSyncICProp.addObjectPropsToDefaultProps(objectICProps);
        
        // The name joins the board index with the remote address in hex and an "h" suffix, so
        // board 0 with address 80 gives "I2C-0-50h"; the setters and
        // updateObjectSpecificProperties rebuild it with the same format.
        super.name = "I2C-"+fBoardIndex+"-"+Integer.toHexString(fRemoteAddress)+"h";
        
        // check the board serial, pullup resistor mode for errors
        try {
            // The hardware is opened only to read the board serial and pullup setting, then closed
            // again, so a new object is left unopened.
            this.openHardware();
            try {
                fBoardSerial = this.getHardwareBoardSerial(fId);
                fPullupResistors = nativeGetPullupResistors(fId);
            } finally {
                closeHardware();
            }
        } catch (Exception e) {
            // on failure, reset values
            fBoardSerial = "0";
            // Any exception while probing the board leaves the serial at "0" and the pullup index
            // at 0, which is "none" in PULLUP_VALS.
            fPullupResistors = 0;
        }
    }
    
    /*************************** user space methods *********************************************/
    
    /**
     * generates the constructor string for this object
     */
    public String getConstructor() {
        // Unlike the name, the address here is in decimal, so vendor "ni", board 0, address 80
        // gives "i2c('ni', 0, 80);".
        return new String("i2c('"+fVendor+"', "+fBoardIndex+", "+fRemoteAddress+");");
    }
    
    /**
     * generates the description of the constructor used to create this object (user space string)
     */
    public String getConstructorDescription() {
        return "Vendor - "+getVendor()+", BoardIndex - "+Integer.toString(fBoardIndex)+
        ", RemoteAddress - "+getRemoteAddress();
    }
    
    /**
     *@return string of the arguments identifying this object for instrfind
     */
    public String getInstrfindArgs(){
        // The board index and remote address are written in decimal.
        return "('Type', '"+type+"', 'BoardIndex'," + fBoardIndex + ",'RemoteAddress', " + fRemoteAddress + ", 'Tag', '"+tag+"');" ;
    }

    /************************ methods to manage object **************************************/
    
    /**
     * method to handle pre action steps for object disposal
     */
    public void dispose() throws TMException {
        super.dispose();
    }
    
    /**
     * adds instrument to master poller
     */
    protected void addToPoller() {
        Poller.addInstrument((AbstractInstrument)this);
        // The instrument is registered with the poller even when the timer is skipped; the timer
        // is created once, and later calls convert timerPeriod from seconds to milliseconds, 0.5
        // becoming 500.
        if (timerFcn == ACTION) 
            return;
        if (!wasTimerStarted)
            createTimer();
        else{
            timer.setDelay((int) (timerPeriod*1000) );
            timer.reset();
        }
    }
    
    /*********************** methods to open and close i/o with hard device ************************* */
        
    /** opens hardware connection
     */
    public void openHardware() throws Exception {
        
        // get ID for open board
        fId = nativeOpen(fBoardIndex);
        
        // a negative id means the open failed
        if (fId < 0) {
            // fId is reset to 0 before the error is reported, so it never keeps a negative id.
            fId = 0;
            displayError(sInstrumentResources.getString("Instrument.general.openfailed"));
        }
    }

    /** update properties that must be set after open **/
    protected void updatePropsOnOpen() throws Exception {
        try {
            // The bit rate is applied before the pullups; if either throws, the pullup index falls
            // back to 0 ("none") and the error is not passed on.
            setBitRate(fBitRate);
            setPullupResistors(fPullupResistors);
        } catch (Exception e) {
            fPullupResistors = 0;
        }
    }
    
    /** closes hardware connection
     */
    public void closeHardware() throws Exception {
        // After a failed open, fId is 0 and that id is passed on close.
        nativeClose(fId);
    }
    
    /*********************** methods to read and write data to and from hard device ***************** */
    
    public final Object[] hexread(int NumberValues, int Precision, int dfid)
                    throws Exception {
        
        // The result is always a three-slot array {data, count, message}; message is null on
        // success.
        Object[] returnvalue = new Object[3]; // {data, count, message}
        int numBytesToRead = NumberValues;
        
        // status 1 means the object is open.
        if (status != 1) {
    		displayError("OBJ must be connected to the hardware with FOPEN.");
        }
        
        // Check that the requested number of bytes fits in InputBufferSize
        int num = numBytesToRead * DATASIZE[Precision];
        // num is a byte count, for example 4 values of a 2-byte precision give 8 bytes, and it is
        // checked against inputBufferSize before the read.
        if (num > inputBufferSize)
            displayError(sInstrumentResources.getString("Instrument.general.readtoomuch"));
                
        // Any exception raised in this block, including one from the read-failure report below,
        // ends up in returnvalue[2] and is not thrown to the caller.
        try {
            Object[] rawData = nativeReadImpl(fId, configurationHandle,
                                              fRemoteAddress, num);
           
            int thisCount = ((Integer) rawData[1]).intValue();
                        
            if (thisCount > 0) {
                int totalBytesRead = thisCount;

                /*
                 * Update counters.
                 */
                valuesReceived += totalBytesRead;

                /*
                 * Dump the raw data to the record file.
                 */
                writeRawDataToFile(rawData[0], totalBytesRead, Precision, "<",
                                   "", dfid);

                /*
                 * Translate the data.
                 */
               returnvalue[0] = convertBinaryData((byte[]) rawData[0],
                                                   Precision, num);
               // The reported count comes from the requested byte total num, not from thisCount,
               // so it equals NumberValues whenever any bytes were read.
               returnvalue[1] = new Integer(num / DATASIZE[Precision]);
               returnvalue[2] = null;

            } else {
                // A count of zero or less is treated as a failed read.
                displayError(sInstrumentResources
							 .getString("Instrument.general.i2creadfailed"));
            }

        } catch (Exception e) {
            // On failure the caller gets empty data, a count of zero and the exception text.
            returnvalue[0] = "";
            returnvalue[1] = INTEGER_ZERO;
            returnvalue[2] = e.getMessage();
        }
        return returnvalue;
    }

    public final void fwrite(Object anArray, int NumberValues, int Precision,
                             int uevc, int dfid) throws Exception {

        // After the state check, the write must fit in the free output space, for example 10
        // values of a 4-byte precision need outputBufferSize - bytesToOutput of at least 40.
        verifyObjectState();
                
        // Check that the bytes to write fit in OutputBufferSize-BytesToOutput
        if ( (DATASIZE[Precision] * NumberValues) > (outputBufferSize - bytesToOutput))
            throw new TMException("The number of bytes written must be less than or equal to "
                                  + "OutputBufferSize-BytesToOutput.");
              
        // Write binary data
        Object[] returnvalue; //{count, message}
        // Long arrays are narrowed to int per element, which keeps only the low 32 bits, and then
        // go through writeBinary, which checks the transfer mode in uevc.
        if (anArray instanceof Long[]) { 
        	// NumberValues must not exceed the length of the Long array, since elements 0 to
        	// NumberValues-1 are read.
        	int values[] = new int[NumberValues];
        	for (int i = 0; i < values.length; i++) {
				values[i] = ((Long [])anArray)[i].intValue();
			}
        	returnvalue =  writeBinary(values,NumberValues, Precision, uevc);
        	// The count is added before the error check; on a hardware error writeBinarySync
        	// returns zero, so the counter is not raised.
        	valuesSent += ((Integer)returnvalue[0]).intValue();
	        // Dump the data written to the record file. 
        	writeRawDataToFile(values, NumberValues, Precision, ">", "", dfid);
        } else {
        	// All other array types go straight to the synchronous write, so uevc is not checked
        	// on this path.
        	returnvalue =  writeBinarySync(anArray, NumberValues, Precision);
        	valuesSent += ((Integer)returnvalue[0]).intValue();
	        // Dump the data written to the record file. 
	        writeRawDataToFile(anArray, NumberValues, Precision, ">", "", dfid); 
        }

        // An empty message means success; a non-empty one is thrown only after the counters and
        // record file have been updated.
        String message = (String) returnvalue[1]; 
        if ( !message.equals("")) {
        	throw new  TMException(message);
        }
        
        Object o1 = null;
    }

    /**
     * Write binary data to the hardware device, return the count written and an error message
     */
    protected Object[] writeBinarySync(Object data, int count, int precision)
            throws Exception {
        
        int numWritten = 0;
        numWritten = writeBinaryToHardware(data, count, precision);
        
        Object[] returnVal = new Object[2];
        /*
         * A value below the success value is an error code from the hardware.
         */
        if (numWritten < getSuccessValue()){
            returnVal[0] = INTEGER_ZERO;
            returnVal[1] = getErrorMessageFromHardware(numWritten);
        } else {
            returnVal[0] = new Integer(numWritten);
            returnVal[1] = "";
        }
        return returnVal;
    }
    
    /** subclass specific method to handle synch and async data domains
     * @param precision - Precision for translating data
     * @return Object[] return[0] Integer for count of bytes out
     * return [1] String to be used in error message
     */
    protected Object[] writeBinary(Object data, int count, int precision,
                                   int uevc) throws Exception {
        
        // The mode is stored before it is checked, so an invalid mode stays in writeTransferMode
        // after the exception.
        writeTransferMode = uevc;
        
        switch (writeTransferMode) {
            
        // synchronous
        case 0:
            return writeBinarySync(data, count, precision);
        default :
            throw new TMException("Invalid TransferMode specified.");
        }
        
    }

    public static ICProp[] getProperties(){
    	 return DefaultSyncICProp.addObjectPropsToDefaultProps(objectICProps);
    }
    
    /** writes binary data to hardware, as byte array
     * @param data - values to be translated into bytes for output to dll
     * @param count - the numer of values in data
     * @param precision - the precision of the values in data
     * @return Integer number of values successfully written to hardware
     */
    protected int writeBinaryToHardware(Object data, int count, int precision)
            throws Exception {
        
        // translate data conversion
        byte mldata[] = BinarySwapBytes.getBinaryDataToWrite(data, precision, byteOrder);
        int numToWrite;
        // When the conversion yields no data, a single zero byte is passed with a count of 0 so
        // the native layer always gets a non-empty array.
        if (mldata == null) { // no data: pass a placeholder byte with a count of 0
            mldata = new byte[1];
            mldata[0] = 0;
            numToWrite=0;
        } else {
        	numToWrite=mldata.length;
        }
                
        // The native result is returned unchanged; negative values are error codes for
        // writeBinarySync to translate.
        int writeSucceededCount = nativeWriteImpl(fId, configurationHandle,
                                                  fRemoteAddress, mldata, numToWrite); 
        
        return writeSucceededCount;
    }

    /**************************** property accessor methods *******************************/

    public String getVendor() {
        
        return fVendor;
    }

    public void setVendor(String vend)  throws TMException{
        displayError(createReadOnlyPropertyError("Vendor")); 
    }

    public int getBoardIndex() throws TMException {
        return fBoardIndex;
    }
    
    public void setBoardIndex(int bi) throws TMException {
        displayError(createReadOnlyPropertyError("BoardIndex"));
    }

    public void setBitRate(double br) throws TMException {
        // Bitrate in kHz; must be a finite value of at least 1.
        
        if ( br < 1) // 0 is not valid, also handle negative numbers
            displayError(sI2CResources.getString("I2c.opFailed.minimumClockSpeed")); 
        // NaN fails the "< 1" test above, so it and positive infinity are caught here; negative
        // infinity is reported by the minimum check.
        if (Double.isInfinite(br) || Double.isNaN(br))
            displayError(sI2CResources.getString("I2c.opFailed.maximumClockSpeed")); 
        
        // A fractional rate only warns and is then floored, so 99.7 kHz becomes 99 kHz.
        if (Math.floor(br) != br)
            displayWarning(sI2CResources.getString("I2c.warning.nonIntegerRate")); 
        br = Math.floor(br); // output will be integer value regardless
        
        
        //The bitrate can get stored as a fBitRate property for use later. If the object
        //has not been opened, then the bitrate will be passed in to the native I2C dll when next it is opened.
        if (status == 1) {
            //call native code with conenction_id and bitrate
            nativeSetBitRate(fId, configurationHandle, br);
            //get the bitrate back from the jni code
            fBitRate = nativeGetBitRate(fId, configurationHandle);
            //Warn the user if the value returned from the jni is not the same as what was set.
            if (fBitRate != br) {
                // When open, fBitRate holds the rate read back from the hardware, which may differ
                // from the requested one; this warning reports both.
                displayWarning(MessageFormat.format(sI2CResources.getString("I2c.warning.adjustedBitRate"), new Object[]{String.valueOf(br),String.valueOf(fBitRate)} ));
            }
        } else {
        	// set fBitRate to br
        	fBitRate = br;
        }
        
        // post change message 
        postPropertyChangedEvent("BitRate", new Double(fBitRate) );
    }

    public double getBitRate() {
        
        // returns the stored bitrate
        return fBitRate;
    }
    
    /**
     * Returns the value that indicates a successful operation.
     */
    protected int getSuccessValue(){
        return 0;
    }

    // Pullup resistors
    public int getPullupResistors() throws TMException {
        // When open the hardware value is returned without updating the cached fPullupResistors.
        if (status == 1) {
            return nativeGetPullupResistors(fId);
        } else {
            return fPullupResistors;
        }
    }
    public void setPullupResistors(int pp) throws TMException {
        // When closed nothing is sent to the hardware; the value is only cached and applied by
        // updatePropsOnOpen on the next open.
        if (status == 1 && nativeSetPullupResistors(fId, pp) < 0) {
            displayError(sInstrumentResources
                         .getString("Instrument.general.operationfailed"));
        } else {
            fPullupResistors = pp;
            // pp indexes PULLUP_VALS, so only 0 ("none") and 1 ("both") are valid here;
            // fPullupResistors is already set before the lookup.
            postPropertyChangedEvent("PullupResistors", PULLUP_VALS[fPullupResistors]);   
        }
    }
    
    public void setBoardSerial(double serial) throws TMException {
        displayError(createReadOnlyPropertyError("BoardSerial"));
    }
    
    public String getBoardSerial() throws TMException {
        if (status == 1) {
            return getHardwareBoardSerial(fId);
        } else {
            return fBoardSerial;
        }
    }

    /**
     * For example, address 80 is shown as "50h".
     */
    public String getRemoteDisplayAddress() {
        return Integer.toHexString(fRemoteAddress)+"h";
    }

    public int getRemoteAddress() {
        return fRemoteAddress;
    }

    /* parse a decimal string into the remote address */
    public void setRemoteAddress(String ra) throws TMException {
        int serialint = 0;
        try {
            // The string is parsed as decimal, so "80" gives address 80, shown as "50h".
            serialint = Integer.parseInt(ra);
        } catch (NumberFormatException e) {
            displayError(sI2CResources.getString("I2c.RemoteAddress.invalidString"));
        }
        // serialint is an int, so the upper bound always holds and only negative values fail.
        if (!(serialint>=0 && serialint<=Integer.MAX_VALUE)) {
            displayError(sI2CResources.getString("I2c.RemoteAddress.outOfBounds")); 
        } else
            fRemoteAddress = serialint;
        
        // also change name
        setName("I2C-"+fBoardIndex+"-"+Integer.toHexString(fRemoteAddress)+"h");
        
        // The name and event use fRemoteAddress, which stays unchanged when the range check fails.
        postPropertyChangedEvent("RemoteAddress", new Integer(fRemoteAddress));
    }
    
    public void setRemoteAddress(int ra) throws TMException {
        
        // As with the string form, only negative addresses fail; this accepts values above the 0
        // to 7 bound listed in REMOTEADDRESSES.
        if (!(0<=ra && ra<=Integer.MAX_VALUE))
            displayError(sI2CResources.getString("I2c.RemoteAddress.outOfBounds")); 
        else
            fRemoteAddress = ra;
        
        // also change name
        setName("I2C-"+fBoardIndex+"-"+Integer.toHexString(fRemoteAddress)+"h");
        
        postPropertyChangedEvent("RemoteAddress", new Integer(fRemoteAddress));
    }
    // the timeout is kept by the adaptor
    public void setHardwareTimeout(double timeout) throws TMException {
        // Seconds are truncated to whole milliseconds, 1.5 s becomes 1500 ms and 0.0005 s becomes
        // 0; the stored timeout is whatever the adaptor returns, converted back to seconds.
        this.timeout = nativeSetHardwareTimeout(fId, fBoardIndex, (int)(timeout * 1000))/1000.0;
        // new BigDecimal(double) keeps the exact binary value of the double, so a timeout such as
        // 0.1 s shows a long decimal expansion.
        postPropertyChangedEvent("HardwareTimeout", new BigDecimal(this.timeout));
    }
    
    public double getHardwareTimeout() {
        double toi = nativeGetHardwareTimeout(fId)/1000.0;
        // A zero or negative value from the adaptor is reported as 0.
        if (toi > 0.0) return toi;
        else return 0.0;
    }

    /******************* display and getProperties methods ***********************************/
            
    /** requests relevant hardware info from hard device
     *@param adaptorDllName name of the adaptor library
     *@param adaptorDllVersion unused
     *@param adaptorName unused
     *@return array of hardware info entries
     */
    public Object[] hardwareInfo(String adaptorDllName, String adaptorDllVersion,
            String adaptorName) throws TMException {

		// Slots 0 to 2 and 5 come from the constants, slot 6 from HwInfo(4), slot 7 and slot 3
		// from findAllBoards, and slot 4 from the constructor template below.
		Object[] o = new Object[8];
		
		o[ADAPTOR_DLL_NAME] = adaptorDllName; // e.g., nidaq.dll
		o[ADAPTOR_DLL_VERSION] = jarVersion(); // e.g., 3.6.8
		o[ADAPTOR_NAME] = fConstructorArgs[0]; // e.g., ni
		// query hw
		o[VENDOR_DRIVER_VERSION]=HwInfo(3); // e.g., nidaqmx 7.0 
		o[6]=HwInfo(4); // e.g., NI-DAQmx
		
		// get Board info
		try {
			// boards[0] goes to slot 7 and boards[1] to slot 3; if the search throws TMException
			// both are null.
			Integer[][] boards = findAllBoards();
			o[7] = boards[0];

			o[3] = boards[1];
		} catch (TMException e) {
			o[7] = null;
			o[3] = null;
		}
		o[4] = "i2c('"+fConstructorArgs[0]+"', BoardIndex, RemoteAddress);"; // e.g., i2c('ni', BoardIndex, RemoteAddress);
		
			return o;
		}
    
    /** 
     * Collects the property value pairs that differ from the defaults and returns them.
     */
    public Object[] getNonDefaultPVPairs() {
        Vector pvPairs = new Vector();
        addPVPair(pvPairs,"ByteOrder",BYTE_ORDER[byteOrder]);       
        addPVPair(pvPairs,"InputBufferSize",inputBufferSize);
        addPVPair(pvPairs,"ObjectVisibility",bool2OnOff(objectVisibility));
        addPVPair(pvPairs,"OutputBufferSize",outputBufferSize);
        addPVPair(pvPairs,"RecordDetail",RECORD_DETAIL[recordDetail]);
        addPVPair(pvPairs,"RecordMode",RECORD_MODE[recordMode]);
        addPVPair(pvPairs,"RecordName",recordName);
        addPVPair(pvPairs,"Tag",tag);
        addPVPair(pvPairs,"Timeout",timeout);
        addPVPair(pvPairs,"TimerPeriod",timerPeriod);
        return pvPairs.toArray();
    }
    
    /***************** methods for gui change name ************************************/  
    
    protected void updateObjectSpecificProperties(ICProp[] props) {
        String propName;
        
        // The defaults are refreshed from the current fields so the property defaults match this
        // object.
        for(int i=0; i<props.length;i++) {
            
            propName = props[i].name;
            if (propName.equals("Name"))
                props[i].setDefaultValue("I2C-"+fBoardIndex+"-"+Integer.toHexString(fRemoteAddress)+"h");
            else if (propName.equals("BoardIndex")) 
                props[i].setDefaultValue(fBoardIndex);
            else if (propName.equals("BoardSerial")) 
                props[i].setDefaultValue(fBoardSerial);
            else if (propName.equals("RemoteAddress")) 
                props[i].setDefaultValue(fRemoteAddress);
            else if (propName.equals("PullupResistors")) 
                props[i].setDefaultValue(fPullupResistors);
            else if (propName.equals("Vendor")) 
                props[i].setDefaultValue(fVendor);
        }
    }
    
    /** prints the current i2c object status to the command window
     */
    public void display() {
        String newline = LINESEP, retdata="";
        // An invalid object prints only the invalid-object text.
        if (!isvalid()) {
            System.out.println(Displays.invalidDisplay()); 
            return;
        }
        // BitRate is cast to int for display and the remote address is shown in hex with an "h"
        // suffix.
        retdata = newline
            + "   I2C Object : "
            + name + newline
            + newline
            + "   Communication Settings " + newline
            + "      BoardIndex          " + fBoardIndex + newline
            + "      BoardSerial         " + fBoardSerial + newline
            + "      BitRate:            " + (int)fBitRate + " kHz" + newline
            + "      RemoteAddress:      " + Integer.toHexString(fRemoteAddress)+'h' + newline
            + "      Vendor:             " + fVendor + newline
            + newline
            + newline
            + "   Communication State " + newline                
            + "      Status:             " + STATUS_ENUM[status] + newline
            + "      RecordStatus:       " + 
            RECORD_STATUS_ENUM[bool2int(recordStatus)] + newline
            + newline
            + "   Read/Write State  " + newline
            + "      TransferStatus:     " + 
            TRANSFER_STATUS_ENUM[transferStatus] + newline
            + newline;     
            System.out.println(retdata); 
    }
    
    /** Prints the list of publicly configurable object properties and their values
     * to command window
     */
    public String setDisplay() {
        
        return "    ByteOrder: [ {littleEndian} | bigEndian ] "+ LINESEP
            + "    InputBufferSize"+ LINESEP
            + "    Name"    + LINESEP
            + "    ObjectVisibility: [ {on} | off ] " + LINESEP
            + "    OutputBufferSize"   + LINESEP
            + "    RecordDetail: [ {compact} | verbose ]"    + LINESEP
            + "    RecordMode: [ {overwrite} | append | index ]"    + LINESEP
            + "    RecordName"   + LINESEP
            + "    Tag"   + LINESEP
            + "    Timeout" + LINESEP
            + "    TimerFcn: string -or- function handle -or- cell array"    + LINESEP
            + "    TimerPeriod"    + LINESEP
            + "    UserData"    + LINESEP
            + "    "    + LINESEP
            + "    I2C specific properties:" + LINESEP
            + "    BitRate" + LINESEP
            + "    BoardIndex" + LINESEP
            + "    BoardSerial" + LINESEP
            + "    PullupResistors [ {both} | none ]" + LINESEP
            + "    RemoteAddress" + LINESEP
            + "    TargetPower [ {both} | none ]" + LINESEP
            + "    Vendor"    + LINESEP
            + "       " + LINESEP;
    }
	
    /**
    * This command finds the adaptors which the current installed Instrument Toolbox supports. It does this by first checking 
    * for the existence of the given folder. Next it uses reflection to load each of the adaptors. If an adaptor 
    * fails to load, it is left out of the result. The empty catch blocks are intended: the caller only
    * wants to know the set of valid adaptors.
    * 
    *@param dllPath - the folder containing the adaptor libraries
    *@return the valid I2C adaptors for this platform, or null if the folder does not exist
    */
    public static String[] findValidAdaptors(String dllPath) throws Exception {
        ArrayList adaptors = new ArrayList();
        for (int i = 0; i < I2C_ADAPTORS.length; i++) {
            // The folder is checked on every pass; if it is missing, null is returned, but an
            // empty adaptor list returns an empty array.
            if (!new File(dllPath).exists()) {
                return null;
            } else {
                final String fullpath = Instrument.extension();
                try {
                    // The class name is "I2C" plus the uppercased vendor, and I2C_NAME must be at
                    // least as long as I2C_ADAPTORS since both share index i; the constructor
                    // loads the library and probes board 0.
                    final I2C t = (I2C) Class.forName("com.mathworks.toolbox.instrument.I2C" + I2C_NAME[i].toUpperCase()).getDeclaredConstructor(String.class, String.class, int.class, int.class).newInstance(dllPath + Instrument.FILESEP + I2C_ADAPTORS[i] + fullpath,I2C_NAME[i].toLowerCase(), new Integer(0), new Integer(0));
                    // A vendor is added only if construction succeeds; an exception from dispose
                    // is still caught but the vendor stays in the list.
                    adaptors.add(I2C_NAME[i]);
                    t.dispose();
                } catch (Exception e) {
                } catch (UnsatisfiedLinkError le) { // couldn't find lib
                } 
            }
        }

        // The result is empty when no adaptor could be constructed.
        return (String[]) adaptors.toArray(new String[adaptors.size()]);
    }
    
    protected String getErrorMessageFromHardware(int errorCode){
        return nativeGetErrorMessageFromHardware(errorCode);
    }
    
    protected void disposeMLArrayRefs() {
        // No disposable arrays
    }
    
    public String [] getBrowserInfo()
    {
        return new String [] { "Vendor:" , fVendor , "RemoteAddress:", Integer.toHexString(fRemoteAddress)};
    }
    
    /**
     * Here the address carries a "0x" prefix, while getBrowserInfo gives bare hex digits.
     */
    public String getBrowserString() { 
        return fVendor + ":" + fBoardSerial + ":[Remote Address: 0x" +  
                  Integer.toHexString(fRemoteAddress) + "]"; 
    } 

    /**
     * Finds the boards of this instrument type that are connected.
     * @return board information; entries 0 and 1 are reported by hardwareInfo
     * @throws TMException Can throw if there is an error when finding the boards.
     */
     abstract Integer [][] findAllBoards() throws TMException;
    
    
    
    /**
     * Returns information about the type of i2c slave it is connected to
     * The user has to manually establish communication with the slave device and tell MATLAB if an ACK
     * is received on the device.
     * @throws TMException if the query fails
     */
    public abstract boolean hasI2CSlaveReturnedAck() throws TMException;
    
    /**
     * Returns hardware info from i2c adaptor
     *@param which_info - refers to index in hardwareInfo array this should be returned correctly
     */
    protected abstract String HwInfo(int which_info);
    
    /**
     * A negative id means the open failed; openHardware checks for this.
     */
    protected abstract int nativeOpen(int boardIndex) throws TMException;
 
    /** Closes connection with indicated ID.
     * @param id The id to close.
     * @return int driver specific status
     * @throws TMException if the close fails
     */
    protected abstract int nativeClose(int id) throws TMException;
    
    /** reads data bytes from the named i2c devices.
     * @param id connection id for i2c open port
     * @param configurationHandle handle to the configuration data
     * @param remoteAddress address of the i2c device
     * @param byteCount number of bytes to read
     * @return the data read and the count of bytes read
     * @throws TMException if the read fails
     */
    protected abstract Object[] nativeReadImpl(int id, long configurationHandle, int remoteAddress, int byteCount) throws TMException;
    
    /** writes data bytes to the named i2c devices.
     * @param id connection id for i2c open port
     * @param configurationHandle handle to the configuration data
     * @param remoteAddress address of the i2c device
     * @param data the data bytes to write to the i2c port.
     * @param numToWrite number of bytes to write
     * @return count of bytes written, or a negative error code
     * @throws TMException if the write fails
     */
    protected abstract int nativeWriteImpl(int id, long configurationHandle, int remoteAddress,
            byte[] data, int numToWrite) throws TMException;    
    
    /** searches for all i2c boards present on hardware.
     * @return the boards found
     * @throws TMException if the search fails
     */
    protected abstract int[] nativeFindBoards() throws TMException;
    
    /**
     * returns board serial number of the open board with the given id
     */
    protected abstract String getHardwareBoardSerial(int id) throws TMException;
    
    /**
     * uses hw handle to query actual bitrate of open device
     * @param id the handle to communicate with the hardware
     * @return double the bitrate 
     */
    protected abstract double nativeGetBitRate(int id, long configurationHandle) throws TMException;
    
    /**
     * sets the actual bitrate for board connection
     */
    protected abstract double nativeSetBitRate(int id, long configurationHandle, double bitRate) throws TMException;

    /**
     * Get the state of the Pullup Resistors
     * @param id the handle to communicate with the board
     * @return int the pullup resistors setting
     * @throws TMException if the query fails
     */
    protected abstract int nativeGetPullupResistors(int id) throws TMException;
    
    /**
     * Set the pullup resistors setting
     * @param id the handle to communicate with the board
     * @param PullupResistors the new setting
     * @return a negative value on failure
     * @throws TMException if the operation fails
     */
    protected abstract int nativeSetPullupResistors(int id, int PullupResistors) throws TMException; 

    /**
     *  Sets the length of time for a timeout error in ms
     * @param boardHandle the handle to communicate with the board
     * @param vendorBoardId the board index
     * @param when value is in milliseconds
     * @return the timeout in milliseconds
     * @throws TMException if the operation fails
     */
     protected abstract int nativeSetHardwareTimeout(int boardHandle, int vendorBoardId, int when) throws TMException;
    
    /**
     *  returns length of time (in ms) that must hasve passed before error occurs
     * @param boardHandle the handle to communicate with the board
     */
     protected abstract int nativeGetHardwareTimeout(int boardHandle);
    
    /**
     * method to be overriden by children to query dll with error code
     * @param errorCode
     * @return String containing hardware specific error message
     */
    protected abstract String nativeGetErrorMessageFromHardware(int errorCode);

} // END OF I2C CLASS DEFINITION
