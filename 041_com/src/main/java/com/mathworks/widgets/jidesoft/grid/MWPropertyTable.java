/*
 * Both constructors size rows for the current font, and setFont sizes them again after each font
 * change, so the rows of this JIDE property table keep fitting their text.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.PropertyTable;
import com.mathworks.mwswing.TableUtils;

import java.awt.Font;

import javax.swing.table.TableModel;

/**
 * JIDE {@link PropertyTable} whose row height follows its font.
 */
public class MWPropertyTable extends PropertyTable
{
    public MWPropertyTable(TableModel tableModel)
    {
        super(tableModel);
        initialize();
    }

    public MWPropertyTable()
    {
        super();
        initialize();
    }

    private void initialize()
    {
        TableUtils.adjustRowHeight(this);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        TableUtils.adjustRowHeight(this);
    }
}
