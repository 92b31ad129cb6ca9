/*
 * Packs the key code into the high 16 bits and the modifiers into the low 16; equality and hashing
 * use only that int.
 */
package com.mathworks.mwt.text;

public class MWKeyStroke
{
  public MWKeyStroke(int keycode, int modifiers)
  {
    fHash = ((keycode & 0xFFFF) << 16 | modifiers & 0xFFFF);
  }
  
  public int hashCode() { return fHash; }
  
  public boolean equals(Object obj) {
    return ((obj instanceof MWKeyStroke)) && (obj.hashCode() == fHash);
  }
  
  public int fHash;
}
