package com.mathworks.toolbox.control.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.bean.UDDObject;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The import view's list of workspace items: selecting a row tells the engine-side browser
 * object "listselect" (on its own thread), and the hidden first column takes no width.
 */
class ImportViewTest {
    /** The engine-side browser object, as the host hands it in. */
    public static class Browser extends UDDObject implements varbrowserObject {
        final BlockingQueue<String> sent = new ArrayBlockingQueue<String>(4);

        public void javasend(String command, String arg) {
            sent.add(command + ":" + arg);
        }
    }

    @Test
    void selectingARowReachesTheBrowserObject() throws Exception {
        Browser browser = new Browser();
        SwingUtilities.invokeAndWait(() -> {
            ImportView view = new ImportView(browser);
            JTable table = (JTable) view.getViewport().getView();
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.setColumnCount(3);
            model.addRow(new Object[] {"1", "sys", "1x1 ss"});
            view.setColumnWidth(0, 0);
            assertEquals(0, table.getColumnModel().getColumn(0).getWidth());
            table.setRowSelectionInterval(0, 0);
        });
        assertEquals("listselect:", browser.sent.poll(5, TimeUnit.SECONDS));
    }
}
