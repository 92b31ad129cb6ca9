/*
 * Holds the VISA-specific settings of an instrument object (EOI mode, end-of-string mode and
 * character, timeout, resource name and alias) and sends hardware I/O through the `visa` native
 * binding, using the integer `handle` that openHardware gets from Create. The EOI and EOS setters
 * only store the value while status is 0. Otherwise they push it to the hardware first and keep it
 * only if that call does not throw. addToPoller registers polling and starts or resets the timer,
 * and closeHardware undoes both before releasing handle and defaultRM. Asynchronous reads and
 * writes record their returned ids, so hardwareStopAsync and hardwareFlushOutput can cancel the
 * transfer that transferStatus names.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

/**
 * VISA-specific public properties and functions for VISA objects.
 * <b>Base class : InstrumentAsync</b>
 * 
 *
 */
public abstract class VisaGeneral extends InstrumentAsync implements ActionListener {

    // VISA attribute identifiers
    private static final int EOIMODE  = 100;
    /**
     * These attribute identifiers go as the type argument to the native setters and to Get;
     * getHardwareTimeout reads TIMEOUT back and scales it by 1/1000.
     */
    private static final int EOSMODE  = 101;
    private static final int EOSCHAR  = 102;
    private static final int TIMEOUT  = 104;

    //EOSMode - Macros
    protected static final int NONE        = 0;
    /**
     * READ and WRITE also serve as transferStatus values, which the async stop, flush and
     * action-type code switch on.
     */
    protected static final int READ        = 1;
    protected static final int WRITE       = 2;
    protected static final int READWRITE   = 3;
    /**
     * Indexed directly by eosMode in setEOSMode and getNonDefaultPVPairs, so eosMode must stay in
     * 0–3 to match NONE..READWRITE; nothing here range-checks it.
     */
    protected static final String[] EOSMODES = {"none", "read", "write", "read&write"};

    protected static final int SUCCESS = 0;

    //HardwareInfo Info_Type Macros
    protected static final int ADAPTOR_DLL_NAME          = 0;
    protected static final int ADAPTOR_DLL_VERSION       = 1;
    protected static final int ADAPTOR_NAME              = 2;
    /**
     * Names the six slots of info, in order; the ADAPTOR_* constants index the first three.
     */
    protected static final String[] HWINFO_FIELDS = {
	"adaptordllname", "adaptordllversion", "adaptorname",
	"vendordllname", "vendordriverdescription", "vendordriverversion"};

    /**
     * Appended to the busy-resource message that openHardware builds when isInUse reports the
     * resource taken.
     */
    protected static final String HW_NOT_AVAILABLE_ERROR =
	"Use INSTRHWINFO for a list of available configurations. Use INSTRFIND to "
	+LINESEP+"determine if other instrument objects are connected to the requested instrument.";

    protected static final String[] dModeVals     = {"eosCharCode", "byte"};
    protected static final Object[] eosCVals      = {new Double(0), new Double(255)};
    protected static final String[] EOSMVals = {"none", "read", "write", "read&write"};
    protected static final Object[] AsciiVals     = {eosCVals};

    // String Properties
    protected String alias = "";

    // Boolean Properties
    protected boolean eoiMode = true;

    // Int Properties
    protected int eosCharCode = 10;  //'\n'
    /**
     * The default of 10 matches the "LF" default of eosCharCodeObject, and getNonDefaultPVPairs
     * reports EOSCharCode only when the value differs from 10.
     */
    protected int eosMode = NONE;

    // Transferable Strings
    protected String rsrcName = "";

    /**
     * Every hardware call in this class goes through this binding, paired with handle.
     */
    protected VISA visa;
    protected String visaName;

    // Name Parsing property
    protected boolean useAlias;
    
    /**
     * Second element returned by Create; Close needs it together with handle.
     */
    private int defaultRM;


    /*
      Information about the Vendor of the transport layer and its driver.
      Lazy Load - This information is only retrieved if hwInfo is called by
      the user.
     */
    protected Object[] info = new Object[6];

    //Async Operation
    private int readId = 0;
    /**
     * Ids returned by the async read and write calls, kept so StopAsync can cancel the matching
     * operation; they are updated only on non-negative results.
     */
    private int writeId = 0;
    /**
     * Snapshot of transferStatus taken just before a stop or output flush, so getAsyncActionType
     * can still tell what was running after transferStatus changes.
     */
    private int oldTransferStatus = 0;
    /**
     * Gates Poller registration and removal, and is what supportsAsynchronousOperations reports.
     */
    protected boolean objectPolls = false;
    
