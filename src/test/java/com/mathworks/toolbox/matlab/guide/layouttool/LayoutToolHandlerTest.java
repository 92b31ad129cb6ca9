package com.mathworks.toolbox.matlab.guide.layouttool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.EventQueue;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's facade for external layout tools (076): what a tool adds, selects and removes goes
 * through the layout registry under the editor; tool actions reach a tool only for a layout that a
 * figure drives.
 */
class LayoutToolHandlerTest {

    @Test
    void toolObjectsGoThroughTheLayoutRegistryAndActionsNeedAFigure(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        LayoutEditor[] editor = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
        Object window = editor[0].getLayoutArea().getRuntimeArea();
        LayoutToolHandler handler = new LayoutToolHandler(editor[0]);
        Object[] objects = { "toolObject" };
        EventQueue.invokeAndWait(() -> {
            handler.addObject(objects, window, true);
            handler.selectObject(objects, true);
        });
        assertSame(editor[0], registry.getOwner("toolObject"));
        assertTrue(registry.getChildren(window).contains("toolObject"));
        assertTrue(registry.isSelected("toolObject"));

        LayoutToolInfo tool = new LayoutToolInfo("Aligner", "alignTool");
        LayoutToolRegistry.registerTool(tool);
        handler.doToolAction(0, LayoutToolHandler.START_TOOL);
        assertFalse(tool.isRunning());

        EventQueue.invokeAndWait(() -> handler.removeObject(objects));
        assertFalse(registry.isRegistered("toolObject"));
        handler.cleanUp();
    }
}
