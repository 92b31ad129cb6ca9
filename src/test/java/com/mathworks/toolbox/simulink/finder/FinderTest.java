package com.mathworks.toolbox.simulink.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** The engine opens the block finder on a system: its window names the start system, and follows it. */
class FinderTest {

    @Test
    void findWindowStartsInTheGivenSystem() throws Exception {
        NativeMatlab.startEngine(false);
        Finder[] f = new Finder[1];
        EventQueue.invokeAndWait(() -> f[0] = Finder.CreateFindDlg("f14"));
        Frame frame = (Frame) f[0].getParent();
        try {
            assertEquals("f14", f[0].getSystemField().getText());
            assertEquals("Find: f14", frame.getTitle());
            EventQueue.invokeAndWait(() -> f[0].setSystemField("f14/Controller"));
            assertEquals("Find: f14/Controller", frame.getTitle());
        } finally {
            frame.dispose();
        }
    }
}
