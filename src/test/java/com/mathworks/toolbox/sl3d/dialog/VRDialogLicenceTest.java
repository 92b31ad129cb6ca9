package com.mathworks.toolbox.sl3d.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

/** The engine opens a VR Sink block's dialog; with the licence refused, Apply goes to the add-on's unlicensed path, not to the block. */
class VRDialogLicenceTest {

    @Test
    void applyWithoutLicenceGoesToTheUnlicensedPath() throws Exception {
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> {
            d[0] = new VRDialog(3.0, VRDialog.BLOCKTYPE_SINK);
            d[0].setVisible(true);
        });
        try {
            int before = NativeMatlab.evaluated().size();
            EventQueue.invokeAndWait(() -> d[0].actionPerformed(new ActionEvent(d[0], 0, "Apply")));
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("vr.appdependent"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().contains("vr.appdependent"));
            assertFalse(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("vrmfunc"));
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }

    /** A node's children come from the engine as a node set: they show under that node. */
    @Test
    void worldNodeChildrenShowUnderTheNode() throws Exception {
        NativeMatlab.startEngine(false);
        VRDialog[] d = new VRDialog[1];
        EventQueue.invokeAndWait(() -> {
            d[0] = new VRDialog(3.0, VRDialog.BLOCKTYPE_SINK);
            d[0].setVisible(true);
        });
        try {
            String[] labels = new String[2];
            EventQueue.invokeAndWait(() -> {
                d[0].setWorldParameters("Ball world#RNBall#Transform#SNBody#Shape####", "", false);
                VRTreeItem root = (VRTreeItem) tree(d[0].getContentPane()).getModel().getRoot();
                VRTreeItem ball = (VRTreeItem) root.getChildAt(0);
                labels[0] = ball.getLabel(true);
                labels[1] = ((VRTreeItem) ball.getChildAt(0)).getLabel(true);
            });
            assertEquals("Ball (Transform)", labels[0]);
            assertEquals("Body (Shape)", labels[1]);
        } finally {
            EventQueue.invokeAndWait(() -> d[0].dispose());
        }
    }

    private static VRTree tree(Container c) {
        for (Component k : c.getComponents()) {
            VRTree found = k instanceof VRTree ? (VRTree) k : k instanceof Container ? tree((Container) k) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
