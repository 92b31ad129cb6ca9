/*
 * Keeps the set of selected row indices, the focused row and any range expansion in progress, and
 * notifies change listeners after updates. A predicate decides which rows may be selected or
 * focused. Mouse presses and navigation keys either replace the selection or, for range selection,
 * walk row by row between the focused row and the target, toggling rows through Expansion so a
 * range can grow and shrink around its anchor. structureChanged shifts stored indices when rows
 * are inserted or removed, and setAllowSelect(false) suspends selection changes.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tracks the selected and focused row indices of a property table.
 */
public class SelectionModel {
    /**
     * Rows this predicate rejects are skipped by every selection and focus path.
     */
    private final Predicate<Integer> fSelectable;
    private final Set<Integer> fSelectedRows;
    private final MulticastChangeListener fChangeListeners;
    

    /**
     * Range state anchored at the row focused when a range gesture began; any non-range press or
     * key clears it.
     */
    private Expansion fExpansion;
    /**
     * -1 when no row has focus.
     */
    private int fFocusedRow;
    private boolean fAllowSelect;
    private boolean fAllowMultiselect;
    
    public SelectionModel(Predicate<Integer> selectable) {
        fSelectable = selectable;
        fSelectedRows = new HashSet<Integer>();
        fChangeListeners = new MulticastChangeListener();
        fFocusedRow = -1;
        fAllowSelect = true; // Allow select initially
    }
    
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }
    
    public int getFocusedRow() {
        return fFocusedRow;
    }
    
    /**
     * Prefers the focused row when it is selected; otherwise returns some selected row in HashSet
     * iteration order, or -1 when none is selected.
     */
    public int getSelectedRow() {
        if (fSelectedRows.isEmpty()) {
            return -1;
        }
        
        if (fSelectedRows.contains(fFocusedRow)) {
            return fFocusedRow;
        }
        
        return fSelectedRows.iterator().next();
    }
    
    /**
     * Returns a sorted copy, so callers iterate in row order and their changes do not affect the
     * model.
     */
    public Set<Integer> getSelectedRows() {
        return new TreeSet<Integer>(fSelectedRows);
    }
    
    public int getSelectedRowCount() {
        return fSelectedRows.size();
    }
    
    /**
     * Turning selection off also drops focus and selection; listeners are notified either way.
     */
    public void setAllowSelect(final boolean mode) {
        fAllowSelect = mode;
        if (!fAllowSelect) {
            fFocusedRow = -1;
            fSelectedRows.clear();
        }
        
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Sends no notification; the flag takes effect on the next selectAll, press or key.
     */
    public void setAllowMultiselect(boolean allowMultiselect) {
        fAllowMultiselect = allowMultiselect;
    }
        
    public boolean isSelected(int rowIndex) {
        return fSelectedRows.contains(Integer.valueOf(rowIndex));
    }
    
    public boolean isFocused(int rowIndex) {
        return rowIndex == fFocusedRow;
    }
    
    /**
     * Focus is kept; only the selected rows are cleared.
     */
    public void clearSelection() {
        if (!fAllowSelect) {
            return;
        }
        
        fSelectedRows.clear();
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Focus ends on the last selectable row below rowCount; listeners are notified even if nothing
     * was selected.
     */
    public void selectAll(int rowCount) {
        if (!fAllowSelect || !fAllowMultiselect) {
            return;
        }
        
        for (int i = 0; i < rowCount; i++) {
            if (fSelectable.accept(Integer.valueOf(i))) {
                fSelectedRows.add(i);
                fFocusedRow = i;
            }
        }
        
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Negative or unselectable indices are ignored without notification.
     */
    public void select(int rowIndex) {
        if (fAllowSelect && rowIndex >= 0 && fSelectable.accept(Integer.valueOf(rowIndex))) {
            fSelectedRows.clear();
            fSelectedRows.add(rowIndex);
            fFocusedRow = rowIndex;
            fChangeListeners.stateChanged(new ChangeEvent(this));
        }
    }
    
    public void structureChanged(PropertyTableModelEvent e) {
        if (!fAllowSelect) {
            return;
        }
        
        // Event type -1 means rows were removed, 1 means rows were added
        final int count = e.getLastRow() - e.getFirstRow() + 1;
        // Shifts are collected and applied after the loop. The set can only change through the
        // iterator during iteration, and shifted values may collide with old ones. With rows 4 and
        // 7 selected and three rows inserted at 2, removing {4, 7} and then adding {7, 10} keeps
        // both; shifting one row at a time could drop 7.
        final List<Integer> removals = new ArrayList<Integer>();
        final List<Integer> additions = new ArrayList<Integer>();
        for (final Iterator<Integer> i = fSelectedRows.iterator(); i.hasNext();) {
            final Integer row = i.next();
            if (e.getType() == -1) {
                if (row >= e.getFirstRow() && row <= e.getLastRow()) {
                    i.remove();
                } else if (row >= e.getLastRow()) {
                    removals.add(row);
                    additions.add(Integer.valueOf(row - count));
                }
            } else if (e.getType() == 1) {
                if (row >= e.getFirstRow()) {
                    removals.add(row);
                    additions.add(Integer.valueOf(row + count));
                }
            }
        }
        
        fSelectedRows.removeAll(removals);
        fSelectedRows.addAll(additions);
        
        // Focus is shifted the same way, and becomes -1 when its row was removed.
        if (e.getType() == -1) {
            if (fFocusedRow >= e.getFirstRow() && fFocusedRow <= e.getLastRow()) {
                fFocusedRow = -1;
            } else if (fFocusedRow >= e.getLastRow()) {
                fFocusedRow -= count;
            }
        } else if (e.getType() == 1) {
            if (fFocusedRow >= e.getFirstRow()) {
                fFocusedRow += count;
            }
        }
        
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * A plain click replaces the selection with the clicked row. A popup trigger on a selected row
     * removes that row; on other rows it adds the row, replacing the selection when multiselect is
     * off. A range click with multiselect extends from the focused row, and focus moves only to a
     * selectable clicked row.
     */
    public void mousePressed(int rowIndex, boolean isPopupTrigger, boolean isRangeSelection) {
        if (!isRangeSelection) {
            fExpansion = null;
        }
        
        if (!fAllowSelect) {
            return;
        }
        
        if (!isPopupTrigger && !isRangeSelection) {
            fSelectedRows.clear();
        }
        
        if (isPopupTrigger && fSelectedRows.contains(Integer.valueOf(rowIndex))) {
            fSelectedRows.remove(Integer.valueOf(rowIndex));
        } else if (isRangeSelection && fAllowMultiselect) {
            if (fExpansion == null) {
                fExpansion = new Expansion();
            }
            
            //
            // Expand the selection from the focused row to the new range
            //
            final int direction = rowIndex < fFocusedRow ? -1 : 1;
            final int distance = fExpansion.getDistance();
            for (int i = fFocusedRow; (i != rowIndex || 
                    Math.abs(i - fExpansion.getAnchorRow()) >= distance);) {
                if (i >= 0) {
                    fExpansion.toggle(direction, Integer.valueOf(i));
                }
                
                if (i == rowIndex) {
                    //
                    // Can exit now, since we tried to select this row and the break check uses
                    // original conditions.
                    //
                    break;
                }
                
                i += direction;
            }
        } else {
            if (!fAllowMultiselect) {
                fSelectedRows.clear();
            }
            
            if (fSelectable.accept(rowIndex)) {
                fSelectedRows.add(Integer.valueOf(rowIndex));
            }
        }
        
        if (fSelectable.accept(rowIndex)) {
            fFocusedRow = rowIndex;
        }
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Moves focus by direction rows, skipping unselectable rows. It then either replaces the
     * selection with the new focused row or, for range selection with multiselect, toggles each
     * row passed. The selection is replaced only when resetIfNotPreserving is false or on macOS; a
     * direction of 0 does nothing.
     */
    public void navigationKeyPressed(final int totalRowCount, int direction, 
            boolean resetIfNotPreserving, boolean isRangeSelection) {
        if (!isRangeSelection) {
            fExpansion = null;
        }
        
        if (!fAllowSelect || direction == 0) {
            return;
        }
        
        int proposedRowIndex = fFocusedRow + direction;
        // Steps further out past rejected rows while inside the table; e.g. from focus 2 with
        // direction 1, if row 3 is rejected and row 4 accepted, direction becomes 2.
        while (!fSelectable.accept(proposedRowIndex) && proposedRowIndex >= 0 && 
                proposedRowIndex < totalRowCount) {
            direction += direction < 0 ? -1 : 1;
            proposedRowIndex = fFocusedRow + direction;
        }
        
        // Clamps the target to 0 through totalRowCount, then steps back toward the focused row
        // until it reaches an accepted row or the focused row itself.
        proposedRowIndex = Math.min(Math.max(0, fFocusedRow + direction), totalRowCount);
        while (!fSelectable.accept(proposedRowIndex) && proposedRowIndex != fFocusedRow) {
            direction += direction < 0 ? 1 : -1;
            proposedRowIndex = fFocusedRow + direction;
        }
        
        if (isRangeSelection && fAllowMultiselect) {
            if (fExpansion == null) {
                fExpansion = new Expansion();
            }
            
            // A range never extends past the last row, so a press there leaves focus in place.
            proposedRowIndex = Math.min(proposedRowIndex, totalRowCount - 1);
            final int expansionDirection = direction < 0 ? -1 : 1;
            // When the target equals the focused row, the distance is Integer.MAX_VALUE, so the
            // loop below does not run and the selection stays unchanged.
            final int distance = proposedRowIndex == fFocusedRow ? Integer.MAX_VALUE
                    : fExpansion.getDistance();
            while (fFocusedRow != proposedRowIndex || 
                    Math.abs(fFocusedRow - fExpansion.getAnchorRow()) >= distance) {
                fExpansion.toggle(expansionDirection, Integer.valueOf(fFocusedRow));
                if (fFocusedRow == proposedRowIndex) {
                    break;
                }
                
                fFocusedRow += expansionDirection;
            }
        } else if (proposedRowIndex >= 0 && proposedRowIndex < totalRowCount) {
            fFocusedRow = proposedRowIndex;
            if (!resetIfNotPreserving || PlatformInfo.isMacintosh()) {
                fSelectedRows.clear();
                fSelectedRows.add(Integer.valueOf(fFocusedRow));
            }
        }
        
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Records which rows the current range gesture added, so a second visit removes them and the
     * range can shrink back toward its anchor; the anchor row itself is never toggled.
     */
    private class Expansion {
        private final Set<Integer> fAddedRows;
        private final int fAnchorRow;
        /**
         * fTail is the last row toggled, reset to -1 when the direction changes; fDirection is
         * that toggle's direction.
         */
        private int fTail, fDirection;
        
        Expansion() {
            fTail = -1;
            fAddedRows = new HashSet<Integer>();
            fAnchorRow = fFocusedRow;
        }
        
        public int getAnchorRow() {
            return fAnchorRow;
        }
        
        public int getDistance() {
            return Math.abs(fFocusedRow - fAnchorRow);
        }
        
        /**
         * Returns true when the row was added, skipped as the tail or is the anchor, and false
         * when it was removed or rejected. A row equal to the tail in the same direction is
         * skipped once, so the turning point between two steps is not toggled twice.
         */
        public boolean toggle(int direction, Integer index) {
            if (direction != fDirection) {
                fTail = -1;
            }
            
            if (index.intValue() == fTail) {
                //
                // Track removal from range...
                //
                fTail = -1;
                return true;
            }
            
            if (fSelectable.accept(index)) {
                fTail = index.intValue();
                fDirection = direction;
                
                if (index == fAnchorRow) {
                    //
                    // Anchored row expansion does nothing
                    //
                    return true;
                }
                
                // A row this gesture already added is removed from both sets, which shrinks the
                // range.
                if (fAddedRows.add(index)) {
                    //
                    // Added item, so convert this to a selection....
                    //
                    fSelectedRows.add(index);
                    return true;
                } else {
                    //
                    // Item was already added, so remove it from the selection...
                    //
                    fAddedRows.remove(index);
                    fSelectedRows.remove(index);
                }
            }
            
            return false;
        }
    }
}
