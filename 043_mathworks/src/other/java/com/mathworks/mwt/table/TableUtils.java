/*
 * Static helpers shared by the table classes: sorted insertion into an IntBuffer, automatic header
 * labels, counting trailing rows or columns that fit the view, selection-modifier decoding, and
 * keyboard movement of the selection or active cell. Each method reads or changes only the Table
 * or buffer passed in and keeps no state of its own. arrowKeyNav moves a single selected cell,
 * while navToNextCell steps the active cell through a multi-cell selection and hands single-cell
 * cases to arrowKeyNav.
 */
package com.mathworks.mwt.table;

import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class TableUtils {
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
        "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    private static final int TREE_INDENT = 24;

    /**
     * Linear scan to the first element not ordered before value, so an equal value goes ahead of
     * existing equals: inserting 3 into increasing [1, 3, 5] gives [1, 3, 3, 5]. The list must
     * already be ordered the same way.
     */
    static void insertSorted(int value, IntBuffer list, boolean increasing) {
        int index = 0;
        if (increasing) {
            for (; index < list.length() && list.getAt(index) < value; index++) {

            }
        } else {
            for (; index < list.length() && list.getAt(index) > value; index++) {

            }
        }
        list.insert(index, value);
    }

    static int getTreeIndent() {
        return TREE_INDENT;
    }

    /**
     * Header type 1 gives pos itself, 2 gives pos + 1, 3 gives letters; 0 and any other type give
     * null.
     */
    static String buildAutoLabel(int headerType, int pos) {
        String result = null;
        switch (headerType) {
        case 1:
            result = "" + pos;
            break;
        case 2:
            result = "" + (pos + 1);
            break;
        case 3:
            result = buildLetterString(pos);
        case 0:
        }
        return result;
    }

    /**
     * Bijective base-26 letters: 0 is A, 25 is Z, 26 is AA, 701 is ZZ and 702 is AAA, each loop
     * step prepending the letter for curPos / 26 - 1. A negative pos yields null.
     */
    private static String buildLetterString(int pos) {
        String str = null;
        if (pos >= 0) {
            int length = LETTERS.length;
            int curPos = pos;
            str = LETTERS[pos % length];
            while (curPos / length > 0) {
                curPos = curPos / length - 1;
                str = LETTERS[curPos % length] + str;
            }
        }
        return str;
    }

    /**
     * Adds column widths from the right while the sum stays below the content width less the row
     * header width; five 100-pixel columns in 250 pixels fit columns 4 and 3, stop at 2, and
     * return 2. A last column at least as wide as the space returns cols - 1, and one or no column
     * returns 0.
     */
    protected static int getLastCol(Table table) {
        int last = 0;
        int cols = table.getData().getWidth();
        if (cols > 1) {
            int allocWidth = table.getContentBounds().width - table.getRowOptions().getHeaderWidth();
            int krc = 1;
            int usedWidth = table.getColumnWidth(cols - krc);
            if (usedWidth >= allocWidth) {
                last = cols - 1;
            } else {
                for (krc = 2; krc < cols && usedWidth + table.getColumnWidth(cols - krc) < allocWidth; usedWidth += table
                    .getColumnWidth(cols - krc), krc++) {

                }
                last = cols - krc;
            }
        }
        return last;
    }

    /**
     * Same scan as getLastCol over row heights, less the column header height.
     */
    protected static int getLastRow(Table table) {
        int last = 0;
        int rows = table.getData().getHeight();
        if (rows > 1) {
            int allocHeight = table.getContentBounds().height - table.getColumnOptions().getHeaderHeight();
            int krc = 1;
            int usedHeight = table.getRowHeight(rows - krc);
            if (usedHeight >= allocHeight) {
                last = rows - 1;
            } else {
                for (krc = 2; krc < rows && usedHeight + table.getRowHeight(rows - krc) < allocHeight; usedHeight += table
                    .getRowHeight(rows - krc), krc++) {

                }
                last = rows - krc;
            }
        }
        return last;
    }

    /**
     * Shift gives 1 and wins over the others; Meta when the appearance code is 0, or Ctrl, gives
     * 2; no modifier gives 0.
     */
    protected static int getSelectionModifier(int modifiers) {
        int mod = 0;
        if ((modifiers & MouseEvent.SHIFT_MASK) != 0) {
            mod = 1;
        } else if (PlatformInfo.getAppearance() == 0 && (modifiers & MouseEvent.META_MASK) != 0) {
            mod = 2;
        } else if ((modifiers & MouseEvent.CTRL_MASK) != 0) {
            mod = 2;
        }
        return mod;
    }

    protected static boolean isMac() {
        return PlatformInfo.getAppearance() == 0;
    }

    /**
     * Acts only when not read-only and stateMask is 0; movement is clamped at the table edges, so
     * an arrow key at an edge still returns true and reselects the same cell. Any other key
     * returns false without touching the table.
     */
    static boolean arrowKeyNav(Table table, int keyCode, int stateMask, boolean readOnly) {
        boolean processed = false;
        int dx = 0;
        int dy = 0;
        if (!readOnly && stateMask == 0) {
            processed = true;
            Point cell = table.getActiveCell();
            switch (keyCode) {
                case KeyEvent.VK_UP : {
                    dx = cell.x;
                    dy = (cell.y == 0) ? 0 : cell.y - 1;
                    break;
                }
                case KeyEvent.VK_DOWN : {
                    dx = cell.x;
                    dy = (cell.y == table.getData().getHeight() - 1) ? cell.y : cell.y + 1;
                    break;
                }
                case KeyEvent.VK_LEFT : {
                    dx = (cell.x == 0) ? 0 : cell.x - 1;
                    dy = cell.y;
                    break;
                }
                case KeyEvent.VK_RIGHT : {
                    dx = (cell.x == table.getData().getWidth() - 1) ? cell.x : cell.x + 1;
                    dy = cell.y;
                    break;
                }
                default : {
                    processed = false;
                }
            }
            // The editing cell is committed before select moves the selection away from it.
            if (processed) {
                table.commitEditingCell();
                table.select(dy, dx);
            }
        }
        return processed;
    }

    /**
     * Moves activeCell in place one step within the selection rectangle that holds it, row by row
     * for dx and column by column for dy, with dx taking precedence. A single 1x1 rectangle goes
     * to arrowKeyNav instead; with several rectangles, an active cell outside all of them returns
     * false.
     */
    static boolean navToNextCell(Table table, Rectangle[] selection, Point activeCell, int dy, int dx) {
        boolean processed = false;
        if (selection != null && activeCell != null) {
            int recNdx = 0;
            Rectangle rect = null;
            if (selection.length == 1) {
                rect = selection[0];
                if (rect.width == 1 && rect.height == 1) {
                    if (dx > 0) {
                        return arrowKeyNav(table, KeyEvent.VK_RIGHT, 0, false);
                    } else if (dx < 0) {
                        return arrowKeyNav(table, KeyEvent.VK_LEFT, 0, false);
                    } else if (dy > 0) {
                        return arrowKeyNav(table, KeyEvent.VK_DOWN, 0, false);
                    } else if (dy < 0) {
                        return arrowKeyNav(table, KeyEvent.VK_UP, 0, false);
                    }
                }
            } else if (selection.length > 1) {
                for (recNdx = 0; recNdx < selection.length
                    && !(activeCell.x >= selection[recNdx].x && activeCell.x < selection[recNdx].x
                        + selection[recNdx].width
                        && activeCell.y >= selection[recNdx].y && activeCell.y < selection[recNdx].y
                        + selection[recNdx].height); recNdx++) {

                }
            }
            if (recNdx < selection.length) {
                rect = selection[recNdx];
                int x = activeCell.x;
                int y = activeCell.y;
                // Passing the right edge goes to the next row's first column, and passing the
                // bottom row goes to the next rectangle's top-left, cycling to the first; in a 2x2
                // rectangle at 0,0, moving right from (1,0) gives (0,1) and from (1,1) gives
                // (0,0).
                if (dx != 0) {
                    x += dx;
                    if (x >= rect.x + rect.width) {
                        y++;
                        if (y == rect.y + rect.height) {
                            recNdx++;
                            if (recNdx == selection.length) {
                                recNdx = 0;
                            }
                            rect = selection[recNdx];
                            y = selection[recNdx].y;
                        }
                        x = rect.x;
                    } else if (x < rect.x) {
                        y--;
                        if (y < rect.y) {
                            recNdx--;
                            if (recNdx < 0) {
                                recNdx = selection.length - 1;
                            }
                            rect = selection[recNdx];
                            y = rect.y + rect.height - 1;
                        }
                        x = rect.x + rect.width - 1;
                    }
                } else {
                    y += dy;
                    if (y >= rect.y + rect.height) {
                        x++;
                        if (x == rect.x + rect.width) {
                            recNdx++;
                            if (recNdx == selection.length) {
                                recNdx = 0;
                            }
                            rect = selection[recNdx];
                            x = rect.x;
                        }
                        y = rect.y;
                    } else if (y < rect.y) {
                        x--;
                        if (x < rect.x) {
                            recNdx--;
                            if (recNdx < 0) {
                                recNdx = selection.length - 1;
                            }
                            rect = selection[recNdx];
                            x = rect.x + rect.width - 1;
                        }
                        y = rect.y + rect.height - 1;
                    }
                }
                // The old cell is repainted here only when getEditingCell reports -2 in either
                // coordinate; the new cell is repainted after the edit is committed.
                if (table.getEditingCell().x == -2 || table.getEditingCell().y == -2) {
                    table.repaintCells(activeCell.y, activeCell.x, activeCell.y + 1, activeCell.x + 1);
                }
                activeCell.x = x;
                activeCell.y = y;
                table.commitEditingCell();
                table.repaintCells(y, x, y + 1, x + 1);
                processed = true;
            }
        }
        return processed;
    }
}
