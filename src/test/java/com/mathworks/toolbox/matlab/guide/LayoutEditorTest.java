package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LayoutType;
import com.mathworks.toolbox.matlab.guide.serialization.LayoutFormat;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The layout editor, as its user works it: the push button tool picked on the palette and a
 * rectangle dragged on the canvas add a button there; with a label drawn too, the object browser
 * lists the window with its controls; the controls are aligned; the layout is saved and opened
 * again with them where they were.
 */
class LayoutEditorTest {

    private static AbstractButton findTool(Container c, int id) {
        for (Component child : c.getComponents()) {
            if (child instanceof com.mathworks.toolbox.matlab.guide.palette.ToolPaletteButton
                && ((com.mathworks.toolbox.matlab.guide.palette.ToolPaletteButton)child).getID() == id)
                return (AbstractButton)child;
            if (child instanceof Container) {
                AbstractButton found = findTool((Container)child, id);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void drag(LayoutArea area, int x0, int y0, int x1, int y1) {
        long t = System.currentTimeMillis();
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, t, 0, x0, y0, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
    }

    private static void addButton(LayoutEditor editor, int x0, int y0, int x1, int y1) {
        findTool(editor.getLayoutArea().getPalette(), LayoutType.PUSH_BUTTON).doClick();
        drag(editor.getLayoutArea(), x0, y0, x1, y1);
    }

    @Test
    void aButtonDrawnFromThePaletteIsAlignedSavedAndOpenedAgain(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        File file = dir.resolve("panel.lay").toFile();
        LayoutEditor[] editor = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> {
            editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
            addButton(editor[0], 40, 30, 120, 60);
            addButton(editor[0], 200, 100, 260, 124);
        });
        LayoutArea area = editor[0].getLayoutArea();
        Vector<?> added = area.getSelectedControls();
        assertEquals(1, added.size());
        Component second = ((LOControlWrapper)added.get(0)).getControl();
        assertEquals(new java.awt.Rectangle(200, 100, 61, 25), second.getBounds());
        // a label, and the object browser (View > Object Browser): the window, with the buttons and the label under it
        Component[] label = new Component[1];
        // the palette's tools show their 16x16 icons
        assertEquals(16, onEdt(() -> findTool(area.getPalette(), LayoutType.LABEL)).getIcon().getIconWidth());
        EventQueue.invokeAndWait(() -> {
            findTool(area.getPalette(), LayoutType.LABEL).doClick();
            drag(area, 40, 150, 120, 170);
            label[0] = ((LOControlWrapper)area.getSelectedControls().get(0)).getControl();
            LayoutEditor.showObjectBrowser();
        });
        assertEquals(3, com.mathworks.services.ObjectRegistry.getLayoutRegistry().getChildren(area.getRuntimeArea()).size());
        com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectView view = (com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectView)
            onEdt(() -> com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectBrowser.getObjectBrowser().getComponent(0));
        // the browser fills its list through its worker; then selecting the label picks its cell
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            EventQueue.invokeAndWait(() -> view.select(label[0]));
            if (java.util.Arrays.asList(view.getSelectedObjects()).contains(label[0]))
                break;
        }
        assertTrue(java.util.Arrays.asList(view.getSelectedObjects()).contains(label[0]));

        EventQueue.invokeAndWait(() -> {
            area.selectAllObjects(true);
            area.doAlignDist(0, 0, 1, 0);
            assertTrue(LayoutFormat.writeDocumentToFile(editor[0], file));
        });
        assertEquals(40, second.getX());

        LayoutEditor[] reopened = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> reopened[0] = LayoutEditor.openLayoutEditor(file, LayoutEditor.STANDARD_TYPE));
        assertNotNull(reopened[0]);
        Vector<Integer> xs = new Vector<>();
        for (java.util.Enumeration e = reopened[0].getLayoutArea().baseLayers(); e.hasMoreElements();)
            for (Object w : (Vector<?>)e.nextElement())
                xs.add(((LOControlWrapper)w).getControl().getX());
        assertEquals(java.util.List.of(40, 40, 40), xs);
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
