package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * Adaptor class for "Test". It declares the same natives as GpibNI but does not override the read
 * and write checks, so this class adds no platform restriction on asynchronous operation.
 */
public final class GpibTEST extends GpibDll
{
    /**
     * Create an object and immediately delete it.
     * 
     * @exception TMException
     *                Generic exception thrown by this object.
     */
    public GpibTEST() throws TMException
    {
        // Silently delete this object.
        deleteInstrumentObject(this);
    }

    /**
     * Constructs an inactive GPIB object used to communicate with GPIB.
     *
     * @param library name of dll
     * @param board index number of board
     * @param address primary address of the instrument (in this
     * case the GPIB board)
     *
     * @exception Exception
     */
    public GpibTEST(String library, int board, int address) throws Exception
    {
        try
        {
        	// The last argument is always true here, whereas GpibNI passes false on platform 1.
        	// Configuring before loading means a TMException skips the load.
        	configureProps(library,"Test",board,address,true);
        	// System.load needs an absolute path. The natives below throw UnsatisfiedLinkError
        	// unless this library is loaded.
        	System.load(library);
        }
        catch (SecurityException e)
        {
            // Each failure path deletes this object before passing the message to displayError.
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
        // A new array is returned on every call. Only compare bits 7 and 8 are listed, the same as
        // in GpibNI.
        return new int[] { 7, 8 };
    }

    /**
     * Return the Inspector toolbar object name for this object.
     *
     * @return the name of the device object.
     */
    public String getInspectorToolbarObjectName()
    {
        // This is the same toolbar name GpibNI returns, so both adaptors report "GPIB".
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
    public native int WriteBinaryByteAsync(Instrument obj, int address, 
                   				   	   	   byte[] command, int length);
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
