package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * Something with a titled border (a panel): it builds the border from the border state and keeps
 * the title, its font, colour and place (0-2 top left, centre, right; 3-5 bottom) across rebuilds.
 */
public interface TitledBorderOwner {
    Border createBorder(BorderStateObject borderState);

    void setForegroundColorOnBorder(Color color);

    /** Whether the owner has no titled border yet. */
    boolean isTitledBorderNull();

    void setTitleOnBorder(String title);

    void setTitlePositionOnBorder(int position);

    void setFontOnBorder(Font font);
}
