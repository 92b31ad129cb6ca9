package com.mathworks.toolbox.sl3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.sl3d.editor.edit.TreeItemEditPane;
import com.mathworks.toolbox.sl3d.editor.edit.table.TreeItemTableModel;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The 3D world editor: a field of a world's node is edited in its edit pane and the change goes to the engine. */
class SceneTreeEditTest {

    @Test
    void applyingAnEditedFieldSendsItToTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        final TreeItemTableModel[] model = new TreeItemTableModel[1];
        final SceneTree[] tree = new SceneTree[1];
        SwingUtilities.invokeAndWait(() -> {
            tree[0] = new SceneTree("vr.edit.sceneTreeTest", "box.wrl", 1);
            TreeItemNode car = new TreeItemNode(tree[0], "Car", "Transform");
            TreeItemField translation = new TreeItemField(tree[0], "translation", "SFVec3f", "exposedField", "1 2 3", false);
            car.add(translation);
            tree[0].getRootItem().add(car);
            new TreeItemEditPane(translation, "");
            model[0] = translation.getEditTableModel();
            assertEquals(3, model[0].getColumnCount());
            assertEquals("1", model[0].getValueAt(0, 0));
            model[0].setValueAt("5", 0, 0);
            model[0].performAction("apply", null);
            // Wrapping two sibling nodes is valid; a node with one of its own fields is not.
            TreeItemNode bus = new TreeItemNode(tree[0], "Bus", "Transform");
            tree[0].getRootItem().add(bus);
            assertTrue(tree[0].isNodesMultiSelectionValid(new ArrayList<TreeItemNode>(Arrays.asList(car, bus))));
            TreeItemNode inner = new TreeItemNode(tree[0], "", "Shape");
            translation.add(inner);
            assertFalse(tree[0].isNodesMultiSelectionValid(new ArrayList<TreeItemNode>(Arrays.asList(car, inner))));
        });
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("vr.edit.sceneTreeTest"); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().contains("vr.edit.sceneTreeTest"));
    }
}
