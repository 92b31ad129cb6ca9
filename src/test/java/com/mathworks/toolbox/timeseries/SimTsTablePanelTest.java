package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The simulation table panel: tables added and removed from a thread other than the event thread
 * keep their tables in step with their pages.
 */
class SimTsTablePanelTest {
    @Test
    void tablesAddedAndRemovedOffTheEventThreadStayInStepWithTheirPages() throws Exception {
        SimTsTablePanel[] panel = new SimTsTablePanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new SimTsTablePanel(new String[0], new Object[0]));
        // The event thread is busy while this thread adds two tables and removes the first.
        CountDownLatch busy = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        String[][] rows = {{"x", "[0 1]", "model/x"}};
        panel[0].addTable("first", rows);
        panel[0].addTable("second", rows);
        panel[0].removeTable("first");
        busy.countDown();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(List.of("second"), panel[0].getPageTitles());
            assertEquals(1, panel[0].getTables().size());
        });
    }
}
