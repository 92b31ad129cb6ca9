package com.mathworks.toolbox.simulink.debugger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** The engine opens the simulation debugger on a model; Start asks the engine to start the debugging session. */
class SimDebuggerTest {

    @Test
    void debuggerOpensOnTheModelAndStartReachesTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        SimDebugger[] d = new SimDebugger[1];
        EventQueue.invokeAndWait(() -> d[0] = SimDebugger.CreateSimulinkDebugger("vdp"));
        Frame frame = (Frame) javax.swing.SwingUtilities.getWindowAncestor(d[0]);
        try {
            assertTrue(frame.getTitle().endsWith("vdp"), frame.getTitle());
            int before = NativeMatlab.evaluated().size(); // 6: the Start button's command (SimDebugger.START)
            EventQueue.invokeAndWait(() -> d[0].doCommand(6));
            boolean started = false;
            for (int i = 0; i < 50 && !started; i++) {
                Thread.sleep(100);
                synchronized (NativeMatlab.evaluated()) { // the engine thread appends while this reads
                    started = NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("sldebugui('Start')");
                }
            }
            assertTrue(started);
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }
}
