package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuNode;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's Menu Editor on a figure layout: New Menu, then the menu picked shows its properties on the
 * right, the Label, Tag, Callback and Accelerator fields, the Accelerator field as tall as the
 * Label field.
 */
class MenuAcceleratorFieldTest {

    private static final int NEW_MENU = 100;

    @Test
    void theAcceleratorFieldIsAsTallAsTheLabelField(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] layout = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> layout[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> layout[0].isCommandEnabled(LayoutEditor.SHOW_MENU_EDITOR));
        EventQueue.invokeAndWait(() -> layout[0].doCommand(LayoutEditor.SHOW_MENU_EDITOR));
        waitFor(() -> menuEditor() != null);
        MenuEditor editor = onEdt(MenuAcceleratorFieldTest::menuEditor);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENU)));
        waitFor(() -> tree.getItem(tree.getItemId(0)) instanceof MenuNode);
        EventQueue.invokeAndWait(() -> tree.select(0, 0));
        waitFor(() -> fields(editor).size() == 4 && "Untitled 1".equals(fields(editor).get(0).getText())
                      && fields(editor).get(0).getHeight() > 0);
        // the fields shown: Label, Tag, Callback, Accelerator
        assertEquals(onEdt(() -> fields(editor).get(0).getHeight()), onEdt(() -> fields(editor).get(3).getHeight()));
    }

    /** The editor's text fields that show. */
    private static List<MWTextField> fields(MenuEditor editor) {
        List<MWTextField> shown = new ArrayList<MWTextField>();
        for (MWTextField f : find(editor, MWTextField.class))
            if (f.isShowing())
                shown.add(f);
        return shown;
    }

    private static MenuEditor menuEditor() {
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                for (MenuEditor e : find(f, MenuEditor.class))
                    return e;
        return null;
    }

    private static void click(Component c) {
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container)child, type));
        }
        return found;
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
