package com.mathworks.toolbox.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
* This is an internal class used by the MATLAB audioplayer function.  It
* is written in pure Java and is hence platform and machine architecture
* independent.
* <p>
* If signal is an m by n matrix, this builds a JavaAudioPlayer object.
* If n is equal to 1, then the player is mono, if n is 2, then stereo.
*/
public class JavaAudioPlayer extends BaseAudioComponents implements Runnable {
    /**
     * Used in dealing with unsigned data.
     */
    final static int OFFSET_16_BIT = 256;

    // instance variable declarations
    byte theData[] = null;

    /**
     * These indicate which samples to send to the speaker port.  If they
     * are set up to correspond to the beginning and ending of the sound
     * then the whole sound is played.
     */
    int startSample, stopSample;

    /**
     * Byte offset into the data at which playback starts.
     */
    int startOffset;

    /**
     * Number of bytes at the end of the data that are not played.
     */
    int stopOffset;


    boolean playingSelection = false;  // set by the play and playblocking methods

    int nextSample = 0;  // where playback resumes after a pause

    volatile boolean playingInProgress = false;
    volatile boolean isPaused = false;
    volatile boolean stopRequested = false;

    int totalNumBytes;
    AudioFormat audioFormat;
    SourceDataLine line = null;
    Thread playbackThread = null;

    /**
     * Sets up the format and the data buffer.
     * <p>
     * Here inputs are frequency, # of bits per sample, then
     * compute the rest of the info based on these.
     *
     * @param rate  sample frequency
     * @param bits  bits per sample
     * @param chans stereo (2) or mono (1)
     */
    private void initDataMembers(double rate, int bits, int chans) {
        sampleRate = rate;
        bitsPerSample = bits;
        numChannels = chans;
        // Bytes per frame is channels times whole bytes per sample. Example: stereo at 16 bits
        // gives 2 * 2 = 4, so 1000 frames need 4000 bytes. totalSamples must already be set, which
        // is why each constructor assigns it before calling here.
        bytesPerSampleFrame = (numChannels * (bitsPerSample / 8));
        totalNumBytes = bytesPerSampleFrame * totalSamples;
        // If 16 bits then we assume signed data.
        audioFormat = new AudioFormat(((float) sampleRate), bitsPerSample,
                numChannels, bitsPerSample != 8, true);
        // Every constructor fills this buffer high byte first, which matches the big-endian flag
        // passed to the format above.
        theData = new byte[totalNumBytes];
    }

    /**
     * Extracts the low byte from a 2 byte java.lang.short
     *
     * @param theSample the 2 byte java.lang.short to mask out the lower byte
     * @return the lower byte of theSample
     */
    private byte lowByte(short theSample) {
        // Keeps only bits 0-7. Example: 0x1234 gives 0x34.
        short temp = 255;
        temp = (short) (theSample & temp);
        return (byte) (temp & 255);
    }

    /**
     * Extracts the high byte from a 2 byte java.lang.short
     *
     * @param theSample the 2 byte java.lang.short to mask out the high byte
     * @return the high byte of theSample
     */
    private byte highByte(short theSample) {
        // The constant becomes -256 (0xFF00) once cast to short.
        short temp = ((short) 65280);  // (before sign extension) temp = 1111 1111 0000 0000
        temp = (short) (theSample & temp);	 // Bitwise AND
        // The shift is arithmetic, so a negative sample fills the top with ones; the final mask
        // keeps only the wanted byte. Example: -2 (0xFFFE) masks to 0xFF00, shifts to -1 and
        // returns 0xFF.
        temp >>= 8;
        return (byte) (temp & 255);
    }

    /**
     * Limits 16 bit samples in -32768,32767 range
     *
     * @param theSample sample value
     * @return value reduced to -32768,32767 range if it was less than or
     * greater than that for samples outside the range
     */
    private double declip16BitSample(double theSample) {
        if (theSample > 32767.0) return 32767.0;
        if (theSample < -32768.0) return -32768.0;
        return theSample;
    }

    /**
     * Float overload of the 16-bit clamp above.
     */
    private float declip16BitSample(float theSample) {
        if (theSample > 32767.0f) return 32767.0f;
        if (theSample < -32768.0f) return -32768.0f;
        return theSample;
    }

