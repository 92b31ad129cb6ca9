package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.util.Assert;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays an in-memory clip through a SourceDataLine on its own thread. Each constructor turns its
 * input into big-endian PCM, signed for 16 bits and unsigned for 8 bits, to match audioFormat.
 */
public class JavaAudioPlayer extends BaseAudioComponents implements Runnable {
    byte[] theData = null;              // sample data represented in bytes (totalNumBytes)
    int startSample;                    // first sample to play
    int stopSample;                     // last sample to play
    int startOffset;                    // offset in theData to start playing from
    /**
     * Counted back from the end of theData, so the bytes played are totalNumBytes - startOffset -
     * stopOffset.
     */
    int stopOffset;                     // offset from the end of theData to stop playing at
    boolean playingSelection = false;   // are we playing a selection?
    /**
     * Zero-based, unlike the one-based indices taken by play(int[]) and playblocking and returned
     * by getCurrentSample.
     */
    int nextSample = 0;                 // next sample to play

    volatile boolean playingInProgress = false;  // is there playing in progress?
    volatile boolean isPaused = false;           // has the play been paused?
    volatile boolean stopRequested = false;      // stop requested?
    
    int totalNumBytes;                  // total number of data bytes
    AudioFormat audioFormat;            // javax.sound.sampled.AudioFormat
    SourceDataLine line = null;         // data line connected to speaker

    Thread playbackThread = null;       // thread that runs the playback
    
    // event used to wait for playback thread to start.
    CountDownLatch fThreadStartedEvent = null;
    
    private AudioActionCompleteEvent completeEvent;

