package com.mathworks.toolbox.dastudio.diagView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.bean.UDDObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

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
}
