package com.mathworks.page.cmapeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Colormap editor: dragging a marker recolours the cells between its neighbours and sends the map. */
class CMEditorMarkerTest {

    private static void mouse(CMEditView view, int id, int x, int y) {
        MouseEvent e = new MouseEvent(view, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false,
                MouseEvent.BUTTON1);
        view.dispatchEvent(e);
    }

    @Test
    void draggingAMarkerChangesTheMapAndSendsIt() throws Exception {
        NativeMatlab.startEngine(false);
        final CMEditor editor = new CMEditor();
        editor.init();
        editor.setVisible();
        // black to red over cells 0-3, then red to white over 4-7: markers at 0, 3 and 7
        final double[][] map = new double[8][3];
        for (int i = 0; i < 8; i++) {
            map[i][0] = i <= 3 ? i / 3.0 : 1;
            map[i][1] = map[i][2] = i <= 3 ? 0 : (i - 3) / 4.0;
        }
        final Color[] cell4 = new Color[2];
        SwingUtilities.invokeAndWait(() -> {
            editor.getModel().setColorMapModel(map);
            cell4[0] = ((CMColorCell) editor.getModel().colorCellList.get(4)).getColor();
            CMEditView view = editor.getView();
            int y = CMED.CMKR_Y + CMED.MKR_TIPH + 2;
            mouse(view, MouseEvent.MOUSE_PRESSED, CMED.X0 + 3 * CMED.CELL_W + CMED.MKR_HFW, y);
            mouse(view, MouseEvent.MOUSE_DRAGGED, CMED.X0 + 5 * CMED.CELL_W + CMED.MKR_HFW, y);
            mouse(view, MouseEvent.MOUSE_RELEASED, CMED.X0 + 5 * CMED.CELL_W + CMED.MKR_HFW, y);
            cell4[1] = ((CMColorCell) editor.getModel().colorCellList.get(4)).getColor();
        });
        assertEquals(3, editor.getModel().getColorMarkerListSize());
        assertEquals(5, editor.getModel().getColorMarkerAtIndex(1).getCellindex());
        // cell 4 was (1, .25, .25); now it lies on the black-to-red ramp of cells 0-5
        assertEquals(new Color(1f, .25f, .25f), cell4[0]);
        assertEquals(new Color(.8f, 0f, 0f), cell4[1]);
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains(MLQue.FUNCTION); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().contains(MLQue.FUNCTION));
        editor.close();
    }

    @Test
    void dragOverTheFirstOfTwoSelectedMarkersKeepsTheMarkersInOrder() throws Exception {
        NativeMatlab.startEngine(false);
        final CMEditor editor = new CMEditor();
        editor.init();
        editor.setVisible();
        // straight runs in steps of .25 that bend at cells 3, 5 and 8: markers at 0, 3, 5, 8 and 11
        final double[][] map = new double[12][3];
        for (int i = 0; i < 12; i++) {
            map[i][0] = .25 * Math.min(i, 3) - .25 * Math.max(i - 8, 0);
            map[i][1] = .25 * Math.min(Math.max(i - 3, 0), 2);
            map[i][2] = .25 * Math.min(Math.max(i - 5, 0), 3);
        }
        final int[] cells = new int[5];
        SwingUtilities.invokeAndWait(() -> {
            editor.getModel().setColorMapModel(map);
            CMEditView view = editor.getView();
            int y = CMED.CMKR_Y + CMED.MKR_TIPH + 2;
            int x3 = CMED.X0 + 3 * CMED.CELL_W + CMED.MKR_HFW;
            int x8 = CMED.X0 + 8 * CMED.CELL_W + CMED.MKR_HFW;
            mouse(view, MouseEvent.MOUSE_PRESSED, x3, y);
            mouse(view, MouseEvent.MOUSE_RELEASED, x3, y);
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK | KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, x8, y, 1, false, MouseEvent.BUTTON1));
            mouse(view, MouseEvent.MOUSE_RELEASED, x8, y);
            // the pointer stays over the first selected marker, so only the one at 8 can move
            mouse(view, MouseEvent.MOUSE_DRAGGED, x3, y);
            for (int i = 0; i < 5; i++)
                cells[i] = editor.getModel().getColorMarkerAtIndex(i).getCellindex();
        });
        editor.close();
        // it stops just right of the unselected marker at 5
        assertArrayEquals(new int[] { 0, 3, 5, 6, 11 }, cells);
    }
}
