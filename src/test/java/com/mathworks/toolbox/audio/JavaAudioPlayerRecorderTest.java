package com.mathworks.toolbox.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audio player plays a stretch of a stereo sound to the sound-device stand-in's WAV file, the
 * recorder records a WAV file of our own; bad bit depths and an empty recorder are refused.
 */
class JavaAudioPlayerRecorderTest {
    @TempDir
    Path dir;

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void playsAStretchAndRecordsAFile() throws Exception {
        double[][] y = new double[400][2];
        for (int i = 0; i < y.length; i++) {
            y[i][0] = 0.5 * Math.sin(i / 10.0);
            y[i][1] = -y[i][0];
        }
        File out = dir.resolve("played.wav").toFile();
        System.setProperty("audio.output.file", out.getPath());
        JavaAudioPlayer player = new JavaAudioPlayer(y, 8000, 16);
        player.playblocking(new int[] {101, 200});
        AudioFormat stereo = new AudioFormat(8000f, 16, 2, true, true);
        byte[] played = AudioSystem.getAudioInputStream(stereo, AudioSystem.getAudioInputStream(out)).readAllBytes();
        assertEquals(100 * 4, played.length);
        assertEquals((short) (y[100][0] * 32768.0), (short) ((played[0] << 8) | (played[1] & 0xff)));
        assertEquals((short) (y[100][1] * 32768.0), (short) ((played[2] << 8) | (played[3] & 0xff)));

        assertThrows(AudioException.class, () -> new JavaAudioPlayer(y, 8000, 12));
        assertThrows(AudioException.class, () -> player.play(new int[] {1}));

        short[] tone = new short[2000];
        byte[] wav = new byte[tone.length * 2];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (6000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
            wav[2 * i] = (byte) (tone[i] >> 8);
            wav[2 * i + 1] = (byte) tone[i];
        }
        File in = dir.resolve("made.wav").toFile();
        AudioFormat mono = new AudioFormat(8000f, 16, 1, true, true);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), mono, tone.length),
            AudioFileFormat.Type.WAVE, in);
        System.setProperty("audio.input.file", in.getPath());
        JavaAudioRecorder recorder = new JavaAudioRecorder(8000, 16, 1);
        assertThrows(AudioException.class, () -> recorder.GetAudioData("int16"));
        recorder.recordblocking(0.125);
        short[] got = (short[]) recorder.GetAudioData("int16");
        short[] first = new short[500];
        System.arraycopy(got, 0, first, 0, 500);
        short[] expected = new short[500];
        System.arraycopy(tone, 0, expected, 0, 500);
        assertArrayEquals(expected, first);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void fullScaleSamplesPlayAtTheEndsOfTheRange() throws Exception {
        File out = dir.resolve("full.wav").toFile();
        System.setProperty("audio.output.file", out.getPath());
        new JavaAudioPlayer(new double[][] {{1.0, -1.0}, {0.0, 0.0}}, 8000, 16).playblocking();
        AudioFormat stereo = new AudioFormat(8000f, 16, 2, true, true);
        byte[] played = AudioSystem.getAudioInputStream(stereo, AudioSystem.getAudioInputStream(out)).readAllBytes();
        assertEquals(Short.MAX_VALUE, (short) ((played[0] << 8) | (played[1] & 0xff)));
        assertEquals(Short.MIN_VALUE, (short) ((played[2] << 8) | (played[3] & 0xff)));

        new JavaAudioPlayer(new float[] {1.0f, 0.0f}, 8000, 8).playblocking();
        AudioFormat mono8 = new AudioFormat(8000f, 8, 1, false, false);
        played = AudioSystem.getAudioInputStream(mono8, AudioSystem.getAudioInputStream(out)).readAllBytes();
        assertEquals(255, played[0] & 0xff);
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void recordedAudioComesBackAsDoublesByDefault() throws Exception {
        byte[] wav = new byte[2000 * 2];
        for (int i = 0; i < wav.length; i += 2) {
            wav[i] = (byte) (i % 4 == 0 ? 0x40 : 0xC0); // 16384 or -16384
        }
        File in = dir.resolve("halves.wav").toFile();
        AudioFormat mono = new AudioFormat(8000f, 16, 1, true, true);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), mono, wav.length / 2),
            AudioFileFormat.Type.WAVE, in);
        System.setProperty("audio.input.file", in.getPath());
        JavaAudioRecorder recorder = new JavaAudioRecorder(8000, 16, 1);
        recorder.recordblocking(0.125);
        double[][] got = (double[][]) recorder.GetAudioData();
        assertEquals(0.5, got[0][0]);
        assertEquals(-0.5, got[1][0]);
    }
}
