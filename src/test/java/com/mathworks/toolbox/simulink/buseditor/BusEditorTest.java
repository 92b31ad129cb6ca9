package com.mathworks.toolbox.simulink.buseditor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.util.Collections;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The engine opens the bus editor, which asks it for the workspace's buses; New asks it to create one. */
class BusEditorTest {

    private static int calls() {
        return Collections.frequency(NativeMatlab.evaluated(), "buseditor");
    }

    private static void waitFor(int n) throws InterruptedException {
        for (int i = 0; i < 50 && calls() < n; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void opensAndAsksForANewBus() throws Exception {
        NativeMatlab.startEngine(false);
        int before = calls();
        BusEditor[] b = new BusEditor[1];
        EventQueue.invokeAndWait(() -> b[0] = BusEditor.CreateBusEditor("MyBus"));
        try {
            assertTrue(b[0].isShowing());
            waitFor(before + 1);
            int opened = calls();
            assertTrue(opened > before);
            java.lang.reflect.Field field = BusEditor.class.getDeclaredField("fNewButton");
            field.setAccessible(true);
            JButton newBus = (JButton) field.get(b[0]);
            EventQueue.invokeAndWait(newBus::doClick);
            waitFor(opened + 1);
            assertTrue(calls() > opened);
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }
}
