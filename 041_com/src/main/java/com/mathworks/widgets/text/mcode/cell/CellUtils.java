package com.mathworks.widgets.text.mcode.cell;

import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.mathworks.widgets.text.mcode.MTree.NULL_NODE;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.CELL_TITLE;

public class CellUtils
{
    private CellUtils() { }

    public static final String TITLE_SYMBOL = "%% ";
    public static final String BULLETED_LIST_SYMBOL = "* ";
    public static final String NUMBERED_LIST_SYMBOL = "# ";

    /**
     * Flattens cells into start and end pairs, e.g. [1, 4] and [5, 9] give {1, 4, 5, 9}.
     */
    public static int[] getCellLocations(String text)
    {
        List<Cell> locsAsList = getCellLocationsAsList(MTree.parse(text).findAsList(MTree.NodeType.CELL_TITLE), text);
        int[] locs = new int[locsAsList.size() * 2];
        int i = 0;
        for (Cell cellInfo : locsAsList)
        {
            locs[i++] = cellInfo.getStartLine();
            locs[i++] = cellInfo.getEndLine();
        }
        return locs;
    }

    /**
     * Every title yields a cell. The first title among its siblings may also yield an implicit
     * cell for what precedes it. Sorting puts that implicit cell before the title's own.
     */
    public static List<Cell> getCellLocationsAsList(List<Node> cellTitles, String text)
    {
        List<Cell> cells = new LinkedList<Cell>();
        List<Integer> blankLines = findBlankLines(text);
        for (Node cell : cellTitles)
        {
            assert cell.getType() == MTree.NodeType.CELL_TITLE;
            cells.add(createCell(cell, blankLines));
            if (isFirstCellBreakInBlock(cell))
            {
                Cell implicitCell = createImplicitCellAbove(cell, blankLines);
                if (implicitCell != null)
                {
                    cells.add(implicitCell);
                }
            }
        }
        Collections.sort(cells);
        return cells;
    }

    private static Cell createImplicitCellAbove(Node node, List<Integer> blankLines)
    {
        if (node.getPrevious() != NULL_NODE)
        {
            // the block starts with other nodes before the first cell title,
            // so build an implicit cell from the first node of the block
            return createCell(getFirstNodeInList(node), blankLines);
        }

        // otherwise the implicit cell covers the blank lines directly above the title
        if (blankLines.contains(node.getStartLine() -1))
        {
            // Example: a title on line 5 with lines 3 and 4 blank gives Cell(3, 4, true).
            int i = node.getStartLine();
            while (blankLines.contains(i-1))
            {
                i--;
            }
            return new Cell(i, node.getStartLine() - 1, true);
        }
        // no blank line above the title, so there is no implicit cell
        return null;
    }

    /**
     * Walks back through previous siblings. It is true when none of them is a cell title.
     */
    private static boolean isFirstCellBreakInBlock(Node node)
    {
        do 
        {
            node = node.getPrevious();
            if (node == NULL_NODE)
                return true;
        } while (node.getType() != CELL_TITLE);
        return false;
    }

    private static Cell createCell(Node cell, List<Integer> blankLines)
    {
        // Any node other than a title starts a cell implicitly.
        boolean isStartImplicit =
            cell.getType() != MTree.NodeType.CELL_TITLE;
        
        int start = cell.getStartLine();
        if (isStartImplicit)
        {
            // skip the line shared with the parent node
            int pos = cell.getParent() == NULL_NODE || cell.getParent().getStartLine() != start ? start : start + 1;
            // move up over any blank lines directly above
            while (blankLines.contains(pos - 1))
            {
                pos--;
            }
            start = pos;
        }

        int end = getCellEnd(cell, blankLines);

        return new Cell(start, end, isStartImplicit);
    }

    /**
     * Returns the earliest sibling. It returns the node itself when it has no previous sibling.
     */
    private static Node getFirstNodeInList(Node node)
    {
        Node prev = node;
        while (node != NULL_NODE)
        {
            prev = node;
            node = prev.getPrevious();
        }
        return prev;
    }

    private static int getCellEnd(Node node, List<Integer> blankLines)
    {
        // move forward until the next node is a cell title
        Node end = node;
        while (end.getNext() != NULL_NODE && end.getNext().getType() != CELL_TITLE)
        {
            end = end.getNext();
        }
        // The potential end is the end of the block that ends the cell
        int potentialEnd = Math.max(end.getStartLine(), end.getEndLine());
        // move up past any comment blocks above ending the cell
        Node prevBlock = end;

        while (prevBlock.getType() == MTree.NodeType.COMMENT && prevBlock.getPrevious() != MTree.NULL_NODE)
        { 
            prevBlock = prevBlock.getPrevious();
            potentialEnd = Math.max(prevBlock.getEndLine(), potentialEnd);
        }
        // check for blank lines after the end of the potential cell
        int pos = potentialEnd;
        // Trailing blank lines join the cell, e.g. an end of 7 with lines 8 and 9 blank becomes 9.
        while (blankLines.contains(pos + 1))
        {
            pos++;
        }
        potentialEnd = pos;

        return potentialEnd;
    }

    /**
     * Returns 1-based numbers of lines holding only whitespace, e.g. "a\n\nb" gives [2].
     */
    private static List<Integer> findBlankLines(String text)
    {
        Pattern newLinePattern = Pattern.compile("^.*$", Pattern.MULTILINE);
        Pattern blankPattern = Pattern.compile("^\\s*$");

        Matcher newlineMatcher = newLinePattern.matcher(text);
        List<Integer> blankLines = new LinkedList<Integer>();
        int pos = 0;
        while (newlineMatcher.find())
        {
            pos++;
            String line = newlineMatcher.group();
            Matcher blankLineMatcher = blankPattern.matcher(line);
            if (blankLineMatcher.matches())
            {
                blankLines.add(pos);
            }
        }
        return blankLines;
    }
}
