package com.mathworks.toolbox.simulink.signalselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeSimulink;

import java.awt.EventQueue;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    /** Opened for a scope of a model that the engine serves, the selector lists the signals of the model's top system. */
    @Test
    void listsTheSignalsOfTheModel(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("loop.mdl"), ("Model { Name \"loop\" System {\n"
            + "  Block { BlockType Step Name \"Ref\" } Block { BlockType Scope Name \"Scope\" }\n"
            + "  Block { BlockType SubSystem Name \"C\" System { Line { SrcBlock \"e\" SrcPort 1 DstBlock \"K\" DstPort 1 Name \"inner\" } } }\n"
            + "  Line { SrcBlock \"Ref\" SrcPort 1 DstBlock \"C\" DstPort 1 Name \"r\" }\n"
            + "  Line { SrcBlock \"C\" SrcPort 1 DstBlock \"Scope\" DstPort 1 Name \"y\" } } }\n").getBytes("UTF-8"));
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        NativeSimulink.loadSystem("loop");
        SignalSelector[] s = new SignalSelector[1];
        EventQueue.invokeAndWait(() -> s[0] = SignalSelector.CreateSignalSelector("loop/Scope",
            NativeSimulink.handle("loop"), NativeSimulink.handle("loop/Scope"), 1, 1, "Axis", 1, "loop/Scope", false, true, false));
        try {
            java.lang.reflect.Field field = SignalSelector.class.getDeclaredField("fCheckbox");
            field.setAccessible(true);
            // The reply thread fills the list; wait until it holds the model's signals.
            for (int i = 0; i < 100 && !"[r, y]".equals(java.util.Arrays.toString((DataCheckbox[]) field.get(s[0]))); i++) {
                Thread.sleep(100);
            }
            assertEquals("[r, y]", java.util.Arrays.toString((DataCheckbox[]) field.get(s[0])));
        } finally {
            EventQueue.invokeAndWait(() -> ((Frame) s[0].getParent()).dispose());
        }
    }
}
