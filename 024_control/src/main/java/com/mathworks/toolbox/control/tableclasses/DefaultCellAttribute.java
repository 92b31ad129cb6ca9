package com.mathworks.toolbox.control.tableclasses;

import java.awt.Color;
import java.awt.Font;

/**
 * The span, colours and font of each cell of a table of the given size.
 */
public class DefaultCellAttribute implements CellSpan, ColoredCell, CellFont {
    private final int rowCount;
    private final int columnCount;
    private final int[][][] span;
    private final Color[][] foreground;
    private final Color[][] background;
    private final Font[][] font;

    public DefaultCellAttribute(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        span = new int[rowCount][columnCount][];
        foreground = new Color[rowCount][columnCount];
        background = new Color[rowCount][columnCount];
        font = new Font[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++)
                span[r][c] = new int[] {1, 1, r, c};
    }

    private boolean inside(int row, int column) {
        return row >= 0 && row < rowCount && column >= 0 && column < columnCount;
    }

    public int[] getSpan(int row, int column) {
        if (!inside(row, column))
            return new int[] {1, 1};
        int[] s = span[row][column];
        return new int[] {s[0], s[1]};
    }

    public int[] getAnchor(int row, int column) {
        if (!inside(row, column))
            return new int[] {row, column};
        return new int[] {span[row][column][2], span[row][column][3]};
    }

    public boolean isVisible(int row, int column) {
        return !inside(row, column) || span[row][column][0] > 0;
    }

    public void combine(int[] rows, int[] columns) {
        int r0 = rows[0], c0 = columns[0];
        int nr = rows[rows.length - 1] - r0 + 1, nc = columns[columns.length - 1] - c0 + 1;
        if (!inside(r0, c0) || !inside(r0 + nr - 1, c0 + nc - 1))
            return;
        for (int r = r0; r < r0 + nr; r++)
            for (int c = c0; c < c0 + nc; c++)
                if (span[r][c][0] != 1 || span[r][c][1] != 1)
                    return; // already part of a merged block
        for (int r = r0; r < r0 + nr; r++)
            for (int c = c0; c < c0 + nc; c++)
                span[r][c] = new int[] {0, 0, r0, c0};
        span[r0][c0] = new int[] {nr, nc, r0, c0};
    }

    public void split(int row, int column) {
        if (!inside(row, column))
            return;
        int[] a = getAnchor(row, column);
        int[] s = span[a[0]][a[1]];
        for (int r = a[0]; r < a[0] + s[0]; r++)
            for (int c = a[1]; c < a[1] + s[1]; c++)
                span[r][c] = new int[] {1, 1, r, c};
    }

    public Color getForeground(int row, int column) {
        return inside(row, column) ? foreground[row][column] : null;
    }

    public void setForeground(Color color, int[] rows, int[] columns) {
        set(foreground, color, rows, columns);
    }

    public Color getBackground(int row, int column) {
        return inside(row, column) ? background[row][column] : null;
    }

    public void setBackground(Color color, int[] rows, int[] columns) {
        set(background, color, rows, columns);
    }

    public Font getFont(int row, int column) {
        return inside(row, column) ? font[row][column] : null;
    }

    public void setFont(Font f, int[] rows, int[] columns) {
        set(font, f, rows, columns);
    }

    private <T> void set(T[][] target, T value, int[] rows, int[] columns) {
        for (int r : rows)
            for (int c : columns)
                if (inside(r, c))
                    target[r][c] = value;
    }
}
