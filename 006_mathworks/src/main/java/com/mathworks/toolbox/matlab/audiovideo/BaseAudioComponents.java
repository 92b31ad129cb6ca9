/*
 * Base for audio objects: it keeps the sound format fields, converts 8-bit samples in place
 * between signed and offset (unsigned) byte form, and holds the MATLAB callback settings. Each
 * callback setter wraps its function in a MatlabCallerBacker. The timer callback is also driven by
 * an inner CallbackThread, which calls it and then sleeps the timer period until stopped. Changing
 * the timer function or period replaces that thread object and starts the new one only if the old
 * one was running. Errors are raised as AudioException through reportError.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

public class BaseAudioComponents {

    // default timer period
    static final double TIMER_PERIOD_DEFAULT = .05;

    // sound group fields, common to all audio objects
    protected double sampleRate;

    protected int numChannels;

    protected int totalSamples;

    protected int bitsPerSample;

    // Bytes per sample. For stereo, this will include information for both
    // channels (e.g. 16 bit stereo has bytesPerSampleFrame = 4);
    protected int bytesPerSampleFrame;

    // completion observer for matlab commands
    private static final CompletionObserver theCompletionObserver = null;

    private Matlab matlab = new Matlab();

    private static final String errorString = "error";

    private static final String warnString = "warn";

    // callback fields
    protected String objectTag = null;

    protected MLArrayRef userData = null;

    protected MatlabCallerBacker callerBacker = null;

    protected CallbackThread callbackThread = null;

    protected MLArrayRef timerFunction = null;

    protected MatlabCallerBacker startCallerBacker = null;

    protected MLArrayRef startFunction = null;

    protected MatlabCallerBacker stopCallerBacker = null;

    protected MLArrayRef stopFunction = null;

    protected MLArrayRef objectHandle = null;

    protected MLArrayRef eventStruct = null;

    private double timerPeriod = TIMER_PERIOD_DEFAULT;

    /**
     * Timer period cut to whole milliseconds; the default 0.05 s gives 50.
     */
    private long numMilliseconds = (long) (timerPeriod * 1000.0);

    // For unimplemented property: serves as a placeholder property
    // representing device information
    protected final int deviceID = -1;

    protected void reportWarning(String s) {
        System.err.println(s);
    }

    /**
     * In this class it always throws, so code after a reportError call runs only when no error was
     * reported.
     */
    protected void reportError(String s) throws AudioException {
        throw new AudioException(s);
    }

    protected void printLineOfText(String s) {
        System.out.println(s);
    }

    /**
     * Dispatches on the exact runtime class; any other type, including other array types, ends in
     * an AudioException.
     */
    protected void signedToUnsigned(Object sampleData) throws AudioException {
        if (sampleData.getClass() == byte[][].class) {
            signedToUnsigned((byte[][]) sampleData);
        }
        else if (sampleData.getClass() == byte[].class) {
            signedToUnsigned((byte[]) sampleData);
        }
        else {
            reportError("Unsupported class for converting to signed -> unsigned.");
        }
    }

    protected void signedToUnsigned(byte[] sampleData) {
        int numSamples = sampleData.length;

        // convert to unsigned format
        for (int index = 0; index < numSamples; index++) {
            // XOR with 0x80 flips the top bit, moving a sample by 128 modulo 256: signed -1 (0xFF)
            // becomes 0x7F, unsigned 127, and signed 0 becomes 0x80, unsigned 128.
            sampleData[index] = (byte) (sampleData[index] ^ 0x80);
        }
    }

    /**
     * Rows are sample frames and columns are channels; with numChannels of 2 both columns change,
     * any other count changes only column 0, so each row must have at least the columns touched.
     */
    protected void signedToUnsigned(byte[][] sampleData) {
        int numSamples = sampleData.length;

        // convert to unsigned format
        if (this.numChannels == 2) {
            for (int index = 0; index < numSamples; index++) {
                sampleData[index][0] = (byte) (sampleData[index][0] ^ 0x80);
                sampleData[index][1] = (byte) (sampleData[index][1] ^ 0x80);
            }
        }
        else {
            for (int index = 0; index < numSamples; index++) {
                sampleData[index][0] = (byte) (sampleData[index][0] ^ 0x80);
            }
        }
    }

    protected void unsignedToSigned(byte[] sampleData) {
        int numSamples = sampleData.length;

        // convert to signed format
        for (int index = 0; index < numSamples; index++) {
            int sample = sampleData[index];
            // Subtracting 128 and narrowing back to a byte gives the same bit flip as the XOR in
            // signedToUnsigned: unsigned 200 is stored as -56, and -56 - 128 = -184 narrows to 72,
            // which is 200 - 128.
            sample -= 128;
            sampleData[index] = (byte) (sample);
        }
    }

    /**
     * Same channel rule as the two-dimensional signedToUnsigned: both columns only when
     * numChannels is 2.
     */
    protected void unsignedToSigned(byte[][] sampleData) {
        int numSamples = sampleData.length;

        // convert to signed format
        if (this.numChannels == 2) {
	        for (int index = 0; index < numSamples; index++) {
	            int sample = sampleData[index][0];
	            sample -= 128;
	            sampleData[index][0] = (byte) (sample);
	            sample = sampleData[index][1];
	            sample -= 128;
	            sampleData[index][1] = (byte) (sample);
	        }
        }
        else {
        	for (int index = 0; index < numSamples; index++) {
        		int sample = sampleData[index][0];
	            sample -= 128;
	            sampleData[index][0] = (byte) (sample);
        	}
        }
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getNumberOfChannels() {
        return numChannels;
    }

    public MLArrayRef getUserData() {
        return userData;
    }

    public void setUserData(MLArrayRef theUserData) {
        // A null or empty value is ignored, so stored user data cannot be cleared through this
        // setter.
        if ((theUserData == null) || (theUserData.isEmpty())) {
            return;
        }

        this.userData = null;
        this.userData = theUserData;
    }

    public String getTag() {
        return objectTag;
    }

    public void setTag(String theTag) {
        this.objectTag = theTag;
    }

    // timer object callback
    public MLArrayRef getTimerFcn() {
        return timerFunction;
    }

    public void setTimerFcn(MLArrayRef theFunction) throws AudioException {
        // Null or empty leaves the current timer function, caller and thread unchanged.
        if ((theFunction == null) || (theFunction.isEmpty())) {
            return;
        }

        this.timerFunction = null;
        this.callerBacker = null;
        this.timerFunction = theFunction;

        try {
            callerBacker = new MatlabCallerBacker(this, null, timerFunction);

            // The thread object is created here; it is started only when the thread it replaces
            // was running.
            boolean wasRunning = (callbackThread != null) && (callbackThread.callbackThread != null);
            if (callbackThread != null) {
                // Stop only clears the field; the old thread finishes its current callback and
                // sleep before leaving its loop, so for up to one period the old and new threads
                // can both be alive.
                callbackThread.Stop();
            }
            callbackThread = new CallbackThread(callerBacker, numMilliseconds);
            if (wasRunning) {
                callbackThread.Start();
            }
        }

        catch (Throwable e) {
            // A failure from the MatlabCallerBacker constructor clears the timer function and
            // caller before any thread is replaced, so the previous thread object stays as it was.
            callerBacker = null;
            timerFunction = null;
            reportError(e.toString());
        }
    }

    public double getTimerPeriod() {
        return timerPeriod;
    }

    // timer period in seconds
    public void setTimerPeriod(double secondsPerInvocation) throws AudioException {
        // Truncates toward zero: 0.0015 s becomes 1 ms and is rejected, while 0.05 s becomes 50
        // ms.
        long millisecondsPerInvocation = (long) (secondsPerInvocation * 1000.0);

        if (millisecondsPerInvocation <= 1) {
            // Throws, so the stored period and thread are unchanged on rejection.
            reportError("TimerPeriod must be greater than one millisecond.");
        }

        this.timerPeriod = secondsPerInvocation;

        // Any CallbackThread built later, including one made by setTimerFcn, uses this millisecond
        // value.
        this.numMilliseconds = millisecondsPerInvocation;

        // A new CallbackThread with the new period exists only when a timer callback is set. It
        // replaces the old one, and is started only when the old one was running.
        if (callerBacker != null) {
            boolean wasRunning = (callbackThread != null) && (callbackThread.callbackThread != null);
            if (callbackThread != null) {
                callbackThread.Stop();
            }
            callbackThread = null;
            callbackThread = new CallbackThread(callerBacker, numMilliseconds);
            if (wasRunning) {
                callbackThread.Start();
            }
        }
    }

    // start object callback
    public MLArrayRef getStartFcn() {
        return startFunction;
    }

    public void setStartFcn(MLArrayRef theFunction) throws AudioException {
        if ((theFunction == null) || (theFunction.isEmpty())) {
            return;
        }

        this.startFunction = null;
        this.startCallerBacker = null;
        this.startFunction = theFunction;

        try {
            // Unlike the timer function, the start and stop callers get no thread here; they are
            // only kept in fields.
            startCallerBacker = new MatlabCallerBacker(this, null,
                    startFunction);
        }

        catch (Throwable e) {
            startCallerBacker = null;
            startFunction = null;
            reportError(e.toString());
        }
    }

    // stop object callback
    public MLArrayRef getStopFcn() {
        return stopFunction;
    }

    public void setStopFcn(MLArrayRef theFunction) throws AudioException {
        if ((theFunction == null) || (theFunction.isEmpty())) {
            return;
        }

        this.stopFunction = null;
        this.stopCallerBacker = null;
        this.stopFunction = theFunction;

        try {
            stopCallerBacker = new MatlabCallerBacker(this, null,
                    stopFunction);
        }

        catch (Throwable e) {
            stopCallerBacker = null;
            stopFunction = null;
            reportError(e.toString());
        }
    }

    // Unimplemented property; returns placeholder value
    public int getDeviceID() {
        return deviceID;
    }

    /**
     * Calls the caller backer, then sleeps the fixed period, until Stop clears callbackThread, so
     * the time between calls is the callback's run time plus the period. Each Start makes a new
     * Java thread named Callback.
     */
    public class CallbackThread implements Runnable {

        MatlabCallerBacker theCallerBacker;

        long timerPeriodInMilliseconds;

        /**
         * Volatile so the loop in run sees a null written by Stop from another thread; null means
         * stopped or never started.
         */
        volatile Thread callbackThread;

        public CallbackThread(MatlabCallerBacker theCallerBacker, long timerPeriodInMilliseconds) {
            this.theCallerBacker = theCallerBacker;
            this.timerPeriodInMilliseconds = timerPeriodInMilliseconds;
        }

        public void Stop() {
            callbackThread = null;
        }

        public void Start() {
            callbackThread = new Thread(this);
            callbackThread.setName("Callback");
            callbackThread.start();
        }

        public void run() {
            // The field is checked once per pass, after the sleep, so Stop takes effect only after
            // the current callback and sleep end; nothing interrupts the sleep.
            while (callbackThread != null) {
                theCallerBacker.DoCallbackNow();

                Thread localThread = callbackThread;

                try {
                    long sleepTime = timerPeriodInMilliseconds;

                    Thread.sleep(sleepTime);
                }

                catch (InterruptedException e) {
                    ; // ignore
                }
            }
        }
    }
}
