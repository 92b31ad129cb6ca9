package com.mathworks.toolbox.simulink.buseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** The engine opens the bus editor, whose tree shows the workspace's buses and their elements; New adds a bus. */
class BusEditorTest {

    /** The tree's buses, each with its number of elements. */
    private static Map<String, Integer> buses(BusEditor editor) throws Exception {
        Map<String, Integer> buses = new LinkedHashMap<>();
        EventQueue.invokeAndWait(() -> {
            TreeNode root = (TreeNode) find(editor.getContentPane(), JTree.class).getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                buses.put(root.getChildAt(i).toString(), root.getChildAt(i).getChildCount());
            }
        });
        return buses;
    }

    private static Map<String, Integer> waitFor(BusEditor editor, String bus) throws Exception {
        for (int i = 0; i < 50 && !buses(editor).containsKey(bus); i++) {
            Thread.sleep(100);
        }
        return buses(editor);
    }

    @Test
    void showsTheWorkspaceBusesAndAddsANewOne() throws Exception {
        NativeMatlab.startEngine(false);
        BusObject sensors = new BusObject("Sensors", "the plant's measurements", "");
        sensors.addElement(new BusElement("speed"));
        sensors.addElement(new BusElement("position", "3", "double", "-1", "real", "Sample based"));
        NativeWorkspace.assign("Sensors", sensors);
        BusEditor[] b = new BusEditor[1];
        EventQueue.invokeAndWait(() -> b[0] = BusEditor.CreateBusEditor("Sensors"));
        try {
            assertEquals(2, waitFor(b[0], "Sensors").get("Sensors"));
            java.lang.reflect.Field field = BusEditor.class.getDeclaredField("fNewButton");
            field.setAccessible(true);
            JButton newBus = (JButton) field.get(b[0]);
            EventQueue.invokeAndWait(newBus::doClick);
            assertTrue(waitFor(b[0], "BusObject").containsKey("BusObject"));
            assertTrue(NativeWorkspace.value("BusObject") instanceof BusObject);
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
