package com.mathworks.fileutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** A figure file with an upper-case extension is recognised whatever the default locale. */
class FigFileUnderTurkishLocaleTest {

    @Test
    @SuppressWarnings("deprecation")
    void upperCaseFigExtensionIsAFigureFileUnderATurkishLocale() {
        final Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(MLFileUtils.isFigFile("PLOT.FIG"));
            assertTrue(com.mathworks.jmi.MLFileUtils.isFigFile("PLOT.FIG"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
