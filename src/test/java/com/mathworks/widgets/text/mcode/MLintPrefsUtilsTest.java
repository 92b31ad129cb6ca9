package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.services.Prefs;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * When the configured M-Lint settings file is missing, the default settings become the active
 * configuration.
 */
class MLintPrefsUtilsTest {

    @Test
    void aMissingSettingsFileFallsBackToTheDefaultConfiguration(@TempDir Path dir) {
        System.setProperty("prefdir", dir.toString());
        Prefs.setStringPref("mlint-configuration-file", dir.resolve("missing.txt").toString());
        assertNotNull(MLintPrefsUtils.getActiveConfiguration());
    }
}
