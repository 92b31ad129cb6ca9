/*
 * Plays one audio resource from the classpath. The constructor looks the resource up once and
 * keeps its URL and name. Each play call then opens a new Clip from that URL and starts it without
 * waiting for it to finish. Checked audio errors are reported only through assertions.
 */
package com.mathworks.common.sounds;

import com.mathworks.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

final class Sound implements ISound
{
    private final File fSoundFile;
    private final URL fSoundUrl;
    private final String fName;

    Sound(String name)
    {
        if(name == null) {
            throw new IllegalArgumentException("Argument name must not be null.");
        }

        // A name without a leading slash resolves against this class's package, so
        // "resources/click.wav" is looked up under com/mathworks/common/sounds.
        URL uri = this.getClass().getResource(name);
        if(uri != null) {
            fSoundFile = new File(uri.getFile());
        }
        else  {
            fSoundFile = null;
        }
        fSoundUrl = uri;

        this.fName = name;
    }

    @Override
    public void play()
    {
        // The warning runs only when assertions are enabled, so with assertions off a missing
        // resource plays nothing without any message.
        if(fSoundFile == null) {
            assert DebugUtils.warning("Cannot find sound file: " + fName);
            return;
        }

        try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(fSoundUrl)) {
            final Clip clip = AudioSystem.getClip();
            // The listener is added before start so that the STOP event at the end of playback
            // closes the clip and frees its line.
            clip.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                }
            });
            clip.open(audioStream);
            clip.start();

        } catch (UnsupportedAudioFileException ex) {
            assert DebugUtils.warning("Unsupported audio file type or format: " + fName);

        } catch (IOException ex) {
            assert DebugUtils.outputException(ex);

        } catch (LineUnavailableException ex) {
            assert DebugUtils.warning("Resource unavailable: " + fName);
        }
    }
}
