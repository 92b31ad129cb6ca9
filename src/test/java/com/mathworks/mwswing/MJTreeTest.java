package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.EventQueue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

/**
 * A tree whose model was cleared (run under Xvfb): giving it a new model afterwards shows that model.
 */
class MJTreeTest {

    @Test
    void aTreeWhoseModelWasClearedTakesANewModel() throws Exception {
        DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode("Root"));
        TreeModel[] shown = new TreeModel[1];
        EventQueue.invokeAndWait(() -> {
            MJTree tree = new MJTree();
            tree.setModel(null);
            tree.setModel(model);
            shown[0] = tree.getModel();
        });
        assertSame(model, shown[0]);
    }
}
