package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.services.Prefs;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time-series preferences panel: a committed panel stores what it shows, and it shows a
 * preference changed elsewhere.
 */
class TsPrefsPanelTest {
    @Test
    void lengthChangedElsewhereSurvivesACommit() throws Exception {
        NativeMatlab.startEngine(false);
        SwingUtilities.invokeAndWait(() -> {
            tsPrefsPanel.createPrefsPanel();
            Prefs.setIntegerPref(tsPrefsPanel.PROPKEY_LARGETSLEN, 4321);
            tsPrefsPanel.commitPrefsChanges(true);
            assertEquals(4321, Prefs.getIntegerPref(tsPrefsPanel.PROPKEY_LARGETSLEN));
        });
    }
}
