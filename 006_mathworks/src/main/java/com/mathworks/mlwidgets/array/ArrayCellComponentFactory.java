/*
 * Builds Swing table cell editors and renderers for a numeric display format. Editors get the
 * EDIT-kind format object from MatlabFormatFactory and renderers get the VIEW-kind one. The
 * FormatIdentifier overloads first map the identifier to a FormatSpecifier by name, then delegate
 * to the specifier overloads. Every call creates a new editor or renderer.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Creates the cell editors and renderers for a given number format.
 */
public class ArrayCellComponentFactory
{
    /**
     * Only the static factory methods are meant to be used, so no instances are created.
     */
    private ArrayCellComponentFactory()
    {
    }

    public static final TableCellEditor getEditorInstance(MatlabFormatFactory.FormatSpecifier formatKey)
    {
        return new SpreadsheetCellEditor(new MJTextField(), MatlabFormatFactory.getInstance(MatlabFormatFactory.EDIT, formatKey));
    }

    // This is called when the format changes, not whenever values changes
    // and needs to be reformatted.
    public static final TableCellRenderer getRendererInstance(MatlabFormatFactory.FormatSpecifier formatKey)
    {
        SpreadsheetCellRenderer r = new SpreadsheetCellRenderer(MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW, formatKey));
        // Tells Swing not to interpret cell text as HTML, so a value beginning with <html> is
        // shown as plain text.
        r.putClientProperty("html.disable", Boolean.TRUE);
        return r;
    }

    public static final TableCellEditor getEditorInstance(FormatIdentifier format)
    {
        return getEditorInstance(getFormatSpecifier(format));
    }

    public static final TableCellRenderer getRendererInstance(FormatIdentifier format)
    {
        return getRendererInstance(getFormatSpecifier(format));
    }

    /**
     * The format that the identifier names; the identifiers' names are the format names of
     * MatlabFormatFactory.
     */
    private static MatlabFormatFactory.FormatSpecifier getFormatSpecifier(FormatIdentifier format)
    {
        MatlabFormatFactory.FormatSpecifier[] specifiers = { MatlabFormatFactory.SHORT, MatlabFormatFactory.LONG,
            MatlabFormatFactory.SHORT_E, MatlabFormatFactory.LONG_E, MatlabFormatFactory.SHORT_G, MatlabFormatFactory.LONG_G,
            MatlabFormatFactory.SHORT_ENG, MatlabFormatFactory.LONG_ENG, MatlabFormatFactory.BANK, MatlabFormatFactory.PLUS,
            MatlabFormatFactory.RAT };
        for (MatlabFormatFactory.FormatSpecifier specifier : specifiers) {
            // Matching is by toString() text only. For example, an identifier whose text equals
            // SHORT_E's text yields SHORT_E.
            if (specifier.toString().equals(format.toString())) {
                return specifier;
            }
        }
        // Reached when no listed specifier's name matches. The public overloads pass this null on
        // to MatlabFormatFactory.getInstance unchanged.
        return null;
    }
}
