/*
 * Immutable record of a cell's first and last line and whether its start is implicit, ordered for
 * sorting.
 */
package com.mathworks.widgets.text.mcode.cell;

public class Cell implements Comparable<Cell>
{
    private final int fStartLine;
    private final int fEndLine;
    private final boolean fIsImplicit;
    Cell(final int startLine, final int endLine, final boolean isImplicit)
    {
        fStartLine = startLine;
        fEndLine = endLine;
        fIsImplicit = isImplicit;
    }
    public int getStartLine()
    {
        return fStartLine;
    }
    public int getEndLine()
    {
        return fEndLine;
    }
    public boolean isStartImplicit()
    {
        return fIsImplicit;
    }
    /**
     * Sorts by ascending start line. On equal starts the larger end comes first, so an enclosing
     * cell precedes a nested one, e.g. [3,9] before [3,5].
     */
    public int compareTo(Cell other)
    {
        if (fStartLine == other.getStartLine())
            return fEndLine > other.getEndLine() ? -1 : fEndLine == other.getEndLine() ? 0 : 1;
        return fStartLine < other.getStartLine() ? -1 : 1;
    }
    public String toString()
    {
        return "Cell [" + (fStartLine + ", " + fEndLine + "], isImplicit=" + fIsImplicit);
    }
}
