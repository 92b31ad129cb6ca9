package com.mathworks.toolbox.mdldisc;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host opens the discretizer on a model that is not there: the engine answers getdiscdata with
 * an error, the discretizer's error branch keeps no data, and the window opens with no model loaded.
 */
class MdlDiscUnknownModelTest {

    @Test
    void anUnknownModelOpensTheWindowWithNoModel(@TempDir Path dir) throws Exception {
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        MdlDisc disc = new MdlDisc("nosuch");
        for (int i = 0; i < 50 && !MdlDisc.isCompleted; i++) {
            Thread.sleep(100);
        }
        assertTrue(MdlDisc.isCompleted);
        assertNull(disc.discData);
        MdlDiscWindow[] w = new MdlDiscWindow[1];
        EventQueue.invokeAndWait(() -> w[0] = new MdlDiscWindow(disc));
        try {
            String[] model = {""};
            EventQueue.invokeAndWait(() -> model[0] = w[0].mdlDiscTree.getSysName());
            assertNull(model[0]);
        } finally {
            EventQueue.invokeAndWait(w[0]::dispose);
        }
    }
}
