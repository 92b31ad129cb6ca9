/*
 * Provides the vendor-independent layer over a VISA driver library. A static factory picks a
 * vendor subclass from a case-insensitive vendor key, and the subclasses supply the driver calls
 * as abstract methods, which are native in VisaAGILENT. The property, termination and timeout
 * setters wrap Set and Get, and any negative status becomes a TMException whose text comes from
 * TranslateErrorCode. Hardware discovery builds an 11-slot settings array:
 * hardwareInfoOnAdaptorAndVendor fills the adaptor, version and vendor slots, then each
 * hardwareInfo variant fills the board, port and command slots from search results parsed by
 * resource-name prefix. findValidAdaptors probes a directory for vendor libraries that load.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;

public abstract class VISA {

   /**
    * Index-aligned with visaName: findValidAdaptors pairs entry 0 with the Agilent probe, 1 with
    * NI and 2 with TEK, so reordering either array mislabels the vendors it reports.
    */
   private static final String[] visaAdaptors = AdaptorInfo.VISA_ADAPTORS;
   private static final String[] visaName     = AdaptorInfo.VISA_VENDORS;
   
   protected static final int SUCCESS = 0;

   /**
    * The vendor key is matched case-insensitively. "ni" and "rs" both build a VisaNI that differs
    * only in the integer passed, and any unrecognised key falls through to VisaTEST rather than
    * failing. A null key throws NullPointerException from toLowerCase. The second argument goes
    * unchanged to the vendor constructor.
    */
   public static VISA createVisaObject(String argument, String s2) throws Exception {
      String vendor = argument.toLowerCase();
      if (vendor.equals("ni")) {
         return new VisaNI(s2, 4086);
      } else if (vendor.equals("rs")) {
         return new VisaNI(s2, 4015);
      } else if (vendor.equals("agilent")) {
         return new VisaAGILENT(s2);
      } else if (vendor.equals("tek")){
         return new VisaTEK(s2);
      } else {
         return new VisaTEST(s2);
      }
   }

   /**
    * noth chooses how the terminator attribute is set: 0 writes -1, 1 and 3 write term, and 2
    * leaves it untouched. Any other value also makes no call, so err stays 0 and nothing is
    * thrown. Only a negative status from Set counts as an error.
    */
   protected void setHardwareEOSChar(int vp, int terChar, int term, int noth) throws TMException {
      int err = 0;

      switch (noth) {
      case 0: err = Set(vp, terChar, -1);
              break;
      case 1:
      case 3: err = Set(vp, terChar, term);
              break;
      case 2: err = 0;
              break;
      } //switch

      if (err < 0) {
         throw  new TMException("VISA: " + TranslateErrorCode(vp, err));
      }
   }

   /**
    * Same dispatch as setHardwareEOSChar, but on attribute id term, writing LF for cases 1 and 3
    * and -1 for case 0.
    */
   protected void setHardwareEOSMode(int vp, int term, int noth, int LF) throws TMException {
      int err = 0;

      switch (noth) {
      case 0: err = Set(vp, term, -1);
              break;
      case 1:
      case 3: err = Set(vp, term, LF);
              break;
      case 2: err = 0;
              break;
      } //switch

      if (err < 0) {
         throw  new TMException("VISA: " + TranslateErrorCode(vp, err));
      }
   }

   /**
    * value is in seconds and must lie in [0.001, 1000]. It is converted to whole milliseconds by
    * truncation, so 2.5 becomes 2500 and 0.0019 becomes 1. The upper bound keeps the product well
    * within int range.
    */
   protected void setHardwareTimeout(int vp, double value, int timeout) throws TMException {
      int err = 0;

      if (value < .001) {
          throw  new TMException("Timeout must be greater than or equal to 1ms.");
      } else if (value > 1000) {
          throw  new TMException("Timeout must be less than or equal to 1000s.");
      }

      err = Set(vp, timeout, (int) (value * 1000));
      if (err < 0) {
         throw  new TMException("VISA: " + TranslateErrorCode(vp, err));
      }
   }

   /**
    * Any negative result from Get is treated as an error code, so this path never returns a
    * negative property value.
    */
   protected int getProperty(int vp, int propID) throws TMException {
      int value = Get(vp, propID);
      if (value < 0) {
         throw  new TMException("VISA: " + TranslateErrorCode(vp, value));
      }
      return value;
   }

   protected void setProperty(int vp, int propID, int value) throws TMException {
      int err = Set(vp, propID, value);
      if (err < 0) {
         throw  new TMException("VISA: " + TranslateErrorCode(vp, err));
      }
   }

   /**
    * Dispatches on the runtime type of c to the matching typed native write, and a boxed scalar is
    * first turned into an array by the Instrument helper. The native status is returned unchanged.
    * A null c, or any other type including char[], returns -1 without a native call.
    */
   protected int writeBytes(int vp, Object c, int type, int size) {
      if (c instanceof byte[]) {
         return WriteBinaryByte(vp, (byte[]) c, type);
      } else if (c instanceof Byte) {
         return WriteBinaryByte(vp, Instrument.object2byteArray(c), type);
      } else if (c instanceof short[]) {
         return WriteBinaryShort(vp, (short[]) c, type);
      } else if (c instanceof Short) {
         return WriteBinaryShort(vp, Instrument.object2shortArray(c), type);
      } else if (c instanceof int[]) {
         return WriteBinaryInt(vp, (int[]) c, type);
      } else if (c instanceof Integer) {
         return WriteBinaryInt(vp, Instrument.object2intArray(c), type);
      } else if (c instanceof float[]) {
         return WriteBinaryFloat(vp, (float[]) c, type);
      } else if (c instanceof Float) {
         return WriteBinaryFloat(vp, Instrument.object2floatArray(c), type);
      } else if (c instanceof double[]) {
         return WriteBinaryDouble(vp, (double[]) c, type);
      } else if (c instanceof Double) {
         return WriteBinaryDouble(vp, Instrument.object2doubleArray(c), type);
      } else {
         return -1;
      }
   }

   /**
    * When mode is 1, the vendor must report asynchronous write support, and the error wording
    * depends on whether Instrument.platform is non-zero. The pending-state check runs for every
    * mode: state 2 (a write) or 1 (a read) blocks the new write.
    */
   protected void verifyWriteOperation(int mode, String type, String name, int state) throws TMException {
      if (mode == 1) {
         if (!VerifyAsyncVISAWrite()) {
            if (Instrument.platform != 0) {
               throw new TMException("Asynchronous operation is not supported for " + type + " " + name.toUpperCase() + " objects on the UNIX platform.");
            } else {
               throw new TMException("Asynchronous operation is not supported for " + type + " " + name.toUpperCase() + " objects.");
            }
         }
      }

      if (state == 2) {
         throw new TMException("An asynchronous write is already in progress.");
      } else if (state == 1) {
         throw new TMException("An asynchronous read is already in progress.");
      }
   }

   /**
    * Unlike the write check there is no mode argument, so every call requires asynchronous read
    * support before the pending-state check runs.
    */
   protected void verifyReadOperation(String type, String name, int state) throws TMException {
      if (!VerifyAsyncVISARead()) {
         if (Instrument.platform != 0) {
            throw new TMException("Asynchronous operation is not supported for " + type + " " + name.toUpperCase() + " objects on the UNIX platform.");
         } else {
            throw new TMException("Asynchronous operation is not supported for " + type + " " + name.toUpperCase() + " objects.");
         }
      }

      if (state == 2) {
         throw new TMException("An asynchronous write is already in progress.");
      } else if (state == 1) {
         throw new TMException("An asynchronous read is already in progress.");
      }
   }

   /**
    * Slots 3 and 4 come from HardwareInfo for session vp, and slot 5 is the decoded version from
    * HardwareInfo with vi 0. The same array is returned, so settings needs at least six slots.
    */
   public Object ObjectHardwareInfo(Object[] settings, int vp) {
      settings[3] = HardwareInfo(vp, 3);
      settings[4] = HardwareInfo(vp, 4);
      settings[5] = constructVersionString((Integer)HardwareInfo(0, 5));
      return settings;
    }

   /**
    * Decodes a packed version: bits 20–31 give the whole part, bits 8–19 are added in tenths and
    * bits 0–7 in hundredths, so 0x00300102 gives 3 + 0.1 + 0.02 = 3.12. The long masks keep the
    * top field non-negative even when bit 31 is set.
    */
   public static Double constructVersionString(int visaVersion) {
      return new Double (((visaVersion & 0xFFF00000L) >> 20) + (0.1 * ((visaVersion & 0xFFF00L) >> 8)) + (0.01 * (visaVersion & 0xFFL)));
   }

   /**
    * argument is a directory. Returns null if it does not exist, otherwise the names of the
    * vendors whose library in it could be loaded and passed its constructor check. Each probe
    * swallows both exceptions and UnsatisfiedLinkError, so one missing library does not stop the
    * others, and the result may be empty.
    */
   public static String[] findValidAdaptors(String argument) throws Exception {
      // One slot per probe below, so adding a probe needs a larger buffer.
      String[] tmp = new String[3];
      int size = 0;

      if (!(new File(argument)).exists()) {
         return null;
      }

      String ext = Instrument.extension();

      try {
         // The library file name is directory, separator, base name and platform extension. The
         // vendor name is recorded only if construction, which loads the library, succeeds.
         new VisaAGILENT(argument + Instrument.FILESEP + visaAdaptors[0] + ext);
         tmp[size++] = visaName[0];
      } catch (Exception e) {}  catch (UnsatisfiedLinkError e) {}

      try {
         new VisaNI(argument + Instrument.FILESEP + visaAdaptors[1] + ext);
         tmp[size++] = visaName[1];
      } catch (Exception e) {}  catch (UnsatisfiedLinkError e) {}

      try {
         new VisaTEK(argument + Instrument.FILESEP + visaAdaptors[2] + ext);
         tmp[size++] = visaName[2];
      } catch (Exception e) {}  catch (UnsatisfiedLinkError e) {}

      String[] vis = new String[size];
      System.arraycopy(tmp, 0, vis, 0, size);
      return vis;
   }

   /**
    * Lists every resource matching "?*INSTR" once and sorts the names into four buckets by prefix,
    * each sized to the full list and tracked by its own counter (a serial, b GPIB, c VXI, d
    * GPIB-VXI). When Find returns null all counters stay 0, so the VXI and GPIB slots become null,
    * the serial slots become "" and the command slot becomes null.
    */
   public Object[] hardwareInfo(String adaptor, String argument) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);
      int a = 0, b = 0, c = 0, d = 0;
      Object[] serial = null, gpib = null, vxi = null, gpibvxi = null;

      // get current instrs
      Object[] live = Find("?*INSTR");

      // find serial, gpib and vxi objects by name
      if (live != null) {
         int size = live.length;

         serial = new Object[size];
         for (int i=0; i<size; i++) {
            if (((String)live[i]).startsWith("ASRL")) {
               serial[a++] = live[i];
            }
         }

         gpib = new Object[size];
         for (int i=0; i<size; i++) {
            String str = (String)live[i];
            // Excluding names that start with "GPIB-" keeps GPIB-VXI resources out of the GPIB
            // board list, so they are counted only as VXI hardware.
            if (str.startsWith("GPIB") && !str.startsWith("GPIB-")) {
               gpib[b++] = live[i];
            }
         }

         vxi = new Object[size];
         for (int i=0; i<size; i++) {
            if (((String)live[i]).startsWith("VXI")) {
               vxi[c++] = live[i];
            }
         }

         gpibvxi = new Object[size];
         for (int i=0; i<size; i++) {
            if (((String)live[i]).startsWith("GPIB-VXI")) {
               gpibvxi[d++] = live[i];
            }
         }
      }

      // find available VXI boards
      settings[3] = parseAvailableVXIHardware(vxi, c, gpibvxi, d);

      // find available GPIB boards
      settings[5] = parseAvailableGPIBHardware(gpib, b);

      // find available Serial Ports
      if (a == 0) { // no serial ports
         settings[4] = "";
         settings[7] = "";
      } else {
         settings[7] = parseAvailableSerialHardware(serial, a);
         // Slot 7 must be filled first because the free-port filter reads it back; slot 4 gets the
         // subset SerialVisa does not report as in use.
         settings[4] = findSerialNotInUse((String[])settings[7]);
      }
      // Commands are built from every live resource, not only the four bucketed kinds.
      settings[6] = createConstructorCommand(argument, live);

      serial = null;
      gpib = null;
      vxi = null;
      live = null;

      return settings;
   }

    // Everything but hardware info
    public Object[] hardwareInfoOnAdaptorAndVendor(String adaptor, String argument) {
        // Slots 3 to 7 stay null for the hardwareInfo variants to fill. Slots 8 and 9 come from
        // HardwareInfo with vi 0, slot 10 is the decoded version, and slot 2 holds the vendor key
        // in upper case.
        Object[] settings = new Object[11];

        settings[0] = adaptor;
        settings[1] = Instrument.jarVersion();
        settings[2] = argument.toUpperCase();
        settings[8] = HardwareInfo(0, 3);
        settings[9] = HardwareInfo(0, 4);
        settings[10] = constructVersionString((Integer)HardwareInfo(0, 5));
        return settings;
    }
   
   /**
    * Parses the number between the "GPIB" prefix and the first "::", so "GPIB0::12::INSTR" gives
    * 0. Returns the distinct numbers in ascending order as doubles, or null when size is 0. A name
    * lacking "::" throws StringIndexOutOfBoundsException, and a non-numeric part throws
    * NumberFormatException.
    */
   private double[] parseAvailableGPIBHardware(Object[] gpib, int size) {
      if (size == 0) {
         return null;
      }

      int[] boardIndices = new int[size];
      for (int i=0, board=0; i<size; i++) {
         String str = (String)gpib[i];

         // remove the first four letters and everything from the first ::
         String gpibObjStr = str.substring(4,str.indexOf("::"));
         boardIndices[i] = Integer.valueOf(gpibObjStr);  
      }
      return unique(boardIndices);
   }

   /**
    * Reads the first c entries of vxi and the first d of gpibvxi, taking the number after the
    * 3-character "VXI" or 8-character "GPIB-VXI" prefix, so "GPIB-VXI1::0::INSTR" gives 1. Both
    * lists are merged through unique. Callers pass null with a count of 0 for an unused list,
    * which is then never dereferenced.
    */
   private double[] parseAvailableVXIHardware(Object[] vxi, int c, Object[] gpibvxi, int d) {
      if (c + d == 0) {
         return null;
      }
      int a=0, b=0;
      int[] vxiSlots = new int[c + d];

      for (int i=0; i<c; i++) {
         String str = (String)vxi[i];
         int index = str.indexOf("::");
         String vxiObjStr = str.substring(3,index);
         vxiSlots[b++] = Integer.valueOf(vxiObjStr);
      }

      for (int i=0; i<d; i++) {
         String str = (String)gpibvxi[i];
         int index = str.indexOf("::");
         String gpibObjStr = str.substring(8,index);
         vxiSlots[b++] = Integer.valueOf(gpibObjStr);
      }

      return unique(vxiSlots);
   }

   /**
    * Keeps each name up to its first "::", so "ASRL1::INSTR" becomes "ASRL1". Only the first size
    * entries are read.
    */
   private String[] parseAvailableSerialHardware(Object[] a, int size) {
      String[] serial = new String[size];
      for (int i=0, board=0; i<size; i++) {
         String str = (String)a[i];

         // keep the resource name up to the first ::
         serial[i] = str.substring(0,str.indexOf("::"));
      }
      return serial;
   }

   /**
    * Keeps the ports for which SerialVisa.isInUse returns false, in their original order, then
    * copies them into an exactly sized array.
    */
   private String[] findSerialNotInUse(String[] serial) {
      int size = 0;
      String[] available = new String[serial.length];
      for (int i=0; i<serial.length; i++) {
         if (!SerialVisa.isInUse(serial[i])) {
            available[size++] = serial[i];
         }
      }
      String[] a = new String[size];
      for (int i=0; i<size; i++) {
         a[i] = available[i];
      }
      available = null;
      return a;
   }

   /**
    * Builds one command per resource in the form visa('<argument>', '<resource>'); with the key as
    * given, not upper-cased. For example, ni and GPIB0::12::INSTR give visa('ni',
    * 'GPIB0::12::INSTR');. A null list returns null.
    */
   private String[] createConstructorCommand(String argument, Object[]live) {
      if (live == null) {
         return null;
      }
      String[] ret = new String[live.length];
      for (int i=0; i<live.length; i++) {
         ret[i] = "visa(\'" + argument + "\', \'" + live[i] + "\');";
      }
      return ret;
   }

   /**
    * Marks each value in a presence table indexed by value, then reads the table in index order,
    * so the result is sorted and has no duplicates. For example, [2, 0, 2, 5] gives a 6-entry
    * table and [0.0, 2.0, 5.0]. Memory grows with the largest value, and a negative value throws
    * ArrayIndexOutOfBoundsException.
    */
   private static double[] unique(int[] indices) {
      int max = 0;
      for (int i=0; i<indices.length; i++) {
         if (indices[i] > max) {
            max = indices[i];
         }
      }
      int[] tmp = new int[max+1];

      int cnt = 0;
      for (int i=0; i<indices.length; i++) {
         if (tmp[indices[i]] == 0) {
            tmp[indices[i]] = 1;
            cnt++;
         }
      }

      double[] rtn = new double[cnt];
      for (int i=0, j=0; i<tmp.length; i++) {
         if (tmp[i] != 0) {
            rtn[j++] = (double)i;
         }
      }

      tmp = null;

      return rtn;
   }

   /**
    * Uses the vendor's GPIB-specific search instead of Find and fills only slots 5 and 6. A null
    * result gives size 0 and so null in both.
    */
   public Object[] hardwareInfoOnGPIB(String adaptor, String argument) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);

      Object[] gpibboards = FindGPIB();

      int size = 0;
      if (gpibboards != null) {
         size = gpibboards.length;
      }

      settings[5] = parseAvailableGPIBHardware(gpibboards, size);
      settings[6] = createConstructorCommand(argument, gpibboards);
      gpibboards = null;

      return settings;
   }

   /**
    * Passes the results as the plain-VXI list so the 3-character prefix is stripped, and fills
    * slots 3 and 6.
    */
   public Object[] hardwareInfoOnVXI(String adaptor, String argument) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);

      Object[] vxiboards = FindVXI();

      int size = 0;
      if (vxiboards != null) {
         size = vxiboards.length;
      }

      settings[3] = parseAvailableVXIHardware(vxiboards, size, null, 0);
      settings[6] = createConstructorCommand(argument, vxiboards);
      vxiboards = null;

      return settings;
   }

   /**
    * Passes the results as the GPIB-VXI list so the 8-character prefix is stripped before the
    * numbers are merged.
    */
   public Object[] hardwareInfoOnGPIBVXI(String adaptor, String argument) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);

      Object[] vxiboards = FindGPIBVXI();

      int size = 0;
      if (vxiboards != null) {
         size = vxiboards.length;
      }

      settings[3] = parseAvailableVXIHardware(null, 0, vxiboards, size);
      settings[6] = createConstructorCommand(argument, vxiboards);
      vxiboards = null;

      return settings;
   }

   /**
    * Only a null search result yields "" in slots 4 and 7. An empty array yields empty name arrays
    * instead, unlike hardwareInfo, which tests the count.
    */
   public Object[] hardwareInfoOnSerial(String adaptor, String argument) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);

      Object[] serialboards = FindSerial();

      if (serialboards == null) {
         settings[4] = "";
         settings[7] = "";
      } else {
         settings[7] = parseAvailableSerialHardware(serialboards, serialboards.length);
         settings[4] = findSerialNotInUse((String[])settings[7]);
      }
      settings[6] = createConstructorCommand(argument, serialboards);
      serialboards = null;

      return settings;
   }


   /**
    * Searches resources under the given prefix, so "TCPIP" becomes "TCPIP::?*INSTR", and fills
    * only slot 6. Only the exact, case-sensitive prefix "RSIB" appends a note to the slot 9 text,
    * which must then be a String.
    */
   public Object[] hardwareInfoOn(String adaptor, String argument, String rsib) {
      Object[] settings = hardwareInfoOnAdaptorAndVendor(adaptor, argument);
      settings[6] = createConstructorCommand(argument, Find(rsib + "::?*INSTR"));
      if (rsib.equals("RSIB")) {
         settings[9] = (String)settings[9] + " with " + rsib + " passport";
      }
      return settings;
   }  

  //**************************************************************************
  //*********  ABSTRACT METHODS  *********************************************
  //**************************************************************************
  public abstract int[] Create(Instrument obj, String argument);
  public abstract int Close(int vi, int type);
  public abstract int Clear(int vi);
  /**
   * A negative return is an error code that the wrappers above pass to TranslateErrorCode.
   */
  public abstract int Set(int vi, int option, int value);
  public abstract int EnableAction(Instrument obj, int vi, int type, int mech);
  public abstract int Get(int vi, int option);
  public abstract int GetVendor();
  public abstract int Write(int vi, String command, int type);
  public abstract int WriteBinaryByte(int vi, byte[] command, int type);
  public abstract int WriteBinaryShort(int vi, short[] command, int type);
  public abstract int WriteBinaryInt(int vi, int[] command, int type);
  public abstract int WriteBinaryFloat(int vi, float[] command, int type);
  public abstract int WriteBinaryDouble(int vi, double[] command, int type);
  public abstract int WriteBinaryChar(int vi, char[] command, int type);
  public abstract Object[] Read(int vi, int type);
  public abstract Object[] ReadBinary(int vi, int type, int size);
  public abstract int WriteBinaryByteAsync(int vi, byte[] command, int type);
  public abstract int ReadBinaryByteAsync(int vi, int type);
  public abstract byte[] GetAsyncReadData(int jid, int size);
  public abstract void StopAsync(int vi, int action);
  public abstract int Trigger(int vi);
  /**
   * Takes a resource search expression and may return null, which every caller here handles;
   * hardwareInfo casts the elements to String.
   */
  public abstract Object[] Find(String expression);
  public abstract Object[] FindSerial();
  public abstract Object[] FindGPIB();
  public abstract Object[] FindVXI();
  public abstract Object[] FindGPIBVXI();
  /**
   * Called with vi 0 for the adaptor slots and with a session in ObjectHardwareInfo. Type 5 must
   * return an Integer, because it is cast and unboxed for constructVersionString.
   */
  public abstract Object HardwareInfo(int vi, int type);
  public abstract Object[] GetAliasInfo(String alias);
  public abstract String TranslateErrorCode(int vi, int code);

  // memory methods
  public abstract int MemWriteByte(int vi, int type, byte[] space, int count);
  public abstract int MemWriteShort(int vi, int type, short[] space, int count);
  public abstract int MemWriteInt(int vi, int type, int[] space, int count);
  public abstract Object[] MemRead(int vi, int type, int space, int width, int count);
  public abstract int MapAddress(int vi, int type, int from, int to);
  public abstract int UnMapAddress(int vi);
  public abstract void MemoryPokeByte(int vi, int space, int offset, byte value);
  public abstract void MemoryPokeShort(int vi, int space, int offset, short value);
  public abstract void MemoryPokeInt(int vi, int space, int offset, int value);
  public abstract Object MemoryPeek(int vi, int space, int offset, int width);

  /**
   * Checked by verifyWriteOperation and verifyReadOperation before an asynchronous transfer is
   * allowed.
   */
  public abstract boolean VerifyAsyncVISAWrite();
  public abstract boolean VerifyAsyncVISARead();
  //**************************************************************************
  //*********  ABSTRACT METHODS  END  ****************************************
  //**************************************************************************

}
