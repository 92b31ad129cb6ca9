/*
 * Supplies a cell-span table UI whose delegate is a GroupingTableUIDelegate given this UI's table
 * and renderer pane.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.plaf.TableUIDelegate;
import com.jidesoft.plaf.basic.BasicCellSpanTableUI;

final class GroupingTableUI extends BasicCellSpanTableUI {
    protected TableUIDelegate createUIDelegate() {
        return new GroupingTableUIDelegate(table, rendererPane);
    }
}
