package com.mathworks.toolbox.matlab.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWListbox;
import com.mathworks.toolbox.matlab.guide.palette.ToolPaletteButton;
import com.mathworks.toolbox.matlab.guide.palette.ToolRegistry;
import com.mathworks.toolbox.matlab.guide.tabordereditor.TabOrderEditor;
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
 * GUIDE's Tab Order Editor, as its user opens it: on a figure layout (the engine makes its figure),
 * a push button, an edit text and a slider drawn from the palette (the engine makes each control),
 * Tools > Tab Order Editor lists the three with their labels, the slider (drawn last) selected;
 * its Move up puts the slider above the edit text. Picking another row (the push button) selects that
 * control in the layout, so Move down moves it below the slider.
 */
class TabOrderEditorTest {

    private static final int PUSHBUTTON = 0, SLIDER = 1, EDIT = 4;

    @Test
    void listsAFigureLayoutsControlsAndMovesOneUp(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] editor = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> editor[0].isCommandEnabled(LayoutEditor.SHOW_TAB_EDITOR));
        LayoutArea area = editor[0].getLayoutArea();
        EventQueue.invokeAndWait(() -> {
            draw(area, PUSHBUTTON, 40, 30, 120, 60);
            draw(area, EDIT, 40, 100, 120, 125);
            draw(area, SLIDER, 40, 160, 180, 178);
        });

        EventQueue.invokeAndWait(() -> editor[0].doCommand(LayoutEditor.SHOW_TAB_EDITOR));
        TabOrderEditor tabs = onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof TabOrderEditor)
                    return (TabOrderEditor)f.getComponent(0);
            return null;
        });
        assertNotNull(tabs);
        MWListbox list = onEdt(() -> find(tabs, MWListbox.class, new ArrayList<MWListbox>()).get(0));
        waitFor(() -> list.getItemCount() == 3 && list.getSelectedIndex() == 2);
        assertEquals(List.of("uicontrol (pushbutton1 \"Push Button\")", "uicontrol (edit1 \"Edit\")",
                             "uicontrol (slider1 \"Slider\")"), onEdt(() -> items(list)));
        List<MWButton> buttons = onEdt(() -> find(tabs, MWButton.class, new ArrayList<MWButton>()));
        assertEquals(List.of("Move up", "Move down"), onEdt(() -> List.of(buttons.get(0).getName(), buttons.get(1).getName())));

        EventQueue.invokeAndWait(() -> click(buttons.get(0)));
        waitFor(() -> "uicontrol (slider1 \"Slider\")".equals(list.getItem(1)));
        assertEquals("uicontrol (edit1 \"Edit\")", onEdt(() -> list.getItem(2)));

        EventQueue.invokeAndWait(() -> list.setSelectedIndex(items(list).indexOf("uicontrol (pushbutton1 \"Push Button\")")));
        EventQueue.invokeAndWait(() -> click(buttons.get(1)));
        waitFor(() -> "uicontrol (pushbutton1 \"Push Button\")".equals(list.getItem(1)));
        assertEquals(List.of("uicontrol (slider1 \"Slider\")", "uicontrol (pushbutton1 \"Push Button\")",
                             "uicontrol (edit1 \"Edit\")"), onEdt(() -> items(list)));
    }

    @Test
    void aControlPickedInTheLayoutIsSelectedInTheList(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        NativeMatlab.startEngine(false);
        LayoutEditor[] editor = new LayoutEditor[1];
        EventQueue.invokeAndWait(() -> editor[0] = LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE));
        waitFor(() -> editor[0].isCommandEnabled(LayoutEditor.SHOW_TAB_EDITOR));
        LayoutArea area = editor[0].getLayoutArea();
        waitFor(area::isShowing);
        EventQueue.invokeAndWait(() -> {
            draw(area, PUSHBUTTON, 40, 30, 120, 60);
            draw(area, SLIDER, 40, 160, 180, 178);
        });

        EventQueue.invokeAndWait(() -> editor[0].doCommand(LayoutEditor.SHOW_TAB_EDITOR));
        // this editor's Tab Order Editor: the one opened last
        TabOrderEditor tabs = onEdt(() -> {
            TabOrderEditor last = null;
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof TabOrderEditor)
                    last = (TabOrderEditor)f.getComponent(0);
            return last;
        });
        assertNotNull(tabs);
        MWListbox list = onEdt(() -> find(tabs, MWListbox.class, new ArrayList<MWListbox>()).get(0));
        waitFor(() -> list.getItemCount() == 2 && list.getSelectedIndex() == 1);

        EventQueue.invokeAndWait(() -> click(area, 80, 45));
        waitFor(() -> list.getSelectedIndex() == 0);
        assertEquals("uicontrol (pushbutton1 \"Push Button\")", onEdt(() -> list.getItem(list.getSelectedIndex())));
    }

    /** Picks the palette's tool for the style and drags its rectangle on the canvas. */
    private static void draw(LayoutArea area, int style, int x0, int y0, int x1, int y1) {
        for (ToolPaletteButton tool : find(area.getPalette(), ToolPaletteButton.class, new ArrayList<ToolPaletteButton>()))
            if (tool.getID() != 0 && ToolRegistry.getType(tool.getID()) == style)
                tool.doClick();
        long t = System.currentTimeMillis();
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, t, 0, x0, y0, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, t, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
    }

    private static void click(Component c) {
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    private static void click(Component c, int x, int y) {
        long t = System.currentTimeMillis();
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static List<String> items(MWListbox list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getItemCount(); i++)
            items.add(list.getItem(i));
        return items;
    }

    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            else if (child instanceof Container)
                find((Container)child, type, found);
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
