package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectBrowser;
import com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectView;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LayoutType;
import com.mathworks.toolbox.matlab.guide.palette.ToolPaletteButton;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's object browser follows picks in the layout: with two buttons drawn, the select tool back
 * and the browser open, a click on the first button and then one on the second leave only the
 * second's row selected.
 */
class ObjectBrowserSelectionTest {

    @Test
    void aPickInTheLayoutLeavesOnlyItsRowSelected(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        LayoutEditor[] editor = new LayoutEditor[1];
        Object[] beans = new Object[2];
        EventQueue.invokeAndWait(() -> {
            editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
            LayoutArea area = editor[0].getLayoutArea();
            for (int i = 0; i < 2; i++) {
                findTool(area.getPalette(), LayoutType.PUSH_BUTTON).doClick();
                mouse(area, 40, 30 + 60 * i, 120, 60 + 60 * i);
                beans[i] = ((LOControlWrapper)area.getSelectedControls().get(0)).getBean();
            }
            findTool(area.getPalette(), 0).doClick();
            LayoutEditor.showObjectBrowser();
        });
        ObjectView view = (ObjectView)onEdt(() -> ObjectBrowser.getObjectBrowser().getComponent(0));
        LayoutArea area = editor[0].getLayoutArea();
        EventQueue.invokeAndWait(() -> mouse(area, 60, 40, 60, 40));
        waitFor(() -> Arrays.asList(view.getSelectedObjects()).contains(beans[0]));
        EventQueue.invokeAndWait(() -> mouse(area, 60, 100, 60, 100));
        waitFor(() -> Arrays.asList(view.getSelectedObjects()).contains(beans[1]));
        assertEquals(List.of(beans[1]), onEdt(() -> Arrays.asList(view.getSelectedObjects())));
    }

    private static ToolPaletteButton findTool(Container c, int id) {
        for (Component child : c.getComponents()) {
            if (child instanceof ToolPaletteButton && ((ToolPaletteButton)child).getID() == id)
                return (ToolPaletteButton)child;
            if (child instanceof Container && findTool((Container)child, id) != null)
                return findTool((Container)child, id);
        }
        return null;
    }

    /** A press at (x0, y0) and a release at (x1, y1), dragged between them. */
    private static void mouse(LayoutArea area, int x0, int y0, int x1, int y1) {
        long t = System.currentTimeMillis();
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, t, 0, x0, y0, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !onEdt(done) && System.currentTimeMillis() < end;)
            Thread.sleep(50);
        assertEquals(true, onEdt(done));
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
