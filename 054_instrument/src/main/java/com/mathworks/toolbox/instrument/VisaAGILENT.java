/*
 * Binds the VISA operations to an Agilent driver library through JNI. The constructor loads the
 * library from a path and confirms it reports vendor 1, and from then on each driver call made by
 * the base class runs through the native methods declared here. Asynchronous reads and writes are
 * reported as supported unconditionally.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

public class VisaAGILENT extends VISA {
  
   /**
    * path must be an absolute file name, as System.load requires, and a library that cannot be
    * loaded raises UnsatisfiedLinkError, which findValidAdaptors catches separately. The GetVendor
    * check must follow the load because it is itself native, and any other vendor code is rejected
    * with a TMException.
    */
   public VisaAGILENT(String path) throws Exception {
      System.load(path);
      if (GetVendor() != 1) {
         throw new TMException("Agilent VISA is not installed properly.");
      }
   }

   /**
    * Always true, so verifyWriteOperation never raises its unsupported-platform error for this
    * class; only the pending-state check can stop an asynchronous write.
    */
   public boolean VerifyAsyncVISAWrite() {
      return true;
   }

   /**
    * Likewise lets verifyReadOperation go straight to its pending-state check.
    */
   public boolean VerifyAsyncVISARead() {
      return true;
   }

  //**************************************************************************
  //*********  NATIVE METHODS  ***********************************************
  //**************************************************************************
  public native int[] Create(Instrument obj, String argument);
  /**
   * Each native method resolves through JNI against the library loaded by the constructor. An
   * entry point missing from that library throws UnsatisfiedLinkError at its first call, not at
   * load.
   */
  public native int Close(int vi, int type);
  public native int Clear(int vi);
  public native int Set(int vi, int option, int value);
  public native int EnableAction(Instrument obj, int vi, int type, int mech);
  public native int Get(int vi, int option);
  public native int GetVendor();
  public native int Write(int vi, String command, int type);
  public native int WriteBinaryByte(int vi, byte[] command, int type);
  public native int WriteBinaryShort(int vi, short[] command, int type);
  public native int WriteBinaryInt(int vi, int[] command, int type);
  public native int WriteBinaryFloat(int vi, float[] command, int type);
  public native int WriteBinaryDouble(int vi, double[] command, int type);
  public native int WriteBinaryChar(int vi, char[] command, int type);
  public native Object[] Read(int vi, int type);
  public native Object[] ReadBinary(int vi, int type, int size);
  public native int WriteBinaryByteAsync(int vi, byte[] command, int type);
  public native int ReadBinaryByteAsync(int vi, int type);
  public native byte[] GetAsyncReadData(int jid, int size);
  public native void StopAsync(int vi, int action);
  public native int Trigger(int vi);
  public native Object[] Find(String expression);
  public native Object[] FindSerial();
  public native Object[] FindGPIB();
  public native Object[] FindVXI();
  public native Object[] FindGPIBVXI();
  public native Object HardwareInfo(int vi, int type);
  public native Object[] GetAliasInfo(String alias);
  public native String TranslateErrorCode(int vi, int code);

  // memory methods
  public native int MemWriteByte(int vi, int type, byte[] space, int count);
  public native int MemWriteShort(int vi, int type, short[] space, int count);
  public native int MemWriteInt(int vi, int type, int[] space, int count);
  public native Object[] MemRead(int vi, int type, int space, int width, int count);
  public native int MapAddress(int vi, int type, int from, int to);
  public native int UnMapAddress(int vi);
  public native void MemoryPokeByte(int vi, int space, int offset, byte value);
  public native void MemoryPokeShort(int vi, int space, int offset, short value);
  public native void MemoryPokeInt(int vi, int space, int offset, int value);
  public native Object MemoryPeek(int vi, int space, int offset, int width);
  //**************************************************************************
  //*********  NATIVE METHODS  END  ******************************************
  //**************************************************************************
}
