package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWButton;
import com.mathworks.toolbox.matlab.guide.tabordereditor.TabOrderEditor;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's Tab Order Editor, as its user opens it: on a figure layout (the engine's answer to the
 * editor's figure request gives it its figure), Tools > Tab Order Editor opens the editor's tool
 * window with its Move up and Move down buttons.
 */
class TabOrderEditorTest {

    @Test
    void opensOnAFigureLayoutWithItsMoveButtons(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        UDDObject figure = new UDDObject(Map.of("Type", "figure", "Tag", "figure1"));
        LayoutEditor[] editor = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> {
            editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE);
            // the engine's answer: handle, figure, properties, callback names, position, layout options
            editor[0].completed(0, new Object[] {1.0, figure, new Object[0], new Object[0], new String[0],
                                                 new double[] {0, 0, 560, 420}, new Object[0], new Object[0]});
        });
        assertTrue(onEdt(() -> editor[0].isCommandEnabled(LayoutEditor.SHOW_TAB_EDITOR)));

        EventQueue.invokeAndWait(() -> editor[0].doCommand(LayoutEditor.SHOW_TAB_EDITOR));
        TabOrderEditor tabs = onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof TabOrderEditor)
                    return (TabOrderEditor)f.getComponent(0);
            return null;
        });
        assertNotNull(tabs);
        assertEquals(List.of("Move up", "Move down"), onEdt(() -> buttonNames(tabs, new ArrayList<String>())));
    }

    private static List<String> buttonNames(Container c, List<String> names) {
        for (Component child : c.getComponents()) {
            if (child instanceof MWButton)
                names.add(child.getName());
            else if (child instanceof Container)
                buttonNames((Container)child, names);
        }
        return names;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
