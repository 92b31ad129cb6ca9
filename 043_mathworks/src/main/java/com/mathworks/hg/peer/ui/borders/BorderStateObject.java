package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;

/**
 * The border properties of a panel, as the panel's BorderType, BorderWidth, HighlightColor and
 * ShadowColor hold them: type 0 none, 1 etched in, 2 etched out, 3 beveled in, 4 beveled out,
 * 5 line.
 */
public class BorderStateObject {
    public int fBorderType = 1;
    public int fBorderWidth = 1;
    public Color fHighlightColor = Color.WHITE;
    public Color fShadowColor = Color.GRAY;

    /** A copy, so that a change queued for later keeps the values it was made with. */
    public static BorderStateObject clone(BorderStateObject state) {
        BorderStateObject copy = new BorderStateObject();
        copy.fBorderType = state.fBorderType;
        copy.fBorderWidth = state.fBorderWidth;
        copy.fHighlightColor = state.fHighlightColor;
        copy.fShadowColor = state.fShadowColor;
        return copy;
    }
}
