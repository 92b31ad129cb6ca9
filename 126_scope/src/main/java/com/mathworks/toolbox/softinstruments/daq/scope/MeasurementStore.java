package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

/**
 * Runs the MATLAB measurement on the trace's Y data each time the watched source changes. The last
 * bufferSize results are kept in a circular buffer.
 */
public class MeasurementStore extends DataSource implements DataChangedListener, Runnable {
    private static final String ERROR_OCURRED = "Error occurred while calculating the ";
    private static final double[] NAN_VALUE = {Double.NaN};

    private Trace trace;
    private DataSource store;
    private MLArrayRef object;
    private MeasurementType measurementType;
    private String command = "";
    private double [] value;
    private int index;

    private boolean enabled = true;

    /* for maintaining the measurement history */
    private int bufferSize  = 1;
    private int measurementsAvailable = 0;      /* Number of Measurement currently in buffer                     */
    private int bInStart = 0;                   /* Start offset in the circular buffer until which data exists   */
    private int bInLength = 0;                  /* Length of circular input buffer                               */
    private int bInEnd = 0;                     /* End offset of data in circular buffer                         */
    private double[] measurementStore;          /* Buffer holding the  measurement input data                    */
    private boolean filledBuffer = false;       /* true if buffer has wrapped                                    */

    public MeasurementStore(Trace trace, DataSource store) {
        this.trace = trace;
        this.store = store;
        initializeStore();

        this.store.addDataChangedListener(this);
    }

    public void setAnalogInputObject(MLArrayRef ref) {
        object = ref;
    }

    public void dataChanged(DataSource s) {
        // The calculation is deferred to run() once MATLAB is ready, not done on the notifying
        // thread.
        Matlab.whenMatlabReady(this);
    }

    public void run() {
        if (!enabled)
            return;

        // An empty expression means no measurement is configured, so nothing is computed or
        // stored.
        if (command.equals(""))
            return;

        try {
            Object []c = new Object[3];
            c[0] = command;
            c[1] = trace.getYData();
            c[2] = object;

            // With no samples the value becomes NaN and listeners are still notified, but nothing
            // enters the history.
            if (c[1] == null || ((double[])c[1]).length == 0) {
                value = NAN_VALUE;
                postDataChangedEvents(store);
                return;
            }

            // index is reset to -1 before the result is read. A result with no elements, or more
            // than two, returns without notifying and leaves value as it was.
            Object []d = (Object [])Matlab.mtFeval("measurementforsoftscope",c,1);
            index = -1;
            switch (d.length) {
            case 0:
                return;
            case 1:
                value = (double [])d[0];
                break;
            case 2:
                value = (double [])d[0];
                index = (int)((double [])d[1]) [0] ;
                break;
            default:
                return;
            }

            if (value.length == 0)
                return;

            /* enqueue the measurement data */
            bInPut(value [0]);
            postDataChangedEvents(store);
        } catch (Exception e) {
            // Any failure disables this store and its measurement type, so later data changes are
            // skipped until setMATLABExpression enables it again.
            setEnabled(false);
            TMStringUtil.error( "Measurement Calculation Error",
                                ERROR_OCURRED + command + " value." +
                                TMStringUtil.LINESEP + e.getMessage());
        }
    }

    public void delete() {
        store.removeDataChangedListener(this);
        measurementStore = null;
        myDataChangedListeners = null;
    }

    public double [] getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public void setMeasurementTypeObject(MeasurementType type) {
        measurementType = type;
    }

    public void setEnabled(boolean enabled) {
        if (measurementType != null)
            measurementType.setEnabled(enabled);
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setMATLABExpression(String expr) {
        command = expr;
        enabled = true;

        // A new expression clears the history and recomputes at once.
        initializeStore();
        Matlab.whenMatlabReady(this);
    }

    public String getMATLABExpression() {
        return command;
    }

    public boolean isOKToDraw() {
        // measurementType must be set before this is called. An orientation of NONE is never
        // drawn.
        return enabled && (measurementType.getOrientation() != MeasurementType.NONE);
    }
    /** Set the size of the number of measurement values that are to be kept in history.
     *  @param size How many values are to be kept in a circular buffer
     */
    public void setBufferSize(int size){
        // Changing the size discards all stored history.
        this.bufferSize = size;
        measurementStore = null; // GC the old buffers
        initializeStore();
    }

    /** Get the size of the number of measurement values that is to be kept in history.
     *  @return buffer size
     */
    public int getBufferSize(){
        return bufferSize;
    }

    public void setStore(DataStore outStore) {
        // The listener moves with the store, so only the current store triggers recalculation.
        store.removeDataChangedListener(this);
        store = outStore;
        store.addDataChangedListener(this);
    }
    public void setTrace(Trace trace) {
        this.trace = trace;
        // A new trace clears the history and recomputes.
        initializeStore();
        Matlab.whenMatlabReady(this);
    }
    /**
     *  Reinitialize the buffer and start from 0
     */
    public void reset(){
        measurementStore = null;
        initializeStore();
    }
    /**
     *  Initialize the internal descriptors in preparation for a new set of measurement datain.
     */
    public void initializeStore(){
        // bufferSize must be at least 1. With 0, the first bInPut indexes an empty array.
        measurementStore= new double[bufferSize];

        bInLength = bufferSize;
        bInEnd = 0;
        bInStart = 0;
        measurementsAvailable = 0;
        filledBuffer = false;
    }

    public double [] readStore() throws Exception {
        return readStore(measurementsAvailable);
    }

    /**
     *  Read number Measurement. The *next* available Measurement value will be returned
     */
    public double[] readStore(int count) throws Exception {
        // Before the buffer wraps, the oldest value is at 0. After it wraps, the oldest is at
        // bInEnd, the next slot to be overwritten. Example: size 4 and five puts give bInEnd 1, so
        // reads go 1, 2, 3, 0.
        if (!filledBuffer)
            bInStart=0;
        else
            bInStart = bInEnd;

        // Reading does not lower measurementsAvailable, so repeated reads return the same history.
        // bInGet throws only while nothing has ever been stored.
        double[] samples = new double[count];

        // read count number samples from buffer
        for (int i = 0; i < count; i++) {
            samples [i] = bInGet();
        }

        return samples;
    }

    /**
     *  Internal Method:  Enqueue Existing Measurement Samples
     */
    protected synchronized void bInPut(double sample) {
        if (measurementStore == null)
            initializeStore();

        measurementStore[bInEnd] = sample;
        bInEnd++;
        // The write position wraps to 0, and from then on old values are overwritten.
        if (bInEnd == bInLength) {
            bInEnd = 0;
            filledBuffer = true;
        }

        // The count saturates at the buffer length.
        if (measurementsAvailable < bInLength)
            measurementsAvailable++;
    }

    /**
     *   Internal Method: Dequeue Existing Measurement Samples
     */
    protected synchronized double bInGet() throws Exception {
        double sample;

        if (measurementsAvailable == 0)
            throw new Exception("Input buffer empty.");

        sample = measurementStore[bInStart];
        bInStart++;
        if (bInStart == bInLength)
            bInStart = 0;


        return sample;
    }
}
