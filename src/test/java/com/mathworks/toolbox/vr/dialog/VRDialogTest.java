package com.mathworks.toolbox.vr.dialog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The engine opens a VR Sink block's dialog; entering a world file asks the engine to read that world for the block. */
class VRDialogTest {

    private static MJTextField firstField(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof MJTextField) {
                return (MJTextField) child;
            }
            if (child instanceof Container) {
                MJTextField found = firstField((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int calls() {
        return Collections.frequency(NativeMatlab.evaluated(), "vrmfunc");
    }

    @Test
    void enteringAWorldFileAsksTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> {
            d[0] = new VRDialog(3.0, false);
            d[0].pack();
            d[0].setVisible(true);
        });
        try {
            int before = calls();
            EventQueue.invokeAndWait(() -> {
                MJTextField world = firstField(d[0].getContentPane());
                world.setText("/tmp/wrl/box.wrl");
                world.postActionEvent();
            });
            for (int i = 0; i < 50 && calls() == before; i++) {
                Thread.sleep(100);
            }
            assertTrue(calls() > before);
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }
}
