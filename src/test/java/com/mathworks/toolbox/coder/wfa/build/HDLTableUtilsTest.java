package com.mathworks.toolbox.coder.wfa.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HDLTableUtilsTest {

    @Test
    void aWideFieldDoesNotWidenTheFieldsAddedAfterIt() throws Exception {
        final int[] widths = new int[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                JPanel panel = new JPanel(new GridBagLayout());
                JLabel wide = new JLabel("wide");
                JLabel next = new JLabel("next");
                new HDLTableUtils.GridBagFormBuilder(panel)
                        .add(wide, 0, "gridwidth 2")
                        .nextRow()
                        .add(next, 0);
                GridBagLayout layout = (GridBagLayout) panel.getLayout();
                widths[0] = layout.getConstraints(wide).gridwidth;
                widths[1] = layout.getConstraints(next).gridwidth;
            }
        });
        assertEquals(2, widths[0]);
        assertEquals(1, widths[1]);
    }
}