    /**
     * Limits 8 bit samples in -128,127 range
     *
     * @param theSample sample value
     * @return value reduced to -128,127 range if it was less than or
     * greater than that for samples outside the range
     */
    private double declip8BitSample(double theSample) {
        if (theSample > 127.0) return 127.0;
        if (theSample < -128.0) return -128.0;
        return theSample;
    }

    /**
     * Float overload of the 8-bit clamp above.
     */
    private float declip8BitSample(float theSample) {
        if (theSample > 127.0f) return 127.0f;
        if (theSample < -128.0f) return -128.0f;
        return theSample;
    }

    /**
     * Returns the lesser of two integers.
     *
     * @param one an int
     * @param two another int
     * @return the lesser of the two
     */
    private int min(int one, int two) {
        int ret;
        if (one == two)
            ret = one;
        else if (one < two)
            ret = one;
        else
            ret = two;
        return ret;
    }

    /**
     * Turns startSample, stopSample, nextSample and the pause state into byte offsets for run().
     * Example: 100 frames of 4 bytes with frames 10 to 89 selected gives startOffset 40 and
     * stopOffset (99 - 89) * 4 = 40, so 80 frames are written.
     */
    private void figureOutPlayBoundaries() {
        // An invalid range does not reset startSample or stopSample. It only drops the selection,
        // so the whole sound plays, or the sound from nextSample if paused.
        if (startSample > stopSample || startSample < 0 || stopSample >= totalSamples) {
            reportWarning("Invalid playback selection - playback will start at the beginning");
            playingSelection = false;
        }
        int startFrame = 0;
        int stopFrame = totalSamples - 1;
        if (playingSelection) {
            if (isPaused) { //paused & playing a selection
                // A pause strictly inside the selection resumes there. A pause outside it restarts
                // the selection. If nextSample equals either bound, the defaults stay and frames 0
                // to totalSamples-1 play.
                if (nextSample > startSample && nextSample < stopSample) {
                    startFrame = nextSample;
                    stopFrame = stopSample;
                } else if (nextSample < startSample || nextSample > stopSample) {
                    startFrame = startSample;
                    stopFrame = stopSample;
                }
                //do nothing otherwise, i.e. nextSample equals startSample or stopSample
            } else { //not paused but playing a selection
                if (startSample <= stopSample) {
                    startFrame = startSample;
                    stopFrame = stopSample;
                }
            }
        } else { //not playing a selection
            if (isPaused) { //resume from where playback was paused
                startFrame = nextSample;
            }
        }
        // Recorded so getPosition reports the start frame until the line is running.
        nextSample = startFrame;
        startOffset = startFrame * bytesPerSampleFrame;
        // Counts the bytes after stopFrame. It is zero when stopFrame is the last frame.
        stopOffset = ((totalSamples - 1) - stopFrame) * bytesPerSampleFrame;
    }

