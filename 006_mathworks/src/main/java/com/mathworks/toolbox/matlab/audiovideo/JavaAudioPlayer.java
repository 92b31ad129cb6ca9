/*
 * Converts a caller's sample array (double, float, short or byte; mono or stereo) once into a
 * big-endian PCM byte buffer, then plays a range of it through a Java Sound SourceDataLine on a
 * background thread. The play, playblocking, pause, resume and stop methods set the shared sample
 * bounds and flags, figureOutPlayBoundaries turns those bounds into byte offsets, and
 * startPlayback launches run. run opens a new line, writes the bytes in chunks, fires the start
 * and stop callbacks and finally signals completeEvent. Pausing records the current sample in
 * nextSample so that resume can start a new playback thread from that point.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.util.Assert;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Each playback calls run() on a new thread named "Playback"; only one runs at a time, because
 * every play method returns at once while playingInProgress is true.
 */
public class JavaAudioPlayer extends BaseAudioComponents implements Runnable {
    /**
     * Interleaved frames in the line's format: for 16 bits each sample is its high byte then its
     * low byte, and for 8 bits each sample is one unsigned byte. Its length is totalNumBytes.
     */
    byte[] theData = null;
    /**
     * Zero-based inclusive sample bounds of the current selection; the public play methods convert
     * their one-based arguments into these.
     */
    int startSample, stopSample;
    /**
     * Bytes skipped at the start and at the end of theData; run plays totalNumBytes minus both.
     */
    int startOffset, stopOffset;
    boolean playingSelection = false;
    /**
     * Zero-based sample where a paused playback resumes; stop resets it to zero.
     */
    int nextSample = 0;
    /**
     * Set on the calling thread before the playback thread starts and cleared by run() at the end,
     * so it is read across threads.
     */
    volatile boolean playingInProgress = false;
    volatile boolean isPaused = false;
    /**
     * Tells the write loop in run() to quit early; stopPlayback sets it and startPlayback clears
     * it.
     */
    volatile boolean stopRequested = false;
    int totalNumBytes;
    AudioFormat audioFormat;
    /**
     * Non-null only while run() holds an open line; other threads copy it into a local before use
     * because run() sets it back to null.
     */
    SourceDataLine line = null;
    Thread playbackThread = null;
    /**
     * Reset to false when a playback starts and set to true when run() finishes, so blocking
     * callers wait on it.
     */
    private AudioActionCompleteEvent completeEvent;
    
    /**
     * Must be called after totalSamples is set, because the buffer size depends on it. Example:
     * stereo 16-bit gives bytesPerSampleFrame 2*(16/8) = 4, so 1000 samples need 4000 bytes.
     */
    private void initDataMembers(double inSampleRate,
                                 int inBitsPerSample,
                                 int inNumChannels)
            throws AudioException {
        sampleRate = inSampleRate;
        bitsPerSample = inBitsPerSample;
        numChannels = inNumChannels;
        bytesPerSampleFrame = numChannels * (bitsPerSample / 8);
        totalNumBytes = bytesPerSampleFrame * totalSamples;
        // Samples are signed only for 16 bits and unsigned for 8, and big-endian in both cases,
        // which is why the constructors write the high byte first.
        audioFormat = new AudioFormat((float)sampleRate, bitsPerSample,
                numChannels, bitsPerSample != 8, true);

        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        if (!AudioSystem.isLineSupported(info)) {
            reportError(Messages.getString("JavaAudioPlayer.formatNotSupported"));
        }
        theData = new byte[totalNumBytes];
        completeEvent = new AudioActionCompleteEvent();
    }

    /**
     * Keeps bits 0-7 of x; for 0x1234 it returns 0x34.
     */
    private byte lowByte(short x) {
        short low = (short)(x & 0xff);
        low = (short)(low & 0xff);
        return (byte)low;
    }

    /**
     * Returns bits 8-15 of x. The mask after the arithmetic shift drops the copied sign bits, so
     * 0x1234 gives 0x12 and -1 (0xFFFF) gives 0xFF.
     */
    private byte highByte(short x) {
        short high = (short)(x & 0xff00);
        high = (short)((short)(high & 0xff00) >> 8);
        high = (short)(high & 0x00ff);
        return (byte)high;
    }

