package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.instrument.util.RecordFileWriter;
import com.mathworks.toolbox.testmeas.util.PreferenceFile;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.util.Calendar;
import java.util.Vector;

/**
 * Base of the instrument objects (the interface objects GPIB, VISA, serial, TCP/IP, UDP,
 * Bluetooth, I2C and the device objects). This holds what its callers built so far use: the
 * platform and separators, the instrument preferences, each object's action (callback) switches,
 * and the installation data and GPIB adaptor type that ToolboxInitializer passes on once the
 * licence check has passed.
 */
public abstract class Instrument {

    /** The platform: 0 on Windows, 1 elsewhere. */
    public static final int platform =
        System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? 0 : 1;

    public static final String LINESEP = System.getProperty("line.separator");

    public static final String FILESEP = System.getProperty("file.separator");

    /** The preference file of the instrument tools (for example the last save folder). */
    private static final PreferenceFile preferenceFile = new PreferenceFile("instrumentprefs.xml");

    /** Installation data; 0 until the licence check has passed. */
    private static double install;

    /** The GPIB adaptor type the engine reported. */
    private static String gpibDllType = "";

    /** True once the licence check has passed (ToolboxInitializer); the objects refuse before. */
    protected static boolean IS_TOOLBOX_INSTALLED = false;

    /** The objects made and not yet deleted, oldest first. */
    private static final Vector<Instrument> instruments = new Vector<Instrument>();

    /** Told when objects are made or deleted; each listener once. */
    private static final Vector<InstrumentObjectListener> objectListeners = new Vector<InstrumentObjectListener>();

    /** Told when an object's property is set; each listener once. */
    private static final Vector<PropertyChangedListener> propertyListeners = new Vector<PropertyChangedListener>();

    public static void addInstrumentObjectListener(InstrumentObjectListener listener) {
        if (!objectListeners.contains(listener))
            objectListeners.addElement(listener);
    }

    public static void removeInstrumentObjectListener(InstrumentObjectListener listener) {
        objectListeners.removeElement(listener);
    }

    public static void addPropertyChangedListener(PropertyChangedListener listener) {
        if (!propertyListeners.contains(listener))
            propertyListeners.addElement(listener);
    }

    public static void removePropertyChangedListener(PropertyChangedListener listener) {
        propertyListeners.removeElement(listener);
    }

    public static final String[] STATUS_ENUM = {"closed", "open"};

    /** The number of objects made so far. */
    private static int count = 0;

    private final int id;

    /** Whether the object shows in the object lists (instrfind, the browser). */
    protected boolean objectVisibility = true;

    protected String name = "";
    protected String type = "";

    /** 0 while closed, 1 while connected to the hardware. */
    protected int status = 0;

    /** False once the object is deleted. */
    protected boolean valid = true;

    /**
     * One entry per action type (ActionQueue's order): 0 while the action's callback is enabled,
     * nonzero once it failed and was disabled.
     */
    public int[] enabledCallbacks = new int[8];

    protected Instrument() {
        id = ++count;
        instruments.addElement(this);
    }

    /** The objects made and not yet deleted. */
    public static Instrument[] getInstruments() {
        return instruments.toArray(new Instrument[0]);
    }

    /**
     * The objects that the object lists offer (the browser, the new object dialog's interfaces):
     * those that instrfind finds, as no object is held back from them.
     */
    public static Vector getNonLockedObjects() {
        return jinstrfind();
    }

    /** The objects made and not deleted whose ObjectVisibility is on, oldest first. */
    public static Vector jinstrfind() {
        Vector<Instrument> visible = new Vector<Instrument>();
        for (Instrument object : getInstruments())
            if (object.objectVisibility)
                visible.addElement(object);
        return visible;
    }

    /** The objects made and not deleted, hidden ones too, oldest first. */
    public static Vector jinstrfindall() {
        return new Vector<Instrument>(instruments);
    }

    /** The object's number: objects are numbered from 1 in the order they are made. */
    public double getID() {
        return id;
    }

    /** Whether the listeners are told of objects' changes; off while the browser scans. */
    private static boolean objectEventsEnabled = true;

    public static void enableInstrumentObjectEvents(boolean enable) {
        objectEventsEnabled = enable;
    }

