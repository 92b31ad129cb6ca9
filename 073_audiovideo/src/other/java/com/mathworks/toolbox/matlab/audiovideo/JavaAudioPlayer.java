package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.MatlabWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a prebuilt big-endian PCM buffer on its own "Playback" thread. A new call to play,
 * playblocking or resume is ignored while playingInProgress is true, so only one playback runs at
 * a time.
 */
public class JavaAudioPlayer extends BaseAudioComponents implements Runnable {

    byte theData[] = null;
    int  startSample, stopSample, startOffset, stopOffset;
    boolean  playingSelection = false;
    int  nextSample = 0;
    volatile boolean  playingInProgress = false;
    volatile boolean  isPaused = false;
    volatile boolean  stopRequested = false;
    int  totalNumBytes;

    AudioFormat  audioFormat;
    SourceDataLine  line = null;
    Thread  playbackThread = null;

    //First event for the play() thread
    CountDownLatch fThreadStartedEvent = null;

    private AudioActionCompleteEvent completeEvent;

    // Lowest sample rate accepted by setSampleRate
    private static final double MINIMUM_SAMPLE_RATE = 8000.0 / 100;


    private void initDataMembers(double sampleRate, int bitsPerSample, int numChannels) throws AudioException {
        // Set the basic information of the player from the inputt parameters
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.numChannels = numChannels;
        // Bytes per frame is all channels together. For example, 2 channels at 16 bits gives 2 * 2
        // = 4 bytes, and mono at 8 bits gives 1.
        this.bytesPerSampleFrame = this.numChannels * (this.bitsPerSample / 8);

        // Size of the whole buffer. For example, 44100 stereo 16-bit frames give 44100 * 4 =
        // 176400 bytes. totalSamples must be set by the constructor before this runs.
        this.totalNumBytes = this.bytesPerSampleFrame * this.totalSamples;

        // Check if the format is supported
        this.audioFormat = new AudioFormat((float) this.sampleRate, this.bitsPerSample, this.numChannels, (this.bitsPerSample == 8 ? false : true), true);
        // The format is big-endian, and signed except at 8 bits, where it is unsigned. The fill
        // loops write the high byte first and flip the sign bit of 8-bit data with 0x80 to match.
        if (!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, this.audioFormat)))
        {
            reportError(Messages.getString("JavaAudioPlayer.formatNotSupported"));
        }

        // Create data buffer
        this.theData = new byte[totalNumBytes];

        // New some helper class instances
        completeEvent = new AudioActionCompleteEvent();
    }


    // Helpers used while constructing the theData array, which is written
    // to the line object constructed by DataLine.Info. Data from TotalSamples
    // 1) unsigned --> signed  2) well interleaved
    // We will not down convert from stereo to mono.
    private byte lowByte(short sh) {
        // Keeps bits 0-7. For example, 0x1234 gives 0x34.
        return ((byte)((sh & 0x00FF) & 0xFF));
    }

    private byte highByte(short sh) {
        // Masks before shifting, so sign extension of negative shorts does not leak in. For
        // example, 0x1234 gives 0x12, and (short)0xFF80 gives 0xFF.
        return ((byte)(((short)((sh & 0xFF00) >> 8)) & 0xFF));
    }

    private int min(int c1, int c2) {
        int retVal;
        if (c1 == c2) {
            retVal = c1;
        } else {
           if (c1 < c2) {
              retVal = c1;
           } else {
              retVal = c2;
           }
        }
        return retVal;
    }

    /**
     * Turns the 0-based, inclusive startSample..stopSample range into byte counts skipped at the
     * front (startOffset) and back (stopOffset) of theData. An invalid selection falls back to the
     * whole sound.
     */
    private void figureOutPlayBoundaries() {
        // A valid selection needs start <= stop, with both inside 0..totalSamples-1.
        if (startSample > stopSample || startSample < 0 || stopSample >= totalSamples) {
            reportWarning(Messages.getString("JavaAudioPlayer.invalidSelection"));
            playingSelection = false;
        }

        // Initialize from the assumption that user plays the whole sound
        int tempStart = 0;   // first element array index 0 in Java
        int tempStop = totalSamples - 1;  // TotalSamples-1 matches the one above

        if (playingSelection) {
            if (isPaused) {
                // Resuming strictly inside the selection continues from the paused position up to
                // the selection end.
                if (nextSample > startSample && nextSample < stopSample) {
                    tempStart = nextSample;
                    tempStop = stopSample;
                } else {
                    if (nextSample >= startSample && nextSample <= stopSample) {
                        tempStart = startSample;
                        tempStop = stopSample;
                    } else {
                        tempStart = startSample;
                        tempStop = stopSample;
                    }
                }
            } else {
                if (startSample <= stopSample) {
                    tempStart = startSample;
                    tempStop = stopSample;
                }
            }
        } else {
            // Whole-sound resume plays from the paused position to the last sample.
            if (isPaused) {
                tempStart = nextSample;
            }
        }

        // nextSample is needed by the case that isPaused is TRUE
        nextSample = tempStart;
        startOffset = tempStart * bytesPerSampleFrame;
        // Counts the frames after tempStop. For example, with 100 frames, tempStop 89 and 4-byte
        // frames, (100 - 1 - 89) * 4 = 40 bytes are skipped at the end. tempStart 10 likewise
        // gives startOffset 40.
        stopOffset = (totalSamples - 1 - tempStop) * bytesPerSampleFrame;
    }

    /**
     * Returns a 0-based frame index. run() opens a fresh line for each playback, so the line's
     * frame position starts at 0 and startSample is added to it. When the sound is neither playing
     * nor paused this returns 0.
     */
    private int getPosition() {
        int retVal = 0;
        SourceDataLine current = line;
        if (playingInProgress && current != null && current.isRunning()) {
            retVal = startSample + current.getFramePosition();
        } else if (isPaused) {
            retVal = nextSample;
        }
        return retVal;
    }

     // Constructor for 2-channel double
     public JavaAudioPlayer(double[][] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        // Each row is one frame, {left, right}, interleaved as L-high, L-low, R-high, R-low. At 16
        // bits, 0.5 * 32768 = 16384 gives 0x40, 0x00. At 8 bits, 0.0 gives 0 ^ 0x80 = 0x80, 0.5
        // gives 64 ^ 0x80 = 0xC0, and -1.0 gives 0x00.
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 2);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
                short sh;
                sh = (short)Math.max(-32768, Math.min(32767, TotalSamples[i][0] * 32768));
                theData[idx++] = highByte(sh);
                theData[idx++] = lowByte(sh);
                sh=(short)Math.max(-32768, Math.min(32767, TotalSamples[i][1] * 32768));
                theData[idx++]= highByte(sh);
                theData[idx++]= lowByte(sh);
                i++;
            }
        } else if (this.bitsPerSample == 8) {
            while (i < totalSamples) {
               byte bt;
               bt = (byte)((byte)Math.max(-128, Math.min(127, TotalSamples[i][0] * 128)) ^ 0x80);
               theData[idx++] = bt;
               bt = (byte)((byte)Math.max(-128, Math.min(127, TotalSamples[i][1] * 128)) ^ 0x80);
               theData[idx++] = bt;
               i++;
            }
        } else {
            // Reached for any bit depth other than 8 or 16. theData was already allocated by
            // initDataMembers.
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 1-channel double
    public JavaAudioPlayer(double[] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 1);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
                short sh;
                sh = (short)Math.max(-32768, Math.min(32767, TotalSamples[i] * 32768));
                theData[idx++] = highByte(sh);
                theData[idx++] = lowByte(sh);
                i++;
            }
        }  else if (this.bitsPerSample == 8) {
            while (i < totalSamples) {
                byte bt;
                bt = (byte)((byte)Math.max(-128, Math.min(127, TotalSamples[i] * 128)) ^ 0x80);
                theData[idx++] = bt;
                i++;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 2-channel single
    public JavaAudioPlayer(float[][] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 2);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
               short sh;
               sh=(short)Math.max(-32768F, Math.min(32767F, TotalSamples[i][0] * 32768F));
               theData[idx++]= highByte(sh);
               theData[idx++]=lowByte(sh);
               sh=(short)Math.max(-32768F, Math.min(32767F, TotalSamples[i][1] * 32768F));
               theData[idx++]=highByte(sh);
               theData[idx++]=lowByte(sh);
               i++;
            }
        } else if (this.bitsPerSample == 8) {
            while (i < totalSamples) {
               byte bt;
               bt = (byte)((byte)Math.max(-128F, Math.min(127F, TotalSamples[i][0] * 128F)) ^ 0x80);
               theData[idx++] = bt;
               bt = (byte)((byte)Math.max(-128F, Math.min(127F, TotalSamples[i][1] * 128F)) ^ 0x80);
               theData[idx++] = bt;
               i++;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 1-channel single
    public JavaAudioPlayer(float[] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 1);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
                short sh;
                sh=(short)Math.max(-32768F, Math.min(32767F, TotalSamples[i] * 32768F));
                theData[idx++]= highByte(sh);
                theData[idx++]=lowByte(sh);
                i++;
            }
        } else if (this.bitsPerSample == 8) {
             while (i < totalSamples) {
                byte bt;
                bt = (byte)((byte)Math.max(-128F, Math.min(127F, TotalSamples[i] * 128F)) ^ 0x80);
                theData[idx++] = bt;
                i++;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 2-channel short
    public JavaAudioPlayer(short[][] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 2);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
                theData[idx++] = highByte(TotalSamples[i][0]);
                theData[idx++] = lowByte(TotalSamples[i][0]);
                theData[idx++] = highByte(TotalSamples[i][1]);
                theData[idx++] = lowByte(TotalSamples[i][1]);
                i++;
            }
        } else if (this.bitsPerSample == 8) {
            while (i < totalSamples) {
                byte bt;
                // 8-bit output keeps only the high byte, then flips the sign bit. For example,
                // 0x4000 becomes 0x40 ^ 0x80 = 0xC0.
                bt = (byte)(highByte(TotalSamples[i][0]) ^ 0x80);
                theData[idx++] = bt;
                bt = (byte)(highByte(TotalSamples[i][1]) ^ 0x80);
                theData[idx++] = bt;
                i++;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 1-channel short
    public JavaAudioPlayer(short[] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 1);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            while (i < totalSamples) {
                theData[idx++] = highByte(TotalSamples[i]);
                theData[idx++] = lowByte(TotalSamples[i]);
                i++;
            }
        } else if (this.bitsPerSample == 8) {
            while (i < totalSamples) {
                byte bt;
                bt = (byte)(highByte(TotalSamples[i]) ^ 0x80);
                theData[idx++] = bt;
                i++;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 2-channel unsigned byte
    public JavaAudioPlayer(byte[][] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 2);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            unsignedToSigned(TotalSamples);
            while (i < totalSamples) {
                short sh;
                // Multiplying by 256 moves the byte into the high byte of the 16-bit sample. For
                // example, 0x40 (64) becomes 16384, written as 0x40, 0x00.
                sh = (short)(TotalSamples[i][0] * 256);
                theData[idx++] = highByte(sh);
                theData[idx++] = lowByte(sh);
                sh = (short)(TotalSamples[i][1] * 256);
                theData[idx++] = highByte(sh);
                theData[idx++] = lowByte(sh);
                i++;
             }
        }  else if (this.bitsPerSample == 8) {
           while (i < totalSamples) {
              // 8-bit bytes are copied unchanged, so they must already be unsigned to match the
              // 8-bit format.
              theData[idx++] = TotalSamples[i][0];
              theData[idx++] = TotalSamples[i][1];
              i++;
           }
        } else {
           reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Constructor for 1-channel unsigned byte
    public JavaAudioPlayer(byte[] TotalSamples, double SampleRate, int BitsPerSample) throws AudioException {
        totalSamples = TotalSamples.length;

        // Set data memebers
        initDataMembers(SampleRate, BitsPerSample, 1);

        // Fill the internal data buffer
        int idx = 0;
        int i = 0;
        if (this.bitsPerSample == 16) {
            unsignedToSigned(TotalSamples);
            while (i < totalSamples) {
                short sh;
                sh = (short)(TotalSamples[i] * 256);
                theData[idx++] = highByte(sh);
                theData[idx++] = lowByte(sh);
                i++;
             }
        } else if (this.bitsPerSample == 8) {
           while (i < totalSamples) {
              theData[idx++] = TotalSamples[i];
              i++;
           }
        } else {
           reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    // Object's finalize method override
    protected void finalize() throws Throwable {
        // Releases the audio device if the player is collected while a line is still open.
        try {
            // Close the line
            if (line != null) {
                line.stop();
                line.close();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Closes any previous line, so run() opens a new one whose frame position restarts at 0, which
     * getPosition depends on. completeEvent is cleared before the thread starts so a blocking wait
     * cannot see the previous run's completion.
     */
    private void startPlayback() {
        if (line != null) {
            line.stop();
            line.close();
            line = null;
        }

        // Create a thread to play the data. Since the constructor does not
        // create a thread, we'll have to do it here.
        completeEvent.setActionState(false);

        //Create the first event
        CountDownLatch startedEvent = new CountDownLatch(1);
        synchronized (this) {
            fThreadStartedEvent = startedEvent;
        }
        // The latch must exist before the thread starts, because run() counts it down once the
        // line is running.
        playbackThread = new Thread(this);
        playbackThread.setName("Playback");
        playbackThread.start();

        // Waits at most one second. A timeout only queues a MATLAB warning and playback is left
        // running. If run() cannot get a line, it never counts the latch down, so this wait always
        // times out.
        try {
            //Wait for the playback thread to start
            if(!startedEvent.await(1000, TimeUnit.MILLISECONDS)) {
                //Issue a warning if the thread takes too long to start.
                new MatlabWorker() {

                    // Nothing needs to happen on the event dispatch thread.
                    public void runOnAWTEventDispatchThread(Object header) {
                    }

                    public Object runOnMatlabThread() throws Exception {
                        feval("warning", 
                        new String[]{Messages.getString("JavaAudioPlayer.playthread.id"), 
                                     Messages.getString("JavaAudioPlayer.playthread.message") },
                        0);
                        return null;
                    }
                }.start();
            }
        } catch (InterruptedException ie)
        {
            stop();
        }
    }

    public void play() {
        // We are asked to play the whole sound.
        if (playingInProgress) {
            return;
        }

        // Necessary parameters and control flags to let the Run() play the sound
        nextSample = 0;
        startSample = 0;
        stopSample = totalSamples - 1;
        playingSelection = false;

        figureOutPlayBoundaries();
        startPlayback();
    }

    public void play(int playStartSample) {
        // We are asked to play the whole sound from StartSample
        if (playingInProgress) {
             return;
        }

        // Necessary parameters and control flags to let the Run() play the sound
        nextSample = 0;
        // For example, play(5) starts at index 4.
        startSample = playStartSample-1;   // MATLAB uses index base on 1. We use index base on 0
        stopSample  = totalSamples-1;
        playingSelection = true;

        figureOutPlayBoundaries();
        startPlayback();
    }

    public void play(int[] FromTo) throws AudioException {
        // We are asked to play from FromTo[0] to FromTo[1]
        if (playingInProgress) {
            return;
        }

        // The range must be exactly {from, to}, both 1-based and inclusive.
        if (FromTo == null || FromTo.length != 2) {
            reportError(Messages.getString("JavaAudioPlayer.twoElement"));
        } else {
            // Necessary parameters and control flags to let the Run() play the sound
            nextSample = 0;
            startSample = FromTo[0]-1;  // MATLAB uses index base on 1. We use index base on 0
            stopSample  = FromTo[1]-1;
            playingSelection = true;

            figureOutPlayBoundaries();
            startPlayback();
        }
    }

    // Blocks the current thread until playback completes.
    private void waitTilPlaybackCompletes() {
        try {
            // A false result means the playback thread did not report completion in time, so
            // stop() is forced to release the caller.
            if (completeEvent.waitForActionComplete() == false) {
                //if the playback thread doesn't report completion in time
                //we are going to assume something bad has happen and force the stop in order
                //to release the calling thread.
                stop();
            }
        } catch(AudioException ae) {
            // Only an assertion, so with assertions disabled the exception is dropped silently.
            assert false : ae.getMessage();
        }
    }

    public void playblocking() throws AudioException {
        // We are asked to play the whole sound.
        playblocking(new int [] {1, totalSamples});
    }

    public void playblocking(int startsample) throws AudioException {
        // We are asked to play the whole sound from StartSample
        playblocking(new int [] {startsample, totalSamples});
    }

    public void playblocking(int[] fromTo) throws AudioException {
        // We are asked to play from fromTo(1) to fromTo(2)
        if (playingInProgress) {
            return;
        }

        if (fromTo.length != 2) {
            reportError(Messages.getString("JavaAudioPlayer.twoElement"));
        } else {
            // Necessary parameters and control flags to let the Run() play the sound
            nextSample = 0;
            startSample = fromTo[0]-1;  // MATLAB uses index base on 1. We use index base on 0
            stopSample  = fromTo[1]-1;
            playingSelection = true;

            figureOutPlayBoundaries();
            startPlayback();
            waitTilPlaybackCompletes();
        }
    }

    /**
     * The position must be read before line.stop(). Once the line stops, getPosition no longer
     * reads the frame position. stopRequested ends the write loop in run(), and the wait holds the
     * caller until run() has finished.
     */
    private void stopPlayback() {
        nextSample = getPosition();
        SourceDataLine current = line;
        if (current != null) {
            current.stop();
        }
        stopRequested = true;
        waitTilPlaybackCompletes();
    }

    /**
     * Resets the position so the next play() starts from the first sample, even when nothing is
     * playing.
     */
    public void stop() {
        if(!playingInProgress) {
            nextSample = 0;
            isPaused = false;
            return;
        }
        stopPlayback();

        // Some member variables should be changed for the next play() cmd
        nextSample = 0;
        isPaused = false;
    }

    public void pause() {
        if(!playingInProgress) {
            return;
        }
        stopPlayback();
        // Set after run() has finished, so resume() sees the paused state together with the
        // nextSample that stopPlayback captured.
        isPaused = true;
    }

    public void resume() {
        if (playingInProgress) {
            return;
        }

        if (isPaused) {
            // nextSample is 0-based; the stop offset of the paused playback is kept
            startSample = nextSample;
            startOffset = nextSample * bytesPerSampleFrame;
            startPlayback();
        } else {
            play();
        }
    }

    public boolean isplaying() {
        return playingInProgress;
    }

    // thread method which runs the actual playing
    public void  run() {
        // Body of the playback thread. The order is: open the line, run StartFcn and start the
        // timer, start the line, release startPlayback, write the chunks, drain or close, run
        // StopFcn, then signal completion.
        DataLine.Info  lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
        final CountDownLatch startedEvent;
        synchronized (this) {
            startedEvent = fThreadStartedEvent;
        }

        // ------- Try to get and open the output line
        try {
            line = (SourceDataLine) AudioSystem.getLine(lineInfo);
            line.open(audioFormat);
        } catch (LineUnavailableException lue) {
            // Not necessary to report an error
            reportWarning(Messages.getString("JavaAudioPlayer.lineUnavailable") + lue);
            // Signals completion so that callers of playblocking are not left waiting.
            completeEvent.setActionState(true);
            return;
        }

        // ------- Run StartFcn and TimerFcn
        if (startFunction != null) {
            // The callback is queued for the MATLAB thread and is not waited on.
            startCallerBacker.DoCallbackNow();
        }

        if (callbackThread != null) {
            callbackThread.Start();
        }

        // -- Start line playing, change global control flag
        line.start();
        // Set only once the line is open and started. Until then, pause() and stop() treat the
        // player as idle.
        playingInProgress = true;
        stopRequested = false;
        //Thread Started Event
        startedEvent.countDown();

        // -- Start a loop to write data to the audio device
        int iOffset = 0;
        // For example, with 400 bytes and offsets of 40 and 40, 320 bytes are written. With 0
        // bytes the loop below exits after a single pass.
        int iBytesToWrite = totalNumBytes - startOffset - stopOffset;

        int iBytesWritten = 0;
        int iTotalBytesWritten = 0;
        // Chunks are never larger than the device buffer.
        int iChunkSize = min(line.getBufferSize(), iBytesToWrite);

        int writeStep=0;
        while (true) {
            try {
                if (iTotalBytesWritten < iBytesToWrite) {
                    int left = iBytesToWrite - iTotalBytesWritten;

                    // Full chunks are written straight from theData, starting at the front offset.
                    if (left >= iChunkSize) {
                        iBytesWritten = line.write(theData, iOffset + startOffset, min(iChunkSize, left));
                    } else {
                        // Pad the last chunk with silence up to the chunk size
                        byte padded[] = new byte[iChunkSize];
                        System.arraycopy(theData, startOffset + iOffset, padded, 0, left);
                        for (int ii = left; ii < iChunkSize; ii++) {
                           padded[ii] = (byte)(bitsPerSample == 8 ? 0x80 : 0);
                        }
                        // The count returned here includes the padding, so iTotalBytesWritten may
                        // exceed iBytesToWrite. The "<" tests still end the loop.
                        iBytesWritten = line.write(padded, 0, iChunkSize);
                    }

                    // write may accept fewer bytes than requested, so the offset advances by the
                    // actual count.
                    iTotalBytesWritten += iBytesWritten;
                    iOffset += iBytesWritten;

                    //Ensure that line started using YIELD or SLEEP. 
                    //Sleep is needed to pause the current thread.
                    int y = 0;
                    //Loop for a maximum of 1 second
                    while((writeStep == 0) && (line.isRunning() == false) && (y++<1000)) {
                        // Only after the first write: polls every 1 ms, for at most 1000 polls,
                        // until the line reports it is running.
                        Thread.sleep(1);
                    }
                }
                writeStep++;
            } catch (Exception e) {
                reportWarning(Messages.getString("JavaAudioPlayer.playbackError") + e);
                continue;
            }

            // Leaves the loop when all bytes are written or a stop was requested. Otherwise it
            // keeps writing.
            if (!stopRequested) {
               if (iTotalBytesWritten < iBytesToWrite) {
                   continue;
               }
            }

            // -- write loop breaks
            break;
        }

        // Wait until the line has played out its buffer
        while(line.isActive() && line.available() < line.getBufferSize())
            Thread.yield();

        // ------- Drain the remaining data only when playback was not stopped
        if (!stopRequested) {
            // Drains only on a natural end. After a stop or pause, the rest of the buffer is
            // dropped.
            if (line.isRunning()) {
                line.drain();
            }
            isPaused = false;
        }

        // ------- Stop timer callback
        if (callbackThread != null) {
            callbackThread.Stop();
        }

        // ------- Close the line, only when being stopped
        if (stopRequested) {
            // After a natural end the line stays open. The next startPlayback or finalize closes
            // it.
            line.stop();
            line.close();
            line = null;
        }

        // ------- Run StopFcn, change the global control flag
        if (stopFunction != null) {
            // StopFcn runs both on a natural end and after a stop or pause.
            stopCallerBacker.DoCallbackNow();
        }

        // Cleared before completion is signalled, so a caller released from the wait sees
        // isplaying() as false. setSampleRate's pause() then resume() relies on this.
        playingInProgress = false;
        completeEvent.setActionState(true);

        synchronized (this) {
            if (fThreadStartedEvent == startedEvent) {
                fThreadStartedEvent = null;
            }
        }
    }

    public String getType() {
        return("audioplayer");
    }

    public void setSampleRate(double sampleRate) throws AudioException {
        // Check if the format is supported
        boolean isSup = false;
        // Rejects rates below 80 Hz (8000 / 100).
        if (sampleRate < MINIMUM_SAMPLE_RATE) {
            reportError(Messages.getString("JavaAudioPlayer.positiveSampleRate"));
            return;
        }

        // Built the same way as in initDataMembers. The format and rate are stored only if a line
        // supports them.
        AudioFormat audioForm = new AudioFormat((float) sampleRate, this.bitsPerSample, this.numChannels, (this.bitsPerSample == 8 ? false : true), true);
        if (AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, audioForm))) {
            this.audioFormat = audioForm;
            this.sampleRate = sampleRate;
            isSup = true;
        }

        // Handle the case for a line being played
        if (isplaying()) {
            //Restart playback so the newly set sampleRate takes effect on the current playing.
            pause();
            resume();
        }

        if (isSup == false) {
            reportError(Messages.getString("JavaAudioPlayer.unsupportedSampleRate") + sampleRate  + Messages.getString("JavaAudioPlayer.notSupported"));
        }
    }

    public int getTotalSamples() {
        return totalSamples;
    }

    public String getRunning() {
        if(playingInProgress) {
            return Messages.getString("JavaAudioPlayer.on");
        } else {
            return Messages.getString("JavaAudioPlayer.off");
        }
    }

    public int getCurrentSample() {
        // Converts to 1-based. An idle, unpaused player reports 1.
        return getPosition()+1; // MATLAB indices are 1-based
    }

    public void display() {
        printLineOfText("                Type: '" + getType() + "'");
        printLineOfText("          SampleRate: " + getSampleRate());
        printLineOfText("       BitsPerSample: " + getBitsPerSample());
        printLineOfText("    NumberOfChannels: " + getNumberOfChannels());
        printLineOfText("        TotalSamples: " + getTotalSamples());
        printLineOfText("             Running: '" + getRunning() + "'");
        printLineOfText("       CurrentSample: " + getCurrentSample());
        printLineOfText("            DeviceID: " + getDeviceID());

        // User Data:
        if (userData != null && !userData.isEmpty()) {
            printLineOfText("            UserData: " + userData.toString());
        } else {
            printLineOfText("            UserData: []");
        }

        // Tag:
        if (objectTag == null) {
            printLineOfText("                 Tag: ''");
        } else {
            printLineOfText("                 Tag: " + getTag());
        }

        // TimerFcn:
        if (timerFunction != null && !timerFunction.isEmpty()) {
            printLineOfText("            TimerFcn: " + timerFunction.toString());
        } else {
            printLineOfText("            TimerFcn: []");
        }

        // TimerPeriod
        printLineOfText("          TimerPeriod: " + getTimerPeriod());

        // StartFcn:
        if (startFunction != null && !startFunction.isEmpty()) {
            printLineOfText("            StartFcn: " + startFunction.toString());
        } else {
            printLineOfText("            StartFcn: []");
        }

        // StopFcn:
        if (stopFunction != null && !stopFunction.isEmpty()) {
            printLineOfText("             StopFcn: " + stopFunction.toString());
        } else {
            printLineOfText("             StopFcn: []");
        }
    }

    public void disp() {
        display();
    }
}
