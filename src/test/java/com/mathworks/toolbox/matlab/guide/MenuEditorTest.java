package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwt.MWButton;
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
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's Menu Editor, as its user opens it on a figure layout (Tools > Menu Editor): New Menu adds
 * a menu to the figure's menu bar, its Label field names it, and New Menu Item adds an item under
 * it. OK closes the editor; opened again, it shows the figure's menu with its item.
 */
class MenuEditorTest {

    private static final int NEW_MENU = 100, NEW_MENUITEM = 101;

    @Test
    void aMenuWithAnItemStaysWithTheFigure(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] layout = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> layout[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> layout[0].isCommandEnabled(LayoutEditor.SHOW_MENU_EDITOR));

        MenuEditor editor = open(layout[0]);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENU)));
        waitFor(() -> tree.getItem(tree.getItemId(0)) instanceof MenuNode);
        EventQueue.invokeAndWait(() -> tree.select(0, 0));
        waitFor(() -> !showing(find(editor, MWTextField.class)).isEmpty());
        MWTextField label = onEdt(() -> showing(find(editor, MWTextField.class)).get(0));
        waitFor(() -> "Untitled 1".equals(label.getText()));
        EventQueue.invokeAndWait(() -> {
            label.setText("File");
            label.fireAction();
        });
        waitFor(() -> find(editor, MWToolbar.class).get(0).getTool(NEW_MENUITEM).isEnabled());
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENUITEM)));
        waitFor(() -> tree.getChildren(tree.getItemId(0)).length == 1);
        EventQueue.invokeAndWait(() -> {
            for (MJButton b : find(SwingUtilities.getWindowAncestor(editor), MJButton.class))
                if ("OK".equals(b.getText()))
                    b.doClick();
        });
        waitFor(() -> !editor.isShowing());

        MenuEditor again = open(layout[0]);
        MWTreeView reopened = onEdt(() -> find(again, MWTreeView.class).get(0));
        waitFor(() -> reopened.getItem(reopened.getItemId(0)) instanceof MenuNode
                      && "File".equals(((MenuNode)reopened.getItem(reopened.getItemId(0))).getLabel()));
        assertEquals(List.of("File"), onEdt(() -> labels(reopened, -1)));
        int menu = onEdt(() -> reopened.getItemId(0));
        waitFor(() -> labels(reopened, menu).equals(List.of("Untitled 2")));
    }

    /** Tools > Menu Editor: the editor's window once it shows the figure's menus. */
    private static MenuEditor open(LayoutEditor layout) throws Exception {
        EventQueue.invokeAndWait(() -> layout.doCommand(LayoutEditor.SHOW_MENU_EDITOR));
        waitFor(() -> menuEditor() != null);
        MenuEditor editor = onEdt(MenuEditorTest::menuEditor);
        assertNotNull(editor);
        return editor;
    }

    private static MenuEditor menuEditor() {
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                for (MenuEditor e : find(f, MenuEditor.class))
                    return e;
        return null;
    }

    /** The labels of the tree's items under the parent (-1: its top level). */
    private static List<String> labels(MWTreeView tree, int parent) {
        List<String> labels = new ArrayList<String>();
        for (int id : tree.getChildren(parent))
            labels.add(((MenuNode)tree.getItem(id)).getLabel());
        return labels;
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