    /**
     * this the function that initializes the data members
     * @param sampleRate the sample rate of the audioplayer
     * @param bits the number of bits per sample {16,8}
     * @param numberOfChannels the number of channels
     * @throws AudioException
     */
    private void initDataMembers(double sampleRate, int bits, int numberOfChannels) throws AudioException {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bits;
        this.numChannels = numberOfChannels;
        // Bytes per frame across all channels, e.g. 2 channels of 16 bits give 2 * 2 = 4.
        this.bytesPerSampleFrame = ((this.numChannels) * (this.bitsPerSample/8));

        // totalSamples must already be set by the caller; e.g. 1000 frames of 4 bytes give 4000.
        totalNumBytes = bytesPerSampleFrame * totalSamples;

        // Signed only for 16 bits and always big-endian, which is why the constructors write the
        // high byte first and flip the top bit of 8-bit samples.
        audioFormat = new AudioFormat((float)this.sampleRate, this.bitsPerSample, this.numChannels, this.bitsPerSample != 8, true);
        if (!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class,audioFormat))) {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.formatNotSupported"));
        }
        
        // theData is allocated here, so the constructors may fill it only after this call.
        theData = new byte [totalNumBytes];
        completeEvent = new AudioActionCompleteEvent(); 
    }

    /**
     * This function extracts the low byte out of a 2 byte short
     * @param i the short to extract the low byte from
     * @return byte
     */
    private byte lowByte(short i) {
        return (byte)(((short)(i & 0x00ff)) & 0xff);
    }

    /**
     * This function extracts the high byte out of a 2 byte short
     * @param i the short to extract the high byte from
     * @return byte
     */
    private byte highByte(short i) {
        return (byte)(((short)((i & 0xff00) >> 8)) & 0xff);
    }

    /**
     * This function determines the minimum of two ints
     * @param a integer to compare
     * @param b integer to compare
     * @return the smaller value
     */
    private int min(int a, int b) {
        int min;

        if (a == b) {
            min = a;
        } else if (a < b) {
            min = a;
        } else {
            min = b;
        }

        return min;
    }

    /**
     * Turns the sample selection and pause state into byte offsets for run(). E.g. 100 frames of 4
     * bytes, playing 10..49: startOffset = 40, stopOffset = (99 - 49) * 4 = 200, leaving 400 - 40
     * - 200 = 160 bytes, or 40 frames.
     */
    private void figureOutPlayBoundaries() {
        int tmpStartSample;             // used to save off local information
        // Indices here are already zero-based, so a one-based start of 0 gives -1 and is rejected;
        // any bad selection gets a warning and falls back to the whole clip.
        if ( startSample > stopSample || startSample < 0 || stopSample >= totalSamples)
        {
            reportWarning(Messages.getString("JavaAudioPlayer.invalidSelection") );

            playingSelection = false;
        }

        tmpStartSample = 0;
        int tmpStopSample = totalSamples - 1;
        
        if (playingSelection)
        {

            if (isPaused)
            { // either something from startPoint to endPoint, or something on the way there
                // A pause strictly inside the selection resumes from the paused frame up to the
                // selection end.
                if (nextSample > startSample && nextSample < stopSample) 
                {
                    tmpStartSample = nextSample;
                    tmpStopSample = stopSample;
                }
                else if (nextSample >= startSample && nextSample <= stopSample) 
                {
                    tmpStartSample = startSample;
                    tmpStopSample = stopSample;
                }
                else
                {
                    tmpStartSample = startSample;
                    tmpStopSample = stopSample;
                }
                
            }
            else 
            {
                if (startSample <= stopSample) 
                {
                    tmpStartSample = startSample;
                    tmpStopSample = stopSample;
                }
                else
                {
                    ;
                }
            }
        }
        else 
        {
            // A paused full-clip play resumes from nextSample through the last frame.
            if (isPaused)
            {
                tmpStartSample = nextSample;
            }
            else
            {
                ;
            }
        }
        
        // save off the local values so other thread(s) can pick up the info
        nextSample = tmpStartSample;
        startOffset = tmpStartSample * (bytesPerSampleFrame);
        stopOffset = ((totalSamples - 1 ) - tmpStopSample) * (bytesPerSampleFrame);
    }

    /**
     * Zero-based position. While the line runs it is startSample plus the line's frame count since
     * it was opened; when paused it is the saved frame; otherwise 0.
     */
    private int getPosition()
    {
        int position = 0;
        SourceDataLine current = line;
        if (playingInProgress && null != current && current.isRunning()) {
            position = startSample + (int)current.getFramePosition(); 
        }
        else {
            if (isPaused) {
                position = nextSample; // this is 0 based...
            }
        }
        
        return position;
    }

    /**
     * JavaAudioPlayer
     * construct object from a 2D array of doubles
     * @param data array of sample data
     * @param sampleRate frequency to play back audio at
     * @param bits number of bits per sample {16,8}
     * @throws AudioException
     */
    public JavaAudioPlayer(double[][] data, double sampleRate, int bits) throws AudioException {
        // One row per frame, so the outer length is the frame count; initDataMembers needs it to
        // size theData.
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 2);

        int j = 0;int i = 0;short tmpShort;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                // Doubles are scaled to the short range, e.g. 0.5 gives 16384, stored as 0x40 then
                // 0x00.
                tmpShort = (short)Math.max(-32768.0, Math.min(32767.0, data[j][0] * 32768.0));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((short)(tmpShort & 0x00ff)) & 0xff);
                // Channels are interleaved within each frame, first column before second.
                tmpShort = (short)Math.max(-32768.0, Math.min(32767.0, data[j][1] * 32768.0));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((short)(tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples) {
                tmpByte = (byte)Math.max(-128.0, Math.min(127.0, data[j][0] * 128.0));
                // Flipping the top bit moves signed to unsigned 8-bit: 0 becomes 0x80 and -128
                // becomes 0x00.
                theData[i++] = (byte)(tmpByte ^ 0x80);
                tmpByte = (byte)Math.max(-128.0, Math.min(127.0, data[j][1] * 128.0));
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits") );
        }

    }

    /**
     * JavaAudioPlayer
     * construct object from a 1D array of doubles
     * @param data array of sample data
     * @param sampleRate frequency to play back audio at
     * @param bits number of bits per sample {16,8}
     * @throws AudioException
     */
    public JavaAudioPlayer(double[] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 1);

        int j = 0;int i = 0;short tmpShort;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                tmpShort = (short)Math.max(-32768.0, Math.min(32767.0, data[j] * 32768.0));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples) {
                tmpByte = (byte)Math.max(-128.0, Math.min(127.0, data[j] * 128.0));
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

   /**
    * JavaAudioPlayer
    * construct object from a 2D array of floats
    * @param data array of sample data
    * @param sampleRate frequency to play back audio at
    * @param bits number of bits per sample {16,8}
    * @throws AudioException
    */
    public JavaAudioPlayer(float[][] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 2);

        int j = 0;int i = 0;short tmpShort;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                tmpShort = (short)Math.max(-32768.0F, Math.min(32767.0F, data[j][0] * 32768.0F));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                tmpShort = (short)Math.max(-32768.0F, Math.min(32767.0F, data[j][1] * 32768.0F));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples) {
                tmpByte = (byte)Math.max(-128.0F, Math.min(127.0F, data[j][0] * 128.0F));
                theData[i++] = (byte)(tmpByte ^ 0x80);
                tmpByte = (byte)Math.max(-128.0F, Math.min(127.0F, data[j][1] * 128.0F));
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /**
     * JavaAudioPlayer
     * construct object from a 1D array of floats
     * @param data array of sample data
     * @param sampleRate frequency to play back audio at
     * @param bits number of bits per sample {16,8}
     * @throws AudioException
     */
    public JavaAudioPlayer(float[] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 1);

        int j = 0;int i = 0;short tmpShort;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                tmpShort = (short)Math.max(-32768.0F, Math.min(32767.0F, data[j] * 32768.0F));
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples)
            {
                tmpByte = (byte)Math.max(-128.0F, Math.min(127.0F, data[j] * 128.0F));
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

   /**
    * JavaAudioPlayer
    * construct object from a 2D array of shorts
    * @param data array of sample data
    * @param sampleRate frequency to play back audio at
    * @param bits number of bits per sample {16,8}
    * @throws AudioException
    */

    public JavaAudioPlayer(short[][] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 2);

        int j = 0;int i = 0;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                theData[i++] = (byte)(((short)((data[j][0] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((data[j][0] & 0x00ff)) & 0xff);
                theData[i++] = (byte)(((short)((data[j][1] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((data[j][1] & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples) {
                // Only the high byte of each short is kept for 8-bit output, then its sign bit is
                // flipped like the other 8-bit paths.
                tmpByte = (byte)(((short)((data[j][0] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(tmpByte ^ 0x80);
                tmpByte = (byte)(((short)((data[j][1] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /**
     * JavaAudioPlayer
     * construct object from a 1D array of shorts
     * @param data array of sample data
     * @param sampleRate frequency to play back audio at
     * @param bits number of bits per sample {16,8}
     * @throws AudioException
     */
    public JavaAudioPlayer(short[] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 1);

        int j = 0;int i = 0;
        if (bitsPerSample == 16) {
            while (j < totalSamples) {
                theData[i++] = (byte)(((short)((data[j] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((data[j] & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            byte tmpByte;
            while (j < totalSamples) {
                tmpByte = (byte)(((short)((data[j] & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(tmpByte ^ 0x80);
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }
    
   /**
    * JavaAudioPlayer
    * construct object from a 2D array of bytes
    * @param data array of sample data
    * @param sampleRate frequency to play back audio at
    * @param bits number of bits per sample {16,8}
    * @throws AudioException
    */
    public JavaAudioPlayer(byte[][] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 2);

        int j = 0;int i = 0;
        if (bitsPerSample == 16) {
            // Done only on the 16-bit path. Each byte then becomes the high byte with a zero low
            // byte, e.g. 0x40 * 256 = 0x4000.
            unsignedToSigned(data);
            while (j < totalSamples) {
                short tmpShort = (short)(data[j][0] * 256);
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                tmpShort = (short)(data[j][1] * 256);
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            while (j < totalSamples) {
                // On the 8-bit path bytes are copied as they stand, with no top-bit flip.
                theData[i++] = data[j][0];
                theData[i++] = data[j][1];
                j++;
            }
        } else {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /**
     * JavaAudioPlayer
     * construct object from a 1D array of bytes
     * @param data array of sample data
     * @param sampleRate frequency to play back audio at
     * @param bits number of bits per sample {16,8}
     * @throws AudioException
     */
    public JavaAudioPlayer(byte[] data, double sampleRate, int bits) throws AudioException {
        totalSamples = data.length;
        initDataMembers(sampleRate, bits, 1);

        int j = 0;int i = 0;
        if (bitsPerSample == 16) {
            unsignedToSigned(data);
            while (j < totalSamples) {
                short tmpShort = (short)(data[j] * 256);
                theData[i++] = (byte)(((short)((tmpShort & 0xff00) >> 8)) & 0xff);
                theData[i++] = (byte)(((tmpShort & 0x00ff)) & 0xff);
                j++;
            }
        } else if (bitsPerSample == 8) {
            while (j < totalSamples) {
                theData[i++] = data[j];
                j++;
            }
        } else {
            reportError( com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.invalidNumberOfBits") );
        }
    }
        
    /**
     * starts playback
     */
    private void startPlayback()
    {
        // Cleared before the thread starts, so a blocking caller waits until run() sets it again
        // at the end.
        completeEvent.setActionState(false);
        // A CountDownLatch cannot be reset, so each playback gets a new one.
        fThreadStartedEvent = new CountDownLatch(1); 
        playbackThread = new Thread(this);
        playbackThread.setName("Playback");
        playbackThread.start();
        try
        {
            // run() counts the latch down only after the line is open and started. If that takes
            // over a second, or the line could not be opened, a MATLAB warning is raised on the
            // MATLAB thread and playback is not cancelled.
            if ( !fThreadStartedEvent.await(1000, TimeUnit.MILLISECONDS))
            {
                (new MatlabWorker() {
                    @Override
                    public Object runOnMatlabThread() throws Exception {
                        String [] messages = {com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.playthread.id"), 
                                              com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.playthread.message") };
                        feval("warning", messages, 0);
                        return null;
                    }
                    @Override
                    public void runOnAWTEventDispatchThread(Object o) {
                    }
                }).start();
            }
        }
        catch (InterruptedException e)
        {
            // just stop the playback here
            stop();
        }
    }

    /**
     * play
     * initiate audio playback of the entire clip.
     */
    public void play() {
        if (playingInProgress) {
            return;
        }
        // Clearing nextSample makes a leftover pause state start from frame 0 here, and from the
        // selection start in the selection overloads.
        nextSample = 0;
        startSample = 0;
        stopSample = totalSamples - 1;
        // playing the entire range, not a selection
        playingSelection = false;
        figureOutPlayBoundaries();

        startPlayback();
    }

    /**
     * play
     * <P>
     * initiate audio playback from startSample, through end of file.
     * @param startSample index to start playback at
     */
    public void play(int startSample) {
        if (playingInProgress) {
            return;
        }
        this.nextSample = 0;
        // Takes a one-based start index and stores it zero-based.
        this.startSample = startSample-1;
        this.stopSample = totalSamples - 1;
        // playing a selection
        playingSelection = true;
        figureOutPlayBoundaries();

        startPlayback();
    }

    /**
     * play
     * <P>
     * Initiates nonblocking audio playback for the specified section of the signal.
     * @param range sample to start playback at and sample to stop playback at
     * @throws AudioException
     */
    public void play(int[] range) throws AudioException {
        if (playingInProgress) {
            return;
        }
        if (range.length != 2) {
            reportError( com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.twoElement") );
            return;
        }
        nextSample = 0;
        // The range is one-based and inclusive, e.g. [1, 100] plays frames 0..99.
        startSample = range[0] - 1;
        stopSample = range[1] - 1;

        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
    }

    private void waitTilPlaybackCompletes()
    {
        try {
            if (!completeEvent.waitForActionComplete()) {
                stop();
            }
            //if thread was interrupted (by Ctrl-C from MATLAB), let's just end playback...
        } catch (AudioException e) {
            Assert._assert(false, e.getMessage()); // shouldn't happen, so assert if it does.
        }
    }
    
    /**
     * playblocking
     * <P>
     * Initiates sampled sound playback for the entire sound.  Does not return 
     * until the sound is done.
     * @throws AudioException 
     */
    public void playblocking() throws AudioException {
        // One-based, inclusive: the whole clip.
        playblocking(new int[]{1,totalSamples});
    }

    /**
     * playblocking
     * <P>
     * Initiates sampled sound playback from the specified startSample to the
     * last sample in the file.  Does not return until the sound is done.
     * @param startSample index to start playback at
     * @throws AudioException 
     */    
    public void playblocking(int startSample) throws AudioException {
        playblocking(new int[]{startSample,totalSamples});
    }

    /**
     * playblocking
     * <P>
     * Initiates sampled sound playback for the specified section of the signal.
     * Does not return until the sound is done.
     * @param range sample to start playback at and sample to stop playback at
     * @throws AudioException 
     */
    public void playblocking(int[] range) throws AudioException {
        if (playingInProgress) {
            return;
        }
        if (range.length != 2) {
            reportError( com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.twoElement") );
            return;
        }
        nextSample = 0;
        startSample = range[0] - 1;
        stopSample = range[1] - 1;

        // playing a selection
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
        waitTilPlaybackCompletes();
    }

    /**
     * This method stops any audio that is playing and waits for the playback to finish.
     */
    private void stopPlayback()
    {
        // Must run before line.stop(): once the line stops, getPosition no longer reads the line's
        // frame count.
        nextSample = getPosition();
        // Tells run() to skip the drain and leave isPaused alone.
        stopRequested = true;
        // Stopping the line makes a blocked SourceDataLine.write return early, so run() reaches
        // its stopRequested check.
        SourceDataLine current = line;
        if (null != current) {
            current.stop();
        }
        // Returns once run() has closed the line and set completeEvent.
        waitTilPlaybackCompletes();
    }
        
    /** 
     * stop
     * <P>
     * Stops playback and resets the position to the beginning.
     */
    public void stop() {
        if (!playingInProgress) {
            // Even when idle, clearing pause makes the next resume start from the beginning.
            nextSample = 0;
            isPaused = false;
            return;
        }
        stopPlayback();
        
        nextSample = 0;
        isPaused = false;
    }

    
    /** 
     * pause
     * <p>
     * Pause the playback at the current state.
     */    
    public void pause() {
        if (!playingInProgress) {
            return;
        }

        stopPlayback();

        // Set only after the playback thread has ended, so the next figureOutPlayBoundaries pairs
        // it with the nextSample saved in stopPlayback.
        isPaused = true;
    }
    

    /**
     * resume
     */
    public void resume() {
        if (playingInProgress) {
            return;
        }

        if (isPaused) {
            play(nextSample + 1);
        } else {
            play();
        }
    }
    
    /**
     * isplaying
     */
    public boolean isplaying() {
        return playingInProgress;
    }

    /**
     * This function is the driver for playing of audio.
     */
    public void run() {
        
        DataLine.Info info2 = new DataLine.Info(SourceDataLine.class, audioFormat);
        try {
            // The format is read only here, when the line is opened, so a changed sample rate
            // takes effect only for a new playback.
            line = (SourceDataLine)AudioSystem.getLine(info2);
            line.open(audioFormat);
        } catch (LineUnavailableException e) {
            reportWarning(Messages.getString("JavaAudioPlayer.lineUnavailable") + e);
            // Lets blocking callers return. The latch is not counted down, so startPlayback waits
            // out its full second.
            completeEvent.setActionState(true);
            return;
        }

        if (startFunction != null) {
            // The start callback runs on this thread before the line starts.
            startCallerBacker.DoCallbackNow();
        }
        
        // start timer since start function is starting the sound right away
        if (callbackThread != null)
        {
            callbackThread.Start(); // will call TimerFcn at timerInterval
        }
                
        line.start();

        int written = 0;
        // Set before the latch is released, so startPlayback returns with isplaying() already
        // true.
        playingInProgress = true;
        stopRequested = false;

        fThreadStartedEvent.countDown(); // so if someone is waiting for this notify...
        
        // Same arithmetic as figureOutPlayBoundaries, e.g. 400 - 40 - 200 = 160.
        int length = totalNumBytes - startOffset - stopOffset;
        int totalBytesToWrite = length;
        int bufferSize = line.getBufferSize();
        
        // write the data in chunks of at most one line buffer
        int segSize;
        segSize= min(bufferSize, totalBytesToWrite);
        
        int i=0;
        while (true) {
            try 
            {
                if (!(written < totalBytesToWrite)) {
                    break;// no more to write...
                }
                // The last chunk is the remainder, e.g. 160 bytes with a 64-byte buffer go as 64,
                // 64, 32.
                int bytesToWrite = min(segSize, totalBytesToWrite-written);

                // write can return fewer bytes than asked once the line is stopped, so written
                // advances by the count returned.
                written += line.write(theData, startOffset+written, bytesToWrite);
                //pause for a bit each first pass to allow line to start up, 
                //without messing up audio
                for(int waitCount=0; i==0 && !line.isRunning() && waitCount<1000;   waitCount++)
                {
                    // Only on the first pass (i == 0), for at most 1000 sleeps of 1 ms.
                    Thread.sleep((long) 1);
                } 
                i++;
                
                // check whether stop has been called or not
                if (stopRequested || written==totalBytesToWrite)
                {
                    break;
                }

            } catch (Exception e) {
                reportWarning(Messages.getString("JavaAudioPlayer.playbackError") +  e);
            }
        }

        /**
         * make sure all bytes are played without removing the line
         * properties (line.stop()).
         */
        while (line.isActive() && line.available() < line.getBufferSize())
        {
            // available() equals the buffer size when nothing is queued; a stopped line is no
            // longer active, so a stop also ends this wait.
            Thread.yield();
        }
         
        //need to stop line if it is running, while leaving properties alone
        if(!stopRequested)
        {
            if(line.isRunning()) 
            {
                // drain blocks until the queued data has played; it is skipped on a requested stop
                // so pause and stop return promptly.
                line.drain();  // flush line (before close)
            }
            // A natural end of playback clears any pause, so the next resume starts afresh.
            isPaused = false;
        }

        line.stop();  // stop line data flow (before close)
        line.close(); // close it
        
        if (callbackThread != null)
        {
            callbackThread.Stop();
        }

        // getPosition and the other methods test for a null line.
        line = null;

        if (stopFunction != null) {
            stopCallerBacker.DoCallbackNow();
        }
        // Cleared before completeEvent is set, so a returning playblocking caller sees isplaying()
        // as false.
        playingInProgress = false;
        completeEvent.setActionState(true);
        fThreadStartedEvent = null;
    }

    /**
     * Return the type of this player.
     * @return "audioplayer"
     */
    public String getType() {
        return "audioplayer";
    }

    /**
     * sets the sample rate of the player.
     * @param sampleRate
     */
    public void setSampleRate(double sampleRate) throws AudioException {

        boolean supported = false;

        if (sampleRate <= 0.0) {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.positiveSampleRate"));
            return;
        }

        AudioFormat tmpFmt = new AudioFormat((float) sampleRate, bitsPerSample, numChannels, bitsPerSample!=8, true);

        if (AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class,tmpFmt))) {

            audioFormat = tmpFmt;
            this.sampleRate = sampleRate;

            supported = true;
        }

        // Restarting applies the new format, since run() reads it only when it opens the line. An
        // unsupported rate leaves audioFormat as it was and is still reported below.
        if (isplaying())
        {
            pause();
            resume();
        }

        if (supported == false) {
            reportError(com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.unsupportedSampleRate") + sampleRate + com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.notSupported"));
        }
    }

    /**
     * return the TotalSamples for this audioplayer
     * @return the total number of samples
     */
    public int getTotalSamples() {
        return totalSamples;
    }

    /**
     * Return the running state of this audioplayer.
     * @return on or off
     */
    public String getRunning() {
         if (true == playingInProgress)
             return com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.on");
         else
             return com.mathworks.toolbox.matlab.audiovideo.Messages.getString("JavaAudioPlayer.off");
    }

    /**
     * return the index of the current sample the player is on.
     * @return the index of the current sample
     */
    public int getCurrentSample() {
        // Converts the zero-based position to a one-based index.
        return (getPosition() + 1);
    }

    /**
     * display structure definition like a command line object
     */
    public void display()
    {
        // Names are padded to end in column 20, aligning the colons under the longest name,
        // NumberOfChannels.
        printLineOfText("                " + "Type: '" + this.getType() + "'");
        printLineOfText("          " + "SampleRate: " + this.getSampleRate());
        printLineOfText("       " + "BitsPerSample: " + this.getBitsPerSample());
        printLineOfText("    " + "NumberOfChannels: " + this.getNumberOfChannels());
        printLineOfText("        " + "TotalSamples: " + this.getTotalSamples());
        printLineOfText("             " + "Running: '" + this.getRunning() + "'");
        printLineOfText("       " + "CurrentSample: " + this.getCurrentSample());
        printLineOfText("            " + "DeviceID: " + this.getDeviceID());
        if (userData == null || userData.isEmpty())
        {
            printLineOfText("            " + "UserData: []");
        }
        else
        {
            printLineOfText("            " + "UserData: " + userData.toString());
        }
        if (objectTag == null)
            printLineOfText("                 " + "Tag: ''");
        else
            printLineOfText("                 " + "Tag: " + this.getTag());

        // TimerFcn
        if (timerFunction == null || timerFunction.isEmpty())
        {
            printLineOfText("            " + "TimerFcn: []");
        }
        else
        {
            printLineOfText("            " + "TimerFcn: " + timerFunction.toString());
        }
        printLineOfText("          " + "TimerPeriod: " + getTimerPeriod());

         if (startFunction == null || startFunction.isEmpty())
        {
            printLineOfText("            " + "StartFcn: []");
        }
        else
        {
            printLineOfText("            " + "StartFcn: " + startFunction.toString());
        }
        if (stopFunction == null || stopFunction.isEmpty())
        {
            printLineOfText("             " + "StopFcn: []");
        }
        else
        {
            printLineOfText("             " + "StopFcn: " + stopFunction.toString());
        }
        
    }

    /**
     * display the details of this structure to standard out.
     */
    public void disp()
    {
        display();
    }    
}