    //EOS C char byte form.
    protected byte[] eosCharByteArray = new byte[1];
    
    //EOS C char object form.
    protected Object eosCharCodeObject = "LF";
    
    /**
     * Builds on the base pairs and adds EOIMode and EOSMode through addPVPair. It then appends
     * BytesAvailableFcnMode and EOSCharCode directly only when they are non-default. For example,
     * eosCharCode 13 ends the array with "EOSCharCode", 13.
     */
    public Object[] getNonDefaultPVPairs() {
	Vector pvPairs = getPVPairs();
	addPVPair(pvPairs, "EOIMode", bool2OnOff(eoiMode));
	addPVPair(pvPairs, "EOSMode", EOSMODES[eosMode]);	
	if (bytesAvailableFcnMode == 1)
	    {
		pvPairs.addElement("BytesAvailableFcnMode");
		pvPairs.addElement("byte");
	    }
	if (eosCharCode != 10)
	    {
		pvPairs.addElement("EOSCharCode");
		pvPairs.addElement(new Integer(eosCharCode));
	    }	

	// Copies the Vector element by element into a plain array of the same size for the caller.
	Object[] os = new Object[pvPairs.size()];
			
	for(int i = 0; i < pvPairs.size(); i++)
	    os[i] = pvPairs.elementAt(i);
			
	return os;
    }

 
    /**
     * Alias is read-only: the argument is ignored, alias is never assigned, and a read-only error
     * goes to displayError.
     */
    public void setAlias(String alias) throws TMException {
	displayError(createReadOnlyPropertyError("Alias"));
    }


    public String getAlias() {
	return alias;
    }


    public final void setEOIMode(boolean eoiMode) throws TMException {
	// Status 0 is the closed state: only the field changes. In the open branch the hardware is set
	// first, so a failing native call leaves eoiMode unchanged, posts no event and reports only
	// the exception message.
	if (status == 0) {
	    this.eoiMode = eoiMode;
	    postPropertyChangedEvent("EOIMode", bool2OnOff(this.eoiMode));
	}
	else { //status == OPEN
	    try {
		setHardwareEOIMode(eoiMode);
		this.eoiMode = eoiMode;
		postPropertyChangedEvent("EOIMode", bool2OnOff(this.eoiMode));
	    }
	    catch(Exception e) {
		displayError(e.getMessage());
	    }
	}
    }


    public final boolean getEOIMode() {
	return eoiMode;
    }


    public final void setEOSCharCode(Object eosCharCodeObject) throws TMException {
	
	// The conversion runs before the status branch, so both paths store the same int. The byte
	// array keeps the low 8 bits, so 10 becomes 0x0A. eosCharCodeObject keeps the caller's
	// original form, which getEOSCharCode returns.
	int convertEOSObjectToInt = ASCIITableConverter.convertEOSObjectToInt(eosCharCodeObject);
	
	if (status == 0) {
	    
	    this.eosCharCode = convertEOSObjectToInt;
	    this.eosCharByteArray[0] = (byte)convertEOSObjectToInt;
	    this.eosCharCodeObject = eosCharCodeObject;
	}
	else { //status == OPEN
	    try {
		// The current eosMode goes along with the new character because the native setter takes
		// both.
		setHardwareEOSChar(convertEOSObjectToInt);
		this.eosCharCode = convertEOSObjectToInt;
		this.eosCharByteArray[0] = (byte)eosCharCode;    
		this.eosCharCodeObject = eosCharCodeObject;   
	    }
	    catch(Exception e) {
		displayError(e.getMessage());
	    }
	}
    }


    public final Object getEOSCharCode() {
	return eosCharCodeObject;
    }


    public final void setEOSMode(int eosMode) throws TMException {
	// Same closed/open split as setEOIMode. The EOSMODES lookup for the event means a value
	// outside 0–3 throws ArrayIndexOutOfBoundsException after the field is already assigned.
	if (status == 0) {
	    this.eosMode = eosMode;
	    postPropertyChangedEvent("EOSMode", EOSMODES[this.eosMode]);
	}
	else { //status == OPEN
	    try {
		setHardwareEOSMode(eosMode);
		this.eosMode = eosMode;
		postPropertyChangedEvent("EOSMode", EOSMODES[this.eosMode]);
	    }
	    catch(Exception e){
		displayError(e.getMessage());
	    }
	}
    }


