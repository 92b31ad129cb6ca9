/*
 * Maps the cell ranges that CellUtils computes from the parsed MTree onto Swing Position objects
 * in a NetBeans BaseDocument, so cell bounds follow later edits. Most public queries first call
 * checkTree, which rebuilds fCells from a valid tree, inserts an implicit whole-document cell when
 * text comes before the first cell, and stretches the furthest-ending cell to the document end.
 * The queries then find the cell holding a caret offset and report 0-based lines or text.
 * storeCurrentCell and isCellSameAsLast share fLastCell to tell whether the caret has entered a
 * different cell.
 */
package com.mathworks.widgets.text.mcode.cell;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public class BaseDocumentCellInfo {

    private final BaseDocument fDoc;
    /**
     * Holds cells in the order CellUtils sorts them, by ascending start line with longer cells
     * first on ties, possibly after an implicit cell at index 0. getCurrentCell relies on this
     * ascending order.
     */
    private List<BaseDocumentCellInfo.BaseDocumentCell> fCells = new ArrayList<BaseDocumentCellInfo.BaseDocumentCell>();
    /**
     * Compared by identity, so any later checkTree rebuild creates new cell objects and
     * isCellSameAsLast then returns false.
     */
    private BaseDocumentCell fLastCell;

    public BaseDocumentCellInfo(final BaseDocument aDoc) {
        assert aDoc != null;
        fDoc = aDoc;
    }

    public BaseDocument getDocument() {
        return fDoc;
    }

    // Cell lines are 0 based
    public int[] getTitleLines() {
        checkTree();
        // Sized for every cell, then trimmed by copyOf to the explicit cells actually written. For
        // example, three cells with one implicit give a length-2 array.
        int[] cellLines = new int[fCells.size()];
        int i = 0;
        for (BaseDocumentCell cell : fCells) {
            if (!cell.fIsImplicit) {
                try {
                    int lineOffset = Utilities.getLineOffset(fDoc, cell.fStartPos.getOffset());
                    cellLines[i++] = lineOffset; // 0 based because line is in document 
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        }
        return Arrays.copyOf(cellLines, i);
    }
    
    // Cell lines are 0 based
    public int[] getAllCellStarts() {
        checkTree();
        // Includes implicit cells, with one entry per cell. Slots left unwritten after a failed
        // lookup stay 0.
        int[] cellLines = new int[fCells.size()];
        int i = 0;
        for (BaseDocumentCell cell : fCells) {
            try {
                int lineOffset = Utilities.getLineOffset(fDoc, cell.fStartPos.getOffset());
                cellLines[i++] = lineOffset;   // 0 based because line is in document 
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        return cellLines;
    }
    
    public int[] getAllCellStartsAndEnds() {
        checkTree();
        // Filled as start/end pairs: [start0, end0, start1, end1, ...].
        int[] cellLines = new int[fCells.size()*2];
        int i = 0;
        for (BaseDocumentCell cell : fCells) {
            try {
                int lineOffset = Utilities.getLineOffset(fDoc, cell.fStartPos.getOffset());
                cellLines[i++] = lineOffset;   // 0 based because line is in document 
                lineOffset = Utilities.getLineOffset(fDoc, cell.fEndPos.getOffset());
                cellLines[i++] = lineOffset;   // 0 based because line is in document 
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        return cellLines;
    }
    
    // We assume that cells are sorted in ascending order and the caret is >= first cell start
    private BaseDocumentCellInfo.BaseDocumentCell getCurrentCell(final int aCaretOffset, final boolean aCheckTree) {
        if (aCheckTree) {
            checkTree();
        }

        BaseDocumentCell result = null;
        for (BaseDocumentCell cell : fCells) {
            int startOffset = cell.fStartPos.getOffset();
            int endOffset = cell.fEndPos.getOffset();
            if (startOffset <= aCaretOffset && endOffset >= aCaretOffset) {
                result = cell;
            }
            if (startOffset > aCaretOffset) {
                break;
            }
        }
        return result;
    }

    // Cell lines are 0 based
    public int getPrevCellStartLine(final int aCaretOffset) {
        BaseDocumentCell currentCell = getCurrentCell(aCaretOffset, true);
        int result = -1;  // bad location
        try {
            if (currentCell != null) {
                // Calculate current cell start line
                int curStartLineOffset = DocumentUtils.getLineStartAfterWhitespace(fDoc, Utilities.getLineOffset(fDoc, currentCell.fStartPos.getOffset()));
                if (aCaretOffset > curStartLineOffset) {
                    result = Utilities.getLineOffset(fDoc, curStartLineOffset);
                }
                else {
                    // indexOf matches by identity, since BaseDocumentCell does not override
                    // equals. The first cell gives -1, so the result stays -1.
                    int prevCellIndex = fCells.indexOf(currentCell) -1;
                    if (prevCellIndex >= 0) {
                        result = Utilities.getLineOffset(fDoc, fCells.get(prevCellIndex).fStartPos.getOffset());
                    }
                }
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        return result;
    }

    // Cell lines are 0 based
    public int getNextCellStartLine(final int aCaretOffset) {
        BaseDocumentCell currentCell = getCurrentCell(aCaretOffset, true);
        int result = -1;  // bad location
        try {
            if (currentCell != null) {
                // Follows list order; the last cell, or a caret in no cell, gives -1.
                int nextCellIndex = fCells.indexOf(currentCell) +1;
                if (nextCellIndex < fCells.size()) {
                    result = Utilities.getLineOffset(fDoc, fCells.get(nextCellIndex).fStartPos.getOffset());
                }
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        return result;
    }

    // Get start and end lines of the current cell (0 based)
    public int[] getStartAndEndOfCell(final int aCaretOffset) {
        BaseDocumentCell currentCell = getCurrentCell(aCaretOffset, true);
        int[] cellLines = null;  // bad location
        try {
            if (currentCell != null) {
                // Returns {startLine, endLine}, both 0-based. The result stays null when the caret
                // is in no cell.
                cellLines = currentCell.getRange(fDoc);
            }
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        return cellLines;
    }

    public String getCellTextAtCaret(final int aCaretOffset) {
        BaseDocumentCell currentCell = getCurrentCell(aCaretOffset, true);
        String result = null;
        try {
            // Reads from the start offset up to, but not including, the end offset.
            result = currentCell == null ? null : fDoc.getText(currentCell.getStartPosition(),currentCell.getLength());
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        return result;
    }

    public BaseDocumentCell getCellAtCaret(final int aCaretOffset)
    {
       BaseDocumentCell currentCell = getCurrentCell(aCaretOffset, true);
       return currentCell == null ? null : currentCell;
    }

    public void storeCurrentCell(final int aCaretOffset) {
        fLastCell = getCurrentCell(aCaretOffset, true);
    }

    public boolean isCellSameAsLast(final int aCaretOffset) {
        // Skips the rebuild so the lookup runs against the same list that storeCurrentCell
        // searched.
        return fLastCell == getCurrentCell(aCaretOffset, false);
    }

    /**
       Checks if the document holds only one cell and that cell is implicit.
       
       @return true if there is only one cell and that cell is implicitly added. false otherwise.
    
     **/
    public boolean isOneImplicitCell() {
        checkTree();  // go get the cells
        return fCells.size() == 1 && fCells.get(0).fIsImplicit;
    }

    private void checkTree() {
        final MTree mTree = MDocumentUtils.getMTree(fDoc);
        if (mTree.isValid() ) {
            try {
                // The full document text is passed so CellUtils can find blank lines. CellUtils
                // line numbers start at 1.
                final List<Cell>locsAsList = CellUtils.getCellLocationsAsList(mTree.findAsList(MTree.NodeType.CELL_TITLE), fDoc.getText(0, fDoc.getLength()));
                // a BadLocationException here means the cells no longer fit the document
                try {
                    // Cleared only after the locations were computed, so a getText failure keeps
                    // the previous cells. A failure partway through the loop leaves only the cells
                    // built so far.
                    fCells.clear();;
                    for (Cell cellInfo : locsAsList) {
                        fCells.add(new BaseDocumentCell(cellInfo, fDoc));
                    }
                } catch (BadLocationException e) {
                    Log.log("Error creating base document cells from regular cells (below). Please geck this diagnostic information and attach the file you are editing.\n");
                    for (Cell cellInfo : locsAsList) {
                        Log.log(cellInfo.toString()+"\n");
                    }
                    Log.logException(e);
                }
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }
            try {
                int firstNonWhite = Utilities.getFirstNonWhiteFwd(fDoc, 0);
                // Inserts a whole-document implicit cell when nothing was found or text precedes
                // the first cell. For example, code at offset 0 with the first title at 40 gets
                // the cell 0..length.
                if (fCells.isEmpty() || fCells.get(0).fStartPos.getOffset() > firstNonWhite) {
                    addCellForWholeFile();
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }

            assert !fCells.isEmpty() : "Should be at least one cell.";

            // Make sure that the last cell has an end position at the end of the document
            int lastCellIndex = 0;
            // Picks the cell with the greatest end offset, the first one on ties. Positions cannot
            // be moved, so that cell is replaced at the same index by one ending at the document
            // length, keeping its start and flag. For example, end 480 in a 500-character document
            // becomes 500.
            for (int i = 1; i < fCells.size(); ++i) {
                if (fCells.get(i).fEndPos.getOffset() > fCells.get(lastCellIndex).fEndPos.getOffset()) {
                    lastCellIndex = i;
                }
            }
            if (fCells.get(lastCellIndex).fEndPos.getOffset() < fDoc.getLength()) {
                final BaseDocumentCell lastCell = fCells.get(lastCellIndex);
                fCells.remove(lastCellIndex);
                try {
                    fCells.add(lastCellIndex,
                               new BaseDocumentCell(lastCell.fStartPos,
                                                    fDoc.createPosition(fDoc.getLength()),
                                                    lastCell.fIsImplicit));
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        }
        else if (fCells.isEmpty() || (fCells.size() == 1 && fCells.get(0).isEmpty())) {
            // MTree is not valid
            fCells.clear();
            addCellForWholeFile();
        }
    }

    private void addCellForWholeFile() {
        try {
            // Marked implicit, so getTitleLines leaves it out.
            fCells.add(0, new BaseDocumentCell(fDoc.createPosition(0), fDoc.createPosition(fDoc.getLength()), true));
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Stores Positions rather than ints, so offsets shift with document edits made after
     * checkTree.
     */
    public static class BaseDocumentCell {
        private final Position fStartPos;
        private final Position fEndPos;
        private final boolean fIsImplicit;

        private BaseDocumentCell(final Cell aCellInfo,
                                 final BaseDocument aDoc) throws BadLocationException {
            // Subtracting 1 turns CellUtils' 1-based lines into 0-based rows. The cell runs from
            // the start of its first row to the end of its last row. For example, Cell [3, 7]
            // spans rows 2 to 6.
            this(aDoc.createPosition(Utilities.getRowStartFromLineOffset(aDoc, aCellInfo.getStartLine() - 1)),
                 aDoc.createPosition(DocumentUtils.getRowEndFromLine(aDoc, aCellInfo.getEndLine() - 1)),
                 aCellInfo.isStartImplicit());
        }

        private BaseDocumentCell(final Position aStartPos, final Position aEndPos, final boolean aIsImplicit) {
            fStartPos = aStartPos;
            fEndPos = aEndPos;
            fIsImplicit = aIsImplicit;
        }

        private boolean isEmpty() {
            // True when both offsets coincide, as for the whole-document cell of an empty document
            // (0 and 0).
            return fStartPos.getOffset() == fEndPos.getOffset();
        }

        private int[] getRange(final BaseDocument aDoc) throws BadLocationException {
            return new int[] {Utilities.getLineOffset(aDoc, fStartPos.getOffset()),
                              Utilities.getLineOffset(aDoc, fEndPos.getOffset())};
        }

        public int getStartPosition() {
            return fStartPos.getOffset();
        }

        public int getLength() {
            return fEndPos.getOffset() - fStartPos.getOffset();
        }
    }
}