    /**
     * Zero-based frame. While the line runs, this is startSample plus the frames the line has
     * rendered. While paused, it is the saved nextSample. Otherwise it is 0.
     */
    private int getPosition() {
        int ret = 0;
        SourceDataLine current = line;
        if (playingInProgress && current != null && current.isRunning())
            ret = startSample + current.getFramePosition();
        else if (isPaused)
            ret = nextSample;
        return ret;
    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.
     *
     * @param signal stereo sound represented as a 2d double array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(double[][] signal, double rate, int bits)
            throws AudioException {
        // Must precede initDataMembers, which sizes theData from totalSamples.
        totalSamples = signal.length;
        initDataMembers(rate, bits, 2);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            short sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                sample = (short) declip16BitSample(signal[sampleCounter][0] * 32768.0);
                // Samples in [-1, 1) are scaled to the 16-bit range. Example: 0.5 gives 16384,
                // written as 0x40 then 0x00.
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);

                //right channel
                sample = (short) declip16BitSample(signal[sampleCounter][1] * 32768.0);
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);
            }
        } else if (bitsPerSample == 8) {
            byte sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                sample = (byte) declip8BitSample(signal[sampleCounter][0] * 128.0);
                // The format for 8 bits is unsigned, so flipping bit 7 shifts -128..127 to 0..255.
                // Example: -0.5 gives -64 (0xC0), stored as 0x40; silence 0 becomes 0x80.
                sample = (byte) (sample ^ 128);  //toggle sign bit to switch back
                theData[byteCounter++] = sample;

                // right channel
                sample = (byte) declip8BitSample(signal[sampleCounter][1] * 128.0);
                sample = (byte) (sample ^ 128);  //toggle sign bit to switch back
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.
     *
     * @param signal mono sound represented as a 1d double array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(double[] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 1);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            short sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                sample = (short) declip16BitSample(signal[sampleCounter] * 32768.0);
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);
            }
        } else if (bitsPerSample == 8) {
            byte sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                sample = (byte) declip8BitSample(signal[sampleCounter] * 128.0);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.
     *
     * @param signal the stereo sound represented as a 2d float array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(float[][] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 2);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            short sample;

            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                sample = (short) declip16BitSample(signal[sampleCounter][0] * 32768.0f);
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);

                // right channel
                sample = (short) declip16BitSample(signal[sampleCounter][1] * 32768.0f);
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);
            }
        } else if (bitsPerSample == 8) {
            byte sample;

            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                sample = (byte) declip8BitSample(signal[sampleCounter][0] * 128.0f);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;

                // right channel
                sample = (byte) declip8BitSample(signal[sampleCounter][1] * 128.0f);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.
     *
     * @param signal the mono sound represented as a 1d float array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(float[] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 1);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            short sample;

            for (; sampleCounter < totalSamples; sampleCounter++) {
                sample = (short) declip16BitSample(signal[sampleCounter] * 32768.0f);
                theData[byteCounter++] = highByte(sample);
                theData[byteCounter++] = lowByte(sample);
            }
        } else if (bitsPerSample == 8) {
            byte sample;

            for (; sampleCounter < totalSamples; sampleCounter++) {
                sample = (byte) declip8BitSample(signal[sampleCounter] * 128.0f);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.  The data is a stereo sound (signal[s][0] is one
     * channel, signal[s][1] is the other) and it is represented in the signed
     * java.lang.short format.
     *
     * @param signal the stereo sound represented as a 2d java.lang.short array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(short[][] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 2);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                theData[byteCounter++] = highByte(signal[sampleCounter][0]);
                theData[byteCounter++] = lowByte(signal[sampleCounter][0]);

                // right channel
                theData[byteCounter++] = highByte(signal[sampleCounter][1]);
                theData[byteCounter++] = lowByte(signal[sampleCounter][1]);
            }
        } else if (bitsPerSample == 8) {
            byte sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                sample = highByte(signal[sampleCounter][0]);
                // Only the high byte of each short is kept for 8-bit output. Example: 0x1234 gives
                // 0x12, stored as 0x92 after the sign flip.
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;

                // right channel
                sample = highByte(signal[sampleCounter][1]);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Allows user to specify a mono sound of type short to play.
     *
     * @param signal the mono sound represented as a 1D java.lang.short array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits is not equal to 8 or 16
     */
    public JavaAudioPlayer(short[] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 1);

        int byteCounter = 0;
        int sampleCounter = 0;

        if (bitsPerSample == 16) {
            for (; sampleCounter < totalSamples; sampleCounter++) {
                theData[byteCounter++] = highByte(signal[sampleCounter]);
                theData[byteCounter++] = lowByte(signal[sampleCounter]);
            }
        } else if (bitsPerSample == 8) {
            byte sample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // Only the high byte is kept, then the sign bit is flipped for the unsigned 8-bit
                // format. Example: 0x1234 gives 0x92.
                sample = highByte(signal[sampleCounter]);
                sample = (byte) (sample ^ 128);  //toggle sign bit
                theData[byteCounter++] = sample;
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }

    /**
     * Constructs a JavaAudioPlayer object based on the sampling frequency
     * and the bits per sample specified.  The data is a stereo sound (signal[s][0] is one
     * channel, signal[s][1] is the other) and it is represented in the unsigned
     * java.lang.byte format.
     *
     * @param signal the stereo sound represented as a 2d java.lang.byte array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits != 8 or 16
     */
    public JavaAudioPlayer(byte[][] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 2);

        int byteCounter = 0;
        int sampleCounter = 0;

        // conversions for unsigned data
        if (bitsPerSample == 16) {
            // Called on the caller's array before the loop reads it, so the loop sees whatever
            // this call leaves there.
            unsignedToSigned(signal);
            byte byteSample;
            short shortSample;

            for (; sampleCounter < totalSamples; sampleCounter++) {
                // mov a signed byte to left 8 bits of short -- effectively multiply
                // last 8 bits by 256, thus converting back to sign
                byteSample = signal[sampleCounter][0];
                // Each byte becomes the high byte of a 16-bit sample with a zero low byte.
                // Example: 64 * 256 = 16384, written as 0x40, 0x00.
                shortSample = (short) (byteSample * OFFSET_16_BIT);
                theData[byteCounter++] = highByte(shortSample);
                theData[byteCounter++] = lowByte(shortSample);

                // right channel
                byteSample = signal[sampleCounter][1];
                shortSample = (short) (byteSample * OFFSET_16_BIT);
                theData[byteCounter++] = highByte(shortSample);
                theData[byteCounter++] = lowByte(shortSample);
            }
        } else if (bitsPerSample == 8) {
            // With 8 bits the format is unsigned, so the input bytes are copied unchanged.
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // left channel
                theData[byteCounter++] = signal[sampleCounter][0];

                // right channel
                theData[byteCounter++] = signal[sampleCounter][1];
            } // end for()
        } else {
            reportError("Invalid number of bits specified.");
        }
    }

    /**
     * Allows user to specify an unsigned java.lang.byte array to play.
     *
     * @param signal the mono sound represented as a 1d java.lang.byte array
     * @param rate   sampling frequency (samples/second)
     * @param bits   bits per sample of the sound (8 or 16 only)
     * @throws AudioException if bits is not equal to 8 or 16
     */
    public JavaAudioPlayer(byte[] signal, double rate, int bits)
            throws AudioException {
        totalSamples = signal.length;
        initDataMembers(rate, bits, 1);

        int byteCounter = 0;
        int sampleCounter = 0;

        //for unsigned data
        if (bitsPerSample == 16) {
            unsignedToSigned(signal);
            byte byteSample;
            short shortSample;
            for (; sampleCounter < totalSamples; sampleCounter++) {
                // mov a signed byte to left 8 bits of short -- effectively multiply
                // last 8 bits by 256, thus converting back to sign
                byteSample = signal[sampleCounter];
                shortSample = (short) (byteSample * OFFSET_16_BIT);
                theData[byteCounter++] = highByte(shortSample);
                theData[byteCounter++] = lowByte(shortSample);
            }
        } else if (bitsPerSample == 8) {
            // Copied unchanged, because both the input and the 8-bit format are unsigned.
            for (; sampleCounter < totalSamples; sampleCounter++) {
                theData[byteCounter++] = signal[sampleCounter];
            }
        } else {
            reportError("Invalid number of bits specified.");
        }

    }


    /**
     * The flag is set before the thread starts. The repeat-play guards and
     * waitTilPlaybackCompletes then see playback as running at once; run() clears it when done.
     */
    private void startPlayback() {
        playbackThread = new Thread(this);
        playbackThread.setName("Playback");
        playingInProgress = true;
        stopRequested = false;
        playbackThread.start();
    }

    /**
     * Ignored while playing. With no selection, figureOutPlayBoundaries starts at frame 0, since
     * nextSample is zeroed first.
     */
    public void play() {
        if (playingInProgress) return;
        nextSample = 0;
        startSample = 0;
        stopSample = totalSamples - 1;
        playingSelection = false;
        figureOutPlayBoundaries();
        startPlayback();
    }

    public void play(int firstSampleToPlay) {
        if (playingInProgress) return;
        nextSample = 0;
        // The argument is one-based. Example: play(1) starts at frame 0.
        startSample = firstSampleToPlay - 1;
        stopSample = totalSamples - 1;
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
    }

    /**
     * Both elements are one-based and inclusive. Example: {1, 100} plays frames 0 to 99.
     */
    public void play(int[] startStopArray) throws AudioException {
        if (playingInProgress) return;
        if (startStopArray.length != 2) {
            reportError("Must be two-element array.");
            return;
        }
        nextSample = 0;
        startSample = startStopArray[0] - 1;
        stopSample = startStopArray[1] - 1;
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
    }

    /**
     * Busy-waits until run() clears playingInProgress at its very end. An interrupt does not end
     * the wait.
     */
    private void waitTilPlaybackCompletes() {
        while (playingInProgress) {
            try {
                Thread.sleep(0);  //just allow other threads to run as needed--not necessary
            } catch (InterruptedException ex) {
                // this thread was interrupted
            }
        }
    }

    /**
     * Like play(), but the caller is held until the playback thread has finished.
     */
    public void playblocking() {
        if (playingInProgress) return;
        nextSample = 0;
        startSample = 0;
        stopSample = totalSamples - 1;
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
        waitTilPlaybackCompletes();
    }

    public void playblocking(int firstSampleToPlay) {
        if (playingInProgress) return;
        nextSample = 0;
        startSample = firstSampleToPlay - 1;//zero based
        stopSample = totalSamples - 1;
        playingSelection = true;
        figureOutPlayBoundaries();
        startPlayback();
        waitTilPlaybackCompletes();
    }

    public void playblocking(int[] startStopArray) throws AudioException {
        if (playingInProgress) return;
        if (startStopArray.length != 2) {
            reportError("Must be two-element array.");
            return;
        }

        nextSample = 0;
        startSample = startStopArray[0] - 1;
        stopSample = startStopArray[1] - 1;
        playingSelection = true;

        figureOutPlayBoundaries();
        startPlayback();
        waitTilPlaybackCompletes();
    }


    /**
     * The position is read before line.stop(), because getPosition only consults the line while it
     * is running. line.stop() makes a blocked write return early. stopRequested then makes run()
     * leave its loop, and the wait lasts until run() has closed the line.
     */
    private void stopPlayback() {
        // figure out at what position to resume playback, in case we are later paused & resumed
        nextSample = getPosition();
        stopRequested = true;
        SourceDataLine current = line;
        if (current != null) current.stop();

        waitTilPlaybackCompletes();
    }

    /**
     * Resets the saved position and pause state, so the next play starts at the beginning.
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
        if (!playingInProgress) return;
        stopPlayback();
        // Set after the thread has finished. run() leaves isPaused alone when a stop was
        // requested, so the flag survives.
        isPaused = true;
    }


    /**
     * Does nothing while playing. After a pause, playback goes on from the saved position to the
     * end of the paused range. Otherwise the whole sound plays.
     */
    public void resume() {
        if (playingInProgress) return;
        if (isPaused) {
            // nextSample is 0-based; the stop offset of the paused playback is kept
            startSample = nextSample;
            startOffset = nextSample * bytesPerSampleFrame;
            startPlayback();
        } else
            play();
    }

    public boolean isplaying() {
        return playingInProgress;
    }

    /**
     * Body of the playback thread. It opens a line for audioFormat, runs the start callbacks,
     * writes the chosen byte range and then releases the line. An unsupported format or an
     * unavailable line ends it early.
     */
    public void run() {
        // describe the kind of line needed for the current format
        DataLine.Info info = new DataLine.Info(
                sourceDataLineClass == null ?
                        (sourceDataLineClass = loadClass("javax.sound.sampled.SourceDataLine")) :
                        sourceDataLineClass
                , audioFormat);
        if (!AudioSystem.isLineSupported(info)) {
            reportWarning("Unsupported audio format:" + info + ".");
            playingInProgress = false;
            return;
        }

        // get a line from the system and open it
        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(audioFormat);
        } catch (LineUnavailableException ex) {
            // the line could not be opened, so just abort the method call
            reportWarning("Unable to open the audio device for playback: " + ex);
            playingInProgress = false;
            return;
        }

        // inform all parties that playback is starting
        if (startFunction != null) {
            startCallerBacker.DoCallbackNow();
        }
        if (callbackThread != null) {
            callbackThread.Start();
        }

        // start the playback engine
        line.start();

        //Start playing the audio
        int numBytesToPlay = totalNumBytes - startOffset - stopOffset;
        int numBytesSuccessfullyPlayed = 0;
        int bytesLeftToPlay = numBytesToPlay;

        // write at most one line buffer at a time, or less if the data is shorter
        int bufferSize = min(line.getBufferSize(), numBytesToPlay);

        // keep sending new data until playback is complete or stopped abruptly
        while (numBytesSuccessfullyPlayed < numBytesToPlay || stopRequested) {
            try {
                // line.write blocks until the chunk is written or the line is stopped, and returns
                // the bytes actually taken. The running total advances the source offset. Example:
                // startOffset 40 after 400 bytes writes next from 440.
                if (numBytesSuccessfullyPlayed < numBytesToPlay && !stopRequested) {

                    bytesLeftToPlay = numBytesToPlay - numBytesSuccessfullyPlayed;
                    numBytesSuccessfullyPlayed += line.write(
                            theData,
                            startOffset + numBytesSuccessfullyPlayed,            //srcPos
                            min(bufferSize, bytesLeftToPlay));    //length of buffer
                }
                // Checked after each write, so a stop ends the loop once the write cut short by
                // line.stop() returns.
                if (stopRequested || numBytesSuccessfullyPlayed == numBytesToPlay) break;
            } catch (Exception ex) {
                //catchall - just in case something unforseen goes wrong during playback
                reportWarning("Error during playback: " + ex);
                // The byte count is unchanged after an error, so the same chunk is attempted
                // again.
                continue;
            }

        }


        // Spins until the line reports no active I/O.
        while (line.isActive()) {
            /**
             * wait for sound to actually finish playing
             */
        }

        // Only a natural end drains the line and rewinds. After a stop or pause, nextSample keeps
        // the position stored by stopPlayback.
        if (!stopRequested) {
            line.drain();
            nextSample = 0;
            isPaused = false;
        }

        line.stop();
        line.close();
        if (callbackThread != null) {
            callbackThread.Stop();
        }
        // Cleared so getPosition no longer reads the closed line.
        line = null;

        // inform registered listeners that playback is stopping
        if (stopFunction != null) {
            stopCallerBacker.DoCallbackNow();
        }

        // Cleared last, so blocked callers continue only after the line is closed and the stop
        // callback has run.
        playingInProgress = false;
    }

    public String getType() {
        return "audioplayer";
    }

    // sets the sample rate, restarting playback if it is running
    public void setSampleRate(double rate) throws AudioException {
        boolean success = false;
        if (rate <= 0.0) {
            reportError("Sample rate must me positive.");
            return;
        }
        audioFormat.getSampleRate();
        AudioFormat newFormat = new AudioFormat(
                ((float) rate), bitsPerSample,
                numChannels, bitsPerSample != 8, true
        );

        DataLine.Info info = new DataLine.Info(
                sourceDataLineClass == null ?
                        (sourceDataLineClass = loadClass("javax.sound.sampled.SourceDataLine")) :
                        sourceDataLineClass
                , newFormat);
        // An unsupported rate leaves the current format and rate unchanged.
        if (AudioSystem.isLineSupported(info)) {
            // set both format and rate, because the format lists the rate
            audioFormat = newFormat;
            sampleRate = rate;
            success = true;
        }

        // run() builds its line from audioFormat, so a running player is paused and resumed to
        // reopen the line with the new format.
        if (isplaying()) {
            pause();
            resume();
        }

        if (!success)
            reportError(("Sample rate of " + rate + " not supported."));
    }

    public int getTotalSamples() {
        return totalSamples;
    }

    public String getRunning() {
        if (playingInProgress)
            return "on";
        else
            return "off";
    }

    /**
     * Returns 1 when stopped, because getPosition gives 0 then.
     */
    public int getCurrentSample() {
        // MATLAB indices are one-based
        return getPosition() + 1;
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

        // Null or empty user data is shown as [].
        if (userData != null && !userData.isEmpty())
            printLineOfText("            UserData: " + userData.toString());
        else
            printLineOfText("            UserData: []");

        if (objectTag == null)
            printLineOfText("                 Tag: ''");
        else
            printLineOfText("                 Tag: " + getTag());

        if (timerFunction != null && !timerFunction.isEmpty())
            printLineOfText("            TimerFcn: " + timerFunction.toString());
        else
            printLineOfText("            TimerFcn: []");

        printLineOfText("          TimerPeriod: " + getTimerPeriod());

        if (startFunction != null && !startFunction.isEmpty())
            printLineOfText("            StartFcn: " + startFunction.toString());
        else
            printLineOfText("            StartFcn: []");

        if (stopFunction != null && !stopFunction.isEmpty())
            printLineOfText("             StopFcn: " + stopFunction.toString());
        else
            printLineOfText("             StopFcn: []");
    }

    public void disp() {
        display();
    }

    /**
     * Resolved on first use and shared by all players.
     */
    static Class sourceDataLineClass;


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
