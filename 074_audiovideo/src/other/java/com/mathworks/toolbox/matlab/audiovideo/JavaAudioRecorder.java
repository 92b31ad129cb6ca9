package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.MatlabWorker;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class JavaAudioRecorder extends BaseAudioComponents implements Runnable{

    boolean useTimer = false;
    long numMilliseconds;

    volatile boolean recordingInProgress = false; // set to true in run()
    boolean isPaused = false;
    
    /**
     * Holds every byte captured since the last fresh start, across pause and resume. It is
     * replaced only by a new record().
     */
    ByteArrayOutputStream allTheData = null;
    byte[] theData = null;

    AudioFormat audioFormat;  // the audio format

    /**
     * The target data line from which audio is received.
     */
    TargetDataLine line = null;


    /**
     * The recording thread in which the audio acquisition
     * from the target data line is performed.
     */
    volatile Thread recordingThread = null;


    /**
     * Timer for stopping recording.
     */
    Timer stopTimer = null;


    /**
     * Client/Server signal for start of recorder thread.
     */
    CountDownLatch fThreadStartedEvent = null;

    private AudioActionCompleteEvent completeEvent;

    protected final int[] numBuffers = null;
    protected final double[] bufferLength = null;

    private void initDataMembers(double sampleRate,
            int bitsPerSample,
            int numChannels) throws AudioException {

        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.numChannels = numChannels;
        // bitsPerSample is 8 or 16, so this is whole bytes per frame. For example, 2 channels at
        // 16 bits give 4 bytes.
        bytesPerSampleFrame = this.numChannels * (this.bitsPerSample / 8);
        totalSamples = 0;

        // 8-bit audio is requested unsigned and 16-bit signed, both big-endian. The 8-bit readers
        // below therefore convert with unsignedToSigned before scaling.
        audioFormat = new AudioFormat((float) this.sampleRate,
                this.bitsPerSample,
                this.numChannels,
                (this.bitsPerSample == 8) ? false : true,
                        true);
        // throw exception if line isn't supported
        if (!AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class,
                audioFormat)) ){
            reportError(Messages.getString("JavaAudioRecorder.formatNotSupported"));
        }

        // initialize complete event object
        completeEvent = new AudioActionCompleteEvent();

    }


    /** Returns the current 0-based position of the recorder. This
     *  value is in samples. This position gets reset to 0 when
     *  the device is closed.
     *
     */
    private int getPosition()
    {
        int position = 0;
        if (recordingInProgress) // opened and currently running
        {
            TargetDataLine currentLine = line;
            if (currentLine != null  && currentLine.isRunning()) {
                // getFramePosition counts only from this line's open, and each resume opens a new
                // line. Frames from segments before the pause are therefore added from
                // totalSamples.
                position = totalSamples + (int) currentLine.getFramePosition();
            }
        }
        else if (isPaused)   // paused, return the totalSamples
        {
            // When paused no line is open, so the stored count is the position.
            position = totalSamples;
        }

        return position;
    }


    // PRECONDITION: index points to the first byte of a 16-bit sample.
    // POSTCONDITON: Returns a double in the range [-1, 1] which represents
    // sample index of the data, the 0 index represents the first sample.
    private double getOne16BitSampleAsDouble(int index)
    {
        short s = 0;
        // Big-endian: the first byte is the high byte. Bytes 0x80,0x00 give -32768, which is -1.0.
        // Bytes 0x7F,0xFF give 32767, about 0.99997, so the upper bound is never reached.
        s |= (short) (theData[index] & 0xff);
        s <<= 8;
        s |= (short) (theData[index+1] & 0xff);
        return (double) (s / 32768.0);
    }

    // PRECONDITION: index points to the first byte of a 8-bit sample.
    // POSTCONDITON: Returns a double in the range [-1, 1] which represents
    // sample index of the data, the 0 index represents the first sample.
    private double getOne8BitSampleAsDouble(int index)
    {
        // Expects a byte already converted to signed. -128 maps to -1.0 and 127 to about 0.992.
        return (double) (theData[index] / 128.0);
    }

    // PRECONDITION: index points to the first byte of a 16-bit sample.
    // POSTCONDITON: Returns a float in the range [-1, 1] which represents
    // sample index of the data, the 0 index represents the first sample.
    private float getOne16BitSampleAsFloat(int index)
    {
        short s = 0;
        s |= (short) (theData[index] & 0xff);
        s <<= 8;
        s |= (short) (theData[index+1] & 0xff);
        return (float) (s / 32768.0);
    }

    // PRECONDITION: index points to the first byte of a 8-bit sample.
    // POSTCONDITON: Returns a float in the range [-1, 1] which represents
    // sample index of the data, the 0 index represents the first sample.
    private float getOne8BitSampleAsFloat(int index)
    {
        return (float) (theData[index] / 128.0);
    }

    // PRECONDITION: index points to the first byte of a 16-bit sample.
    // POSTCONDITON: Returns a short in the range [-32768,32767] which represents
    // sample index of the data, the 0 index represents the first sample.
    private short getOne16BitSampleAsShort(int index)
    {
        short s = 0;
        s |= (short) (theData[index] & 0xff);
        s <<= 8;
        s |= (short) (theData[index+1] & 0xff);
        return s;
    }

    // PRECONDITION: index points to a signed 8-bit sample.
    // POSTCONDITON: Returns the sample scaled to the 16-bit range.
    private short getOne8BitSampleAsShort(int index)
    {
        // Scales a signed byte into the 16-bit range. 127 becomes 32512 and -128 becomes -32768.
        return (short) (theData[index] * 256);
    }

    public JavaAudioRecorder(double sampleRate, // double
            int bitsPerSample, // int
            int numChannels) throws AudioException // int
    {
    	
        initDataMembers(sampleRate, bitsPerSample, numChannels);
    }

    private void startRecording()
    {
        {
            // A new latch is needed on every start, because run() nulls the field when it ends.
            fThreadStartedEvent = new CountDownLatch(1);
            recordingThread = new Thread(this);
            recordingThread.setName(Messages.getString("JavaAudioRecorder.recording"));
            recordingThread.start();
            try {
                // Waits up to one second for run() to open the line and count the latch down. On
                // timeout only a MATLAB warning is issued. If opening the line failed, the latch
                // is never counted down, so that failure also ends here after the full second.
                if (!fThreadStartedEvent.await(1000, TimeUnit.MILLISECONDS)) {
                    // the recording thread did not start in time: issue a MATLAB warning
                    MatlabWorker recorderWorker = new MatlabWorker() {
                        // Standard MW* functions
                        public void runOnAWTEventDispatchThread(Object params) {

                        }
                        public Object runOnMatlabThread() throws Exception {

                            feval("warning", new String[]{Messages.getString("JavaAudioRecorder.recordthread.id"), Messages.getString("JavaAudioRecorder.recordthread.message")}, 0);
                            return null;
                        }
                    };

                    recorderWorker.start();
                }
            } catch (InterruptedException e) {
                // We started getting stopped before we could even get launched.
                // Treat this as mostly-normal.
                stop();
            }
        }
    }

    /**
     * Recording without time limit
     */
    public void record()
    {      
        // Ignored while recording, so a second capture thread is never started on the same
        // recorder.
        if (recordingInProgress) {
            return;
        }
        // Clearing isPaused makes run() discard any data kept from a paused session.
        isPaused = false;
        useTimer = false;
        startRecording();
    }

    /**
     * Records for specified number of seconds
     * @param duration - The maximum recording length in seconds
     */
    public void record(double duration)
            throws AudioException
            {
        if (recordingInProgress) {
            return;
        }

        if (duration <= 0){
            reportError(Messages.getString("JavaAudioRecorder.nonZeroRecordingTime"));
        }

        //convert seconds to milliseconds
        numMilliseconds = (long) (duration * 1E3);
        isPaused = false;

        useTimer = true;

        startRecording();
    }

    public void recordblocking(double duration) throws AudioException
    {
        if (recordingInProgress) {
            return;
        }
        // Resets the completion state before starting, so the wait below covers this recording.
        // run() sets it again when it finishes or fails to open the line.
        completeEvent.setActionState(false);
        record(duration);
        // If the wait reports it did not complete, the recording is stopped here so it does not
        // keep running after this call returns.
        if (!completeEvent.waitForActionComplete()) {
            stop();
        }
    }

    private void stopRecording() {
        // Nulling recordingThread is the only stop signal the capture loop in run() checks. This
        // call then spins until run() clears recordingInProgress, so on return the line is closed
        // and totalSamples is final. Each read fills the whole buffer before returning, so a stop
        // takes effect only after the current read completes.
        recordingThread = null;
        while (recordingInProgress) { // waiting for run() to finish
            Thread.yield();
        }

    }
    /** Ends recording. Resets position. */
    public void stop()
    {
        if (!recordingInProgress) {
            return;
        }
        stopRecording();
        isPaused = false;
    }


    /** Pauses the recording. */
    public void pause()
    {
        if (!recordingInProgress) {
            return;
        }
        stopRecording();
        // isPaused is set only after run() has finished. The next run() reads it to decide whether
        // to append rather than reset.
        isPaused = true;
    }


    /** Resumes recording from paused state.*/
    public void resume()
    {
        if (recordingInProgress) {
            return;
        }
        startRecording();
    }

    /** Returns true if recording is in progress */
    public boolean isrecording()
    {
        return recordingInProgress;
    }


    private void getAudioBytesFromOutputStream()
    {
        int size = allTheData.size();
        // toByteArray returns a new copy, so the in-place unsignedToSigned conversions only change
        // this copy. Repeated reads of the data never convert the stored bytes twice.
        theData = null;
        theData = new byte[size];
        theData = allTheData.toByteArray();
    }

    private double [][] getAudioDataDouble()
    {
        getAudioBytesFromOutputStream();

        double [][] samples = new double [totalSamples][numChannels];
        int channel = 0;
        int byteIndex = 0;
        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][channel] = getOne16BitSampleAsDouble(byteIndex);

                if (numChannels == 2)
                {
                    // In a 16-bit stereo frame the second channel starts 2 bytes after the first.
                    // In an 8-bit frame it starts 1 byte after.
                    samples[sample][channel + 1] =
                            getOne16BitSampleAsDouble(byteIndex + 2);
                }
                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][channel] = getOne8BitSampleAsDouble(byteIndex);
                if (numChannels == 2)
                {
                    samples[sample][channel + 1] = getOne8BitSampleAsDouble(byteIndex + 1);
                }
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private float [][] getAudioDataSingle()
    {
        getAudioBytesFromOutputStream();

        float [][] samples = new float [totalSamples][numChannels];
        int channel = 0;
        int byteIndex = 0;
        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][channel] = getOne16BitSampleAsFloat(byteIndex);

                if (numChannels == 2)
                {
                    samples[sample][channel + 1] =
                            getOne16BitSampleAsFloat(byteIndex + 2);
                }
                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][channel] = getOne8BitSampleAsFloat(byteIndex);
                if (numChannels == 2)
                {
                    samples[sample][channel + 1] = getOne8BitSampleAsFloat(byteIndex + 1);
                }
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private Object getAudioDataInt16()
    {
        // Only exactly two channels produce a two-column array. Any other count is read as a
        // single column.
        if (numChannels == 2) return getAudioDataInt16Stereo();
        return getAudioDataInt16Mono();
    }

    private short [][] getAudioDataInt16Stereo()
    {
        getAudioBytesFromOutputStream();
        short [][] samples = new short [totalSamples][2];
        int byteIndex = 0;

        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][0] = getOne16BitSampleAsShort(byteIndex);
                samples[sample][1] = getOne16BitSampleAsShort(byteIndex + 2);
                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][0] = getOne8BitSampleAsShort(byteIndex);
                samples[sample][1] = getOne8BitSampleAsShort(byteIndex + 1);
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private short [] getAudioDataInt16Mono()
    {
        getAudioBytesFromOutputStream();
        short [] samples = new short [totalSamples];

        int byteIndex = 0;
        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample] = getOne16BitSampleAsShort(byteIndex);

                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample] = getOne8BitSampleAsShort(byteIndex);
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private Object getAudioDataInt8()
    {
        if (numChannels == 2) return getAudioDataInt8Stereo();
        return getAudioDataInt8Mono();
    }

    private byte [][] getAudioDataInt8Stereo()
    {
        getAudioBytesFromOutputStream();
        byte [][] samples = new byte [totalSamples][2];
        int byteIndex = 0;

        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                // Keeps only the first, high-order byte of each 16-bit sample. Bytes 0x12,0x34
                // become 0x12. The right channel starts 2 bytes into the frame.
                samples[sample][0] = theData[byteIndex];
                samples[sample][1] = theData[byteIndex + 2];
                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample][0] = theData[byteIndex];
                samples[sample][1] = theData[byteIndex + 1];
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private byte [] getAudioDataInt8Mono()
    {
        getAudioBytesFromOutputStream();
        byte [] samples = new byte [totalSamples];
        int byteIndex = 0;

        if (bitsPerSample == 16)
        {
            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample] = theData[byteIndex];
                byteIndex += bytesPerSampleFrame;
            }
        }
        else // bitsPerSample == 8
        {
            // convert from unsigned 8-bit to signed 8-bit
            unsignedToSigned(theData);

            for (int sample = 0; sample < totalSamples; sample++)
            {
                samples[sample] = theData[byteIndex];
                byteIndex += bytesPerSampleFrame;
            }
        }

        return samples;
    }

    private Object getAudioDataUint8() throws AudioException
    {
        getAudioBytesFromOutputStream();

        if (bitsPerSample == 16)
        {
            Object samples = getAudioDataInt8();
            signedToUnsigned(samples);
            return samples;
        }

        //bitsPerSample == 8
        byte [][] samples = new byte [totalSamples][numChannels];
        int byteIndex = 0;
        for (int sample = 0; sample < totalSamples; sample++)
        {
            samples[sample][0] = theData[byteIndex];
            if (numChannels == 2)
            {
                samples[sample][1] = theData[byteIndex + 1];
            }
            byteIndex += bytesPerSampleFrame;
        }

        return samples;
    }

    public Object GetAudioData() throws AudioException{
        // call with default type double
        return GetAudioData("double");
    }

    /** Returns the recorded audio data */
    public Object GetAudioData(String dataType)
            throws AudioException
            {
        if (recordingInProgress) {
            reportError(Messages.getString("JavaAudioRecorder.audioDataWhileRecording"));
        }
        // Both an empty recording and a read during recording are rejected through reportError.
        if (getTotalSamples() == 0) {
            reportError(Messages.getString("JavaAudioRecorder.emptyRecorder"));
        }
        if (allTheData == null) {
            return null;
        }

        // Any name other than these goes to reportError.
        if (dataType.compareTo("double") == 0)
        {
            return getAudioDataDouble();
        }
        else if (dataType.compareTo("single") == 0)
        {
            return getAudioDataSingle();
        }
        else if (dataType.compareTo("uint8") == 0)
        {
            return getAudioDataUint8();
        }
        else if (dataType.compareTo("int16") == 0)
        {
            return getAudioDataInt16();
        }
        else if (dataType.compareTo("int8") == 0)
        {
            return getAudioDataInt8();
        }
        else
        {
            reportError(Messages.getString("JavaAudioRecorder.unsupportedDataType"));
            return null;
        }
            }

    /**
     * Captures audio from the default source and writes data
     * to an output stream until recording is stopped.
     */
    @Override
    public void run()
    {
        // A resume from pause keeps isPaused true, so earlier bytes and counts are kept and the
        // new segment is appended. A fresh record() clears isPaused first, so everything is reset
        // here.
        if (!isPaused) { // if this isn't a restart from pause, reset values
            totalSamples = 0;
            allTheData = null;
            theData = null;
        }

        // audio format is available from class member

        DataLine.Info info = new DataLine.Info(TargetDataLine.class,
                audioFormat);

        // Get and open the recording line
        try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            // Opens with the line's default buffer size. The capture loop reads in chunks of that
            // same size.
            line.open(audioFormat, line.getBufferSize());
        } catch (LineUnavailableException ex) {
            // On any open failure the completion state is set so that recordblocking() does not
            // wait. recordingInProgress stays false.
            reportWarning(Messages.getString("JavaAudioRecorder.openDevice") + ex);
            completeEvent.setActionState(true);
            return;
        } catch (SecurityException ex) {
            reportWarning(ex.toString());
            completeEvent.setActionState(true);
            return;
        } catch (Exception ex) {
            reportWarning(ex.toString());
            completeEvent.setActionState(true);
            return;
        }


        // Only a fresh start gets a new stream. On resume, bytes go onto the end of the existing
        // one.
        if (!isPaused)
        {
            allTheData = new ByteArrayOutputStream();
        }

        if (useTimer)
        {
            stopTimer = new Timer();
        }

        if (startFunction != null){
            startCallerBacker.DoCallbackNow();
        }

        if (callbackThread != null){
            callbackThread.Start();
        }

        int bufferSize = line.getBufferSize();
        byte[] buffer = new byte[bufferSize];
        // The line is started and recordingInProgress set before the latch is released, so a
        // caller returning from await in startRecording() already sees the recorder as running.
        line.start();
        recordingInProgress = true;
        fThreadStartedEvent.countDown();


        // start the stopping timer if required
        if (stopTimer != null)
        {
            // The task runs on the timer's thread and stops the recording by calling
            // stopRecording(), which waits there until this run() ends.
            stopTimer.schedule(new StopRecordingTimerTask(this), numMilliseconds);
        }
        int numBytesRead;
        // The loop ends when stopRecording() nulls recordingThread or when read returns -1.
        while ((recordingThread != null) && ( (numBytesRead = line.read(buffer, 0, buffer.length)) != -1) ) 
        {
            allTheData.write(buffer,0,numBytesRead);
        }

        if(stopTimer != null)
        {
            // Cancelling ends the timer thread whether or not the task has run. A task already
            // executing is not interrupted by this.
            stopTimer.cancel();
            stopTimer = null;
        }
        
        line.stop();
        line.close();

        if (callbackThread != null){
            callbackThread.Stop();
        }

        line = null;
        
        if (stopFunction != null){
            stopCallerBacker.DoCallbackNow();
        }
        // Counts whole frames across every segment appended since the last fresh start, including
        // segments recorded before a pause. For example, 176400 bytes at 4 bytes per frame gives
        // 44100 samples.
        totalSamples = (allTheData.size() / bytesPerSampleFrame);

        // Clearing this flag releases callers spinning in stopRecording(), so it must stay after
        // the line is closed, callbacks are run and totalSamples is updated.
        recordingInProgress = false;
        completeEvent.setActionState(true);
        fThreadStartedEvent = null;
    }


    /** Returns a string representing the type of object */
    public String getType()
    {
        return "audiorecorder";
    }

    
    /** Returns the total number of recorded samples.*/
    public int getTotalSamples()
    {
        // While recording or paused, the count comes from the live position, not the value stored
        // at the end of run().
        if(!recordingInProgress && !isPaused) 
            return totalSamples;
        else
            return(getPosition());
    }


    /** Returns a string indicating if the recording is running "on" or not "off"*/
    public String getRunning()
    {
        if (recordingInProgress)
        {
            return Messages.getString("JavaAudioRecorder.on");
        }
        else
        {
            return Messages.getString("JavaAudioRecorder.off");
        }
    }


    /** Returns the current 1-based position of the recorder. This
     *  value is in samples. This position gets reset to 1 when
     *  the device is closed. If an open recorder was paused the position
     *  returned will be the total number of samples recorded so far plus one.
     */
    public int getCurrentSample()
    {
          // Converts the 0-based position to 1-based. A closed, unpaused recorder reports 1.
          return getPosition()+1;
    }

    /** Returns buffer information, but is not used by the recorder. */
    public int[] getNumberOfBuffers()
    {
        return numBuffers;
    }

    /** Returns buffer information, but is not used by the recorder */
    public double[] getBufferLength()
    {
        return bufferLength;
    }
    
    /** Displays the information */
    public void display()
    {
        printLineOfText( "                Type: '" + getType() + "'");
        printLineOfText( "          SampleRate: " + getSampleRate());
        printLineOfText( "       BitsPerSample: " + getBitsPerSample());
        printLineOfText( "    NumberOfChannels: " + getNumberOfChannels());
        printLineOfText( "        TotalSamples: " + getTotalSamples());
        printLineOfText( "             Running: '" + getRunning() + "'");
        printLineOfText( "       CurrentSample: " + getCurrentSample());

        printLineOfText( "            DeviceID: " + getDeviceID());

        if (userData == null || userData.isEmpty())
            printLineOfText( "            UserData: []");
        else
            printLineOfText( "            UserData: " + userData.toString());


        if (objectTag == null){
            printLineOfText( "                 Tag: ''");
        }
        else {
            printLineOfText( "                 Tag: " + getTag());
        }

        if (timerFunction == null || timerFunction.isEmpty()){
            printLineOfText( "            TimerFcn: []");
        }
        else {
            printLineOfText( "            TimerFcn: " + timerFunction.toString());
        }

        printLineOfText( "          TimerPeriod: " + getTimerPeriod());

        if (startFunction == null || startFunction.isEmpty()){
            printLineOfText( "            StartFcn: []");
        }
        else {
            printLineOfText( "            StartFcn: " + startFunction.toString());
        }
        if (stopFunction == null || stopFunction.isEmpty()){
            printLineOfText( "             StopFcn: []");
        }
        else {
            printLineOfText( "             StopFcn: " + stopFunction.toString());
        }

        if (numBuffers == null){
            printLineOfText( "     NumberOfBuffers: []");
        }
        else {
            printLineOfText( "     NumberOfBuffers: " + getNumberOfBuffers());
        }

        if (bufferLength == null){
            printLineOfText( "        BufferLength: []");
        }
        else {
            printLineOfText( "        BufferLength: " + getBufferLength());
        }
        
    }    

    /** Displays the information */
    public void disp()
    {
        display();
    }


    /**
     * A task executed by stopTimer to stop the recording.
     *
     */
    private class StopRecordingTimerTask extends TimerTask
    {
        private JavaAudioRecorder recorder;

        public StopRecordingTimerTask(JavaAudioRecorder recorder) {
            super();
            this.recorder = recorder;
        }

        @Override
        public void run()
        {
            // Acts only on a recording still running. If it has already ended there is nothing to
            // stop.
            if (recorder.isrecording()) {
                recorder.stopRecording();
            }
        }
    }

    
    
}
