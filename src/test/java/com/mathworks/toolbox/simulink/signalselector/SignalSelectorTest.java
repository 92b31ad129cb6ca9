package com.mathworks.toolbox.simulink.signalselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** The engine opens the signal selector for a scope and for a signal generator; each asks the engine for its signals. */
class SignalSelectorTest {

    @Test
    void scopeAndGeneratorSelectorsOpenAndAskTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        int before = NativeMatlab.evaluated().size();
        SignalSelector[] s = new SignalSelector[2];
        EventQueue.invokeAndWait(() -> {
            s[0] = SignalSelector.CreateSignalSelector("vdp/Scope", 1, 2, 1, 1, "Axis", 1, "vdp/Scope\nA", false, true, false);
            s[1] = SignalSelector.CreateSignalSelector("vdp/Gen", 1, 3, 2, 1, "Input", 0, "vdp/Gen", true, true, false);
        });
        try {
            assertEquals("Signal Selector vdp/Scope A", ((Frame) s[0].getParent()).getTitle());
            assertEquals("Input Selector vdp/Gen", ((Frame) s[1].getParent()).getTitle());
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("signalselector"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("signalselector"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                ((Frame) s[0].getParent()).dispose();
                ((Frame) s[1].getParent()).dispose();
            });
        }
    }
}
