package com.mathworks.mwt.text;

/* Keys for menu items and callbacks.
 * Modifiers are in the top 16 bits, keycodes in the bottom 16 bits.
 */

public class MWKeyStroke{

    public int fHash;

    public MWKeyStroke(int modifiers, int keycode)
    {
        // Each part is masked to 16 bits, so values differing only above bit 15 compare equal.
        fHash =  (modifiers & 0xffff) << 16 |  (keycode & 0xffff);
    }
    public int hashCode()
    {
        return fHash;
    }

    public boolean equals(Object key)
    {
        return (key instanceof MWKeyStroke && key.hashCode() == fHash);
    }
}
