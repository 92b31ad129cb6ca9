package com.mathworks.mwt.table;

import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

class TableUtils {
    private static final String LETTERS[] = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    
    private static final int TREE_INDENT = 24;
    
    /**
     * Inserts index before the first element that does not come strictly before it in the given
     * order, so the list must already be sorted that way. Equal values go ahead of existing ones:
     * ascending [1, 3, 5] with 3 gives [1, 3, 3, 5]. An empty list just receives the value.
     */
    static void insertSorted(int index, IntBuffer list, boolean ascending) {
        
        int j = 0;
        if (ascending) {
            while (j < list.length() && list.getAt(j) < index) {
                j++;
            }
        } else {
            while (j < list.length() && list.getAt(j) > index) {
                j++;
            }
        }
        
        list.insert(j, index);
    }
    
    static int getTreeIndent() {
        return TREE_INDENT;
    }
    
    /**
     * Style 1 gives the value itself, style 2 the value plus one, and style 3 a letter label. Any
     * other style returns null.
     */
    static String buildAutoLabel(int style, int value) {
        String label_text = null;
        switch (style) {
        case 1:
            label_text = "" + value;
            break;
            
        case 2:
            label_text = "" + (value + 1);
            break;
            
        case 3:
            // Show labels as A, B, C, ..., AA, AB, AC, ...
            label_text = buildLetterString(value);
        }
        
        return label_text;
    }
    
    /**
     * Bijective base 26: 0 is "A", 25 "Z", 26 "AA", 27 "AB", 701 "ZZ" and 702 "AAA". Negative
     * values return null.
     */
    private static String buildLetterString(int value) {
        if (value < 0) {
            return null;
        }
        
        String label_text = null;
        final int base = LETTERS.length;
        int remainder = value;
        int digit_value = value % base;
        
        label_text = LETTERS[digit_value];
        while (remainder / base > 0) {
            // Subtracting one makes each extra letter start at A, so 26 gives "AA" and not "BA".
            remainder = remainder / base - 1;
            digit_value = remainder % base;
            label_text = LETTERS[digit_value] + label_text;
        }
        
        return label_text;
    }
    
    /**
     * Walks leftward from the last column, adding widths until they reach the width left after the
     * row header, and returns the column reached. With one column or none the result is 0. A last
     * column at least as wide as the space returns its own index.
     */
    protected static int getLastCol(Table table) {
        int last_col = 0;
        int ncols = table.getData().getWidth();
        
        if (ncols > 1) {
            int last_x = table.getContentBounds().width - table.getRowOptions().getHeaderWidth();
            
            int colndx = ncols - 1;
            int col_size = table.getColumnWidth(colndx);
            int sum_size = col_size;
            
            if (col_size >= last_x) {
                last_col = ncols - 1;
            } else {
                int i = 2;
                while (i < ncols) {
                    // Keep track of the total size of columns, starting at the
                    // right side of the table and working towards the left
                    
                    if (sum_size + table.getColumnWidth(ncols - i) >= last_x) {
                        break;
                    }
                    
                    sum_size += table.getColumnWidth(ncols - i);
                    i++;
                }
                last_col = ncols - i;
            }
        }
        
        return last_col;
    }
    
    /**
     * Same walk as getLastCol, going upward from the bottom row against the height below the
     * column header.
     */
    protected static int getLastRow(Table table) {
        int last_row = 0;
        int nrows = table.getData().getHeight();
        
        if (nrows > 1) {
            int last_y = table.getContentBounds().height - table.getColumnOptions().getHeaderHeight();
            
            int rowndx = nrows - 1;
            int row_size = table.getRowHeight(rowndx);
            int sum_size = row_size;
            
            if (row_size >= last_y) {
                last_row = nrows - 1;
            } else {
                int i = 2;
                while (i < nrows) {
                    // Keep track of the total size of rows, starting at the
                    // bottom of the table and working towards the top
                    
                    if (sum_size + table.getRowHeight(nrows - i) >= last_y) {
                        break;
                    }
                    
                    sum_size += table.getRowHeight(nrows - i);
                    i++;
                }
                
                last_row = nrows - i;
            }
        }
        
        return last_row;
    }
    
    /**
     * Expects old-style modifier bits as from getModifiers(), not the *_DOWN_MASK ones. Shift wins
     * and gives 1. Ctrl gives 2, and Meta gives 2 only when the appearance is 0. Anything else
     * gives 0.
     */
    protected static int getSelectionModifier(int modifiers) {
        int selModifier = 0;
        
        if ((modifiers & Event.SHIFT_MASK) != 0) {
            selModifier = 1;
        } else if (PlatformInfo.getAppearance() == 0
        && (modifiers & Event.META_MASK) != 0) {
                selModifier = 2;
        }  else if ((modifiers & Event.CTRL_MASK) != 0) {
            selModifier = 2;
        }
        
        return selModifier;
    }
    
    protected static boolean isMac() {
        boolean isMac = false;
        if (PlatformInfo.getAppearance() == 0) {
            isMac = true;
        }
        
        return isMac;
    }
    
