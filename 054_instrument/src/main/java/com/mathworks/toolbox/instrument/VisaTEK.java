/*
 * Loads a native VISA library and maps each abstract VISA operation to a native method bound from
 * it. The constructor rejects the library with TMException on any platform if GetVendor does not
 * return 1. Both async verification methods return false unconditionally, so this binding never
 * claims asynchronous read or write support. The native set has the same signatures as the other
 * bindings, with the session handle from Create as the first argument of each session call.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

public class VisaTEK extends VISA {
    
        public VisaTEK(String visaLibraryName) throws Exception{
            // The load must come before GetVendor, since the native method is bound only after the
            // library is loaded; System.load expects an absolute path.
            System.load(visaLibraryName);
            //The loaded library must report the TEK vendor id.
            if (GetVendor() != 1)
            {
                throw new TMException("TEK VISA is not installed properly.");
            }
        }
        
        /**
         * Both checks return a constant false, regardless of platform.
         */
        public boolean VerifyAsyncVISAWrite() {
            return false;
        }
        
        public boolean VerifyAsyncVISARead() {
            return false;
        }
        
        /**
         * The array returned here is read by VisaGeneral.openHardware as handle then resource
         * manager, and null means failure.
         */
        public native int[] Create(Instrument o, String s);
        public native int Close(int handle, int defaultRM);
        public native int Clear(int handle);
        public native int Set(int handle, int lType, int value);
        public native int EnableAction(Instrument o, int lMechanism, int Type, int Callback);
        public native int Get(int handle, int lType);
        public native int GetVendor();
        public native int Write(int handle, String command, int size);
        public native int WriteBinaryByte(int handle, byte[] data, int size);
        public native int WriteBinaryShort(int handle, short[] data, int size);
        public native int WriteBinaryInt(int handle, int[] data, int size);
        public native int WriteBinaryFloat(int handle, float[] data, int size);
        public native int WriteBinaryDouble(int handle, double[] data, int size);
        public native int WriteBinaryChar(int handle, char[] data, int size);
        public native Object[] Read(int handle, int size);
        public native Object[] ReadBinary(int handle, int size, int endian);
        public native int WriteBinaryByteAsync(int handle, byte[] data, int size);
        public native int ReadBinaryByteAsync(int handle, int size);
        /**
         * The id argument matches the value returned by ReadBinaryByteAsync.
         */
        public native byte[] GetAsyncReadData(int handle, int ID);
        /**
         * Cancels the operation whose id an async read or write returned.
         */
        public native void StopAsync(int handle, int ID);
        public native int Trigger(int handle);
        public native Object[] Find(String vendor);
        public native Object[] FindSerial();
        public native Object[] FindGPIB();
        public native Object[] FindVXI();
        public native Object[] FindGPIBVXI();
        public native Object HardwareInfo(int handle, int ID);
        public native Object[] GetAliasInfo(String alias);
        /**
         * Produces the text that VisaGeneral shows after "VISA: " for a failing status.
         */
        public native String TranslateErrorCode(int handle, int code);
        
        public native int MemWriteByte(int handle, int offset, byte[] values, int size);
        public native int MemWriteShort(int handle, int offset, short[] values, int size);
        public native int MemWriteInt(int handle, int offset, int[] values, int size);
		
        public native Object[] MemRead(int handle, int offset, int space, int size, int precision);
        public native int MapAddress(int handle,int offset,int space,int extended);
        public native int UnMapAddress(int handle);
        public native void MemoryPokeByte(int handle, int offset, int space, byte value);
        public native void MemoryPokeShort(int handle, int offset, int space, short value);
        public native void MemoryPokeInt(int handle, int offset, int space, int value);
        public native Object MemoryPeek(int handle, int offset, int space, int precision);
                
}
