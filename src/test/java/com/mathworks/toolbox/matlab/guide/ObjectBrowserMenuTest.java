package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuNode;
import com.mathworks.toolbox.matlab.guide.objectbrowser.ObjectBrowser;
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
 * GUIDE's object browser on a figure layout: a menu made in the Menu Editor (New Menu, its Label
 * field set to Shapes), then View > Object Browser lists the figure with the menu under it by its
 * engine class and label, "uimenu (Shapes)".
 */
class ObjectBrowserMenuTest {

    private static final int NEW_MENU = 100;

    @Test
    void aMenuIsListedUnderTheFigureByItsLabel(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] layout = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> layout[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> layout[0].isCommandEnabled(LayoutEditor.SHOW_MENU_EDITOR));

        EventQueue.invokeAndWait(() -> layout[0].doCommand(LayoutEditor.SHOW_MENU_EDITOR));
        waitFor(() -> menuEditor() != null);
        MenuEditor editor = onEdt(ObjectBrowserMenuTest::menuEditor);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENU)));
        waitFor(() -> tree.getItem(tree.getItemId(0)) instanceof MenuNode);
        EventQueue.invokeAndWait(() -> tree.select(0, 0));
        waitFor(() -> !showing(find(editor, MWTextField.class)).isEmpty());
        MWTextField label = onEdt(() -> showing(find(editor, MWTextField.class)).get(0));
        waitFor(() -> "Untitled 1".equals(label.getText()));
        EventQueue.invokeAndWait(() -> {
            label.setText("Shapes");
            label.fireAction();
        });

        EventQueue.invokeAndWait(() -> layout[0].doCommand(LayoutEditor.SHOW_BROWSER));
        MWTList list = onEdt(() -> find(ObjectBrowser.getObjectBrowser(), MWTList.class).get(0));
        waitFor(() -> rows(list).contains("figure > uimenu (Shapes)"));
        assertEquals(List.of("figure", "figure > uimenu (Shapes)"), onEdt(() -> rows(list)));
    }

    /** The list's rows: each top-level row, then each row under it as "<top> > <row>". */
    private static List<String> rows(MWTList list) {
        List<String> rows = new ArrayList<String>();
        for (int top : list.getChildren(MWTList.NO_ITEM)) {
            rows.add(list.getItemString(top));
            for (int child : list.getChildren(top))
                rows.add(list.getItemString(top) + " > " + list.getItemString(child));
        }
        return rows;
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

    private static <T extends Component> List<T> showing(List<T> components) {
        List<T> shown = new ArrayList<T>();
        for (T c : components)
            if (c.isShowing())
                shown.add(c);
        return shown;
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
