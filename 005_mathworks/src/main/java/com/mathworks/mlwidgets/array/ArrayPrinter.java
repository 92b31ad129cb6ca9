package com.mathworks.mlwidgets.array;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Prints the variable editor's views: a table or a text view with the variable's name as header,
 * on the page format the last page setup chose.
 */
class ArrayPrinter {
    private static ArrayPrinter sInstance;

    private PageFormat fPageFormat;

    static synchronized ArrayPrinter getInstance() {
        if (sInstance == null) {
            sInstance = new ArrayPrinter();
        }
        return sInstance;
    }

    void print(JComponent view, String header) {
        print(view, header, false);
    }

    /** Prints the selected rows of a table, or the selected text of a text view. */
    void printSelection(JComponent view, String header) {
        print(view, header, true);
    }

    void pageSetup() {
        PrinterJob job = PrinterJob.getPrinterJob();
        fPageFormat = job.pageDialog(fPageFormat == null ? job.defaultPage() : fPageFormat);
    }

    private void print(JComponent view, String header, boolean selection) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(header);
            if (view instanceof JTable) {
                JTable table = (JTable) view;
                if (selection) {
                    table = selectionTable(table);
                }
                job.setPrintable(table.getPrintable(JTable.PrintMode.FIT_WIDTH,
                        new MessageFormat(header.replace("'", "''")), null), pageFormat(job));
            } else if (view instanceof JTextComponent) {
                JTextComponent text = (JTextComponent) view;
                if (selection && text.getSelectedText() != null) {
                    text = new javax.swing.JTextArea(text.getSelectedText());
                }
                job.setPrintable(text.getPrintable(new MessageFormat(header.replace("'", "''")), null),
                        pageFormat(job));
            } else {
                return;
            }
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            javax.swing.JOptionPane.showMessageDialog(view, e.getMessage(), header,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    private PageFormat pageFormat(PrinterJob job) {
        return fPageFormat == null ? job.defaultPage() : fPageFormat;
    }

    /** A table of the selected rows and columns' values. */
    private static JTable selectionTable(JTable table) {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        Object[][] values = new Object[rows.length][cols.length];
        Object[] names = new Object[cols.length];
        for (int c = 0; c < cols.length; c++) {
            names[c] = table.getColumnName(cols[c]);
            for (int r = 0; r < rows.length; r++) {
                values[r][c] = table.getValueAt(rows[r], cols[c]);
            }
        }
        JTable selected = new JTable(values, names);
        selected.setSize(selected.getPreferredSize());
        return selected;
    }
}
