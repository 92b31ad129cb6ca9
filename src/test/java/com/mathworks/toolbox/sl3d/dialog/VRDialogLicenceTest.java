package com.mathworks.toolbox.sl3d.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** The engine opens a VR Sink block's dialog; with the licence refused, Apply goes to the add-on's unlicensed path, not to the block. */
class VRDialogLicenceTest {

    @Test
    void applyWithoutLicenceGoesToTheUnlicensedPath() throws Exception {
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> {
            d[0] = new VRDialog(3.0, VRDialog.BLOCKTYPE_SINK);
            d[0].setVisible(true);
        });
        try {
            int before = NativeMatlab.evaluated().size();
            EventQueue.invokeAndWait(() -> d[0].actionPerformed(new ActionEvent(d[0], 0, "Apply")));
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("vr.appdependent"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().contains("vr.appdependent"));
            assertFalse(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("vrmfunc"));
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }
}