    private int min(int a, int b) {
        if (a == b) {
            return a;
        } else if (a < b) {
            return a;
        }
        return b;
    }

    /**
     * An invalid selection (reversed bounds, a negative start, or a stop past the last sample) is
     * reported as a warning and replaced by the whole signal. Example: with totalSamples 100, 4
     * bytes per frame and selection 10..49, startOffset is 40 and stopOffset is (100-1-49)*4 =
     * 200. run then plays 400-40-200 = 160 bytes, which is exactly frames 10 to 49.
     */
    private void figureOutPlayBoundaries() {
        if ((startSample > stopSample) ||
                (startSample < 0) ||
                (stopSample >= totalSamples)) {
            reportWarning(Messages.getString("JavaAudioPlayer.invalidSelection"));
            playingSelection = false;
        }
        int start = 0;
        int stop = totalSamples - 1;
        if (playingSelection) {
            // When paused, the resume point is used only if it lies strictly inside the selection;
            // otherwise the selection restarts at its beginning.
            if (isPaused) {
                if ((nextSample > startSample) && (nextSample < stopSample)) {
                    start = nextSample;
                    stop = stopSample;
                } else {
                    start = startSample;
                    stop = stopSample;
                }
            } else {
                if (startSample <= stopSample) {
                    start = startSample;
                    stop = stopSample;
                }
            }
        } else {
            // Without a selection, a paused player resumes at nextSample and plays to the last
            // sample.
            if (isPaused) {
                start = nextSample;
            }
        }
        nextSample = start;
        startOffset = start * bytesPerSampleFrame;
        stopOffset = (totalSamples-1-stop)*bytesPerSampleFrame;
    }

    /**
     * Returns a zero-based sample. The line's frame position counts frames since that line was
     * opened, so it is added to startSample, which marks where this playback began. When idle and
     * not paused the result is 0.
     */
    private int getPosition() {
        int currentSample = 0;
        // run() may set line to null at any moment, so the field is read once into a local.
        SourceDataLine current = line;
        if ((playingInProgress) &&
                (current != null) &&
                (current.isRunning())) {
            currentSample = startSample + current.getFramePosition();
        } else if (isPaused) {
            currentSample = nextSample;
        }
        return currentSample;
    }

