/*
 * Holds a single thunder sound, whose Sound is built from its resource path when the enum
 * initializes; play delegates to it.
 */
package com.mathworks.common.sounds;

//@eclint:indenting off
public enum MiscellaneousSound implements ISound
{
    THUNDER("resources/thunder.aif");
//@eclint:indenting on

    private final ISound fSound;

    MiscellaneousSound(String name)
    {
        if(name == null) {
            throw new IllegalArgumentException("Argument name must not be null.");
        }

        this.fSound = new Sound(name);
    }

    @Override
    public void play()
    {
        this.fSound.play();
    }
}
