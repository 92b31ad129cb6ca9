package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Creates the cell editors and renderers for a given number format.
 */
public class ArrayCellComponentFactory
{
    private ArrayCellComponentFactory()
    {
    }

    public static final TableCellEditor getEditorInstance(MatlabFormatFactory.FormatSpecifier formatKey)
    {
        // Each call builds a new editor from the EDIT variant of the format. Renderers use the
        // VIEW variant.
        return new SpreadsheetCellEditor(new MJTextField(), MatlabFormatFactory.getInstance(MatlabFormatFactory.EDIT, formatKey));
    }

    // This is called when the format changes, not whenever values changes
    // and needs to be reformatted.
    public static final TableCellRenderer getRendererInstance(MatlabFormatFactory.FormatSpecifier formatKey)
    {
        SpreadsheetCellRenderer r = new SpreadsheetCellRenderer(MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW, formatKey));
        // This stops Swing rendering cell text that begins with "<html>" as HTML.
        r.putClientProperty("html.disable", Boolean.TRUE);
        return r;
    }
}