    public final int getEOSMode() {
	return eosMode;
    }


    public void setRsrcName(String rsrcName) throws TMException {
	displayError(createReadOnlyPropertyError("RsrcName"));
    }


    public String getRsrcName() {
	return rsrcName;
    }


    // Used by setEOIMode and updatePropsOnOpen.
    protected void setHardwareEOIMode(boolean eoiMode) throws TMException {
	visa.setProperty(handle, EOIMODE, bool2int(eoiMode));
    }


    protected void setHardwareEOSChar(int eosCharCode) throws TMException {
	// The char and mode setters each pass the other's current value, since the native call
	// configures both together.
	visa.setHardwareEOSChar(handle, EOSCHAR, eosCharCode, eosMode);
    }


    protected void setHardwareEOSMode(int eosMode) throws TMException {
	visa.setHardwareEOSMode(handle, EOSMODE, eosMode, eosCharCode);
    }


    protected void setHardwareTimeout(double timeout) throws TMException {
	visa.setHardwareTimeout(handle, timeout, TIMEOUT);
    }


    protected double getHardwareTimeout() {
	// The attribute value is divided by 1000.0, so 10000 yields 10.0.
	return visa.Get(handle, TIMEOUT) / 1000.0;
    }


    public void actionPerformed(ActionEvent event) {
	// Timer callback that stamps eventTime and fires event 6 with a clock vector built from it,
	// unless timerFcn equals ACTION.
	eventTime = Calendar.getInstance();
	if (timerFcn != ACTION)
	    executeEvent(6, "Timer", eventTime, new ICEvent("Timer", constructClockVector(eventTime)));
    }


    protected void createTimer() {
	// timerPeriod is scaled by 1000 and truncated to int, so 0.5 gives a 500 delay.
	timer = new Timer((int)(timerPeriod * 1000),
					     this,
					     1,
					     5,
					     "VisaGeneralTimer");
	timer.start();
	// The flag lets addToPoller reuse the timer and lets closeHardware hold it.
	wasTimerStarted = true;
    }


    // Hardware Related Operations ***

    protected void openHardware() throws TMException{
	// The availability check runs before Create, so a busy resource is reported with the
	// configuration name and the INSTRHWINFO/INSTRFIND hint.
	if (isInUse())
	    displayError("The specified configuration: " + this.rsrcName +
			 " is not available.  " + LINESEP + HW_NOT_AVAILABLE_ERROR);

	// Create returns null on failure; otherwise element 0 is the session handle and element 1 the
	// resource manager that Close later needs.
	int[] createResult = visa.Create(this, rsrcName);
	if (createResult != null){
	    this.handle = createResult[0];
	    this.defaultRM = createResult[1];
	}
	else{
	    displayError("Could not open VISA object. Use INSTRHWINFO for a list of available configurations.");
	}
	// Element 1 of the alias lookup for visaName is handed to parseName to update the name
	// properties.
	Object[] aliasInfo = visa.GetAliasInfo(visaName);
	if (aliasInfo != null){
	    parseName((String)aliasInfo[1]);
	}
	
    }


    /**
     * Pushes EOI mode and timeout to the freshly opened session, then reads the timeout back so
     * the stored value reflects what the hardware holds.
     */
    protected void updatePropsOnOpen() throws TMException{
	setHardwareEOIMode(this.eoiMode); 
	setHardwareTimeout(timeout);
	timeout = getHardwareTimeout();
    }


    public boolean supportsAsynchronousOperations(){
	return objectPolls;
    }


    protected void addToPoller(){
	// Polling registration comes before the timer check, so objects whose timerFcn is ACTION still
	// get polled.
	if(objectPolls){
	    Poller.addInstrument(this);
	}
	if (timerFcn == ACTION) 
	    return;

	//Handle Timer
	if (!wasTimerStarted)
	    createTimer();
	else {
	    // On a reopen the existing timer is reused, and its delay is refreshed first so a changed
	    // timerPeriod takes effect.
	    timer.setDelay((int)(timerPeriod * 1000));
	    timer.reset();
	}
    }


