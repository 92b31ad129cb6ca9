package com.mathworks.toolbox.matlab.audiovideo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The audio player plays a made-up sound and the recorder records a WAV file. */
class AudioPlayerRecorderTest {

    @TempDir
    Path dir;

    private static short[] tone(int n) {
        short[] y = new short[n];
        for (int i = 0; i < n; i++) {
            y[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return y;
    }

    @Test
    void playsToTheDeviceAndRecordsFromIt() throws Exception {
        short[] y = tone(4000);
        File out = dir.resolve("played.wav").toFile();
        System.setProperty("audio.output.file", out.getPath());
        JavaAudioPlayer player = new JavaAudioPlayer(y, 8000, 16);
        assertEquals(4000, player.getTotalSamples());
        player.playblocking();
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, true);
        byte[] bytes = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(out)).readAllBytes();
        assertEquals(8000, bytes.length);
        assertEquals((short) ((bytes[202] << 8) | (bytes[203] & 0xff)), y[101]);

        // the played file now feeds the recorder's device
        byte[] wav = new byte[y.length * 2];
        for (int i = 0; i < y.length; i++) {
            wav[2 * i] = (byte) (y[i] >> 8);
            wav[2 * i + 1] = (byte) y[i];
        }
        File in = dir.resolve("input.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(wav), format, y.length),
            AudioFileFormat.Type.WAVE, in);
        System.setProperty("audio.input.file", in.getPath());
        JavaAudioRecorder recorder = new JavaAudioRecorder(8000, 16, 1);
        recorder.recordblocking(0.25);
        short[] got = (short[]) recorder.GetAudioData("int16");
        short[] first = new short[1000];
        System.arraycopy(got, 0, first, 0, 1000);
        short[] expected = new short[1000];
        System.arraycopy(y, 0, expected, 0, 1000);
        assertArrayEquals(expected, first);
    }

    @Test
    void aOneSampleRangePlaysOneSample() throws Exception {
        File out = dir.resolve("one.wav").toFile();
        System.setProperty("audio.output.file", out.getPath());
        new JavaAudioPlayer(tone(4000), 8000, 16).playblocking(new int[] {101, 101});
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, true);
        assertEquals(2, AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(out)).readAllBytes().length);
    }
}
