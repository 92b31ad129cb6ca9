package com.mathworks.toolbox.audio;

import com.mathworks.jmi.CompletionObserver;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records audio from a system input line on a background thread and keeps
 * the captured bytes in memory. The recorded data can be played back or
 * returned as int16 or int8 sample arrays.
 */
public class JavaAudioRecorder extends BaseAudioComponents implements Runnable 
{
    boolean         useTimer                = false;
    long            numMilliseconds;
    volatile boolean recordingInProgress    = false;
    boolean         isPaused                = false;
    ByteArrayOutputStream allTheData        = null;
    byte[]          theData                 = null;
    AudioFormat     audioFormat;
    TargetDataLine  line                    = null;
    volatile Thread recordingThread         = null;
    WaitTimer       timer                   = null;
    protected final int[] numBuffers        = null;
    protected final double[] bufferLength   = null;
    
    /**
     * Constructor that takes recording parameters.
     *
     * @param rate - sampling rate in Hz
     *
     * @param bits - 8, 16 bits
     *
     * @param chans - 1 (Mono), 2 (Stereo)
     */
    public JavaAudioRecorder(double rate, int bits, int chans) 
    {
        initDataMembers(rate, bits, chans);
    }
        
    private void initDataMembers(double rate, int bits, int chans)
    {
        sampleRate = rate;
        bitsPerSample = bits;
        numChannels = chans;
        // Frame size in bytes, for example 16-bit stereo is 2 * (16 / 8) = 4 and 8-bit mono is 1 *
        // (8 / 8) = 1. All sample loops step byteCounter by this amount.
        bytesPerSampleFrame = numChannels * (bitsPerSample / 8);
        totalSamples = 0;
        // The last two arguments are signed = (bits != 8) and bigEndian = true. So 16-bit frames
        // put the high byte first, and 8-bit samples arrive unsigned, which is why every 8-bit
        // reader calls unsignedToSigned.
        audioFormat = new AudioFormat((float) sampleRate, bitsPerSample, numChannels, 
                                      (bitsPerSample != 8), true);  //PCM_SIGNED for 16 bits, UNSIGNED for 8 bits
    }
    
    // get the position in samples as an int
    private int getPosition()
    {
        // While recording, each run opens a new line whose frame position starts at this segment.
        // Adding totalSamples gives the overall count, for example 1000 before a pause plus 500
        // now is 1500. When stopped and not paused this returns 0.
        int ret = 0;
        if (recordingInProgress) 
        {
            TargetDataLine currentLine = line;
            if ((currentLine != null) && (currentLine.isRunning()))
                ret = totalSamples + currentLine.getFramePosition();
        }
        else
        {
            if (isPaused)
                ret = totalSamples;
        }
        return ret;
    }
    
    // convert one 16-bit sample at theData[firstByte] to double
    private double getOne16BitSampleAsDouble(int firstByte)
    {
        short  tempShort = 0;
        // Masking with 0xff stops the byte's sign from spreading into the upper bits. The high
        // byte comes first to match the big-endian format.
        tempShort |= (theData[firstByte] & 0xff);
        tempShort <<= 8;
        tempShort |= (theData[firstByte + 1] & 0xff);
        double tempDouble = tempShort;
        // 0x8000 gives -32768 / 32768 = -1.0, and 0x7FFF gives 32767 / 32768, just under +1.0.
        tempDouble /= 32768;
        return tempDouble;
    }
    
    // convert one 8-bit sample at theData[firstByte] to double
    // signed 8-bit data format is expected!
    private double getOne8BitSampleAsDouble(int firstByte)
    {
        // Expects theData already converted to signed, so the range is -128..127, giving -1.0 up
        // to 127/128.
        double tempDouble = theData[firstByte];
        tempDouble /= 128;
        return tempDouble;
    }

