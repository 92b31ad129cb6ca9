package com.mathworks.mwt.decorations;

import java.awt.Color;

/** The colors of the Macintosh look: gray shades named by their hex level, black, white, selection. */
public class MacColors {
    public static final Color BLACK = Color.black;
    public static final Color WHITE = Color.white;
    public static final Color SHADE_11 = new Color(0x111111);
    public static final Color SHADE_22 = new Color(0x222222);
    public static final Color SHADE_33 = new Color(0x333333);
    public static final Color SHADE_44 = new Color(0x444444);
    public static final Color SHADE_55 = new Color(0x555555);
    public static final Color SHADE_66 = new Color(0x666666);
    public static final Color SHADE_77 = new Color(0x777777);
    public static final Color SHADE_88 = new Color(0x888888);
    public static final Color SHADE_99 = new Color(0x999999);
    public static final Color SHADE_AA = new Color(0xAAAAAA);
    public static final Color SHADE_BB = new Color(0xBBBBBB);
    public static final Color SHADE_CC = new Color(0xCCCCCC);
    public static final Color SHADE_DD = new Color(0xDDDDDD);
    public static final Color SHADE_EE = new Color(0xEEEEEE);
    public static final Color SELECTION_HILITE = new Color(0xCCCCFF);
    public static final Color SELECTION_TEXT = Color.black;
}
