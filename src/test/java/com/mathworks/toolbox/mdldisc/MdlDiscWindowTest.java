package com.mathworks.toolbox.mdldisc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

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

    /** File > Load model: the tree shows the model just chosen, not the one loaded before. */
    @Test
    void loadModelShowsTheModelJustChosen(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"boiler", "mixer"}) {
            Files.writeString(dir.resolve(name + ".mdl"), "Model { Name \"" + name + "\" System {\n"
                    + "  Block { BlockType Integrator Name \"" + name + "_x\" } } }\n");
        }
        String models = System.getProperty("models");
        System.setProperty("models", dir.toString());
        MdlDiscWindow[] w = new MdlDiscWindow[1];
        try {
            NativeMatlab.startEngine(false);
            MdlDisc disc = new MdlDisc("boiler");
            for (int i = 0; i < 50 && !MdlDisc.isCompleted; i++) {
                Thread.sleep(100);
            }
            EventQueue.invokeAndWait(() -> {
                w[0] = new MdlDiscWindow(disc);
                w[0].setVisible(true);
            });
            Util.WORK_FOLDER = dir.toFile();
            EventQueue.invokeLater(() -> find(w[0], AbstractButton.class, b -> java.util.Arrays.stream(b.getActionListeners()).anyMatch(l -> l instanceof LoadModelAction)).doClick());
            JFileChooser[] chooser = new JFileChooser[1];
            for (int i = 0; i < 100 && chooser[0] == null; i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && chooser[0] == null) {
                            chooser[0] = find(window, JFileChooser.class, c -> true);
                        }
                    }
                });
            }
            EventQueue.invokeAndWait(() -> {
                chooser[0].setSelectedFile(dir.resolve("mixer.mdl").toFile());
                chooser[0].approveSelection();
            });
            // The action goes on once the chooser has closed; this runs after it.
            String[] shown = new String[2];
            EventQueue.invokeAndWait(() -> {
                shown[0] = w[0].mdlDiscTree.getSysName();
                shown[1] = ((DynamicDiscNode) w[0].mdlDiscTree.getPathForRow(1).getLastPathComponent()).getName();
            });
            assertEquals(List.of("mixer", "mixer_x"), List.of(shown));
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

    /** Next block with no row selected: the first block with continuous states is selected. */
    @Test
    void nextWithNothingSelectedGoesToTheFirstContinuousBlock(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("nextdemo.mdl"), "Model { Name \"nextdemo\" System {\n"
                + "  Block { BlockType Scope Name \"Scope\" }\n"
                + "  Block { BlockType Integrator Name \"x1\" } } }\n");
        String models = System.getProperty("models");
        System.setProperty("models", dir.toString());
        MdlDiscWindow[] w = new MdlDiscWindow[1];
        try {
            NativeMatlab.startEngine(false);
            MdlDisc disc = new MdlDisc("nextdemo");
            for (int i = 0; i < 50 && !MdlDisc.isCompleted; i++) {
                Thread.sleep(100);
            }
            EventQueue.invokeAndWait(() -> {
                w[0] = new MdlDiscWindow(disc);
                w[0].setVisible(true);
            });
            String[] selected = new String[1];
            EventQueue.invokeAndWait(() -> {
                w[0].mdlDiscTree.clearSelection();
                find(w[0], AbstractButton.class, b -> java.util.Arrays.stream(b.getActionListeners()).anyMatch(l -> l instanceof NextAction)).doClick();
                selected[0] = ((DynamicDiscNode) w[0].mdlDiscTree.getLastSelectedPathComponent()).getName();
            });
            assertEquals("x1", selected[0]);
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

    private static <T> T find(Component c, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
