package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's Menu Editor (Tools > Menu Editor) on a figure layout with two menus: the menu picked by
 * a click in its tree is drawn in the tree's selection colour, and the other menu is not.
 */
class MenuEditorSelectionTest {

    private static final int NEW_MENU = 100;

    @Test
    void aPickedMenuIsDrawnInTheSelectionColour(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] layout = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> layout[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> layout[0].isCommandEnabled(LayoutEditor.SHOW_MENU_EDITOR));
        EventQueue.invokeAndWait(() -> layout[0].doCommand(LayoutEditor.SHOW_MENU_EDITOR));
        waitFor(() -> menuEditor() != null);
        MenuEditor editor = onEdt(MenuEditorSelectionTest::menuEditor);
        MWTreeView tree = onEdt(() -> find(editor, MWTreeView.class).get(0));
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENU), 5, 5));
        waitFor(() -> tree.getChildren(-1).length == 1);
        EventQueue.invokeAndWait(() -> click(find(editor, MWToolbar.class).get(0).getTool(NEW_MENU), 5, 5));
        waitFor(() -> tree.getChildren(-1).length == 2);

        // The user clicks the first menu's row; its properties show on the right.
        EventQueue.invokeAndWait(() -> {
            Rectangle r = tree.getCellBounds(0, 0);
            click(tree, r.x + r.width / 2, r.y + r.height / 2);
        });
        waitFor(() -> showingText(editor).contains("Untitled 1"));
        int picked = onEdt(tree::getFirstSelectedRow);
        assertEquals(0, picked);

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

    private static MenuEditor menuEditor() {
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                for (MenuEditor e : find(f, MenuEditor.class))
                    return e;
        return null;
    }

    private static List<String> showingText(Container c) {
        List<String> texts = new ArrayList<String>();
        for (MWTextField field : find(c, MWTextField.class))
            if (field.isShowing())
                texts.add(field.getText());
        return texts;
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
