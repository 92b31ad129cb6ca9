/*
 * Renders a cell by turning its value into a highlighted string through a supplied transformer and
 * showing it on one label shared by all cells; a null string flags the label as empty through a
 * client property.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.gui.hierarchical.string.HighlightedString;
import com.mathworks.comparisons.gui.hierarchical.string.StringHighlightLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Transformer;

public class TextHighlightCellRenderer<T> implements TableCellRenderer {

    private static final String NAME = "Table.cellRenderer";

    private final StringHighlightLabel fParameterValueLabel;
    private final Transformer<T, HighlightedString> fHighlightedStringRetriever;

    public TextHighlightCellRenderer(Transformer<T, HighlightedString> retriever) {
        fHighlightedStringRetriever = retriever;

        fParameterValueLabel = new StringHighlightLabel();
        // Non-opaque, so the label paints no background of its own and the table's background
        // shows through.
        fParameterValueLabel.setOpaque(false);
        fParameterValueLabel.setName(NAME);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column){
        // The cast to T is unchecked under erasure, so a value of the wrong type fails only inside
        // the transformer.
        HighlightedString highlightedString = fHighlightedStringRetriever.transform((T)value);

        fParameterValueLabel.setHighlightedString(highlightedString);
        // Set on every call, so a flag left by an earlier empty cell is cleared when the shared
        // label is reused.
        setEmptyProperty(highlightedString == null);

        return fParameterValueLabel;
    }

    /**
     * Marks the label as empty when there is no highlighted string to show.
     */
    private void setEmptyProperty(boolean empty) {
        fParameterValueLabel.putClientProperty("isEmpty", empty);
    }
}
