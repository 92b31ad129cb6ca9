/*
 * Loads a native VISA library with no vendor check and declares the same native operations as the
 * other bindings, each marked synchronized. Because synchronized instance methods lock the object,
 * calls through one VisaTEST run one at a time, including async starts, stops and data fetches.
 * Both async verification methods return true unconditionally, so callers that consult them treat
 * asynchronous read and write as available.
 */
package com.mathworks.toolbox.instrument;

public class VisaTEST extends VISA {
  public VisaTEST(String visaLibraryName) throws Exception{
    // Whatever library is loaded is accepted; unlike the other bindings, there is no GetVendor
    // check, so construction fails only if System.load itself throws.
    System.load(visaLibraryName);
  }

  /**
   * These return constant true, unconditionally.
   */
  public boolean VerifyAsyncVISAWrite() {
    return true;
  }

  public boolean VerifyAsyncVISARead() {
    return true;
  }

  /**
   * Returns null on failure, or handle then resource manager as read by VisaGeneral.openHardware.
   * The lock is held for the full native call.
   */
  public synchronized native int[] Create(Instrument o, String s);
  public synchronized native int Close(int handle, int defaultRM);
  public synchronized native int Clear(int handle);
  public synchronized native int Set(int handle, int lType, int value);
  public synchronized native int EnableAction(Instrument o, int lMechanism, int Type, int Callback);
  public synchronized native int Get(int handle, int lType);
  public synchronized native int GetVendor();
  public synchronized native int Write(int handle, String command, int size);
  public synchronized native int WriteBinaryByte(int handle, byte[] data, int size);
  public synchronized native int WriteBinaryShort(int handle, short[] data, int size);
  public synchronized native int WriteBinaryInt(int handle, int[] data, int size);
  public synchronized native int WriteBinaryFloat(int handle, float[] data, int size);
  public synchronized native int WriteBinaryDouble(int handle, double[] data, int size);
  public synchronized native int WriteBinaryChar(int handle, char[] data, int size);
  public synchronized native Object[] Read(int handle, int size);
  public synchronized native Object[] ReadBinary(int handle, int size, int endian);
  /**
   * A non-negative result becomes VisaGeneral's writeId, and ReadBinaryByteAsync's becomes readId.
   */
  public synchronized native int WriteBinaryByteAsync(int handle, byte[] data, int size);
  public synchronized native int ReadBinaryByteAsync(int handle, int size);
  public synchronized native byte[] GetAsyncReadData(int handle, int ID);
  /**
   * Because this shares the instance lock, a stop waits until any other native call on this object
   * has returned.
   */
  public synchronized native void StopAsync(int handle, int ID);
  public synchronized native int Trigger(int handle);
  public synchronized native Object[] Find(String vendor);
  public synchronized native Object[] FindSerial();
  public synchronized native Object[] FindGPIB();
  public synchronized native Object[] FindVXI();
  public synchronized native Object[] FindGPIBVXI();
  public synchronized native Object HardwareInfo(int handle, int ID);
  public synchronized native Object[] GetAliasInfo(String alias);
  public synchronized native String TranslateErrorCode(int handle, int code);
  
  public synchronized native int MemWriteByte(int handle, int offset, byte[] values, int size);
  public synchronized native int MemWriteShort(int handle, int offset, short[] values, int size);
  public synchronized native int MemWriteInt(int handle, int offset, int[] values, int size);
  public synchronized native Object[] MemRead(int handle, int offset, int space, int size, int precision);
  public synchronized native int MapAddress(int handle,int offset,int space,int extended);
  public synchronized native int UnMapAddress(int handle);
  public synchronized native void MemoryPokeByte(int handle, int offset, int space, byte value);
  public synchronized native void MemoryPokeShort(int handle, int offset, int space, short value);
  public synchronized native void MemoryPokeInt(int handle, int offset, int space, int value);
  public synchronized native Object MemoryPeek(int handle, int offset, int space, int precision);
}
