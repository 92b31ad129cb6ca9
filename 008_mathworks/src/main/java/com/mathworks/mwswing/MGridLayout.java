package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Grid layout that fills cells row by row. Widths and heights can vary per column or row, and
 * spare or missing space goes either to one column or row or is spread over all. The flag
 * constants use bits 16 and up; the low 16 bits of the constraint hold the 1-based column to
 * expand, with 0 meaning all columns.
 */
public class MGridLayout implements LayoutManager
{
    //
    // Specify how container width or height is determined.
    //
    /** One size fits all components. (Used when width/height is automatically determined.) */
    public static final int ONE_SIZE_FITS_ALL = 0x00000;
    /** Each column has its own width. (Used when width or height is automatically determined.) */
    public static final int COLUMN_VARIABLE = 0x10000;
    /** Each row has its own height. (Used when width or height is automatically determined.) */
    public static final int ROW_VARIABLE = 0x20000;
    /** Each grid cell can take on a different width and height, equivalent to {@code COLUMN_VARIABLE | ROW_VARIABLE}. (Used when width or height is automatically determined.) */
    public static final int GRID_VARIABLE = COLUMN_VARIABLE | ROW_VARIABLE;

    //
    // Specify that a column to resize if available space created by "shrink-to-fit"
    // Any column index (starting at one) can be used, 0 for none; a larger index selects the last column.
    // Can also specify "how exact the fit is," [0..100].
    // With 0 being far away, 100 being exactly like grid.  Default is 100.
    //
    /** Expand column to resize (stretch) columns to fill their container's width. */
    public static final int EXPAND_COLUMN = 0x50000;

    /** Expand row to resize rows to fill their container's height. */
    private static final int EXPAND_ROW = 0xA0000;

    private int     fHgap, fVgap;
    private int     fRows, fCols;
    private int     fGridConstraint;
    /**
     * -1 turns alignment off for that axis, and components are then stretched to fill their cells.
     */
    private float   fColAlign = -1F, fRowAlign = -1F;
    /**
     * Where given, the per-column and per-row arrays override the single values for the first
     * length columns or rows.
     */
    private float[] fColAlignments;
    private float[] fRowAlignments;

    /**
     * Sizes from the last measure. They are reused between calls and allocated only when that axis
     * is variable.
     */
    private int[]   fHeights, fWidths;
    private int     fColFit, fRowFit;
    /**
     * 1-based row index; 0 spreads spare height over all rows.
     */
    private int     fExpandRow;

    /**
     * Create a new <code>MGridLayout</code> object that uses exactly the specified number 
     * of rows and columns.
     *
     * @param   rows    the rows, helpful when (cols == 0). Cannot be zero unless (cols !=0).
     * @param   cols    the columns, helpful when (rows == 0). Cannot be zero unless (rows !=0).
     */
    public MGridLayout(int rows, int cols)
    {
        this(rows, cols, 0, 0);
    }

    /**
     * Create a new <code>MGridLayout</code> object that uses exactly the specified number 
     * of rows and columns, with a specified width or height resource.
     *
     * @param   rows    the rows, helpful when (cols == 0)
     * @param   cols    the columns, helpful when (rows == 0)
     * @param   hgap    horizontal inset
     * @param   vgap    vertical inset
     */
    public MGridLayout(int rows, int cols, int hgap, int vgap)
    {
        // With both counts zero there is nothing to derive the other dimension from.
        if (rows == 0 && cols == 0)
        {
            throw new IllegalArgumentException("invalid rows,cols");
        }

        fRows = rows;
        fCols = cols;
        fHgap = hgap;
        fVgap = vgap;
        // 0xF0000: variable widths and heights with both expansions on. Column index 0 spreads
        // extra width over all columns.
        fGridConstraint = GRID_VARIABLE | EXPAND_COLUMN | EXPAND_ROW;
        fColFit = 100;
        fRowFit = 100;
    }

