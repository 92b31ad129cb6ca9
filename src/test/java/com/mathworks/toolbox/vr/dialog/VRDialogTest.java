package com.mathworks.toolbox.vr.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine opens a VR Sink block's dialog; a world file entered is read by the engine and its nodes fill the tree. */
class VRDialogTest {

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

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

    /** The labels of the tree's top nodes, with their types. */
    private static List<String> nodes(VRDialog dialog) throws Exception {
        List<String> labels = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            VRTreeItem root = (VRTreeItem) find(dialog.getContentPane(), VRTree.class).getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                labels.add(((VRTreeItem) root.getChildAt(i)).getLabel(true));
            }
        });
        return labels;
    }

    @Test
    void aWorldFileEnteredFillsTheTree(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("box.wrl");
        Files.writeString(world, "#VRML V2.0 utf8\nWorldInfo { title \"Box world\" }\n"
                + "DEF Ball Transform { translation 0 1 0 children [ Shape { geometry Sphere { radius 0.5 } } ] }\n");
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> {
            d[0] = new VRDialog(3.0, false);
            d[0].pack();
            d[0].setVisible(true);
        });
        try {
            EventQueue.invokeAndWait(() -> {
                MJTextField field = firstField(d[0].getContentPane());
                field.setText(world.toString());
                field.postActionEvent();
            });
            for (int i = 0; i < 50 && !nodes(d[0]).contains("Ball (Transform)"); i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("WorldInfo", "Ball (Transform)"), nodes(d[0]));
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }

    @Test
    void theSameWorldEnteredAgainAfterAMissingOneFillsTheTreeAgain(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("box.wrl");
        Files.writeString(world, "#VRML V2.0 utf8\nWorldInfo { title \"Box world\" }\n"
                + "DEF Ball Transform { translation 0 1 0 children [ Shape { geometry Sphere { radius 0.5 } } ] }\n");
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> d[0] = new VRDialog(3.0, false));
        try {
            for (Path file : List.of(world, dir.resolve("none.wrl"), world)) {
                EventQueue.invokeAndWait(() -> {
                    MJTextField field = firstField(d[0].getContentPane());
                    field.setText(file.toString());
                    field.postActionEvent();
                });
                for (int i = 0; i < 50 && nodes(d[0]).contains("Ball (Transform)") != (file == world); i++) {
                    Thread.sleep(100);
                }
            }
            assertEquals(List.of("WorldInfo", "Ball (Transform)"), nodes(d[0]));
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }
}
