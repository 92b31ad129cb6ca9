/*
 * Wraps a given table model in a MultiSpanCellTable and swaps in a GroupableTableHeader, built
 * from the table's own column model, for the default header.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/** Table of InputConstrTablePanel with a groupable header. */
class InputConstrTablePanel$2
    extends MultiSpanCellTable
{
    /**
     * Owning panel, set once by the constructor.
     */
    private final InputConstrTablePanel panel;

    InputConstrTablePanel$2(InputConstrTablePanel panel, TableModel arg0)
    {
        super(arg0);
        this.panel = panel;  // access the enclosing instance
    }

    /**
     * The header is bound to the inherited columnModel field, so it tracks the same columns the
     * table displays.
     */
    protected JTableHeader createDefaultTableHeader()
    {
        return new GroupableTableHeader(columnModel);
    }
}
