package com.mathworks.toolbox.coder.fixedpoint.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The fixed-point settings' recorded defaults: a number setting gives back the default recorded for it. */
class PropertyChangeTrackingSupportTest {

    @Test
    void aNumberSettingKeepsItsRecordedDefault() {
        PropertyChangeTrackingSupport support = new PropertyChangeTrackingSupport(new Settings());
        support.setDefaultValue("WordLength");
        assertEquals(16, support.getDefaultValue("WordLength"));
    }

    public static class Settings {
        private int fWordLength = 16;

        public int getWordLength() {
            return fWordLength;
        }

        public void setWordLength(int wordLength) {
            fWordLength = wordLength;
        }
    }
}
