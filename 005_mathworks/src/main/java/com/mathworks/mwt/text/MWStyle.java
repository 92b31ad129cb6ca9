/*
 * Holds a text style made of a flag mask built from the constants below, plus foreground and
 * background colors. In auto-color mode, colors are ignored when styles are compared or hashed.
 * State is copied by cloning or by morph.
 */
package com.mathworks.mwt.text;

import java.awt.Color;

public class MWStyle implements Cloneable
{
  public static final int LINK = 1;
  public static final int HIDDEN = 2;
  public static final int STRIKETHRU = 4;
  public static final int UNDERLINE = 8;
  public static final int ITALIC = 64;
  public static final int BOLD = 128;
  public static final int BK_HILITE = 512;
  private int fKey;
  private Color fColor;
  private Color fBkColor;
  private boolean fIsAutoColor;
  
  public MWStyle()
  {
    fIsAutoColor = true;
  }
  
  public MWStyle(boolean isAuto)
  {
    this.fIsAutoColor = isAuto;
  }
  
  public MWStyle(Color color)
  {
    this.fColor = color;
    fIsAutoColor = (this.fColor == null);
  }
  
  public MWStyle(Color fg, Color bk, int key) {
    this.fIsAutoColor = (fg == null);
    this.fColor = fg;
    this.fBkColor = bk;
    // fKey starts at zero, so this is plain assignment. Bits above 0x3FF are cleared only when a
    // foreground is given. For example, key 0x4C0 with a color is stored as 0xC0 (ITALIC|BOLD).
    // Without a color, 0x4C0 is kept, but getStyle still reports 0xC0.
    this.fKey |= (this.fIsAutoColor ? key : key & 0x3FF);
  }
  
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {}
    // Reached only if the Object.clone call fails, which the Cloneable declaration is there to
    // prevent.
    throw new InternalError();
  }
  
  /**
   * A null argument leaves this style unchanged.
   */
  void morph(MWStyle s)
  {
    if (s != null) {
      this.fKey = s.fKey;
      this.fColor = s.fColor;
      this.fBkColor = s.fBkColor;
      this.fIsAutoColor = s.fIsAutoColor;
    }
  }
  
  /**
   * Only the low 10 bits count as style flags, which covers every constant up to BK_HILITE.
   */
  public int getStyle() { return this.fKey & 0x3FF; }
  
  public Color getBackground() {
    return this.fBkColor;
  }
  
  public Color getForeground() { return this.fColor; }
  
  public boolean equals(Object o) {
    if ((o == null) || (!(o instanceof MWStyle))) return false;
    MWStyle s = (MWStyle)o;
    if (getStyle() != s.getStyle()) return false;
    // An auto-color style equals only another auto-color style with the same flags; colors are not
    // compared.
    if ((this.fIsAutoColor) || (s.isAutoColor())) {
      return (this.fIsAutoColor) && (s.isAutoColor());
    }
    // A missing color counts as 0.
    int fg1 = this.fColor != null ? this.fColor.getRGB() : 0;
    int bg1 = this.fBkColor != null ? this.fBkColor.getRGB() : 0;
    int fg2 = s.getForeground() != null ? s.getForeground().getRGB() : 0;
    int bg2 = s.getBackground() != null ? s.getBackground().getRGB() : 0;
    return (fg1 == fg2) && (bg1 == bg2);
  }
  
  public int hashCode() {
    // Matches equals, which ignores colors for auto-color styles.
    if (this.fIsAutoColor)
      return getStyle();
    int fg = this.fColor != null ? this.fColor.getRGB() : 0;
    int bg = this.fBkColor != null ? this.fBkColor.getRGB() : 0;
    return fg ^ bg ^ this.fKey;
  }

  public String toString() {
    String s = "<MWStyle" + "@" + Integer.toHexString(hashCode());
    if (this.fIsAutoColor)
      s = s + "(AutoColor)";
    else {
      s = s + "(" + this.fColor + ")";
    }
    return s + ">";
  }
  
  public boolean isAutoColor() {
    return this.fIsAutoColor;
  }
  
  public void setAutoColor(boolean value) {
    this.fIsAutoColor = value;
  }
  
  public Color getColor() {
    return this.fColor;
  }
  
  public void setColor(Color color) {
    this.fColor = color;
  }
}
