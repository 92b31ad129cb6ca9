package com.mathworks.common.sounds;

/** A sound that can be played (the common sounds and the sound files they name). */
public interface ISound
{
    void play();
}
