package com.mathworks.toolbox.dspblks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.dspblks.node.ControllerNode;
import com.mathworks.toolbox.dspblks.node.ModelInfoNode;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

/** Fixed-point settings manager: the models and block controllers the host adds appear in its tree. */
class FixptUITest {

    @Test
    void modelsAndControllersTheHostAddsAppearInTheTree() throws Exception {
        NativeMatlab.startEngine(false);
        UDDObject model = new UDDObject();
        model.setPropertyValue("Name", "filters");
        UDDObject block = new UDDObject();
        block.setPropertyValue("Path", "filters/FIR");
        FixptUI ui = FixptUI.getUI();
        ModelInfoNode modelNode = ui.addModelInfoNode(model);
        ControllerNode blockNode = ui.addControllerNode(block, modelNode);
        SwingUtilities.invokeAndWait(() -> { });
        TreeNode root = modelNode.getParent();
        assertEquals(1, root.getChildCount());
        assertEquals("filters", root.getChildAt(0).toString());
        assertEquals(1, modelNode.getChildCount());
        assertEquals(blockNode, modelNode.getChildAt(0));
        ui.removeModelInfoNode(modelNode);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, root.getChildCount());
    }
}
