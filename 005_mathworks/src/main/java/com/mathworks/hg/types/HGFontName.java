package com.mathworks.hg.types;

/**
 * HGFontName holds the value of a graphics object's FontName property: the name of a font.
 * Two values are equal when their names are.
 */
public class HGFontName {
    private final String fFontName;

    public HGFontName(String fontName) {
        fFontName = fontName;
    }

    public String getFontName() {
        return fFontName;
    }

    public boolean equals(Object o) {
        return o instanceof HGFontName && String.valueOf(fFontName).equals(String.valueOf(((HGFontName) o).fFontName));
    }

    public int hashCode() {
        return String.valueOf(fFontName).hashCode();
    }

    public String toString() {
        return fFontName;
    }
}
