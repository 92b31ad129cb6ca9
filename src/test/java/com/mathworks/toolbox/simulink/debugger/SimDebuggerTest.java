package com.mathworks.toolbox.simulink.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeSimulink;

import java.awt.EventQueue;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine loads a model and opens the simulation debugger on it; Start starts the debugging session
 * and the stack tree shows the model running its blocks.
 */
class SimDebuggerTest {

    @Test
    void startShowsTheModelsStack(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("debugdemo.mdl"), "Model { Name \"debugdemo\" System {\n"
                + "  Block { BlockType Step Name \"Step\" } Block { BlockType Integrator Name \"x\" } } }\n");
        String models = System.getProperty("models");
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        assertTrue(NativeSimulink.loadSystem("debugdemo"));
        restore(models);
        SimDebugger[] d = new SimDebugger[1];
        EventQueue.invokeAndWait(() -> d[0] = SimDebugger.CreateSimulinkDebugger("debugdemo"));
        Frame frame = (Frame) javax.swing.SwingUtilities.getWindowAncestor(d[0]);
        try {
            assertTrue(frame.getTitle().endsWith("debugdemo"), frame.getTitle());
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
            java.lang.reflect.Field field = SimDebugger.class.getDeclaredField("fStackTree");
            field.setAccessible(true);
            StackTree tree = (StackTree) field.get(d[0]);
            List<String> stack = new ArrayList<>();
            for (int i = 0; i < 50 && stack.size() < 3; i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    stack.clear();
                    for (int top : tree.getChildren(-1)) {
                        stack.add(String.valueOf(tree.getTreeData().getItem(top, 0)));
                        for (int child : tree.getChildren(top)) {
                            stack.add(String.valueOf(tree.getTreeData().getItem(child, 0)));
                        }
                    }
                });
            }
            assertEquals(List.of("debugdemo", "Step", "x"), stack);
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    private static void restore(String models) {
        if (models == null) {
            System.clearProperty("models");
        } else {
            System.setProperty("models", models);
        }
    }
}
