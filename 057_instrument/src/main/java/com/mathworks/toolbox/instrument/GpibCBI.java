/*
 * Binds GPIB operations to native functions in a library loaded by path when the object is
 * constructed. Most natives take an int handle, and Create returns an int. The path constructor
 * first configures properties with "ComputerBoards", board and address, then loads the library. A
 * security or link error deletes the instrument object and reports the message through
 * displayError. The no-argument constructor only deletes the object. The verify overrides restrict
 * asynchronous use: reads are always rejected, and writes are rejected when writeTransferMode is
 * 1.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

public class GpibCBI extends GpibDll {
  public native int Create(int board, int primaryAddress, int secondaryAddress, double timeout, boolean flag1, boolean flag2);
  
  public native int Close(int handle);
  
  public native int Clear(int handle);
  
  public native int Set(int handle, int property, int value);
  
  public native int SetDouble(int handle, int property, double value);
  
  public native double GetDouble(int handle, int property);
  
  public native int Write(int handle, String data, int length, int mode);
  
  public native int WriteBinaryByte(int handle, byte[] data, int length, int mode);
  
  public native int WriteBinaryShort(int handle, short[] data, int length, int mode);
  
  public native int WriteBinaryInt(int handle, int[] data, int length, int mode);
  
  public native int WriteBinaryFloat(int handle, float[] data, int length, int mode);
  
  public native int WriteBinaryDouble(int handle, double[] data, int length, int mode);
  
  public native int WriteBinaryChar(int handle, char[] data, int length, int mode);
  
  public native Object[] Read(int handle, int count);
  
  public native Object[] ReadBinary(int handle, int count, int type);
  
  /**
   * Unlike the synchronous variants, the async natives also receive the Instrument itself.
   */
  public native int WriteBinaryByteAsync(Instrument instrument, int handle, byte[] data, int length);
  
  public native int ReadBinaryByteAsync(Instrument instrument, int handle, int count);
  
  public native byte[] GetAsyncReadData(int handle, int count);
  
  public native int StopAsync(int handle);
  
  public native int Trigger(int handle);
  
  public native int Lines(int handle, int line, int value);
  
  public native String HwInfo(int handle);
  
  public native int[] FindBoards();
  
  public native int PPollConfig(int handle, int line, int sense, int mode);
  
  public native int PPoll(int handle, int option);
  
  public native int SPoll(int handle);
  
  public native String TranslateErrorCode(int code, int status);
  
  public GpibCBI()
    throws TMException
  {
    deleteInstrumentObject(this);
  }
  
  public GpibCBI(String libraryPath, int board, int address)
    throws Exception
  {
    try
    {
      // Properties are configured before System.load, so the load only runs after configureProps
      // returns without throwing.
      configureProps(libraryPath, "ComputerBoards", board, address, false);
      System.load(libraryPath);
    }
    catch (SecurityException e)
    {
      deleteInstrumentObject(this);
      displayError(e.getMessage());
    }
    catch (UnsatisfiedLinkError e)
    {
      deleteInstrumentObject(this);
      displayError(e.getMessage());
    }
  }
  
  /**
   * A new array each call, so callers may change it without affecting later calls.
   */
  protected final int[] getValidCompareBits()
  {
    return new int[] { 7, 8 };
  }
  
  protected void verifyReadOperation()
    throws TMException
  {
    // Always calls displayError, whatever the read mode.
    displayError("Asynchronous operation is not supported by the CBI GPIB adaptor.");
  }
  
  protected void verifyWriteOperation()
    throws TMException
  {
    // Only mode 1 is rejected; any other writeTransferMode passes without a call.
    if (this.writeTransferMode == 1) {
      displayError("Asynchronous operation is not supported by the CBI GPIB adaptor.");
    }
  }
}