    /**
     * Reverses addToPoller before releasing the session. A negative Close result is turned into a
     * message through TranslateErrorCode.
     */
    protected void closeHardware() throws TMException{
	if (objectPolls)
	    Poller.removeInstrument(this);

	if(wasTimerStarted)
	    timer.hold();
	
	int closeResult = visa.Close(this.handle, defaultRM);
	if(closeResult < 0)
	    displayError("VISA: " + visa.TranslateErrorCode(handle, closeResult));
    }
	
 
    ///Garbage Collection 
    protected void disposeMLArrayRefs(){
        superDisposeMLArrayRef();
        // Detaching the listener keeps the timer from calling back into this object after
        // disposal.
        if (timer != null)
            timer.removeActionListener(this);
    }


    protected void hardwareStopAsync(){
	// The status is saved before cancelling, and only a read or a write has an id to stop; any
	// other status does nothing.
	oldTransferStatus = transferStatus;
	
	switch(transferStatus){
	case READ:
	    visa.StopAsync(handle, readId);
	    break;
	case WRITE:
	    visa.StopAsync(handle, writeId);
	    break;
	default:
	    //no-op
	}
	
    }
    /**
     * Splits info[0] at its last FILESEP into directory and file name, so "a/b/x.dll" with "/"
     * gives "a/b" and "x.dll". If there is no separator, lastIndexOf returns -1 and substring(0,
     * -1) throws StringIndexOutOfBoundsException.
     */
    public final Object[] constructorargs(){
	
	String str = (String)info[0];
	int index = str.lastIndexOf(FILESEP);
	
	Object[] constructorArgs = new Object[4];

	constructorArgs[0] = str.substring(0, index);
	constructorArgs[1] = str.substring(index+1);
	constructorArgs[2] = rsrcName;
	constructorArgs[3] = alias;

	return constructorArgs;
    }


    public final String getConstructor(){
	// Builds the visa(...) call text, using info[2] as the first argument and rsrcName as the
	// second.
	return "visa('" + info[2] + "', '" + rsrcName + "');";
    }
    
    /* Generates a friendly descriptive String for the instrument Object
     */
    public String getConstructorDescription(){
	return "Vendor - " + info[2] + ", Resource Name - " + rsrcName;
    }

    /**
       Generates a string for the InstrFind/InstrFindAll commands.
    */
    public String getInstrfindArgs(){	
	return "('Type', '" + type + "', 'RsrcName', '" + rsrcName + 
            "', 'Tag', '" + this.tag + "');";
    }

    protected void hardwareFlushInput(){
	//no-op
    }


    /**
     * Only a pending write is stopped here, using writeId; the status is snapshotted first as in
     * hardwareStopAsync.
     */
    protected void hardwareFlushOutput() throws TMException{
	oldTransferStatus = transferStatus;
	
	switch(transferStatus){
	case WRITE:
	    visa.StopAsync(handle, writeId);
	    break;
	default:
	    //no-op
	}
    }


    protected void verifyWriteOperation(int writeStatus) throws TMException{
	visa.verifyWriteOperation(writeStatus, (String)info[2], 
				   type, transferStatus);
    }


    protected void verifyReadOperation() throws TMException{
	visa.verifyReadOperation((String)info[2], 
				 type, transferStatus);
	// transferStatus becomes READ only after verifyReadOperation returns, so a check that throws
	// leaves it unchanged.
	transferStatus = READ;
    }


    /**
     * Only an actionType of 0 is remapped: the current transfer status decides first, then the
     * saved one. WRITE maps to WRITE, READ to 0, and neither to -1. For example, transferStatus 0
     * with oldTransferStatus 2 returns 2.
     */
    public int getAsyncActionType(int actionType, int secondaryType){
	if(actionType == 0){
	    if(transferStatus == WRITE)
		actionType = WRITE;
	    else if (transferStatus == READ)
		actionType = 0;
	    else{
		if (oldTransferStatus == WRITE)
		    actionType = WRITE;
		else if (oldTransferStatus == READ)
		    actionType = 0;
		else
		    actionType = -1; 
	    }
	}
	return actionType;
    }


    protected String getAsciiMessage(Object[] values){
	return getAsciiMessage(values, eosMode, eosCharCode);
    }


    protected String getAsciiMessage(String message){
	return getAsciiMessage(message, eosMode, eosCharCode);
    }


    protected void updateWriteTransferStatus(boolean writing){
	if(writing)
	    transferStatus = WRITE;
	else
	    transferStatus = 0;
    }


    /**
     * The length passed is the String's char count.
     */
    protected int writeAsciiToHardware(String message){
	return visa.Write(this.handle, message, message.length());
    }


