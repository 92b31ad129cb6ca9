package com.mathworks.toolbox.audio;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

public class BaseAudioComponents {
    
    static final double TIMER_PERIOD_DEFAULT = 0.05;        // Default timer-callback period in seconds.
    
    protected double sampleRate;                            // Audio sample rate in Hz
    protected int numChannels;                              // Number of channels for the audio handle
    protected int totalSamples;                             // Total length of the sound in samples.
    protected int bitsPerSample;                            // Number of bits per sample.
    protected int bytesPerSampleFrame;                      // Number of bytes per sample frame.

    private static final CompletionObserver theCompletionObserver = null; // MatlabCallerBacker completion observer

    private Matlab matlab = new Matlab();                   // MATLAB workspace access.
    private static final String errorString = "error";
    private static final String warnString = "warn";
    
    protected String objectTag = null;                      // A tag.
    protected MLArrayRef userData = null;                   // User data.
    protected MatlabCallerBacker callerBacker = null;       // MatlabCallerBacker for TimerFcn callback.
    protected CallbackThread callbackThread = null;         // The CallbackThread.
    protected MLArrayRef timerFunction = null;              // TimerFcn MATLAB function.

    protected MatlabCallerBacker startCallerBacker = null;  // MatlabCallerBacker for StartFcn callback.
    protected MLArrayRef startFunction = null;              // StartFcn MATLAB function.

    protected MatlabCallerBacker stopCallerBacker = null;   // MatlabCallerBacker for StopFcn callback.
    protected MLArrayRef stopFunction = null;               // StopFcn MATLAB function.

    protected MLArrayRef objectHandle = null;               // Object handle passed to callback functions.
    protected MLArrayRef eventStruct = null;                // Corresponds to the event structure passed as second
                                                            // argument to the callback functions.

    private double timerPeriod = TIMER_PERIOD_DEFAULT;      // Timer-callback period in seconds.
    /**
     * The cast truncates: the 0.05 s default gives 50 ms, and 0.0505 s also gives 50.
     */
    private long numMilliseconds = (long)(timerPeriod*1000); // Timer-callback period in milliseconds.
   
    protected final int deviceID = -1;                      // These objects do not have a deviceID, but the property
                                                            // needs to be retrieved by the generic audio player and recorder
                                                            // functions.

    protected void reportWarning(String error) {
        // Report a class internal warning to the console.
        System.err.println(error);
    }
    
    /**
     * This always throws, so a caller's code after the call runs only when no error is reported.
     */
    protected void reportError(String error) throws AudioException {
        // Report a class internal error by throwing an AudioException.
        throw new AudioException(error);
    }

    protected void printLineOfText(String text) {
        // Print-outs to the MATLAB console.    
        System.out.println( text );
    }

    static Class byteArray2DClass;
    static Class byteArrayClass;
    
    /**
     * Only an exact byte[][] or byte[] is accepted; any other type raises AudioException.
     */
    protected void signedToUnsigned(Object obj) throws AudioException {
        // Convert byte arrays containing 8-bit signed integers to 8-bit unsigned.
        if (obj.getClass() == (byteArray2DClass==null ? (byteArray2DClass=class$("[[B")) : byteArray2DClass)) {
            signedToUnsigned( (byte[][])obj );
        } else if (obj.getClass() == (byteArrayClass==null ? (byteArrayClass=class$("[B")) : byteArrayClass)) {
            signedToUnsigned( (byte[])obj );
        } else {
            reportError("Unsupported class for converting to signed -> unsigned.");
        }
    }

    protected void signedToUnsigned(byte[] byteArray) {
        // Convert byte array containing 8-bit signed integers to 8-bit unsigned.
        int count, length=byteArray.length;

        for (count=0; count<length; count++) {
            // Flipping the top bit moves the range by 128: -128 becomes 0, 0 becomes 128 (stored
            // as -128) and 127 becomes 255 (stored as -1).
            byteArray[count] ^= 128;
        }
    }

    /**
     * Each row is one sample frame. Column 0 is always converted, column 1 only when numChannels
     * is 2, and other columns are left as they are. Stereo rows need at least two entries.
     */
    protected void signedToUnsigned(byte[][] byteArray) {
        // Convert byte array containing 8-bit signed integers to 8-bit unsigned. 
        int count, length=byteArray.length;
        
        if (numChannels==2) {
            for (count=0; count<length; count++) {
                byteArray[count][0] ^= 128;
                byteArray[count][1] ^= 128;
            }
        } else {
            for (count=0; count<length; count++) {
                byteArray[count][0] ^= 128;
            }
        }
    }
    
    protected void unsignedToSigned(byte[] byteArray) {
        // Convert byte array containing 8-bit unsigned integers to 8-bit signed.
        int count, length=byteArray.length;

        for (count=0; count<length; count++) {
            // Adding -128 wraps within a byte, which has the same effect as the XOR. Unsigned 200
            // (stored as -56) becomes -184, which wraps to 72.
            byteArray[count] += (byte)(-128);
        }
    }

    protected void unsignedToSigned(byte[][] byteArray) {
        // Convert 2D byte array containing 8-bit unsigned integers to 8-bit signed.
        int count, length=byteArray.length;

        if (numChannels==2) {
            for (count=0; count<length; count++) {
                byteArray[count][0] += (byte)(-128);
                byteArray[count][1] += (byte)(-128);
            }
        } else {
            for (count=0; count<length; count++) {
                byteArray[count][0] += (byte)(-128);
            }
        }
    }
    
