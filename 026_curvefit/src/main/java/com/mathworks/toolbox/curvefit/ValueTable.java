package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJTable;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table of a custom equation's unknowns: name, start point, lower and upper bound. The values
 * that the user or an opened equation gave a name are kept in the shared map and come back when
 * the name does; a new name starts at a random point with no bounds.
 */
class ValueTable extends MJTable {

    private final Hashtable fValues;
    private final DefaultTableModel fModel;

    ValueTable(Hashtable values, String[] columnNames) {
        fValues = values;
        fModel = new DefaultTableModel(columnNames, 0) {
            public boolean isCellEditable(int row, int column) {
                return column > 0;
            }

            public Class getColumnClass(int column) {
                return column == 0 ? String.class : Double.class;
            }

            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                if (column > 0)
                    remember(row);
            }
        };
        setModel(fModel);
    }

    DefaultTableModel getDefaultTableModel() {
        return fModel;
    }

    /**
     * Shows one row per name, in the given order.
     */
    void updateParamList(Vector names) {
        if (isEditing())
            getCellEditor().stopCellEditing();
        fModel.setRowCount(0);
        for (int i = 0; i < names.size(); i++) {
            Object name = names.elementAt(i);
            Object[] val = (Object[]) fValues.get(name);
            if (val == null) {
                val = new Object[] {new Double(Math.random()), new Double(Double.NEGATIVE_INFINITY),
                                    new Double(Double.POSITIVE_INFINITY)};
                fValues.put(name, val);
            }
            fModel.addRow(new Object[] {name, val[0], val[1], val[2]});
        }
    }

    private void remember(int row) {
        Object[] val = new Object[3];
        for (int c = 1; c <= 3; c++)
            val[c - 1] = fModel.getValueAt(row, c);
        fValues.put(fModel.getValueAt(row, 0), val);
    }
}
