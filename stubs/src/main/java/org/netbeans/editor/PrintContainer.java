package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;

/** Stands in for the early NetBeans editor library's PrintContainer: receives text to print, in runs of one font and colours. */
public interface PrintContainer {
    void add(char[] chars, Font font, Color foreColor, Color backColor);

    void eol();

    boolean initEmptyLines();
}