    // convert one 16-bit sample at theData[firstByte] to float
    private float getOne16BitSampleAsFloat(int firstByte)
    {
        short  tempShort = 0;
        tempShort |= (theData[firstByte] & 0xff);
        tempShort <<= 8;
        tempShort |= (theData[firstByte + 1] & 0xff);
        float tempDouble = tempShort;
        tempDouble /= 32768;
        return tempDouble;
    }
    
    // convert one 8-bit sample at theData[firstByte] to float
    // signed 8-bit data format is expected!
    private float getOne8BitSampleAsFloat(int firstByte)
    {
        float tempDouble = theData[firstByte];
        tempDouble /= 128;
        return tempDouble;
    }

    // convert one 16-bit sample at theData[firstByte] to short
    private short getOne16BitSampleAsShort(int firstByte)
    {
        short  tempShort = 0;
        tempShort |= (theData[firstByte] & 0xff);
        tempShort <<= 8;
        tempShort |= (theData[firstByte + 1] & 0xff);
        return tempShort;
    }

    // convert one 8-bit sample at theData[firstByte] to short
    // signed 8-bit data format is expected!
    private short getOne8BitSampleAsShort(int firstByte)
    {
        short tempShort = theData[firstByte];
        // Scales 8-bit values to the 16-bit range: -128 becomes -32768 and 127 becomes 32512.
        tempShort = (short) (tempShort * 256);
        return tempShort;
    }

    /**
    * Start recording.
    * This method will start recording the audio data in the background.
    */
    public void record()
    {
        if (recordingInProgress)
            return;
        // Clearing isPaused makes run discard any earlier recording instead of appending to it.
        isPaused = false;
        useTimer = false;
        startRecording();
    }
    
    /**
    * @param time - number of seconds to record
    * Start recording for a specified number of seconds.
    * This method will start recording the audio data in the background.
    */
    public void record(double time) throws AudioException
    {
        if (recordingInProgress)
            return;
        if (time <= 0.0)
            reportError("Recording time must be greater than zero seconds.");
        // Truncates to whole milliseconds, for example 1.5 s gives 1500.
        numMilliseconds = (long) (time * 1000);
        isPaused = false;
        useTimer = true;
        startRecording();
    }
    
    /**
    * @param time - number of seconds to record
    * This method will record the audio data in the foreground (as blocking call).
    *  This function will record for the given number of seconds.
    */
    public void recordblocking(double time) throws AudioException
    {
        if (recordingInProgress)
            return;
        record(time);
        // Spins until run clears recordingInProgress, which happens when the timer stops the
        // recording or the line fails to open.
        while (recordingInProgress) {}
    }
    
    private void startRecording()
    {
        recordingThread = new Thread(this);
        recordingThread.setName("Recording");
        // Set before the thread starts so that a second record or resume called right away returns
        // early.
        recordingInProgress = true;
        recordingThread.start();
    }
    
    private void stopRecording()
    {
        // Waits for run to finish, so after stop or pause the line is closed and totalSamples is
        // final.
        recordingThread = null;
        while (recordingInProgress) {}
    }
    
    /**
    * Stop recording.
    * stop acquisition event recording
    */
    public void stop()
    {
        if (!recordingInProgress)
            return;
        stopRecording();
        isPaused = false;
    }

    /**
    * Pause recording.
    * Pause acquisition event in progress
    */
    public void pause()
    {
        if (!recordingInProgress)
            return;
        stopRecording();
        // Set only after the recording thread has ended, so getTotalSamples then reports the saved
        // sample count.
        isPaused = true;
    }
    
    /**
    * Resume recording.
    * Resume acquisition event in progress
    */
    public void resume()
    {
        if (recordingInProgress)
            return;
        // useTimer and numMilliseconds keep their last values, so resuming a timed recording
        // starts a new timer for the full duration.
        startRecording();
    }

    /**
     *   @return true if the recorder object is capturing sound
     */
    public boolean isrecording()
    {
        return recordingInProgress;
    }