    /**
     * Move the active cell by one cell position in the specified
     * direction
     *
     * @param table com.mathworks.mwt.table.Table component containing 
     *             the active cell.
     * @param keyCode identifies the direction of the arrow:
     *              UP, DOWN, LEFT, RIGHT
     * @param editing navigation only takes place if this is false
     */
    static boolean arrowKeyNav(Table table, int keyCode, int modifiers, boolean editing) {
        boolean key_handled = false;
        
        // Returns false for non-arrow keys, while editing, or when any modifier is down, leaving
        // the key to the caller. Moves stop at the table edges instead of wrapping.
        if (!editing && modifiers == 0) {
            key_handled = true;
            int x = 0;
            int y = 0;
            Point active_cell = table.getActiveCell();
            switch (keyCode) {
            case KeyEvent.VK_UP:
                x = active_cell.x;
                y = active_cell.y == 0 ? 0 : active_cell.y - 1;
                break;
            case KeyEvent.VK_DOWN:
                x = active_cell.x;
                y = active_cell.y == table.getData().getHeight() - 1 ? active_cell.y : active_cell.y + 1;
                break;
            case KeyEvent.VK_LEFT:
                x = active_cell.x == 0 ? 0 : active_cell.x - 1;
                y = active_cell.y;
                break;
            case KeyEvent.VK_RIGHT:
                x = active_cell.x == table.getData().getWidth() - 1 ? active_cell.x : active_cell.x + 1;
                y = active_cell.y;
                break;
            default:
                key_handled = false;
            }
            
            if (key_handled) {
                // The editing cell is committed before the selection moves. select takes the row
                // first.
                table.commitEditingCell();
                table.select(y, x);
            }
        }
        
        return key_handled;
    }
    
    /**
     * Move the active cell to the next cell in the specified direction
     * and wrap-around within the table.  The direction is specified by
     * the (dy, dx) passed, one of them must be zero, and the other must
     * be 1 (forward direction) or -1 (backward direction).
     *
     * @param table com.mathworks.mwt.table.Table component containing 
     *             the active cell.
     * @param dy delta value to move vertically
     * @param dx delta value to move horizontally
     */
    static boolean navToNextCell(Table table,
    Rectangle selections[], 
                                 Point activeCell, 
                                 int dy, int dx) {
        boolean keyHandled = false;
        
        // Moves in row order when dx is set and in column order when dy is set. It wraps within
        // the range holding the active cell, then into the next or previous range. An empty array,
        // or several ranges with the active cell in none, returns false.
        if (selections != null && activeCell != null) {
            
            int idx = 0;
            Rectangle selection = null;
            if (selections.length == 1) {
                selection = selections[0];
                
                if (selection.width == 1 && selection.height == 1) {
                    // With a single selected cell, move like the arrow keys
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
            } else if (selections.length > 1) {
                // If multiple discontinuous cells are selected, find the selection range
                // that the active cell belongs to.
                for (idx = 0; idx < selections.length; idx++) {
                    selection = selections[idx];
                    if (activeCell.x >= selection.x &&
                    activeCell.x < selection.x + selection.width) {
                        if (activeCell.y >= selection.y &&
                        activeCell.y < selection.y + selection.height) {
                            break;
                        }
                    }
                }
            }
            
            // If selection ranges exist that contain the active cell
            if (idx < selections.length) {
                int x = 0;
                int y = 0;
                // In the x-direction
                if (dx != 0) {
                    x = activeCell.x + dx;
                    // If a backward step exceeds the left side...
                    if (x < selection.x) {
                        y = activeCell.y - 1;
                        if (y < selection.y) {
                            // Backup to the previous range; once the first range is
                            // passed, wrap around to the last range
                            if (--idx < 0)
                                idx = selections.length - 1;
                            // With only one range, idx wraps back to the same range, so passing a
                            // corner stays inside it.
                            selection = selections[idx];
                            // If upper-left corner is reached, wrap around to the end of
                            // the previous range
                            y = selection.y + selection.height  - 1;
                        }
                        x = selection.x + selection.width  - 1;
                        
                        // If a forward step exceeds the right side...
                    } else if (x >= selection.x + selection.width) {
                        y = activeCell.y + 1;
                        if (y == selection.y + selection.height) {
                            // Advance to the next range; once the last range is
                            // passed, wrap around to the first range
                            if (++idx == selections.length)
                                idx = 0;
                            selection = selections[idx];
                            y = selections[idx].y;
                        }
                        x = selection.x;
                    } else {
                        y = activeCell.y;
                    }
                    
                    // In the y-direction
                } else {
                    y = activeCell.y + dy;
                    // If a backward step exceeds the top...
                    if (y < selection.y) {
                        x = activeCell.x - 1;
                        if (x < selection.x) {
                            // Backup to the previous range; once the first range is
                            // passed, wrap around to the last range
                            if (--idx < 0)
                                idx = selections.length - 1;
                            selection = selections[idx];
                            // If upper-left corner is reached, wrap around to the last
                            // column in the previous range
                            x = selection.x + selection.width  - 1;
                        }
                        y = selection.y + selection.height - 1;
                        
                        // If a forward step exceeds the bottom...
                    } else if (y >= selection.y + selection.height) {
                        x = activeCell.x + 1;
                        if (x == selection.x + selection.width) {
                            // Advance to the next range; once the last range is
                            // passed, wrap around to the first range
                            if (++idx == selections.length)
                                idx = 0;
                            selection = selections[idx];
                            x = selections[idx].x;
                        }
                        y = selection.y;
                    } else {
                        x = activeCell.x;
                    }
                }
                
                if (table.getEditingCell().x == -2 ||
                table.getEditingCell().y == -2) {
                    // Repaint the previous active cell
                    table.repaintCells(activeCell.y, activeCell.x, activeCell.y + 1, activeCell.x + 1);
                }
                
                // activeCell is the caller's Point and is changed in place, so the caller sees the
                // new position.
                activeCell.x = x;
                activeCell.y = y;
                table.commitEditingCell();
                table.repaintCells(y, x, y + 1, x + 1);
                keyHandled = true;
            }
        }
        
        return keyHandled;
    }
}
