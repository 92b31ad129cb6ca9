package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The time-series view's cell renderer: sample values in the format it is given, and the cells that
 * are not editable (events) labelled as events.
 */
class TsviewRendererTest {

    @Test
    void samplesTakeTheFormatAndEventCellsTheirLabel() {
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{Math.PI, "Start"}}, new Object[] {"Time", "Data"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        });
        JLabel longSample = (JLabel) new tsviewRenderer(FormatIdentifier.LONG)
            .getTableCellRendererComponent(table, Math.PI, false, false, 0, 0);
        assertEquals("3.141592653589793", longSample.getText().trim());
        JLabel shortSample = (JLabel) new tsviewRenderer()
            .getTableCellRendererComponent(table, Math.PI, false, false, 0, 0);
        assertEquals("3.1416", shortSample.getText().trim());
        JLabel event = (JLabel) new tsviewRenderer().getTableCellRendererComponent(table, "Start", false, false, 0, 1);
        assertEquals("Event Start", event.getText());
    }
}
