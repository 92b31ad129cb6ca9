package com.mathworks.toolbox.dastudio.diagView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.bean.UDDObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.junit.jupiter.api.Test;

/** The diagnostic viewer opens on the engine's viewer object, lists its messages and sends a row selection back. */
class DiagnosticViewerWindowTest {

    static class Msg extends UDDObject implements DiagnosticMsgInterface, DiagnosticMsgContentsInterface {
        final String type, summary;
        Msg(String type, String summary) { this.type = type; this.summary = summary; }
        public String getType() { return type; }
        public String getSourceName() { return "Gain"; }
        public String getSourceFullName() { return "engine/Gain"; }
        public String getComponent() { return "Model"; }
        public Object getContents() { return this; }
        public String getSummary() { return summary; }
        public String getDetails() { return summary + " (details)"; }
    }

    @Test
    void listsTheViewersMessagesAndSendsTheSelectedRow() throws Exception {
        final CountDownLatch selected = new CountDownLatch(1);
        final int[] row = new int[1];
        final DiagnosticViewerInterface viewer = new DiagnosticViewerInterface() {
            public UDDObject[] getMessages() { return new UDDObject[] {new Msg("Error", "Bad gain"), new Msg("Warning", "Small step")}; }
            public int getrowSelected() { return 0; }
            public void setrowSelected(int r) { row[0] = r; selected.countDown(); }
            public void setrowOpen(int r) { }
            public void setsortColumn(int c) { }
            public boolean getmessageVisible() { return true; }
            public void setmessageVisible(boolean v) { }
            public boolean getsourceVisible() { return true; }
            public void setsourceVisible(boolean v) { }
            public boolean getreportVisible() { return true; }
            public void setreportVisible(boolean v) { }
            public boolean getsummaryVisible() { return true; }
            public void setsummaryVisible(boolean v) { }
            public void setVisible(boolean v) { }
            public void helpButton() { }
            public void hypergate() { }
        };
        final DiagnosticViewerWindow[] w = new DiagnosticViewerWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            w[0] = DiagnosticViewerWindow.CreateDiagnosticViewerWindow(viewer);
            try { w[0].addDiagnosticMsgs(); } catch (Exception e) { throw new RuntimeException(e); }
            assertEquals(2, w[0].numRows());
            assertEquals("Warning Warning", w[0].getCellValue(2, 2));
            assertEquals("Small step", w[0].getCellValue(5, 2));
            w[0].selectDiagnosticMsg(2);
        });
        assertTrue(selected.await(5, TimeUnit.SECONDS));
        assertEquals(2, row[0]);
        SwingUtilities.invokeAndWait(() -> {
            w[0].removeAllMsgs();
            assertEquals(0, w[0].numRows());
            w[0].dispose();
        });
    }

    @Test
    void aColumnHiddenOnSynchronizingCanBeShownAgain() throws Exception {
        final boolean[] messageVisible = {false};
        final DiagnosticViewerInterface viewer = new DiagnosticViewerInterface() {
            public UDDObject[] getMessages() { return new UDDObject[] {new Msg("Error", "Bad gain")}; }
            public int getrowSelected() { return 0; }
            public void setrowSelected(int r) { }
            public void setrowOpen(int r) { }
            public void setsortColumn(int c) { }
            public boolean getmessageVisible() { return messageVisible[0]; }
            public void setmessageVisible(boolean v) { }
            public boolean getsourceVisible() { return true; }
            public void setsourceVisible(boolean v) { }
            public boolean getreportVisible() { return true; }
            public void setreportVisible(boolean v) { }
            public boolean getsummaryVisible() { return true; }
            public void setsummaryVisible(boolean v) { }
            public void setVisible(boolean v) { }
            public void helpButton() { }
            public void hypergate() { }
        };
        final DiagnosticViewerWindow[] w = new DiagnosticViewerWindow[1];
        final CountDownLatch removed = new CountDownLatch(1), added = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            w[0] = DiagnosticViewerWindow.CreateDiagnosticViewerWindow(viewer);
            try { w[0].addDiagnosticMsgs(); } catch (Exception e) { throw new RuntimeException(e); }
            w[0].viewerTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
                public void columnAdded(TableColumnModelEvent e) { added.countDown(); }
                public void columnRemoved(TableColumnModelEvent e) { removed.countDown(); }
                public void columnMoved(TableColumnModelEvent e) { }
                public void columnMarginChanged(ChangeEvent e) { }
                public void columnSelectionChanged(ListSelectionEvent e) { }
            });
            w[0].synchronizeColumnVisib();
        });
        try {
            assertTrue(removed.await(5, TimeUnit.SECONDS));
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(4, w[0].viewerTable.getColumnCount());
                assertFalse(w[0].messageMenuItem.getState());
                messageVisible[0] = true;
                w[0].setMessageVisib();
            });
            assertTrue(added.await(5, TimeUnit.SECONDS));
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(5, w[0].viewerTable.getColumnCount());
                assertEquals("Error Error", w[0].viewerTable.getValueAt(0, 1));
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> w[0].dispose());
        }
    }
}