    /** Tell the property listeners that a property of the object was set. */
    protected static void postPropertyChanged(Instrument instrument, String name, Object value) {
        if (!objectEventsEnabled)
            return;
        for (PropertyChangedListener listener : propertyListeners.toArray(new PropertyChangedListener[0]))
            listener.propertyChanged(instrument, name, value);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The call that makes the object (its kind, with no arguments, where the kind says no more). */
    public String getConstructor() {
        return type + "()";
    }

    /** The object's kind, as the object lists describe it. */
    public String getConstructorDescription() {
        return type;
    }

    /** "closed" or "open" (STATUS_ENUM). */
    public String getStatus() {
        return STATUS_ENUM[status];
    }

    /** Take the object off the list of objects (a deleted object, or one made only for its properties). */
    protected static void deleteInstrumentObject(Instrument object) {
        instruments.removeElement(object);
    }

    public boolean isvalid() {
        return valid;
    }

    /** Stop an asynchronous read or write; an object without hardware has none. */
    public void stopasync() {
    }

    /** Disconnect from the hardware. */
    public void fclose() throws TMException {
        if (status == 0)
            return;
        try {
            closeHardware();
        } catch (TMException e) {
            throw e;
        } catch (Exception e) {
            throw new TMException(e.getMessage());
        } finally {
            status = 0;
        }
    }

    /** Close the connection to the hardware; an object without hardware has nothing to close. */
    protected void closeHardware() throws Exception {
    }

    /** Delete the object: stop, disconnect and take it off the list of objects. */
    public void dispose() throws TMException {
        if (!valid)
            return;
        stopasync();
        fclose();
        valid = false;
        deleteInstrumentObject(this);
        disposeMLArrayRefs();
    }

    /** Release what the object holds of the engine's data (its callbacks). */
    protected void disposeMLArrayRefs() {
    }

    /* --------- recording --------- */

    public static final String[] RECORD_STATUS_ENUM = {"off", "on"};

    public static final String[] RECORD_MODE = {"overwrite", "append", "index"};

    public static final String[] RECORD_DETAIL = {"compact", "verbose"};

    /** 0 littleEndian, 1 bigEndian. */
    protected int byteOrder = 0;

    protected String recordName = "record.txt";

    /** 0 overwrite, 1 append, 2 index (each recording goes to the next numbered file). */
    protected int recordMode = 0;

    /** 0 compact, 1 verbose (the data themselves are written too). */
    protected int recordDetail = 0;

    protected boolean recordStatus = false;

    private final RecordFileWriter recordFile = new RecordFileWriter();

    public int getByteOrder() {
        return byteOrder;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) throws TMException {
        if (recordStatus)
            throw new TMException("RecordName cannot be set while RecordStatus is on.");
        this.recordName = recordName;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(int index) throws TMException {
        if (index < 0 || index >= RECORD_MODE.length)
            throw new TMException("RecordMode must be overwrite, append or index.");
        if (recordStatus)
            throw new TMException("RecordMode cannot be set while RecordStatus is on.");
        recordMode = index;
    }

    public int getRecordDetail() {
        return recordDetail;
    }

    public void setRecordDetail(int index) throws TMException {
        if (index < 0 || index >= RECORD_DETAIL.length)
            throw new TMException("RecordDetail must be compact or verbose.");
        recordDetail = index;
    }

    public boolean getRecordStatus() {
        return recordStatus;
    }

    /**
     * Start or stop recording the object's reads, writes and events to its record file. In index
     * mode, stopping moves RecordName on to the next numbered file.
     */
    public void record(boolean on) throws TMException {
        if (on == recordStatus)
            return;
        if (on) {
            recordStatus = true;
            recordFile.setObject(this);
            recordFile.open();
        } else {
            recordFile.close();
            String next = recordFile.updateRecordName();
            if (next != null)
                recordName = next;
            recordStatus = false;
        }
    }

    /** Recording stops (a file that could not be written); the file is left as it is. */
    public void turnOffRecordStatus() {
        recordStatus = false;
    }

    /** Record text that was written (">") or read ("<"). */
    protected void writeRawDataToFile(String data, String operation) throws TMException {
        if (recordStatus)
            recordFile.appendAsciiDataToFile(data, data.length(), operation);
    }

    /** Record binary values that were written or read. */
    protected void writeRawDataToFile(Object data, int count, int precision, String operation,
                                      String units, int signed) throws Exception {
        if (recordStatus)
            recordFile.appendBinaryDataToFile(data, count, precision, operation, units, signed);
    }

    /** Record that an event happened. */
    protected void writeEventToFile(String event, Calendar time) {
        if (recordStatus)
            recordFile.appendEvent(event, time);
    }

    /** Show a warning in the engine's command window. */
    public static void displayWarning(String message) {
        try {
            Matlab.mtFevalConsoleOutput("warning", new Object[] {message}, 0);
        } catch (Exception e) {
            // no engine to show it
        }
    }

    /** The file name ending of the native adaptor libraries on this platform. */
    public static String extension() {
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.startsWith("windows") ? ".dll" : os.startsWith("mac") ? ".dylib" : ".so";
    }

    /** "Version " and the version of the instrument classes' archive (empty when it has none). */
    public static String jarVersion() {
        Package p = Instrument.class.getPackage();
        String version = (p == null) ? null : p.getImplementationVersion();
        return "Version " + (version == null ? "" : version);
    }

    /** The values of a number or an array of numbers. */
    private static Number[] numbers(Object data) {
        if (data instanceof Number)
            return new Number[] {(Number) data};
        Number[] values = new Number[java.lang.reflect.Array.getLength(data)];
        for (int i = 0; i < values.length; i++)
            values[i] = (Number) java.lang.reflect.Array.get(data, i);
        return values;
    }

    public static byte[] object2byteArray(Object data) {
        if (data instanceof byte[])
            return (byte[]) data;
        Number[] values = numbers(data);
        byte[] array = new byte[values.length];
        for (int i = 0; i < array.length; i++)
            array[i] = values[i].byteValue();
        return array;
    }

    public static short[] object2shortArray(Object data) {
        Number[] values = numbers(data);
        short[] array = new short[values.length];
        for (int i = 0; i < array.length; i++)
            array[i] = values[i].shortValue();
        return array;
    }

    public static int[] object2intArray(Object data) {
        Number[] values = numbers(data);
        int[] array = new int[values.length];
        for (int i = 0; i < array.length; i++)
            array[i] = values[i].intValue();
        return array;
    }

    public static float[] object2floatArray(Object data) {
        Number[] values = numbers(data);
        float[] array = new float[values.length];
        for (int i = 0; i < array.length; i++)
            array[i] = values[i].floatValue();
        return array;
    }

    public static double[] object2doubleArray(Object data) {
        Number[] values = numbers(data);
        double[] array = new double[values.length];
        for (int i = 0; i < array.length; i++)
            array[i] = values[i].doubleValue();
        return array;
    }

    public static PreferenceFile getPreferenceFile() {
        return preferenceFile;
    }

    public static void updateInstall(double value) {
        install = value;
        IS_TOOLBOX_INSTALLED = true;
    }

    public static void updateGpipDllType(String type) {
        gpibDllType = (type == null) ? "" : type;
    }
}