    /*
     * Stereo
     */
    public JavaAudioPlayer(double[][] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        // Each row of y is one sample frame; only columns 0 and 1 are read, and they are written
        // interleaved within the frame.
        totalSamples = y.length;
        initDataMembers(inFs, inN, 2);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                // Scaling by 32768 and clamping keeps the cast to short from wrapping: 0.5 becomes
                // 16384 (0x4000, bytes 0x40 0x00), and 1.0 becomes 32767 instead of overflowing.
                short low = (short)Math.max(-32768.0, Math.min(32767.0, y[i][0]*32768.0));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
                low = (short)Math.max(-32768.0, Math.min(32767.0, y[i][1]*32768.0));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                byte low = (byte)Math.max(-128.0, Math.min(127.0, y[i][0]*128.0));
                // Flipping the sign bit maps signed -128..127 onto the unsigned 0..255 that the
                // 8-bit format expects: 0 becomes 0x80, and -1.0 (-128) becomes 0x00.
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
                low = (byte)Math.max(-128.0, Math.min(127.0, y[i][1]*128.0));
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Mono
     */
    public JavaAudioPlayer(double[] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 1);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                short low = (short)Math.max(-32768.0, Math.min(32767.0, y[i]*32768.0));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                byte low = (byte)Math.max(-128.0, Math.min(127.0, y[i]*128.0));
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Stereo
     */
    public JavaAudioPlayer(float[][] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 2);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                short low = (short)Math.max(-32768.0f, Math.min(32767.0f, y[i][0]*32768.0f));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
                low = (short)Math.max(-32768.0f, Math.min(32767.0f, y[i][1]*32768.0f));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                byte low = (byte)Math.max(-128.0f, Math.min(127.0f, y[i][0]*128.0f));
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
                low = (byte)Math.max(-128.0f, Math.min(127.0f, y[i][1]*128.0f));
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Mono
     */
    public JavaAudioPlayer(float[] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 1);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                short low = (short)Math.max(-32768.0f, Math.min(32767.0f, y[i]*32768.0f));
                theData[index++] = highByte(low);
                theData[index++] = lowByte(low);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                byte low = (byte)Math.max(-128.0f, Math.min(127.0f, y[i]*128.0f));
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Stereo
     */
    public JavaAudioPlayer(short[][] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 2);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                theData[index++] = highByte(y[i][0]);
                theData[index++] = lowByte(y[i][0]);
                theData[index++] = highByte(y[i][1]);
                theData[index++] = lowByte(y[i][1]);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                // A 16-bit sample is reduced to 8 bits by keeping its high byte and then flipping
                // the sign bit; 0x4000 becomes 0x40 and then 0xC0.
                byte low = highByte(y[i][0]);
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
                low = highByte(y[i][1]);
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Mono
     */
    public JavaAudioPlayer(short[] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 1);
        if (bitsPerSample == 16) {
            for (int i=0; i<totalSamples; i++) {
                theData[index++] = highByte(y[i]);
                theData[index++] = lowByte(y[i]);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                byte low = highByte(y[i]);
                low = (byte)(low ^ 0x80);
                theData[index++] = low;
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Stereo
     */
    public JavaAudioPlayer(byte[][] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 2);
        if (bitsPerSample == 16) {
            // The caller's array goes through unsignedToSigned before it is read. Each value is
            // then multiplied by 256 so it becomes the high byte of a 16-bit sample; for example,
            // 64 becomes 16384 (bytes 0x40 0x00).
            unsignedToSigned(y);
            for (int i=0; i<totalSamples; i++) {
                short name = (short)(y[i][0]);
                name = (short)(name*256);
                theData[index++] = highByte(name);
                theData[index++] = lowByte(name);
                name = (short)(y[i][1]);
                name = (short)(name*256);
                theData[index++] = highByte(name);
                theData[index++] = lowByte(name);
            }
        } else if (bitsPerSample == 8) {
            // For 8 bits the bytes are copied unchanged, so the line receives them as unsigned
            // samples.
            for (int i=0; i<totalSamples; i++) {
                theData[index++] = y[i][0];
                theData[index++] = y[i][1];
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    /*
     * Mono
     */
    public JavaAudioPlayer(byte[] y, double inFs, int inN)
            throws AudioException {
        int index=0;
        totalSamples = y.length;
        initDataMembers(inFs, inN, 1);
        if (bitsPerSample == 16) {
            unsignedToSigned(y);
            for (int i=0; i<totalSamples; i++) {
                short name = (short)y[i];
                name = (short)(name*256);
                theData[index++] = highByte(name);
                theData[index++] = lowByte(name);
            }
        } else if (bitsPerSample == 8) {
            for (int i=0; i<totalSamples; i++) {
                theData[index++] = y[i];
            }
        } else {
            reportError(Messages.getString("JavaAudioPlayer.invalidNumberOfBits"));
        }
    }

    private void startPlayback() {
        // The event is cleared and playingInProgress is set on the calling thread before the
        // thread starts. This way a waiter cannot see a stale completion, and a second play call
        // returns at once.
        completeEvent.setActionState(false);
        playbackThread = new Thread(this);
        playbackThread.setName("Playback");
        playingInProgress = true;
        stopRequested = false;
        playbackThread.start();
    }

    public void play() {
        if (playingInProgress) {
            return;
        }

        nextSample = 0;
        startSample = 0;
        stopSample = totalSamples-1;
        playingSelection = false;
        figureOutPlayBoundaries();

        startPlayback();
    }

    /**
     * startingSample is one-based; play(1) sets startSample to 0 and plays through the last
     * sample.
     */
    public void play(int startingSample) {
        if (playingInProgress) {
            return;
        }

        nextSample = 0;
        startSample = startingSample-1;
        stopSample = totalSamples-1;
        playingSelection = true;
        figureOutPlayBoundaries();

        startPlayback();
    }

    /**
     * startStop holds one-based inclusive bounds; {1, 100} selects zero-based samples 0 through
     * 99. An array of any other length is reported as an error.
     */
    public void play(int[] startStop) throws AudioException {
        if (playingInProgress) {
            return;
        }

        if (startStop.length != 2) {
            reportError(Messages.getString("JavaAudioPlayer.twoElement"));
            return;
        }

        nextSample = 0;
        startSample = startStop[0]-1;
        stopSample = startStop[1]-1;
        playingSelection = true;
        figureOutPlayBoundaries();

        startPlayback();
    }

    /**
     * Blocks until run() sets completeEvent; if the wait returns false, playback is halted through
     * stop().
     */
    private void waitTilPlaybackCompletes() {
        try {
            if (!completeEvent.waitForActionComplete()) {
                stop();
            }
        } catch (AudioException e) {
            Assert._assert(false, e.getMessage());
        }
    }

    /**
     * Plays the whole signal as the selection 1..totalSamples and returns only after the playback
     * thread has finished.
     */
    public void playblocking() throws AudioException {
        int[] defaultArray = {1, totalSamples};
        playblocking(defaultArray);
    }

    public void playblocking(int startingSample) throws AudioException {
        int[] startArray = {startingSample, totalSamples};
        playblocking(startArray);
    }

    public void playblocking(int[] startStop) throws AudioException {
        if (playingInProgress) {
            return;
        }

        if (startStop.length != 2) {
            reportError(Messages.getString("JavaAudioPlayer.twoElement"));
            return;
        }

        nextSample = 0;
        startSample = startStop[0]-1;
        stopSample = startStop[1]-1;
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
        waitTilPlaybackCompletes();
    }

    /**
     * The position is read before the line is stopped, because once run() ends, line is null and
     * the frame position is lost. Stopping the line lets a write blocked in run() return, so the
     * loop can see stopRequested.
     */
    private void stopPlayback() {
        nextSample = getPosition();
        stopRequested = true;
        SourceDataLine current = line;
        if (current != null) {
            current.stop();
        }
        waitTilPlaybackCompletes();
    }

    /**
     * Also resets a paused player, so a later resume or play starts from sample 0.
     */
    public void stop() {
        if (!playingInProgress) {
            nextSample = 0;
            isPaused = false;
            return;
        }

        stopPlayback();

        nextSample = 0;
        isPaused = false;
    }

    public void pause() {
        if (!playingInProgress) {
            return;
        }

        // isPaused is set only after the thread ends; run() leaves it unchanged whenever
        // stopRequested is set.
        stopPlayback();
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
            // If not paused, the whole signal plays from sample 0.
            play();
        }
    }

    public boolean isplaying() {
        return playingInProgress;
    }

    /**
     * If the line cannot be opened, the flags are cleared and completeEvent is set, so blocking
     * callers still wake.
     */
    public void run() {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        try {
            line = (SourceDataLine)AudioSystem.getLine(info);
            line.open(audioFormat);
        } catch (LineUnavailableException e) {
            reportWarning(Messages.getString("JavaAudioPlayer.lineUnavailable") + e);
            playingInProgress = false;
            completeEvent.setActionState(true);
            return;
        }

        /*
         * Call start callback
         */
        if (startFunction != null) {
            // Start callbacks fire after the line is open but before it starts playing.
            startCallerBacker.DoCallbackNow();
        }
        if (callbackThread != null) {
            callbackThread.Start();
        }

        line.start();

        int bytesToPlay = totalNumBytes-startOffset-stopOffset;
        int soFar = 0;
        int bufferBytesLeft = bytesToPlay;
        // Each chunk is at most the line's buffer size, so a single write blocks for at most one
        // buffer, and stopRequested is checked between chunks.
        int inc = min(line.getBufferSize(), bytesToPlay);
        int numBufs = 0;

        final int INITIAL_TIMEOUT = 1000;
        while (true) {
            try {
                do {
                    // soFar survives an exception, so the outer loop resumes from the bytes
                    // already written.
                    if (soFar < bytesToPlay && !stopRequested) {
                        soFar += line.write(theData, startOffset+soFar,
                                min(inc, bytesToPlay-soFar));
                        // Give the line time to start running after the first write
                        int timeout = 0;
                        while ((numBufs==0) &&
                                (!line.isRunning()) &&
                                (timeout<INITIAL_TIMEOUT)) {
                            Thread.sleep(1);
                            timeout++;
                        }
                        numBufs++;
                    }
                } while (!stopRequested && soFar != bytesToPlay);
            } catch (Exception e) {
                // After the warning the outer loop retries; it ends only when all bytes are
                // written or a stop is requested.
                reportWarning(Messages.getString("JavaAudioPlayer.playbackError") + e);
                continue;
            }
            // available() below the buffer size means bytes are still queued, so this spins until
            // the line empties or is no longer active.
            while (line.isActive() && line.available() < line.getBufferSize()) {
                Thread.yield();
            }
            // Only a playback that ran to its end drains the line and clears isPaused; a stopped
            // or paused playback keeps its pause state.
            if (!stopRequested) {
                if (line.isRunning()) {
                    line.drain();
                }
                isPaused = false;
            }
            break;
        }
        line.stop();
        line.close();

        if (callbackThread != null) {
            callbackThread.Stop();
        }

        // Cleared before playingInProgress and completeEvent, so a caller woken by the event finds
        // no line.
        line = null;

        /*
         * Call stop callback
         */
        if (stopFunction != null) {
            stopCallerBacker.DoCallbackNow();
        }

        // playingInProgress is cleared before the event fires, so a caller returning from a
        // blocking wait can start a new playback at once.
        playingInProgress = false;
        completeEvent.setActionState(true);
    }

    public String getType() {
        return "audioplayer";
    }

    /**
     * The new rate is adopted only if the line supports it with the current bits and channels.
     * While playing, pause and resume restart the thread, so it opens its line with audioFormat.
     * This restart happens even for an unsupported rate, whose error is reported afterwards.
     */
    public void setSampleRate(double inFs) throws AudioException {
        if (inFs <= 0.0) {
            reportError(Messages.getString("JavaAudioPlayer.positiveSampleRate"));
            return;
        }

        boolean isSupported = false;        
        AudioFormat af = null;
        af = new AudioFormat((float)inFs, bitsPerSample, numChannels,
                bitsPerSample != 8, true);
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, af);
        if (AudioSystem.isLineSupported(info)) {
            audioFormat = af;
            sampleRate = inFs;
            isSupported = true;
        }
        if (isplaying()) {
            pause();
            resume();
        }
        if (!isSupported) {
            reportError(Messages.getString("JavaAudioPlayer.unsupportedSampleRate") + inFs +
                    Messages.getString("JavaAudioPlayer.notSupported"));
        }
    }

    public int getTotalSamples() {
        return totalSamples;
    }

    public String getRunning() {
        if (playingInProgress) {
            return Messages.getString("JavaAudioPlayer.on");
        } else {
            return Messages.getString("JavaAudioPlayer.off");
        }
    }

    /**
     * getPosition is zero-based; adding 1 matches the one-based sample numbers the play methods
     * take.
     */
    public int getCurrentSample() {
        return getPosition() + 1;
    }

    /**
     * Null or empty values print as [] (Tag as ''); all other properties print through their
     * getters.
     */
    public void display() {
        printLineOfText("                Type: '" + getType() + "'");
        printLineOfText("          SampleRate: " + getSampleRate());
        printLineOfText("       BitsPerSample: " + getBitsPerSample());
        printLineOfText("    NumberOfChannels: " + getNumberOfChannels());
        printLineOfText("        TotalSamples: " + getTotalSamples());
        printLineOfText("             Running: '" + getRunning() + "'");
        printLineOfText("       CurrentSample: " + getCurrentSample());
        printLineOfText("            DeviceID: " + getDeviceID());
        if (userData == null || userData.isEmpty()) {
            printLineOfText("            UserData: []");
        } else {
            printLineOfText("            UserData: " + userData.toString());
        }

        if (objectTag == null) {
            printLineOfText("                 Tag: ''");
        } else {
            printLineOfText("                 Tag: " + getTag());
        }

        if (timerFunction == null || timerFunction.isEmpty()) {
            printLineOfText("            TimerFcn: []");
        } else {
            printLineOfText("            TimerFcn: " + timerFunction.toString());
        }
        printLineOfText("          TimerPeriod: " + getTimerPeriod());

        if (startFunction == null || startFunction.isEmpty()) {
            printLineOfText("            StartFcn: []");
        } else {
            printLineOfText("            StartFcn: " + startFunction.toString());
        }
        if (stopFunction == null || stopFunction.isEmpty()) {
            printLineOfText("             StopFcn: []");
        } else {
            printLineOfText("             StopFcn: " + stopFunction.toString());
        }
    }

    /**
     * Gives the same output as display().
     */
    public void disp() {
        display();
    }
}
