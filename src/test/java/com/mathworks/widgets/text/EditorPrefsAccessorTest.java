package com.mathworks.widgets.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.services.Prefs;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file extensions of a language come from its stored preference, split at semicolons.
 */
class EditorPrefsAccessorTest {

    @Test
    void aStoredListEndingInTwoSemicolonsGivesNoSemicolonExtension(@TempDir Path dir) {
        System.setProperty("prefdir", dir.toString());
        Prefs.setStringPref("Editor" + EditorPrefsAccessor.M + EditorPrefsAccessor.EXTENSIONS, "m;;");
        assertArrayEquals(new String[] {"m", ""}, EditorPrefsAccessor.getFileExtensions(EditorPrefsAccessor.M));
    }

    @Test
    void storedPrintOptionsWithoutABorderKeepTheirFontFlagAndHeaderStyle(@TempDir Path dir) {
        System.setProperty("prefdir", dir.toString());
        int stored = EditorPrefsAccessor.PRINT_HEADER | EditorPrefsAccessor.TEXT_FONT
                | EditorPrefsAccessor.PRINT_HEADER2_STYLE;
        assertEquals(stored | EditorPrefsAccessor.HEADER_FONT | EditorPrefsAccessor.PRINT_DOUBLE_LINE
                | EditorPrefsAccessor.PRINT_PAGENUM2_STYLE, EditorPrefsAccessor.correctPrintOptions(stored));
    }
}
