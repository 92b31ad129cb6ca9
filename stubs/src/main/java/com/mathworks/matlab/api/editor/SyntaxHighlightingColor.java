package com.mathworks.matlab.api.editor;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

/** One colour of a language's syntax highlighting, kept in a preference. */
public interface SyntaxHighlightingColor {
    String getDisplayName();

    Color getCurrentColor();

    String getTokenName();

    List<String> getAllTokenNames();

    String getPreferenceKey();

    Color getDefaultColor();

    Collection<Integer> getTokenIDs();
}