    protected int writeBinaryToHardware(Object arrayRef, int size, int precision){
	int numWritten;
	// When the platform and object byte orders differ, the data is swapped first, and -1 is
	// returned if swapping throws. Both branches then write through the same writeBytes call.
	if (platformByteOrder != byteOrder){
	    Object swappedArray = null;
	    try{
		arrayRef = BinarySwapBytes.swap(arrayRef, precision, size);
	    }
	    catch(Exception e){
		return -1;
	    }
	    //Actually write the values to the instrument.
	    numWritten = visa.writeBytes(handle, arrayRef, size, precision);	
	}
	else{//We don't need to do byte swapping
	    numWritten = visa.writeBytes(handle, arrayRef, size, precision);
	}
	
	return numWritten;
    }


    public int writeBinaryToHardwareAsync(byte[] data){
	int result = visa.WriteBinaryByteAsync(this.handle, data, data.length);
	// Negative results are returned to the caller unchanged and leave the previous writeId in
	// place.
	if(result >= 0)
	    writeId = result;
	
	return result ;
    }


    protected String removeTerminator(String message){
	return removeTerminator(message, 0, 0);
    }


    protected Object[] readAsciiFromHardware(int size, double time){
	return visa.Read(handle, size);
    }


    protected Object[] readBinaryFromHardware(int size, double time){
	Object[] readBinaryArray = visa.ReadBinary(handle, size, 0);
        
        return readBinaryArray;
    }


    public byte[] readAsynchronousDataFromHardware(int size){
	return visa.GetAsyncReadData(handle, size);
    }


    public int readBinaryFromHardwareAsync(int size){
	int result = visa.ReadBinaryByteAsync(handle, size);
	if(result >= 0)
	    readId = result;

	return result;
    }


    //This will tell us when the terminator has been read from the instrument.
    //In VISA, one usually doesn't perform indexOf, instead we access the last byte.
    protected int okToGenerateTerminatorBytesAvailableEvent(byte[] recData){
	// Only the last byte is compared, masked with 0xFF so bytes above 127 match: byte -1 equals
	// code 255. Null or empty data yields 0, meaning no event.
	if (recData == null || recData.length == 0){
	    return 0;
	}
	else if((recData[recData.length-1] & 0xFF) == eosCharCode){
	    return 1;
        }
	else {
	    return 0;
	}
    }
    


    protected String getErrorMessageFromHardware(int status){
	return "VISA: " + visa.TranslateErrorCode(handle, status);
    }


    protected int getSuccessValue(){
	return SUCCESS;
    }


    protected String wasAsciiReadSuccessful(String tmp, int size, int count){
	String sync_error = "";
	// Size 0 means read until EOI, which is an error only when nothing was counted and the text
	// exactly filled inputBufferSize. Any other size needs exactly that many chars; for example,
	// size 10 with 6 read gives the early-EOI message. An empty return means success.
	switch(size){
	case 0:
	    if((count == 0) && (tmp.length() == inputBufferSize))
		sync_error = "The input buffer was filled before the EOI line was asserted.";
	    break;
	default:
	    if(tmp.length() != size)
		sync_error = "The EOI line was asserted before SIZE values were available.";
	    break;
	}

	return sync_error;
    }


    protected String wasBinaryReadSuccessful(int size, int count, String errorMsg, int status){
	// An error message already present takes precedence; otherwise a count below size means EOI
	// came early.
	if(!errorMsg.equals(""))
	    return errorMsg;

	if(count < size)
	    return "The EOI line was asserted before SIZE values were available.";
	else
	    return "";
    }


    /**
     * success 0 selects the EOI-only wording; any other value adds the SIZE condition.
     */
    protected String getTimeoutMessage(int success, int count){
	if (success == 0)
	    return "A timeout occurred before the EOI line was asserted.";
	else
	    return "A timeout occurred before the EOI line was asserted or SIZE values were available.";
    }


    public Object ObjectHardwareInfo(){
	return visa.ObjectHardwareInfo(info, handle);
    }


    /**
     * Passes info to the native hardware-info call, ignores its return value, and returns the same
     * array.
     */
    protected Object[] getHwInfoStruct(){
	ObjectHardwareInfo();
	return info;
    }

    protected String[] getHwInfoFields(){return HWINFO_FIELDS;}
    
    
    //Name Handling Functions ***
    public abstract void updateNameProperties();


    /**
     * openHardware consults this before creating the session.
     */
    public abstract boolean isInUse();


    /**
     * Receives element 1 of the alias information found for visaName.
     */
    public abstract void parseName(String rsrcStr);


}
