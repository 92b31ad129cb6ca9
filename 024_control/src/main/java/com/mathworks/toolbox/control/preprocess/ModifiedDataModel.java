package com.mathworks.toolbox.control.preprocess;

import javax.swing.table.DefaultTableModel;

/**
 * The read-only table of the preprocessed data: a time column and one column per channel.
 */
public class ModifiedDataModel extends DefaultTableModel {

    /**
     * data holds the channels column by column: sample k of channel n is data[k + n*time.length].
     */
    public void setData(double[] time, double[] data) {
        int nrows = time.length;
        int ncols = nrows == 0 ? 0 : data.length / nrows;
        setRowCount(0);
        setColumnCount(ncols + 1);
        Object[] row = new Object[ncols + 1];
        for (int k = 0; k < nrows; ++k) {
            row[0] = Double.valueOf(time[k]);
            for (int n = 0; n < ncols; ++n)
                row[n + 1] = Double.valueOf(data[k + n * nrows]);
            addRow(row);
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Class getColumnClass(int columnIndex) {
        return Double.class;
    }
}
