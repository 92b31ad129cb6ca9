package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/*
 * Stand-in for the machine's sound device (none here): a mixer whose playback line writes what is
 * played to a WAV file (system property audio.output.file, default audio-out.wav in the temp
 * folder) when the line closes, and whose capture line reads the WAV file named by audio.input.file
 * at the rate of the recording's format, then silence. Registered as a MixerProvider.
 */
public class FileAudioMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("File audio", "host", "Plays to and records from WAV files", "1") { };
    private static final FileMixer MIXER = new FileMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }

    static final class FileMixer implements Mixer {
        private static final int BUFFER = 8192;
        private final List<Line> open = new ArrayList<Line>();

        public Mixer.Info getMixerInfo() { return INFO; }

        private static DataLine.Info info(Class<?> c) {
            return new DataLine.Info(c, new AudioFormat[0], AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { info(SourceDataLine.class) }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] { info(TargetDataLine.class) }; }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isSupported(info, SourceDataLine.class) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isSupported(info, TargetDataLine.class) ? getTargetLineInfo() : new Line.Info[0];
        }

        private static boolean isSupported(Line.Info info, Class<?> c) {
            if (!info.getLineClass().isAssignableFrom(c)) {
                return false;
            }
            if (info instanceof DataLine.Info) {
                for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                    if (!pcm(f)) {
                        return false;
                    }
                }
            }
            return true;
        }

        private static boolean pcm(AudioFormat f) {
            return f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED || f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED;
        }

        public boolean isLineSupported(Line.Info info) {
            return isSupported(info, SourceDataLine.class) || isSupported(info, TargetDataLine.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (isSupported(info, SourceDataLine.class)) {
                return new FileLine(true);
            }
            if (isSupported(info, TargetDataLine.class)) {
                return new FileLine(false);
            }
            throw new LineUnavailableException("not supported: " + info);
        }

        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /** One line: a playback line (written, saved on close) or a capture line (read from the file). */
    static final class FileLine implements SourceDataLine, TargetDataLine {
        private final boolean playback;
        private AudioFormat format;
        private int bufferSize = FileMixer.BUFFER;
        private boolean open;
        private volatile boolean running;
        private long frames;
        private ByteArrayOutputStream played;
        private AudioInputStream input;

        FileLine(boolean playback) { this.playback = playback; }

        public void open(AudioFormat f, int size) throws LineUnavailableException {
            format = f;
            if (size > 0) {
                bufferSize = size;
            }
            frames = 0;
            if (playback) {
                played = new ByteArrayOutputStream();
            } else {
                String name = System.getProperty("audio.input.file");
                if (name == null) {
                    throw new LineUnavailableException("no input: set audio.input.file to a WAV file");
                }
                try {
                    AudioInputStream in = AudioSystem.getAudioInputStream(new File(name));
                    input = in.getFormat().matches(f) ? in : AudioSystem.getAudioInputStream(f, in);
                } catch (Exception e) {
                    throw new LineUnavailableException("cannot read " + name + ": " + e);
                }
            }
            open = true;
        }

        public void open(AudioFormat f) throws LineUnavailableException { open(f, FileMixer.BUFFER); }
        public void open() throws LineUnavailableException { open(new AudioFormat(44100f, 16, 2, true, true)); }

        public int write(byte[] b, int off, int len) {
            played.write(b, off, len);
            frames += len / format.getFrameSize();
            return len;
        }

        public int read(byte[] b, int off, int len) {
            if (!open) {
                return -1;
            }
            int frame = format.getFrameSize();
            len -= len % frame;
            int n = 0;
            try {
                while (n < len) {
                    int r = input.read(b, off + n, len - n);
                    if (r <= 0) {
                        break;
                    }
                    n += r;
                }
            } catch (IOException e) {
                n = 0;
            }
            java.util.Arrays.fill(b, off + n, off + len, (byte) 0);
            frames += len / frame;
            try {
                Thread.sleep((long) (1000.0 * (len / frame) / format.getFrameRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return len;
        }

        public void close() {
            if (!open) {
                return;
            }
            open = false;
            running = false;
            try {
                if (playback) {
                    byte[] data = played.toByteArray();
                    File out = new File(System.getProperty("audio.output.file",
                        new File(System.getProperty("java.io.tmpdir"), "audio-out.wav").getPath()));
                    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format,
                        data.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, out);
                } else {
                    input.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot save the played sound", e);
            }
        }

        public void drain() { }
        public void flush() { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        /** A playback line saves each write at once, so it has no data pending to play. */
        public boolean isActive() { return running && !playback; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        public int available() { return playback ? bufferSize : 0; }
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return FileMixer.info(playback ? SourceDataLine.class : TargetDataLine.class); }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
