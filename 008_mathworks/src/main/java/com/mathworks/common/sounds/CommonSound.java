/*
 * Enumerates common sounds; each constant wraps a Sound built from its resource path when the enum
 * initializes, and play delegates to it.
 */
package com.mathworks.common.sounds;

//@eclint:indenting off
public enum CommonSound implements ISound
{
    CLICK("resources/click.wav"),
    WARNING("resources/exclamation.wav");
//@eclint:indenting on

    private final ISound fSound;

    CommonSound(String name)
    {
        if(name == null) {
            throw new IllegalArgumentException("Argument name must not be null.");
        }

        // A missing resource does not fail here; Sound's play then only warns.
        this.fSound = new Sound(name);
    }

    @Override
    public void play()
    {
        fSound.play();
    }

    public static void main(String[] args)
    {
        CommonSound CAT = CommonSound.CLICK;
        CAT.play();
    }
}
