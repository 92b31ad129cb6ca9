package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** Stands in for the early NetBeans editor library's DrawContext: the state of drawing one fragment of text. */
public interface DrawContext {
    Color getForeColor();
    void setForeColor(Color foreColor);
    Color getBackColor();
    void setBackColor(Color backColor);
    Color getUnderlineColor();
    void setUnderlineColor(Color underlineColor);
    Color getWaveUnderlineColor();
    void setWaveUnderlineColor(Color waveUnderlineColor);
    Color getStrikeThroughColor();
    void setStrikeThroughColor(Color strikeThroughColor);
    Color getTopBorderLineColor();
    void setTopBorderLineColor(Color topBorderLineColor);
    Font getFont();
    void setFont(Font font);
    int getFragmentOffset();
    int getFragmentLength();
    char[] getBuffer();
    int getBufferStartOffset();
    TokenID getTokenID();
    TokenContextPath getTokenContextPath();
    int getTokenOffset();
    int getTokenLength();
    int getStartOffset();
    int getEndOffset();
    boolean isBOL();
    boolean isEOL();
    EditorUI getEditorUI();
}