    /**
    * This method is used internally to get a 'player' that can be used
    * to play back the recorded audio.
    */
    private JavaAudioPlayer getplayer() throws AudioException
    {
        JavaAudioPlayer player;
        
        if (recordingInProgress)
            reportError("Cannot get player while recording is in progress.");
        int bits = getBitsPerSample();
        player = null;
        double rate = getSampleRate();
        if (bits == 8)
        {
            // 8-bit recordings are handed to the player as signed int8 arrays; otherwise int16 is
            // used.
            if (numChannels == 2)
                player = new JavaAudioPlayer(getAudioDataInt8Stereo(), rate, bits);
            else
                player = new JavaAudioPlayer(getAudioDataInt8Mono(), rate, bits);
        }
        else
        {    //bits == 16
            if (numChannels == 2)
                player = new JavaAudioPlayer(getAudioDataInt16Stereo(), rate, bits);
            else
                player = new JavaAudioPlayer(getAudioDataInt16Mono(), rate, bits);
        }
        return player;
    }
    
    /**
    * @param startStopArray - an int array defining the first and last sample to play
    *
    *  Play back the recorded audio.
    */
    public JavaAudioPlayer play(int [] startStopArray) throws AudioException
    {
        JavaAudioPlayer player;
        player = getplayer();
        player.play(startStopArray);
        return player;
    }
    
    /**
    *  Play back the recorded audio.
    */
    public Object play() throws AudioException
    {
        int [] startStop = new int[2];       
        // Play positions are one-based, so the whole recording is 1..totalSamples.
        startStop[0] = 1;
        startStop[1] = getTotalSamples();
        return play(startStop);
    }
    
    /**
    *  Play back the recorded audio starting at sample start and ending at totalSamples.
    */
    public Object play(int start) throws AudioException
    {
        int [] startStop = new int[2];       
        startStop[0] = start;
        startStop[1] = getTotalSamples();
        return play(startStop);
    }
   
    private void getAudioBytesFromOutputStream()
    {
        int numBytes = allTheData.size();
        theData = null;
        theData = new byte[numBytes];
        // toByteArray returns a fresh copy, so unsignedToSigned changes only theData and never the
        // recorded stream. Each getter starts again from the original bytes.
        theData = allTheData.toByteArray();
    }
    
