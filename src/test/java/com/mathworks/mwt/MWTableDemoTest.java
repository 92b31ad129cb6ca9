package com.mathworks.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.SimpleData;

import org.junit.jupiter.api.Test;

/**
 * The older toolkit's table demo (run under Xvfb): MWTable.main opens its window, and a click on a
 * check box cell toggles the cell's value.
 */
class MWTableDemoTest {

    @Test
    void demoTableOpensAndAClickTogglesACheckBoxCell() throws Exception {
        MWTable.main(new String[0]);
        MWTable table = null;
        for (int i = 0; i < 50 && table == null; i++) {
            for (Frame f : Frame.getFrames()) {
                if ("Table Test".equals(f.getTitle()) && f.isShowing()) table = onEdt(() -> find(f));
            }
            if (table == null) Thread.sleep(100);
        }
        assertNotNull(table);
        MWTable t = table;
        EventQueue.invokeAndWait(() -> { });
        assertEquals(Boolean.FALSE, t.getCellData(0, 1));

        Rectangle r = t.getCellBounds(0, 1);
        int x = r.x + r.width / 2, y = r.y + r.height / 2;
        EventQueue.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(Boolean.TRUE, t.getCellData(0, 1));
    }

    @Test
    void dataFilledBeforeItsTableIsBuiltIsShownByIt() throws Exception {
        SimpleData data = new SimpleData(2, 1);
        data.setData(0, 0, "R0, C0");
        MWTable t = onEdt(() -> new MWTable(data));
        assertEquals("R0, C0", onEdt(() -> t.getCellData(0, 0)));
    }

    @Test
    void aCtrlClickInsideASelectedBlockDeselectsOnlyThatCell() throws Exception {
        Frame f = onEdt(() -> new Frame());
        try {
            MWTable t = onEdt(() -> {
                MWTable k = new MWTable(new SimpleData(3, 3));
                f.add(k);
                f.setSize(400, 300);
                f.setVisible(true);
                return k;
            });
            EventQueue.invokeAndWait(() -> t.select(new Rectangle(0, 0, 3, 1)));
            Rectangle r = onEdt(() -> t.getCellBounds(0, 1));
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            EventQueue.invokeAndWait(() -> {
                long now = System.currentTimeMillis();
                int m = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, m, x, y, 1, false, MouseEvent.BUTTON1));
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, InputEvent.CTRL_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            });
            assertEquals("true false true", onEdt(() -> t.isSelected(0, 0) + " " + t.isSelected(0, 1) + " " + t.isSelected(0, 2)));
        } finally {
            EventQueue.invokeAndWait(f::dispose);
        }
    }

    @Test
    void aChoiceTypedIntoACopyOfAnEnumLeavesTheOriginalsChoices() {
        DynamicEnumWithState e = new DynamicEnumWithState(new String[] {"a", "b"});
        ((DynamicEnumWithState) e.clone()).setCurrentString("typed");
        assertEquals(2, e.getAllStrings().length);
    }

    private static MWTable find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof MWTable) return (MWTable) k;
            if (k instanceof Container) {
                MWTable t = find((Container) k);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
