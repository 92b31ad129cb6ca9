package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's Menu Editor (Tools > Menu Editor) on a figure layout with two menus: the menu picked by
 * a click in its tree is drawn in the tree's selection colour, and the other menu is not; its
 * Accelerator field is as tall as its Label field. After a context menu item is picked, a menu
 * picked on the Menu Bar tab shows its check box rows laid out again, and the other way round.
 */
class MenuEditorSelectionTest {

    private static final int NEW_MENU = 100;
    private static final int NEW_MENUITEM = 101;
    private static final int NEW_CONTEXTMENU = 102;

    @AfterEach
    void closeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
    }

    @Test
    void aPickedMenuIsDrawnInTheSelectionColour(@TempDir Path dir) throws Exception {
        MenuEditor editor = openMenuEditor(dir);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        pick(tree, 0);
        waitFor(() -> showingText(editor).contains("Untitled 1"));
        // the fields shown: Label, Tag, Callback, Accelerator
        assertEquals(onEdt(() -> showing(editor, MWTextField.class).get(0).getHeight()),
                     onEdt(() -> showing(editor, MWTextField.class).get(3).getHeight()));

        int[] selectionPixels = onEdt(() -> {
            BufferedImage image = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            tree.paint(g);
            g.dispose();
            int[] count = new int[2];
            for (int row = 0; row < 2; row++) {
                Rectangle r = tree.getCellBounds(row, 0);
                for (int y = r.y; y < r.y + r.height; y++)
                    for (int x = r.x; x < r.x + r.width; x++) {
                        int rgb = image.getRGB(x, y);
                        if (rgb == Decorations.getColor(4, true, tree.getBackground()).getRGB()
                            || rgb == Decorations.getColor(4, false, tree.getBackground()).getRGB())
                            count[row]++;
                    }
            }
            return count;
        });
        assertTrue(selectionPixels[0] > selectionPixels[1] + 20,
                   "selection colour pixels in the picked row and the other row: "
                   + selectionPixels[0] + ", " + selectionPixels[1]);
    }

    @Test
    void theCheckBoxRowsAreLaidOutAgainAfterATabSwitch(@TempDir Path dir) throws Exception {
        MenuEditor editor = openMenuEditor(dir);
        MWTabPanel tabs = onEdt(() -> find(editor, MWTabPanel.class).get(0));
        MWTreeView contextTree = onEdt(() -> find(editor, MWTreeView.class).get(1));
        pick(onEdt(() -> find(editor, MWTreeView.class).get(0)), 0);
        EventQueue.invokeAndWait(() -> tabs.selectPanel(1));
        tool(editor, NEW_CONTEXTMENU);
        waitFor(() -> contextTree.getChildren(-1).length == 1);
        pick(contextTree, 0);
        tool(editor, NEW_MENUITEM);
        waitFor(() -> contextTree.getChildren(contextTree.getChildren(-1)[0]).length == 1);
        pick(contextTree, 1);
        // Each tab keeps its pick (a menu, a context menu item), shown on the same card.
        EventQueue.invokeAndWait(() -> tabs.selectPanel(0));
        assertRowsReachable(editor, 4);
        EventQueue.invokeAndWait(() -> tabs.selectPanel(1));
        assertRowsReachable(editor, 3);
    }

    /** The check box panel's rows (the Accelerator's first) lie from its top down, each reachable by a click. */
    private static void assertRowsReachable(MenuEditor editor, int rows) throws Exception {
        Container panel = onEdt(() -> showing(editor, MWCheckbox.class).get(0).getParent());
        Component[] row = onEdt(panel::getComponents);
        assertEquals(rows, row.length);
        assertEquals(0, onEdt(row[0]::getY));
        for (Component r : row)
            assertEquals(r, onEdt(() -> panel.getComponentAt(r.getX() + 2, r.getY() + r.getHeight() / 2)));
    }

    private static MenuEditor openMenuEditor(Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] layout = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> layout[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> layout[0].isCommandEnabled(LayoutEditor.SHOW_MENU_EDITOR));
        EventQueue.invokeAndWait(() -> layout[0].doCommand(LayoutEditor.SHOW_MENU_EDITOR));
        waitFor(() -> menuEditor() != null);
        MenuEditor editor = onEdt(MenuEditorSelectionTest::menuEditor);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        tool(editor, NEW_MENU);
        waitFor(() -> tree.getChildren(-1).length == 1);
        tool(editor, NEW_MENU);
        waitFor(() -> tree.getChildren(-1).length == 2);
        return editor;
    }

    private static void tool(MenuEditor editor, int command) throws Exception {
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(command), 5, 5));
    }

    /** The user clicks the row (again, while a new row is still being laid out); its properties show on the right. */
    private static void pick(MWTreeView tree, int row) throws Exception {
        for (long end = System.currentTimeMillis() + 10000;
             !onEdt(() -> tree.getFirstSelectedRow() == row) && System.currentTimeMillis() < end;) {
            EventQueue.invokeAndWait(() -> {
                Rectangle r = tree.getCellBounds(row, 0);
                click(tree, r.x + r.width / 2, r.y + r.height / 2);
            });
            Thread.sleep(200);
        }
        waitFor(() -> tree.getFirstSelectedRow() == row);
    }

    private static MenuEditor menuEditor() {
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                for (MenuEditor e : find(f, MenuEditor.class))
                    return e;
        return null;
    }

    private static List<String> showingText(Container c) {
        List<String> texts = new ArrayList<String>();
        for (MWTextField field : showing(c, MWTextField.class))
            texts.add(field.getText());
        return texts;
    }

    private static <T extends Component> List<T> showing(Container c, Class<T> type) {
        List<T> shown = new ArrayList<T>();
        for (T t : find(c, type))
            if (t.isShowing())
                shown.add(t);
        return shown;
    }

    private static void click(Component c, int x, int y) {
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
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
