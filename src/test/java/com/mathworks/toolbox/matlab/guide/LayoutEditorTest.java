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
 * again with them where they were. Tools > Grid and Rulers turns the rulers off and on and the canvas
 * keeps its size; File > Preferences... shows GUIDE's settings, which OK keeps and Cancel does not.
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

    @Test
    void aButtonDrawnFromThePaletteLeavesThePaletteOnTheSelectTool() throws Exception {
        LayoutEditor editor = onEdt(() -> LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        EventQueue.invokeAndWait(() -> addButton(editor, 40, 30, 120, 60));
        assertTrue(onEdt(() -> findTool(editor.getLayoutArea().getPalette(), 0).isSelected()));
        assertEquals(false, onEdt(() -> findTool(editor.getLayoutArea().getPalette(), LayoutType.PUSH_BUTTON).isSelected()));
    }

    @Test
    void toolsGridAndRulersShowRulersOffAndOnKeepsTheCanvasSize() throws Exception {
        LayoutEditor editor = onEdt(() -> LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        LayoutArea area = editor.getLayoutArea();
        EventQueue.invokeAndWait(() -> editor.doCommand(LayoutEditor.SHOW_GRID_WINDOW));
        com.mathworks.mwt.MWCheckbox rulers = null;
        for (long end = System.currentTimeMillis() + 10000; rulers == null && System.currentTimeMillis() < end; Thread.sleep(50))
            rulers = onEdt(() -> {
                for (java.awt.Frame f : java.awt.Frame.getFrames())
                    for (com.mathworks.mwt.MWCheckbox c : all(f, com.mathworks.mwt.MWCheckbox.class))
                        if (c.isShowing() && ResourceManager.getString("checkbox.show_rulers").equals(c.getName()))
                            return c;
                return null;
            });
        assertNotNull(rulers);
        assertEquals(new java.awt.Dimension(560, 420), onEdt(area::getSize));
        com.mathworks.mwt.MWCheckbox box = rulers;
        for (boolean shown : new boolean[] { false, true }) {
            EventQueue.invokeAndWait(() -> box.processKeyEvent(new java.awt.event.KeyEvent(box,
                java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_SPACE, ' ')));
            assertEquals(shown, onEdt(area.getHRuler()::getRulerState));
            assertEquals(new java.awt.Dimension(560, 420), onEdt(area::getSize));
        }
        assertEquals(new java.awt.Dimension(560, 420), editor.getRuntimeBounds().getSize());
    }

    @Test
    void filePreferencesShowsGuidesSettingsThatOkKeepsAndCancelDoesNot(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        com.mathworks.services.Prefs.load();
        LayoutEditor editor = onEdt(() -> LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        String toolbar = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout")
            .getString(LayoutPrefs.TOOLBAR);
        // File > Preferences... opens on Guide, whose page shows the settings: Cancel keeps no change
        javax.swing.JCheckBox box = guidePage(editor, toolbar);
        assertTrue(onEdt(box::isSelected));
        EventQueue.invokeAndWait(() -> { box.doClick(); button(box, "Cancel").doClick(); });
        assertTrue(LayoutPrefs.getLayoutBooleanPref(LayoutPrefs.TOOLBAR));
        // OK keeps it: the editor drops its toolbar, and the page shows it so after a restart
        javax.swing.JCheckBox again = guidePage(editor, toolbar);
        assertTrue(onEdt(again::isSelected));
        EventQueue.invokeAndWait(() -> { again.doClick(); button(again, "Ok").doClick(); });
        assertEquals(null, onEdt(() -> ((java.awt.BorderLayout)editor.getParent().getLayout()).getLayoutComponent(java.awt.BorderLayout.NORTH)));
        com.mathworks.services.Prefs.save();
        com.mathworks.services.Prefs.load();
        javax.swing.JCheckBox kept = guidePage(editor, toolbar);
        assertTrue(!onEdt(kept::isSelected));
        EventQueue.invokeAndWait(() -> button(kept, "Cancel").doClick());
    }

    @Test
    void alignApplyWithSpacingThatIsNoNumberUsesTheLastSpacing() throws Exception {
        LayoutEditor editor = onEdt(() -> LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        EventQueue.invokeAndWait(() -> editor.doCommand(LayoutEditor.SHOW_ALIGN_WINDOW));
        EventQueue.invokeAndWait(() -> {
            Container align = null;
            for (java.awt.Frame f : java.awt.Frame.getFrames())
                if (f.isShowing() && !all(f, com.mathworks.toolbox.matlab.guide.alignmenttool.AlignToolbar.class).isEmpty())
                    align = f;
            for (com.mathworks.mwt.MWButton b : all(align, com.mathworks.mwt.MWButton.class))
                if (b.getName().endsWith("Distribute Bottom"))
                    b.setState(true);
            all(align, com.mathworks.mwt.MWCheckbox.class).get(0).setState(true);
            all(align, com.mathworks.mwt.MWTextField.class).get(0).setText("abc");
            for (com.mathworks.mwt.MWButton b : all(align, com.mathworks.mwt.MWButton.class))
                if (ResourceManager.getString("button.apply").equals(b.getName()))
                    for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                        b.dispatchEvent(new MouseEvent(b, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void moveForwardLiftsTwoAdjacentSelectedButtonsAboveTheThird() throws Exception {
        LayoutEditor editor = onEdt(() -> LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE));
        LayoutArea area = editor.getLayoutArea();
        Vector<Object> before = new Vector<>();
        EventQueue.invokeAndWait(() -> {
            addButton(editor, 40, 30, 120, 60);
            addButton(editor, 40, 80, 120, 110);
            addButton(editor, 40, 130, 120, 160);
            before.addAll(baseWrappers(area));
            area.selectAllObjects(true);
            ((LOControlWrapper)before.get(2)).setSelected(false);
            area.doCommand(LayoutEditor.MOVE_FORWARD);
        });
        assertEquals(java.util.List.of(before.get(2), before.get(0), before.get(1)), onEdt(() -> baseWrappers(area)));
    }

    @Test
    void aLayoutFileThatCannotBeReadLeavesNoEditorOpen(@TempDir Path dir) throws Exception {
        File file = dir.resolve("corrupt.lay").toFile();
        java.nio.file.Files.write(file.toPath(), "no layout in here".getBytes("US-ASCII"));
        int open = onEdt(() -> LayoutEditor.getOpenGUI().length);
        assertEquals(null, onEdt(() -> LayoutEditor.openLayoutEditor(file, LayoutEditor.STANDARD_TYPE)));
        assertEquals(open, onEdt(() -> LayoutEditor.getOpenGUI().length));
    }

    private static Vector<Object> baseWrappers(LayoutArea area) {
        Vector<Object> all = new Vector<>();
        for (java.util.Enumeration e = area.baseLayers(); e.hasMoreElements();)
            all.addAll((Vector<?>)e.nextElement());
        return all;
    }

    /** File > Preferences... of the editor; the Guide page's check box of the given text, once it shows. */
    private static javax.swing.JCheckBox guidePage(LayoutEditor editor, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            boolean open = onEdt(() -> java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isShowing() && "Preferences".equals(f.getTitle())));
            if (!open)
                break;
        }
        EventQueue.invokeAndWait(() -> editor.doCommand(LayoutEditor.PREFERENCES));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            javax.swing.JCheckBox box = onEdt(() -> {
                for (java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f.isShowing() && "Preferences".equals(f.getTitle()))
                        for (javax.swing.JCheckBox c : all(f, javax.swing.JCheckBox.class))
                            if (c.isShowing() && text.equals(c.getText()))
                                return c;
                return null;
            });
            if (box != null)
                return box;
        }
        throw new AssertionError("the Guide page shows no \"" + text + "\"");
    }

    private static AbstractButton button(Component inWindow, String text) {
        for (AbstractButton b : all(javax.swing.SwingUtilities.getWindowAncestor(inWindow), AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError(text);
    }

    private static <T> java.util.List<T> all(Container parent, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container)c, type));
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
