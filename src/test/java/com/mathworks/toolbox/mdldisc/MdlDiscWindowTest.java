package com.mathworks.toolbox.mdldisc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host opens the discretizer on a model: the tree shows the model and its blocks with continuous states. */
class MdlDiscWindowTest {

    @Test
    void treeShowsTheModelsContinuousBlocks(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("discdemo.mdl"), "Model { Name \"discdemo\" System {\n"
                + "  Block { BlockType Integrator Name \"x1\" }\n"
                + "  Block { BlockType SubSystem Name \"Controller\" System {\n"
                + "    Block { BlockType TransferFcn Name \"Filter\" } Block { BlockType Gain Name \"K\" } } }\n"
                + "  Block { BlockType Scope Name \"Scope\" } } }\n");
        String models = System.getProperty("models");
        System.setProperty("models", dir.toString());
        MdlDiscWindow[] w = new MdlDiscWindow[1];
        try {
            NativeMatlab.startEngine(false);
            MdlDisc disc = new MdlDisc("discdemo");
            for (int i = 0; i < 50 && !MdlDisc.isCompleted; i++) {
                Thread.sleep(100);
            }
            assertTrue(MdlDisc.isCompleted);
            EventQueue.invokeAndWait(() -> w[0] = new MdlDiscWindow(disc));
            List<String> rows = new ArrayList<>();
            EventQueue.invokeAndWait(() -> {
                w[0].mdlDiscTree.expandRow(2);
                for (int i = 0; i < w[0].mdlDiscTree.getRowCount(); i++) {
                    rows.add(((DynamicDiscNode) w[0].mdlDiscTree.getPathForRow(i).getLastPathComponent()).getName());
                }
            });
            assertEquals(List.of("discdemo", "x1", "Controller", "Filter"), rows);
            assertEquals("discdemo", w[0].mdlDiscTree.getSysName());
        } finally {
            if (models == null) {
                System.clearProperty("models");
            } else {
                System.setProperty("models", models);
            }
            if (w[0] != null) {
                EventQueue.invokeAndWait(w[0]::dispose);
            }
        }
    }
}