    // Accessor and mutator functions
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
        // A null or empty value is ignored, so userData cannot be cleared through this setter.
        if (theUserData == null || theUserData.isEmpty()) 
            return;
        
        userData = null;
            
        userData = theUserData;      
    }
    
    public String getTag() {
        return objectTag;
    }
    
    public void setTag(String newTag) {
        objectTag = newTag;
    }
    
    public MLArrayRef getTimerFcn() {
        return timerFunction;
    }
    
    public void setTimerFcn(MLArrayRef theMatlabFunction) throws AudioException  {
        // A null or empty function is ignored and the current callback stays in place.
        if (theMatlabFunction == null || theMatlabFunction.isEmpty())
            return;
 
        timerFunction = null;
        callerBacker = null;    
        timerFunction = theMatlabFunction;

        try {
            callerBacker = new MatlabCallerBacker(this, theCompletionObserver, timerFunction);
            // The thread is built with the current period; it is started here only when the
            // thread it replaces was running.
            boolean wasRunning = callbackThread != null && callbackThread.callbackThread != null;
            if (callbackThread != null)
                callbackThread.Stop();
            callbackThread = new CallbackThread(callerBacker, numMilliseconds);
            if (wasRunning)
                callbackThread.Start();
        }
        catch(Throwable ex)
        {
            // On failure both fields are cleared, so no half-set callback remains, and the cause
            // is rethrown as AudioException.
            callerBacker = null;
            timerFunction = null;
            reportError(ex.toString());
        }
    }       

    public double getTimerPeriod() {
        return timerPeriod;
    }
    
    public void setTimerPeriod(double theTimerPeriod) throws AudioException {

        long tempMilliseconds = (long)(theTimerPeriod*1000);
 
        // Values of 1 ms or less after truncation are rejected. 0.0015 s gives 1 ms and fails,
        // while 0.002 s gives 2 ms and passes.
        if (tempMilliseconds <= 1)
            reportError("TimerPeriod must be greater than one millisecond.");
        
        timerPeriod = theTimerPeriod;
        numMilliseconds = tempMilliseconds;
        
        // The callback thread is rebuilt only when a TimerFcn is set; otherwise the new period is
        // used by the next setTimerFcn.
        if (callerBacker != null) {
            boolean wasRunning = callbackThread != null && callbackThread.callbackThread != null;
            if (callbackThread != null)
                callbackThread.Stop();
            callbackThread = null;
            callbackThread = new CallbackThread(callerBacker, numMilliseconds);
            if (wasRunning)
                callbackThread.Start();
        }
    }       
   
    public MLArrayRef getStartFcn() {
        return startFunction;
    }
    
    public void setStartFcn(MLArrayRef theMatlabFunction) throws AudioException {
        if (theMatlabFunction == null || theMatlabFunction.isEmpty())
            return;
 
        startFunction = null;
        startCallerBacker = null;
        startFunction = theMatlabFunction;

        try {
            // Start and stop callbacks get no completion observer.
            startCallerBacker = new MatlabCallerBacker(this, null, startFunction);
        }
        catch(Throwable ex)
        {
            startCallerBacker = null;
            startFunction = null;
            reportError(ex.toString());
        }
    }       

    public MLArrayRef getStopFcn() {
        return stopFunction;
    }
    
    public void setStopFcn(MLArrayRef theMatlabFunction) throws AudioException {
        if (theMatlabFunction == null || theMatlabFunction.isEmpty())
            return;
 
        stopFunction = null;
        stopCallerBacker = null;
        stopFunction = theMatlabFunction;

        try {
            stopCallerBacker = new MatlabCallerBacker(this, null, stopFunction);
        }
        catch(Throwable ex)
        {
            stopCallerBacker = null;
            stopFunction = null;
            reportError(ex.toString());
        }
    }       

    public int getDeviceID() {
        return deviceID;
    }
    
    /**
     * Calls the callback repeatedly, sleeping the given period between calls, until Stop clears
     * the thread field.
     */
    public class CallbackThread implements Runnable {
        MatlabCallerBacker theCallerBacker;
        long timerPeriodInMilliseconds; 
     
        volatile Thread callbackThread;
        
        public CallbackThread(MatlabCallerBacker theCallback, long theTimerPeriod) {
            theCallerBacker = theCallback;
            timerPeriodInMilliseconds = theTimerPeriod;   
        }
        
        public void Stop() {
            // The loop sees this only after the current callback and sleep finish, so one more
            // call may already be in progress.
            callbackThread=null;
        }
        
        public void Start() {
            callbackThread = new Thread(this);
            callbackThread.setName("Callback");
            callbackThread.start();
        }
        
        public void run() {
            // The field is read on each pass, so Stop from another thread ends the loop, and a
            // second Start replaces the field.
            while (callbackThread != null) {
                theCallerBacker.DoCallbackNow();
                
                try {
                    Thread.sleep(timerPeriodInMilliseconds);
                } catch (InterruptedException ex) {
                    // do nothing
                }
            }
        }
    }
    
    /**
     * Looks up a class by its JVM name, e.g. "[B" for byte[]. A missing class becomes
     * NoClassDefFoundError.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
