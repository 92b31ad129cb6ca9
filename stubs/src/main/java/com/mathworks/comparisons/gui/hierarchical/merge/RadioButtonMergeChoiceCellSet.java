/*
 * Stand-in for the host comparison tool's choice columns drawn as radio buttons
 * (com.mathworks.comparisons.gui.hierarchical.merge.RadioButtonMergeChoiceCellSet): one button a source
 * side, on the side's colour while the row is an open conflict; choosing one merges that side.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.prefs.DiffColorCollection;

import java.awt.Component;
import java.util.Collection;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RadioButtonMergeChoiceCellSet implements MergeChoiceCellSet {
    private final MergeChoiceActionFactory<?, ?> fActions;
    private final DiffColorCollection fColors;

    public RadioButtonMergeChoiceCellSet(MergeChoiceActionFactory<?, ?> actions, DiffColorCollection colors,
                                         Collection<ComparisonSide> sides) {
        fActions = actions;
        fColors = colors;
    }

    @Override
    public TableCellRenderer getRenderer(ComparisonSide side) {
        JRadioButton button = new JRadioButton();
        return (table, value, selected, focus, row, column) -> draw(button, table, value, side);
    }

    @Override
    public TableCellEditor getEditor(ComparisonSide side) {
        return new Editor(side);
    }

    private Component draw(JRadioButton button, JTable table, Object value, ComparisonSide side) {
        MergeControlStateFactory.State state = (MergeControlStateFactory.State) value;
        if (!state.isShown()) {
            return new JLabel();
        }
        button.setName(String.valueOf(side).toLowerCase());
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setSelected(state.isChosen());
        button.setEnabled(state.isEnabled());
        button.setOpaque(true);
        button.setBackground(state.isConflicted() && fColors.getColor(side) != null ? fColors.getColor(side)
                : table.getBackground());
        return button;
    }

    /** The button under the mouse: choosing it merges the side and ends the edit. */
    private final class Editor extends AbstractCellEditor implements TableCellEditor {
        private final JRadioButton fButton = new JRadioButton();
        private final ComparisonSide fSide;
        private int fRow;
        private int fColumn;

        Editor(ComparisonSide side) {
            fSide = side;
            fButton.addActionListener(event -> {
                fActions.merge(fRow, fColumn);
                fireEditingStopped();
            });
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
            fRow = row;
            fColumn = column;
            return draw(fButton, table, value, fSide);
        }
    }
}
