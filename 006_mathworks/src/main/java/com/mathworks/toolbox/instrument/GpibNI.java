package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * Final adaptor class whose native wrappers depend on the library loaded by the three-argument
 * constructor. The no-argument constructor deletes the object without loading anything.
 */
public final class GpibNI extends GpibDll
{
    /**
     * Create an object and immediately delete it.
     * 
     * @exception TMException
     *                Generic exception thrown by this object.
     */
    public GpibNI() throws TMException
    {
        // Silently delete this object.
        deleteInstrumentObject(this);
    }

    /**
     * Constructs an inactive GPIB object used to communicate with National
     * Instruments GPIB adaptors.
     *
     * @param library name of dll
     * @param board index number of board
     * @param address primary address of the instrument (in this
     * case the GPIB board)
     *
     * @exception Exception
     */
    public GpibNI(String library, int board, int address) throws Exception
    {
        // Properties are configured before the library is loaded, so a TMException from
        // configureProps means the load is never attempted.
        try
        {
        	// Platform 1 is UNIX.
        	configureProps(library, "NI", board, address, (platform != 1));
            // System.load takes an absolute file path. Unless this library is loaded, calling any
            // native method below throws UnsatisfiedLinkError.
            System.load(library);
        }
        catch (SecurityException e)
        {
            // All three failure paths handle the error the same way: delete this object first,
            // then pass the message to displayError.
            deleteInstrumentObject(this);
            displayError(e.getMessage());
        }
        catch (UnsatisfiedLinkError e)
        {
            deleteInstrumentObject(this);
            displayError(e.getMessage());
        }
        catch (TMException e)
        {
            deleteInstrumentObject(this);
            displayError(e.getMessage());
        }
    }

    /**
     * Indicate which EOS compare bits are valid.  Return the result as an
     * array.
     */    
    protected final int[] getValidCompareBits() {
        // A new array is built on every call, so callers may modify it. Only compare bits 7 and 8
        // are listed.
        return new int[] { 7, 8 };
    }

    /**
     * Check asynch read operation.
     */
    protected void verifyReadOperation()
        throws TMException
    {
        // The superclass check runs first, so any error it raises comes before the platform check.
        super.verifyReadOperation();
        
        // UNIX (platform 1) does not support asynchronous operations.
        if (platform == 1)
        {
            // Reads are refused on platform 1 whatever their kind. Writes, by contrast, are
            // refused there only for type 1.
            displayError("Asynchronous operation is not supported by the NI GPIB adaptor on the UNIX platform.");
        }
    }

    /**
     * Check asynch write operation.
     */
    protected void verifyWriteOperation(int type)
        throws TMException
    {
        super.verifyWriteOperation(type);

        // UNIX (platform 1) does not support asynchronous (type 1) operations.
        if ((type == 1) && (platform == 1))
        {
            // Only write type 1 is refused on platform 1. Other types go ahead once the superclass
            // check allows them.
            displayError("Asynchronous operation is not supported by the NI GPIB adaptor on the UNIX platform.");
        }
    }

   /**
     * Return the Inspector toolbar object name for this object.
     *
     * @return the name of the device object.
     */
    public String getInspectorToolbarObjectName()
    {
        return "GPIB";
    }

    /*
     * Wrapper functions to native functions. See corresponding wrapper for an
     * explanation of arguments and return values.
     */
    public native int Create(int board, int address,
    		                 int secondaryAddress, double timeout, 
                             boolean eoi, boolean eos);
    public native int Close(int address);
    public native int[] FindBoards();
    public native Object[] FindInstruments(int[] boardIDs,
                                           String[] boardNames);
    public native int Clear(int address);
    public native int Set(int address, int property, int value);
    public native int SetDouble(int address, int property, double value);
    public native double GetDouble(int address, int property);
    public native int Write(int address, String command,
                            int value, int length);
    public native int WriteBinaryByte(int address, byte[] command,
                                      int value, int length);
    public native int WriteBinaryShort(int address, short[] command,
            						   int value, int length);
    public native int WriteBinaryInt(int address, int[] command,
            					     int value, int length);
    public native int WriteBinaryFloat(int address, float[] command,
					                   int value, int length);
    public native int WriteBinaryDouble(int address, double[] command,
                                        int value, int length);    
    public native int WriteBinaryChar(int address, char[] command,
                                      int value, int length);
    public native Object[] Read(int address, int format);
    public native Object[] ReadBinary(int address, int value0, int value1);
    public native int WriteBinaryByteAsync(Instrument obj, 
                                           int address, byte[] command,
                                           int length);
    public native int ReadBinaryByteAsync(Instrument obj, int address, 
                                          int value);
    public native byte[] GetAsyncReadData(int address, int value);
    public native int StopAsync(int address);
    public native int Trigger(int address);
    public native int Lines(int address, int line, int value);
    public native String HwInfo(int address);
    public native int PPollConfig(int address, int line, int value0, int value1);
    public native int PPoll(int address, int line);    		                    	
    public native int SPoll(int address);
    public native String TranslateErrorCode(int code0, int code1);

}
