package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the interface objects, those that read a byte stream (InstrumentAsync) and those that
 * read on request (InstrumentPrimitiveReader): the object's name, type and tag, its property
 * table and property change events, the common properties (timeout, buffer sizes, counts,
 * transfer status, timer), connecting (fopen, fclose: the poller then polls the object), the
 * events and their callbacks, and the checks and messages the objects share.
 */
public abstract class AbstractInstrument extends Instrument {

    /** The objects' general texts. */
    protected static final ResourceBundle sInstrumentResources =
        ResourceBundle.getBundle("com.mathworks.toolbox.instrument.resources.RES_INSTRUMENT");

    protected static final Integer INTEGER_ZERO = Integer.valueOf(0);

    public static final String[] BYTE_ORDER = {"littleEndian", "bigEndian"};

    /** The transfer mode of the last write: 0 synchronous, 1 asynchronous. */
    protected int writeTransferMode = 0;

    /** The value of a callback property that is not set. */
    protected static final MLArrayRef ACTION = new MLArrayRef("");

    public static final String[] TRANSFER_STATUS_ENUM = {"idle", "read", "write", "read&write"};

    protected static final String[] byteOVals = {"littleEndian", "bigEndian"};

    protected static final String[] boolVals = {"on", "off"};

    /** Callbacks run one at a time, in the order their events happened. */
    private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "InstrumentCallbacks");
        t.setDaemon(true);
        return t;
    });

    protected String tag = "";
    protected String displayName = "";
    protected ICProp[] objectProps = new ICProp[0];
    protected boolean nameStandardFormat = true;

    /** 0 idle, 1 read, 2 write, 3 read and write. */
    protected int transferStatus = 0;

    protected double timeout = 10.0;
    protected int inputBufferSize = 512;

    protected int valuesReceived = 0;
    protected int valuesSent = 0;

    protected Calendar eventTime;
    protected Timer timer;
    protected double timerPeriod = 1.0;
    protected boolean wasTimerStarted = false;
    protected MLArrayRef timerFcn = ACTION;
    protected MLArrayRef outputEmptyFcn = ACTION;

    /** One entry per event type (ActionQueue's order, then the object's own): nonzero once disabled. */
    protected int[] disabledCallbacks = new int[9];

    private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

    protected abstract void openHardware() throws Exception;

    protected abstract void updatePropsOnOpen() throws Exception;

    protected abstract void createTimer();

    /** Bytes per value of each precision index: 0 uchar, 1 short, 2 int, 3 float, 4 double, 5 char. */
    protected static final int[] DATASIZE = {1, 2, 4, 4, 8, 1};

    protected int outputBufferSize = 512;

    /** The bytes waiting to be written. */
    protected int bytesToOutput = 0;

    public void setName(String name) {
        this.name = name;
        this.nameStandardFormat = false;
        postPropertyChangedEvent("Name", name);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        postPropertyChangedEvent("Tag", tag);
    }

    public String getStatus() {
        return STATUS_ENUM[status];
    }

    public double getTimeout() {
        return timeout;
    }

    public void setTimeout(double timeout) {
        this.timeout = timeout;
        postPropertyChangedEvent("Timeout", Double.valueOf(timeout));
    }

    public int getInputBufferSize() {
        return inputBufferSize;
    }

    public int getValuesReceived() {
        return valuesReceived;
    }

    public int getValuesSent() {
        return valuesSent;
    }

    public String getTransferStatus() {
        return TRANSFER_STATUS_ENUM[transferStatus];
    }

    public ICProp[] getObjectProps() {
        return objectProps;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(listener);
    }

    protected void postPropertyChangedEvent(String property, Object value) {
        propertyChanges.firePropertyChange(property, null, value);
        postPropertyChanged(this, property, value);
    }

    /** The pairs of the common properties that differ from their defaults. */
    protected Vector getPVPairs() {
        Vector pvPairs = new Vector();
        addPVPair(pvPairs, "ByteOrder", byteOVals[byteOrder]);
        addPVPair(pvPairs, "InputBufferSize", Integer.valueOf(inputBufferSize));
        addPVPair(pvPairs, "Tag", tag);
        addPVPair(pvPairs, "Timeout", Double.valueOf(timeout));
        addPVPair(pvPairs, "TimerPeriod", Double.valueOf(timerPeriod));
        if (nameStandardFormat == false)
            addPVPair(pvPairs, "Name", name);
        return pvPairs;
    }

    /** Add the pair when the value differs from the property's default in the object's table. */
    protected void addPVPair(Vector pvPairs, String property, Object value) {
        for (ICProp prop : objectProps) {
            if (prop.name.equals(property)) {
                if (prop.defaultValue != null && String.valueOf(prop.defaultValue).equals(String.valueOf(value)))
                    return;
                if (prop.defaultValue instanceof Number && value instanceof Number
                        && ((Number) prop.defaultValue).doubleValue() == ((Number) value).doubleValue())
                    return;
                break;
            }
        }
        pvPairs.addElement(property);
        pvPairs.addElement(value);
    }

    protected static void displayError(String message) throws TMException {
        throw new TMException(message);
    }

    protected static boolean verifySetRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    protected static String createReadOnlyPropertyError(String property) {
        return "Attempt to modify read-only property: '" + property + "'.";
    }

    /** The callback to keep for an action property: an empty value means none. */
    protected MLArrayRef verifyActionValue(String property, int actionType, MLArrayRef value) {
        return (value == null || value.isEmpty()) ? ACTION : value;
    }

    protected static String bool2OnOff(boolean value) {
        return value ? "on" : "off";
    }

    protected static int bool2int(boolean value) {
        return value ? 1 : 0;
    }

    /** The time as the engine's clock vector: year, month, day, hour, minute, seconds. */
    protected static double[] constructClockVector(Calendar time) {
        return new double[] {
            time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
            time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
            time.get(Calendar.SECOND) + time.get(Calendar.MILLISECOND) / 1000.0
        };
    }

    /** Run the object's callback for the event (ActionQueue's action types). */
    protected void executeEvent(int actionType, String eventName, Calendar time, ICEvent event) {
        writeEventToFile(eventName, time);
        if (disabledCallbacks[actionType] != 0)
            return;
        if (actionType < enabledCallbacks.length) {
            callbacks.execute(new ActionQueue(this, actionType, event));
            return;
        }
        callbacks.execute(() -> {
            try {
                Matlab.mtFevalConsoleOutput("instrcb", new Object[] {eventName + "Fcn", this, event}, 0);
            } catch (Exception e) {
                disabledCallbacks[actionType] = 1;
            }
        });
    }

    protected void updateReadTransferStatus(boolean reading) {
        transferStatus = reading ? transferStatus | 1 : transferStatus & ~1;
    }

    protected void updateWriteTransferStatus(boolean writing) {
        transferStatus = writing ? transferStatus | 2 : transferStatus & ~2;
    }

    /** Release the callbacks the object holds. */
    protected void superDisposeMLArrayRef() {
        if (timerFcn != ACTION)
            timerFcn.dispose();
        if (outputEmptyFcn != ACTION)
            outputEmptyFcn.dispose();
    }

    /** The object must be valid and connected. */
    protected void verifyObjectState() throws TMException {
        if (!valid)
            displayError("Instrument object OBJ is an invalid object.");
        if (status == 0)
            displayError("OBJ must be connected to the hardware with FOPEN.");
    }

    /* --------- connecting --------- */

    /** Connect to the hardware; the object then joins the poller. */
    public void fopen() throws TMException {
        if (!valid)
            displayError("Instrument object OBJ is an invalid object.");
        if (status == 1)
            displayError("OBJ has already been opened.");
        try {
            openHardware();
            try {
                updatePropsOnOpen();
            } catch (Exception e) {
                status = 1;
                super.fclose();
                status = 0;
                throw e;
            }
        } catch (TMException e) {
            throw e;
        } catch (Exception e) {
            throw new TMException(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        status = 1;
        postPropertyChangedEvent("Status", "open");
        addToPoller();
    }

    /** Join the poller, and start the timer when the object has a timer callback. */
    protected void addToPoller() {
        Poller.addInstrument(this);
        if (timerFcn != ACTION)
            createTimer();
    }

    public void fclose() throws TMException {
        if (status == 0)
            return;
        Poller.removeInstrument(this);
        super.fclose();
        transferStatus = 0;
        postPropertyChangedEvent("Status", "closed");
    }

    /** Whether the poller reads for the object now; an object that reads on request never. */
    protected boolean okToPollRead() {
        return false;
    }

    /** Read what the hardware has for the object (the poller's turn). */
    protected void pollHardware() {
    }
}