    /**
     * Create a new <code>MGridLayout</code> object that uses exactly the specified number 
     * of rows and columns, with a specified width or height resource.
     *
     * @param   rows              the rows, helpful when (cols == 0)
     * @param   cols              the columns, helpful when (rows == 0)
     * @param   hgap              horizontal inset
     * @param   vgap              vertical inset
     * @param   gridConstraint   one of MGridLayout.ONE_SIZE_FITS_ALL or MGridLayout.*VARIABLE
     */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int gridConstraint)
    {
        this(rows, cols, hgap, vgap, gridConstraint, null, null);
    }

    /**
     * <p>Create a new <code>MGridLayout</code> object that uses exactly the specified 
     * number of rows and columns, with a specified width or height resource.</p>
     * 
     * <p>If (cols == 0), the number of columns uses the information specified in (rows). 
     * If (rows == 0), the number of rows uses the information specified in (cols).</p>
     * 
     * <p>The specified gridConstraint argument should have at least one of the following:
     * MGridLayout.ONE_SIZE_FITS_ALL, MGridLayout.COLUMN_VARIABLE, 
     * MGridLayout.ROW_VARIABLE, or MGridLayout.GRID_VARIABLE.</p>
     *
     * @param rows              the rows, helpful when (cols == 0)
     * @param cols              the columns, helpful when (rows == 0)
     * @param hgap              horizontal inset
     * @param vgap              vertical inset
     * @param gridConstraint    one of MGridLayout.ONE_SIZE_FITS_ALL or MGridLayout.*VARIABLE
     * @param colAlignment      single float to align all columns or null or 
     *                          float[] to align each column
     * @param rowAlignment      single float to align all rows or null or 
     *                          float[] to align each row
     */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int gridConstraint, Object colAlignment, Object rowAlignment)
    {
        if (rows == 0 && cols == 0)
        {
            throw new IllegalArgumentException("invalid rows,cols");
        }

        fRows = rows;
        fCols = cols;
        fHgap = hgap;
        fVgap = vgap;
        // ROW_VARIABLE | EXPAND_COLUMN is 0x70000. A negative value, or any value with the 0x80000
        // bit (which EXPAND_ROW carries), resets the whole constraint to ONE_SIZE_FITS_ALL, column
        // index included. Row expansion can only be turned on through setExpandRow.
        if (gridConstraint < 0 || (gridConstraint & 0xF0000) > (ROW_VARIABLE | EXPAND_COLUMN))
        {
            gridConstraint = ONE_SIZE_FITS_ALL;
        }
        fGridConstraint = gridConstraint;
        fColFit = 100;
        fRowFit = 100;
      
        if (colAlignment != null)
        {
            // A single Float is clamped to [0,1] and applies to every column. Any other type is
            // ignored and leaves alignment off.
            if (colAlignment instanceof Float)
            {
                fColAlign = ((Float) colAlignment).floatValue();
                if (fColAlign < 0)
                {
                    fColAlign = 0f;
                }
                else if (fColAlign > 1)
                {
                    fColAlign = 1f;
                }
            }
            else if (colAlignment instanceof float[])
            {
                // With an array, columns past its end align at 0. The caller's array is kept as
                // given and clamped in place.
                fColAlign = 0;
                fColAlignments = (float[]) colAlignment;
                for (int i = 0; i < fColAlignments.length; i++)
                {
                    if (fColAlignments[i] < 0)
                    {
                        fColAlignments[i] = 0;
                    }
                    else if (fColAlignments[i] > 1)
                    {
                        fColAlignments[i] = 1;
                    }
                }
            }
        }
        // Same rules as for columns: a Float is clamped, and an array is kept and clamped in
        // place, with rows past its end aligned at 0.
        if (rowAlignment != null)
        {
            if (rowAlignment instanceof Float)
            {
                fRowAlign = ((Float) rowAlignment).floatValue();
                if (fRowAlign < 0)
                {
                    fRowAlign = 0;
                }
                else if (fRowAlign > 1)
                {
                    fRowAlign = 1;
                }
            }
            else if (rowAlignment instanceof float[])
            {
                fRowAlign = 0;
                fRowAlignments = (float[]) rowAlignment;
                for (int i = 0; i < fRowAlignments.length; i++)
                {
                    if (fRowAlignments[i] < 0)
                    {
                        fRowAlignments[i] = 0;
                    }
                    else if (fRowAlignments[i] > 1)
                    {
                        fRowAlignments[i] = 1;
                    }
                }
            }
        }
    }

    /**
     * <p>Set the column shrink-to-fit resize factor.</p>
     * 
     * <p>Using a value of 0 means that no resize will occur.
     * Using a value of 100 means resize will be perfect.</p>
     * 
     * <p>For example, if the grid contains：</p>
     * <pre>
@startuml

    object ComboBox1
    object EditText1
    object Button1

@enduml
     * </pre>
     * <p>The factor sets how the width of "EditText displays on the screen. If it is 100, 
     * the EditText component will fill the grid and display as follows：</p>
     * <pre>
@startuml

object Button1
object ComboBox1
object "___________________" as EditText1 {
line
}

@enduml
     * </pre>
     * <p>If the factor is set to 20, the EditText will display as follows：</p>
     * <pre>
@startuml

object Button1
object ComboBox1
object "_______" as EditText1 {
line
}

@enduml
     * </pre>
     * 
     * @param   colFit    factor [0..100]
     */
    public void setColFit(int colFit)
    {
        // Matters only when preferred widths overflow the container. The expand column first gives
        // up (100 - colFit)% of its width, capped at the overflow. For example, colFit 20 on a
        // 150-pixel column gives up to 120 pixels.
        if (colFit < 0)
        {
            colFit = 0;
        }
        else if (colFit > 100)
        {
            colFit = 100;
        }
        fColFit = colFit;
    }

    /**
     * <p>Set the row shrink-to-fit resize factor.</p>
     * 
     * <p>Using a value of 0 means that no resize will occur.
     * Using a value of 100 means resize will be perfect.</p>
     *
     * @param   rowFit  factor [0..100]
     */
    public void setRowFit(int rowFit)
    {
        // Same as setColFit, applied to the height of the expand row.
        if (rowFit < 0)
        {
            rowFit = 0;
        }
        else if (rowFit > 100)
        {
            rowFit = 100;
        }
        fRowFit = rowFit;
    }

    /**
     * <p>Set the row which can shrink or expand to fill unused space.</p>
     * 
     * <p>For example, if the grid contains：</p>
     * <pre>
@startuml

    object ComboBox1
    object Panel1 {
- Label1
- Button2
- Label2
}
    object Button3
    object Label3

@enduml
     * </pre>
     * <p>When you expand this grid, the Panel will use extra space. The display will look like this:</p>
     * <pre>
@startuml

object ComboBox1
object Panel1 {
- Label1
- Button2
- Label2

}
object Button3
object Label3

@enduml
     * </pre>
     * 
     * @param   expandRow   row index (starting at one), 0 to spread over all rows, negative to disable
     */
    public void setExpandRow(int expandRow)
    {
        // EXPAND_ROW includes the ROW_VARIABLE bit. A negative value therefore also turns off
        // per-row heights, and any other value turns them on.
        if (expandRow < 0)
        {
            expandRow = 0;
            fGridConstraint &= ~ EXPAND_ROW;
        }
        else
        {
            fGridConstraint |= EXPAND_ROW;
        }
        this.fExpandRow = expandRow;
    }

    /**
     * Do nothing.  Component-specific properties aren't supported.
     * 
     * @param   comp        string
     * @param   component   component
     */
    public void addLayoutComponent(String comp, Component component)
    {
    }

    /**
     * Do nothing.
     */
    public void removeLayoutComponent(Component component)
    {
    }

    /**
     * Measures preferred or minimum sizes and, as a side effect, fills fWidths and fHeights, which
     * layoutContainer reads afterwards. Components are taken row-major: index = row * cols +
     * column.
     */
    private Dimension calcLayoutSize(Container container, boolean preferred)
    {
        synchronized (container.getTreeLock())
        {
            int rows = fRows;
            int cols = fCols;
            int ncomponents = container.getComponentCount();
            // A positive row count wins and fCols is ignored. For example, 7 components in 3 rows
            // give (7 + 2) / 3 = 3 columns.
            if (rows > 0)
            {
                cols = (ncomponents + rows - 1) / rows;
            }
            else
            {
                rows = (ncomponents + cols - 1) / cols;
            }
            int maxHeight = 0;
            int maxWidth = 0;
            int sumWidth = 0;
            int sumHeights = 0;
            boolean variableRows = (fGridConstraint & ROW_VARIABLE) == ROW_VARIABLE;
            boolean variableCols = (fGridConstraint & COLUMN_VARIABLE) == COLUMN_VARIABLE;
            // Arrays are reused and zeroed when the length still matches, because the loop below
            // only raises entries towards a maximum.
            if (variableCols && (fWidths == null || fWidths.length != cols))
            {
                fWidths = new int[cols];
            } 
            else 
            {
                if (fWidths != null)
                {
                    for (int i = 0; i < cols; i++)
                    {
                        fWidths[i] = 0;
                    }
                }
            }
            if (variableRows && (fHeights == null || fHeights.length != rows))
            {
                fHeights = new int[rows];
            } 
            else 
            {
                if (fHeights != null)
                {
                    for (int i = 0; i < rows; i++)
                    {
                        fHeights[i] = 0;
                    }
                }
            }

            int i;
            int k;
            // k is the exclusive end index for the current column. It grows by one per column
            // until it reaches the component count, so a short last row is skipped in the columns
            // it lacks. For example, 7 components in 3 x 3 give columns {0,3,6}, {1,4}, {2,5}.
            if (ncomponents - cols >= 0 && ncomponents >= rows)
            {
                k = cols * (rows - 1);
            }
            else
            {
                k = ncomponents - 1;
            }
            for (i = 0; i < cols; i++)
            {
                int colWidth = 0;
                if (k < ncomponents)
                {
                    k++;
                }
                for (int j = i, sizeIdx2 = 0; j < k; j += cols, sizeIdx2++)
                {
                    Component comp = container.getComponent(j);
                    Dimension d;
                    if (preferred)
                    {
                        d = comp.getPreferredSize();
                    }
                    else
                    {
                        d = comp.getMinimumSize();
                    }

                    if (d.width > colWidth)
                    {
                        colWidth = d.width;
                    }

                    // sizeIdx2 is the row. Without per-row heights, one maximum serves all rows.
                    if (fHeights != null)
                    {
                        if (d.height > fHeights[sizeIdx2])
                        {
                            fHeights[sizeIdx2] = d.height;
                        }
                    }
                    else if (d.height > maxHeight)
                    {
                        maxHeight = d.height;
                    }
                }
                sumWidth += colWidth;
                maxWidth = Math.max(maxWidth, colWidth);
                if (fWidths != null)
                {
                    if (colWidth > fWidths[i])
                    {
                        fWidths[i] = colWidth;
                    }
                }
            }
            if (variableRows)
            {
                sumHeights = 0;
                for (i = 0; i < rows; i++)
                {
                    sumHeights += fHeights[i];
                }
            }
            else
            {
                sumHeights = rows * maxHeight;
            }

            // Uniform columns all take the widest column's width.
            if (!variableCols)
            {
                sumWidth = cols * maxWidth;
            }

            Insets insets = container.getInsets();
            // Gaps fall only between cells, so n cells need n - 1 gaps.
            Dimension result = new Dimension(insets.left + insets.right + sumWidth + (cols - 1) * fHgap, insets.top
                + insets.bottom
                + sumHeights
                + (rows - 1)
                * fVgap);
            return result;
        }
    }

    /**
     * Returns the preferred dimensions for this layout given the components
     * in the specified target container.
     *
     * @param target the component which needs to be laid out
     */
    public Dimension preferredLayoutSize(Container target)
    {
        return calcLayoutSize(target, true);
    }

    /**
     * Returns the minimum dimensions needed to layout the components
     * contained in the specified target container.
     *
     * @param target the component which needs to be laid out
     */
    public Dimension minimumLayoutSize(Container target)
    {
        return calcLayoutSize(target, false);
    }

    /**
     * Adjusts arr so its entries plus (len - 1) gaps add up to size. expandLast is the 1-based
     * entry that absorbs the change; 0 spreads it over all entries, and values above len select
     * the last entry.
     */
    private void resizeForFit(int []arr, int gap, int expandLast, int fitPerCent, int len, int size)
    {
        if (expandLast > len)
        {
            expandLast = len;
        }

        int sum = 0;
        for (int i = 0; i < arr.length; i++)
        {
            sum += arr[i];
        }
        sum += (len - 1) * gap;
        // Overflow. Example: {100, 200}, gap 10, size 250, expandLast 0. The sum is 310 and the
        // overflow 60; the entries lose 19 and 39, and the last entry loses the 2 left over,
        // giving {81, 159} + 10 = 250.
        if (sum > size)
        {
            int sizeShrink = 0;
            int idx = expandLast;
            if (idx > 0)
            {
                sizeShrink = (100 - fitPerCent) * arr[idx - 1] / 100;
                // The expand entry is never shrunk by more than the overflow.
                if (sum - sizeShrink <= size)
                {
                    sizeShrink = sum - size;
                }

                arr[idx - 1] -= sizeShrink;
            }
            int divRemainder = 0;
            int add = sum - size - sizeShrink;
            if (add > 0)
            {
                int i;
                int adjustedSum = 0;
                for (i = 0; i < len; i++)
                {
                    // Carrying the remainder stops rounding from drifting. The divisor includes
                    // the gaps, so the total removed falls short, and the shortfall comes off the
                    // last entry.
                    int scaled = (arr[i] * add + divRemainder);
                    int addSize = scaled / sum;
                    arr[i] -= addSize;
                    adjustedSum += addSize;
                    divRemainder = scaled % sum;
                }
                if (i > 0 && adjustedSum < add)
                {
                    arr[i - 1] -= (add - adjustedSum);
                }
            }
        }
        else if (sum < size)
        {
            int idx = expandLast;
            int add = size - sum;
            if (idx == 0)
            {
                int divRemainder = 0;
                // Spare space. If sizes and gaps are all zero, nothing is spread. Example: {100,
                // 200}, gap 10, size 340 adds 9 and 20, plus 1 left over to the last entry, giving
                // {109, 221}.
                if (sum > 0)
                {
                    int i;
                    int adjustedSum = 0;
                    for (i = 0; i < len; i++)
                    {
                        int scaled = (arr[i] * add + divRemainder);
                        int addSize = scaled / sum;
                        arr[i] += addSize;
                        adjustedSum += addSize;
                        divRemainder = scaled % sum;
                    }
                    if (i > 0 && adjustedSum < add)
                    {
                        arr[i - 1] += (add - adjustedSum);
                    }
                }
            }
            else
            {
                // A single expand entry takes all the spare space.
                arr[idx - 1] += add;
            }
        }
    }

    /**
     * Lays out the container. This method lets each component take
     * its preferred size by reshaping the components in the
     * target container in order to satisfy the alignment of
     * this MGridLayout object.
     *
     * @param parent the component being laid out
     * @see Container
     */
    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            int nComps = parent.getComponentCount();

            if (nComps == 0)
            {
                return;
            }

            int rows = fRows;
            int cols = fCols;
            if (rows > 0)
            {
                cols = (nComps + rows - 1) / rows;
            }
            else
            {
                rows = (nComps + cols - 1) / cols;
            }

            Insets insets = parent.getInsets();
            Dimension size = parent.getSize();
            int w = size.width - (insets.left + insets.right);
            int h = size.height - (insets.top + insets.bottom);
            // With no components or no room inside the insets, components keep their current
            // bounds.
            if (w == 0 || h == 0)
            {
                return;
            }

            if ((fGridConstraint & COLUMN_VARIABLE) == COLUMN_VARIABLE)
            {
                // Fills fWidths with preferred widths. The expand column index comes from the low
                // 16 bits of the constraint.
                calcLayoutSize(parent, true);
                if ((fGridConstraint & EXPAND_COLUMN) == EXPAND_COLUMN)
                {
                    resizeForFit(fWidths, fHgap, fGridConstraint & 0xFFFF, fColFit, cols, w);
                }
            }
            else
            {
                // Uniform columns. For example, inner width 310 with 3 columns and hgap 5 gives
                // (310 - 10) / 3 = 100 each.
                w = (w - (cols - 1) * fHgap) / cols;
            }

            if ((fGridConstraint & ROW_VARIABLE) == ROW_VARIABLE)
            {
                int i, j;
                int k;
                if (nComps - cols >= 0 && nComps >= rows)
                {
                    k = cols * (rows - 1);
                }
                else
                {
                    k = nComps - 1;
                }
                // Each component gets its column width before heights are measured, so a preferred
                // height that depends on width is taken at the width it will receive.
                for (i = 0; i < cols; i++)
                {
                    if (fWidths != null)
                    {
                        w = fWidths[i];
                    }

                    if (k < nComps)
                    {
                        k++;
                    }
                    for (j = i; j < k; j += cols)
                    {
                        Component comp = parent.getComponent(j);
                        comp.setSize(w, h);
                    }
                }
                // Measuring with COLUMN_VARIABLE off and fWidths null leaves the fitted widths
                // alone; otherwise calcLayoutSize would overwrite them with raw preferred widths.
                // Only the COLUMN_VARIABLE bit is restored afterwards.
                int saveGridConstraint = fGridConstraint;
                int[] saveWidths = fWidths;
                fGridConstraint &= ~COLUMN_VARIABLE;
                fWidths = null;
                calcLayoutSize(parent, true);
                fWidths = saveWidths;
                fGridConstraint |= saveGridConstraint & COLUMN_VARIABLE;

                if ((fGridConstraint & EXPAND_ROW) == EXPAND_ROW)
                {
                    resizeForFit(fHeights, fVgap, fExpandRow, fRowFit, rows, h);
                }
            }
            else
            {
                // Uniform rows, computed the same way as uniform columns.
                h = (h - (rows - 1) * fVgap) / rows;
            }

            int k;
            if (nComps - cols >= 0 && nComps >= rows)
            {
                k = cols * (rows - 1);
            }
            else
            {
                k = nComps - 1;
            }

            // Alignment applies when either axis has a value of 0 or more. The plain path
            // stretches every component to its cell.
            if (fColAlign >= 0 || fRowAlign >= 0)
            {
                doLayoutAndAlign(parent, insets, w, h, cols, rows, k);
            }
            else
            {
                int x = insets.left;
                for (int i = 0; i < cols; i++)
                {
                    int y = insets.top;
                    if (fWidths != null)
                    {
                        w = fWidths[i];
                    }

                    if (k < nComps)
                    {
                        k++;
                    }
                    for (int j = i, sizeIdx = 0; j < k; j += cols, sizeIdx++)
                    {
                        if (fHeights != null)
                        {
                            h = fHeights[sizeIdx];
                        }

                        Component comp = parent.getComponent(j);
                        comp.setSize(w, h);
                        comp.setLocation(x, y);
                        y += h + fVgap;
                    }
                    x += w + fHgap;
                }
            }
        }
    }

    /**
     * Same walk as the plain layout, but a component smaller than its cell keeps its preferred
     * size and is offset by alignment times free space. For example, cell 100, preferred 40 and
     * alignment 0.5 give offset 30 and width 40.
     */
    private void doLayoutAndAlign(Container parent, Insets insets, int w, int h, int cols, int rows, int k)
    {
        int nComps = parent.getComponentCount();

        final int colAlignLen = fColAlignments != null ? fColAlignments.length : 0;
        final int rowAlignLen = fRowAlignments != null ? fRowAlignments.length : 0;

        int x = insets.left;
        for (int i = 0; i < cols; i++)
        {
            int y = insets.top;
            if (fWidths != null)
            {
                w = fWidths[i];
            }

            if (k < nComps)
            {
                k++;
            }
            final float colAlign;
            // The per-column value comes first, then the single value. At -1 the column stays
            // stretched.
            if (i < colAlignLen)
            {
                colAlign = fColAlignments[i];
            }
            else
            {
                colAlign = fColAlign;
            }
            for (int j = i, sizeIdx = 0; j < k; j += cols, sizeIdx++)
            {
                if (fHeights != null)
                {
                    h = fHeights[sizeIdx];
                }

                float rowAlign;
                if (sizeIdx < rowAlignLen)
                {
                    rowAlign = fRowAlignments[sizeIdx];
                }
                else
                {
                    rowAlign = fRowAlign;
                }

                Component comp = parent.getComponent(j);
                Dimension d = comp.getPreferredSize();
                final int cx;   // x coordinate
                final int cy;   // y coordinate
                final int cw;   // width
                final int ch;   // height

                // A component as wide as its cell or wider gets exactly the cell width.
                if (d.width < w && colAlign >= 0)
                {
                    cx = x + (int) (colAlign * (w - d.width));
                    cw = d.width;
                }
                else
                {
                    cx = x;
                    cw = w;
                }

                if (d.height < h && rowAlign >= 0)
                {
                    cy = y + (int) (rowAlign * (h - d.height));
                    ch = d.height;
                }
                else
                {
                    cy = y;
                    ch = h;
                }

                comp.setSize(cw, ch);
                comp.setLocation(cx, cy);
                // The position always advances by the full cell, whatever size the component was
                // given.
                y += h + fVgap;
            }
            x += w + fHgap;
        }
    }

    /**
     * Return the string representation of the calling object.
     * @return   string representation.
     */
    public String toString()
    {
        // The constraint is printed in hex; the four-argument default shows as "f0000".
        return getClass().getName() + "[hgap=" + fHgap + ",vgap=" + fVgap + ",rows="
            + fRows
            + ",cols="
            + fCols
            + ",gridConstraint="
            + Integer.toHexString(fGridConstraint)
            + "]";
    }
}