    // return 2D array of samples scaled between -1 and +1
    // (supports only 8 and 16 bit algorithms);
    private double[][] getAudioDataDouble()
    {
        double[][] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        getAudioBytesFromOutputStream();
        returnArray = new double[totalSamples][numChannels];
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = getOne16BitSampleAsDouble(byteCounter);
                if (numChannels == 2)
                    returnArray[sampleCounter][1] = getOne16BitSampleAsDouble(byteCounter + 2);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
        }
        else
        {
            // unsigned 8-bit data format is expected!
            unsignedToSigned(theData);
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = getOne8BitSampleAsDouble(byteCounter);
                if (numChannels == 2)
                    returnArray[sampleCounter][1] = getOne8BitSampleAsDouble(byteCounter+1);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
        }
        return returnArray;
    }
     
    // return 2D array of samples scaled between -1 and +1
    // (supports only 8 and 16 bit algorithms);
    private float[][] getAudioDataSingle()
    {
        float[][] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        getAudioBytesFromOutputStream();
        returnArray = new float[totalSamples][numChannels];
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = getOne16BitSampleAsFloat(byteCounter);
                if (numChannels == 2)
                    returnArray[sampleCounter][1] = getOne16BitSampleAsFloat(byteCounter + 2);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
        }
        else
        {
            // unsigned 8-bit data format is expected!
            unsignedToSigned(theData);
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = getOne8BitSampleAsFloat(byteCounter);
                if (numChannels == 2)
                    returnArray[sampleCounter][1] = getOne8BitSampleAsFloat(byteCounter+1);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
        }
        return returnArray;
    }
    
    /**
    * This method is used internally to get 16-bit data back from the recorder.
    */
    private Object getAudioDataInt16()
    {
        if (numChannels == 2)
            return getAudioDataInt16Stereo();
        return getAudioDataInt16Mono();
    }
    
    /**
    * This method is used internally to get 16-bit stereo data (Nx2 array)
    * back from the recorder.
    */
    private short[][] getAudioDataInt16Stereo()
    {
        short[][] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        
        getAudioBytesFromOutputStream();
        returnArray = new short[totalSamples][2];
        
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = getOne16BitSampleAsShort(byteCounter);
                returnArray[sampleCounter][1] = getOne16BitSampleAsShort(byteCounter + 2);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
            return returnArray;
        }
        
        // 8-bit data is unsigned data, but we want signed data
        // unsigned to signed routine modifies array theData.
        unsignedToSigned(theData);
        while (sampleCounter < totalSamples)
        {
            returnArray[sampleCounter][0] = getOne8BitSampleAsShort(byteCounter);
            returnArray[sampleCounter][1] = getOne8BitSampleAsShort(byteCounter+1);
            byteCounter += bytesPerSampleFrame;
            ++sampleCounter;
        }
        return returnArray;
    }

    /**
    * This method is used internally to get 16-bit mono data back from the recorder.
    */
    private short[] getAudioDataInt16Mono()
    {
        short[] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        
        getAudioBytesFromOutputStream();
        returnArray = new short[totalSamples];
        
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter] = getOne16BitSampleAsShort(byteCounter);
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
            return returnArray;
        }
        
        // 8-bit data is unsigned data, but we want signed data
        // unsignedToSigned function modifies theData.
        unsignedToSigned(theData);
        while(sampleCounter < totalSamples)
        {
            returnArray[sampleCounter] = getOne8BitSampleAsShort(byteCounter);
            byteCounter += bytesPerSampleFrame;
            ++sampleCounter;
        }
        return returnArray;
    }

    /**
    * This method is used internally to get 8-bit data back from the recorder.
    */
    private Object getAudioDataInt8()
    {
        if (numChannels == 2)
            return getAudioDataInt8Stereo();
        return getAudioDataInt8Mono();
    }
    
    /**
    * This method is used internally to get 8-bit stereo data (Nx2 array)
    * back from the recorder.
    */
    private byte[][] getAudioDataInt8Stereo()
    {
        byte[][] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        
        getAudioBytesFromOutputStream();
        returnArray = new byte[totalSamples][2];
        
        // if we are recording 16-bit samples, extract the most significant
        // byte from each sample and return that as 8-bit data.
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                // With big-endian 16-bit frames, byte 0 of each sample is the most significant
                // byte. Byte 2 is the high byte of the second channel.
                returnArray[sampleCounter][0] = theData[byteCounter];
                returnArray[sampleCounter][1] = theData[byteCounter + 2];
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
            return returnArray;
        }
        
        // 8-bit data is unsigned data, but we want signed data
        // unsignedToSigned routine modifies theData.
        unsignedToSigned(theData);
        while (sampleCounter < totalSamples)
        {
            returnArray[sampleCounter][0] = theData[byteCounter];
            returnArray[sampleCounter][1] = theData[byteCounter + 1];
            byteCounter += bytesPerSampleFrame;
            ++sampleCounter;
        }
        return returnArray;
    }
    
    /**
    * This method is used internally to get 8-bit mono data back from the recorder.
    */
    private byte[] getAudioDataInt8Mono()
    {
        byte[] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        
        getAudioBytesFromOutputStream();
        returnArray = new byte[totalSamples];
        
        // if we are recording 16-bit samples, extract the most significant
        // byte from each sample and return that as 8-bit data.
        if (bitsPerSample == 16)
        {
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter] = theData[byteCounter];
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
            return returnArray;
        }
        
        // 8-bit data is unsigned data, but we want signed data
        // unsignedToSigned routine modifies theData.
        unsignedToSigned(theData);
        while (sampleCounter < totalSamples)
        {
            returnArray[sampleCounter] = theData[byteCounter];
            byteCounter += bytesPerSampleFrame;
            ++sampleCounter;
        }
        return returnArray;
    }
    
    /**
    * This method is used internally to get the original unsigned format data
    * back from the recorder.
    */
    private Object getAudioDataUint8() throws AudioException
    {
        byte[][] returnArray;
        int sampleCounter = 0, byteCounter = 0;
        
        getAudioBytesFromOutputStream();
        
        // if we are recording 16-bit samples, we need to extract the
        // most significant byte from each sample and return that as
        // 8-bit data.
        if (bitsPerSample == 16)
        {
            Object returnArray2 = getAudioDataInt8();
            // The high bytes taken from 16-bit data are signed, so they are converted back to
            // unsigned to match 8-bit recordings.
            signedToUnsigned(returnArray2);
            return returnArray2;
        }
        else
        {
            // Always two-dimensional, including N x 1 for mono. The raw 8-bit bytes are copied
            // without conversion, so they stay unsigned.
            returnArray = new byte[totalSamples][numChannels]; //unsigned as byte
            
            // unsigned data is ok as it is
            while (sampleCounter < totalSamples)
            {
                returnArray[sampleCounter][0] = theData[byteCounter];
                if (numChannels == 2)
                    returnArray[sampleCounter][1] = theData[byteCounter + 1];
                byteCounter += bytesPerSampleFrame;
                ++sampleCounter;
            }
            return returnArray;
        }
    }
    
    /**
     * @return Object - sound data
     * Returns the recorded data for the default data type "double".
    */
    public Object GetAudioData() throws AudioException
    {
        return GetAudioData("double");        //Default data is double
    }
    
    /**
     * @param dataType String - "double", "single", "int16", "int8" or "uint8"
     * @return Object - sound data, one array per sample for mono or Nx2 for stereo
     * Other data types are reported as unsupported.
    */
    public Object GetAudioData(String dataType) throws AudioException
    {
        // Checks run in order: recording in progress, then empty recorder, then no stream yet.
        if (recordingInProgress)
            reportError("Cannot get audio data while recording is in progress.");
        if (getTotalSamples() == 0)
            reportError("Recorder is empty");
        if (allTheData == null)
            return null;
        // compareTo == 0 is an exact, case-sensitive match.
        if (dataType.compareTo("double") == 0)
            return getAudioDataDouble();
        if (dataType.compareTo("single") == 0)
            return getAudioDataSingle();
        if (dataType.compareTo("uint8") == 0)
            return getAudioDataUint8();
        if (dataType.compareTo("int16") == 0)
            return getAudioDataInt16();
        if (dataType.compareTo("int8") == 0)
            return getAudioDataInt8();
        reportError("Unsupported data type.");
        return null;
    }
    
    /**
    * Run method. This method handles all of the recording of audio data.
    */
    public void run() 
    {    
        // A resumed recording arrives with isPaused still true, so the earlier samples and bytes
        // are kept and new audio is appended to them.
        if (!isPaused)
        {
            totalSamples = 0;
            allTheData = null;
            theData = null;
        }

        DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);
        // checks if system supports the data line
        if (!AudioSystem.isLineSupported(info)) 
        {
            reportWarning("Unsupported audio format: " + info + ".");
            // Clearing the flag on every early return releases callers spinning in stop, pause or
            // recordblocking.
            recordingInProgress = false;
            return;
        }
        try 
        {
            line = (TargetDataLine) AudioSystem.getLine(info);
            // The buffer size is read from the line before it is opened, so the line is opened
            // with its default size.
            line.open(audioFormat, line.getBufferSize());
        } 
        catch (LineUnavailableException ex) 
        {
            reportWarning("Unable to open audio device for input: " + ex);
            recordingInProgress = false;
            return;
        } 
        catch (SecurityException ex)
        {
            reportWarning(ex.toString());
            recordingInProgress = false;
            return;
        }
        catch (Exception ex) 
        {
            reportWarning(ex.toString());
            recordingInProgress = false;
            return;
        }
        
        // Only a fresh recording gets a new stream; after a pause the existing stream keeps
        // growing.
        if (!isPaused)
            allTheData = new ByteArrayOutputStream();

        if (useTimer)
            timer = new WaitTimer(this, numMilliseconds); //start timer

        if (startFunction != null)
            startCallerBacker.DoCallbackNow();
        
        if (callbackThread != null)
            callbackThread.Start();

        // The read buffer matches the opened line's buffer, so each read waits for one full line
        // buffer.
        int bufferLengthInBytes = line.getBufferSize();
        byte[] data = new byte[bufferLengthInBytes];

        line.start();
        // Set again here because resume and record reach run through startRecording, and the flag
        // must hold while the loop runs.
        recordingInProgress = true;

        if (timer != null)
            timer.Start();

        int numBytesRead;
        // Clearing recordingThread in stopRecording is the stop signal. It is checked only after
        // read returns, and read blocks until the full buffer is filled, so stopping can lag by up
        // to one line buffer.
        while (recordingThread != null && (numBytesRead = line.read(data, 0, bufferLengthInBytes)) != -1) 
        {
            allTheData.write(data, 0, numBytesRead);
        }

        // The timer thread is told to end without stopping any recording, and the reference is dropped.
        if (timer != null) { timer.isAborted = true; timer.timerThread.interrupt(); timer = null; }

        // we reached the end of the stream and get here when the timer expires or when recording is stopped.
        line.stop();
        line.close();

        if (callbackThread != null)
            callbackThread.Stop();
        line = null;
        // The stop callback runs before totalSamples is updated.
        if (stopFunction != null)
            stopCallerBacker.DoCallbackNow();
        // Counts frames from everything in the stream, including segments recorded before a pause.
        // For example, 8000 bytes / 4 bytes per frame gives 2000 samples.
        totalSamples = allTheData.size() / bytesPerSampleFrame;
        // Cleared last so that stopRecording and recordblocking, which spin on this flag, return
        // only after totalSamples is final. It is still true while the stop callback runs.
        recordingInProgress = false;
    }
    
    
    /**
     * This class is used to time the recording. Everything associated with the timer
     * gets done on its Thread so that the recording thread isn't blocked.
     */
    public class WaitTimer implements Runnable 
    {
        JavaAudioRecorder theRecorder;
        long waitTimeInMilliseconds;
        Thread timerThread;
        volatile boolean isAborted = false;
        
        public WaitTimer(JavaAudioRecorder recorder, long waitTime)
        {
            theRecorder = recorder;
            waitTimeInMilliseconds = waitTime;
        }
        
        public void Start()
        {
            timerThread = new Thread(this);
            timerThread.setName("Timer");
            timerThread.start();
        }
        
        public void run()
        {
            try 
            {
                // An interrupt ends the wait early; an aborted timer then leaves the recording alone.
                Thread.sleep(waitTimeInMilliseconds);
            }
            catch (InterruptedException e) 
            {
            }
            
            // Calling stop on this thread blocks only the timer until the recording thread
            // finishes, never the recording thread.
            if (!isAborted && theRecorder.isrecording())
                theRecorder.stop();
        }
    }
        
    /**
     * Completion observer that lets a caller wait until a result has been delivered.
     */
    private class AudioBlockingObserver implements CompletionObserver 
    {
        private int fStatus;
        private Object fResult;
        private boolean fCompleted = false;

        AudioBlockingObserver() 
        {
        }

        public synchronized void completed(int status, Object result) 
        {
            printLineOfText("AudioBlockingObserver::Completed()");
            fStatus = status;
            fResult = result;
            // Set under the same lock before notifyAll, so a waiter sees completion even if it
            // starts waiting after notification.
            fCompleted = true;
            // notify any waiting threads
            this.notifyAll();
        }

        synchronized void waitForReply() throws InterruptedException 
        {
            // The loop guards against spurious wakeups and against notifications that arrive
            // before waiting begins.
            while (!fCompleted)
                this.wait();  // release the lock and wait
    
            // reacquires the lock when awakened and returns
        }

        int getStatus() 
        {
            return fStatus;
        }

        Object getResult() 
        {
            return fResult;
        }

    }
    
    /**
     *  Returns 'audiorecorder'
     */
    public String getType()
    {
        return "audiorecorder";
    }
    
    /**
     * @return int - Total number of samples (of any channel)
     */
    public int getTotalSamples()
    {
        // While paused, getPosition returns the saved totalSamples; while recording it also counts
        // the live line.
        if (recordingInProgress || isPaused)
            return getPosition();
        return totalSamples;        
    }
    
    /**
     * @return String - Recording state of AudioRecorder ("on" or "off").
     */
    public String getRunning()
    {
        if (recordingInProgress)
            return "on";
        return "off";
    }
    
    /**
     * @return int - Current sample position, one-based.
     */
    public int getCurrentSample()
    {
        // When stopped and not paused this gives 1.
        return getPosition() + 1;        //Offset for zero indexing
    }
    
    /**
     * Always returns null.
     */
    public int [] getNumberOfBuffers()
    {
        return numBuffers;
    }
    
    /**
     * Always returns null.
     */
    public double [] getBufferLength()
    {
        return bufferLength;
    }
    
    /**
     * Displays properties of Java recorder
     */
    public void display()
    {
        printLineOfText("                Type: '" + getType() + "'");
        printLineOfText("          SampleRate: " + getSampleRate());
        printLineOfText("       BitsPerSample: " + getBitsPerSample());
        printLineOfText("    NumberOfChannels: " + getNumberOfChannels());
        printLineOfText("        TotalSamples: " + getTotalSamples());
        printLineOfText("             Running: '" + getRunning() + "'");
        printLineOfText("       CurrentSample: " + getCurrentSample());
        printLineOfText("            DeviceID: " + getDeviceID());
        if ((userData == null) || (userData.isEmpty()))   //empty cell array
            printLineOfText("            UserData: []");
        else
            printLineOfText("            UserData: " + userData.toString());
        if (objectTag == null)
            printLineOfText("                 Tag: ''");
        else
            printLineOfText("                 Tag: " + getTag());
        if ((timerFunction == null) || (timerFunction.isEmpty()))    //empty cell array
            printLineOfText("            TimerFcn: []");
        else
            printLineOfText("            TimerFcn: " + timerFunction.toString());
        printLineOfText("          TimerPeriod: " + getTimerPeriod());
        if ((startFunction == null) || (startFunction.isEmpty()))         //empty cell array
            printLineOfText("            StartFcn: []");
        else
            printLineOfText("            StartFcn: " + startFunction.toString());
        if ((stopFunction == null) || (stopFunction.isEmpty()))
            printLineOfText("             StopFcn: []");
        else
            printLineOfText("             StopFcn: " + stopFunction.toString());
        // Both buffer arrays are final nulls, so these lines always print [].
        if (numBuffers == null)
            printLineOfText("     NumberOfBuffers: []");
        else
            printLineOfText("     NumberOfBuffers: " + getNumberOfBuffers());
        if (bufferLength == null)
            printLineOfText("        BufferLength: []");
        else
            printLineOfText("        BufferLength: " + getBufferLength());
    }
    
    /**
     * Displays the recorder properties.
     */
    public void disp()
    {
        display();        
    }
    
}  // end JavaAudioRecorder
