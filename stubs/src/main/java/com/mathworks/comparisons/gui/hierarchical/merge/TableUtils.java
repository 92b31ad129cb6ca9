/*
 * Stand-in for the host comparison tool's table helpers (com.mathworks.comparisons.gui.hierarchical.merge.
 * TableUtils): each row as tall as its tallest rendered cell, the widest rendered cell of each column, and
 * the snippet a side's table shows for a difference.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.math.IntRange;

public final class TableUtils {
    private TableUtils() {
    }

    /** Sets each row's height and returns each column's widest cell, by column index. */
    public static Map<Integer, Integer> setRowHeightsGetColumnWidths(JTable table) {
        Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            widths.put(column, 0);
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            int height = 1;
            for (int column = 0; column < table.getColumnCount(); column++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                height = Math.max(height, cell.getPreferredSize().height);
                widths.put(column, Math.max(widths.get(column), cell.getPreferredSize().width));
            }
            table.setRowHeight(row, height);
        }
        return widths;
    }

    /**
     * The side's snippet; where the side has none and shows the difference as deleted, the first
     * other snippet (drawn as deleted); else null.
     */
    public static <S, D extends Difference<S>> S getSourceSnippetToShow(D difference, ComparisonSide side,
                                                                         DeletionPredicate<D> paintAsDeletion) {
        S snippet = difference.getSnippet(side);
        if (snippet != null || !paintAsDeletion.isDeletion(difference, side)) {
            return snippet;
        }
        for (S other : difference.getSnippets()) {
            if (other != null) {
                return other;
            }
        }
        return null;
    }

    /** Draws a line on the left edge of each column in the range. */
    public static void paintMergeColumnSeparators(JTable table, Graphics graphics, IntRange columns) {
        graphics.setColor(Color.GRAY);
        for (int column = columns.getMinimumInteger(); column <= columns.getMaximumInteger()
                && column < table.getColumnCount(); column++) {
            int x = table.getCellRect(0, column, true).x;
            graphics.drawLine(x, 0, x, table.getHeight());
        }
    }

    /** The choice columns in the range take the width of their heading, no more. */
    public static void setMergeColumnWidths(JTable table, IntRange columns) {
        for (int column = columns.getMinimumInteger(); column <= columns.getMaximumInteger()
                && column < table.getColumnCount(); column++) {
            fix(table.getColumnModel().getColumn(column), 60);
        }
    }

    /** The user action column takes the width of its box. */
    public static void setUserActionColumnWidth(JTable table, int column) {
        if (column < table.getColumnCount()) {
            fix(table.getColumnModel().getColumn(column), 90);
        }
    }

    private static void fix(TableColumn column, int width) {
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
    }
}
