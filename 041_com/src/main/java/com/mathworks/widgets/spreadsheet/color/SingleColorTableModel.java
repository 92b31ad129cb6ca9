package com.mathworks.widgets.spreadsheet.color;

import com.mathworks.util.ArrayUtils;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Single ColorTableModel, based upon a single color and an array of booleans with the same
 * size as the array to be rendered.  Any true entries in the boolean array will be rendered
 * with the color.  False entries will be rendered with no effect.
 * <p>
 * Note that this class does not currently allow for in-place modifications.  In particular,
 * the index array passed in is copied, so later changes to that array will not propagate
 * to the model.  To make a change, one must use the set methods.
 */
public final class SingleColorTableModel implements ColorTableModel {

    private Color           fColor;
    /**
     * Only true cells take fColor. False cells, and cells outside fRows by fColumns, give null.
     */
    private boolean[][]     fIndexes;
    
    private int fRows;
    private int fColumns;

    private List<ChangeListener> fChangeListeners;

    /**
     * Constructs the <code>SingleColorTableModel</code> using the specified color and indexes
     *
     * @param color <code>Color</code> used to be rendered.
     * @param indexes Array of booleans indicating which indexes should be rendered with the
     * color param.
     */
    public SingleColorTableModel(Color color, boolean[][] indexes) {
        // There is no null check. With a null color every cell returns null, the same as having no
        // effect.
        privateSetColor(color);
        privateSetIndexes(indexes);
        fChangeListeners = new Vector<>();
    }

    /**
     * Gets the <code>Color</code> associated with this cell.  May return Color.WHITE,
     * or null if the table model should have no effect on the cell.
     */
    @Override
    public Color getColorAt(int row, int col) {
        // Only upper bounds are checked, so a negative row or column throws
        // ArrayIndexOutOfBoundsException. For a 2x2 grid, getColorAt(2, 1) returns null.
        if (row < fRows && col < fColumns) {
            if (fIndexes[row][col]) {
                return fColor;
            }
        }
        return null;
    }

    /**
     * Adds a <code>ChangeListener</code> to this model.
     *
     * @param listener The listener to add.
     */
    @Override
    public void addColorTableModelListener(ChangeListener listener) {
        fChangeListeners.add(listener);
    }

    /**
     * Removes a <code>ChangeListener</code> from this model.
     *
     * @param listener The listener to remove.
     */
    @Override
    public void removeColorTableModelListener(ChangeListener listener) {
        fChangeListeners.remove(listener);
    }

    private void fireChangeEvent() {
        ChangeEvent eventToFire = new ChangeEvent(this);
        for (ChangeListener listener : fChangeListeners) {
            listener.stateChanged(eventToFire);
        }
    }

    private void privateSetColor(Color color) {
        fColor = color;
    }

    private void privateSetIndexes(boolean[][] indexes) {
        // The argument is copied row by row, so later edits by the caller do not reach the model.
        // Rows and columns are read from the same argument.
        fIndexes = arrayCopy2D(indexes);
        int lengths[] = ArrayUtils.getLengths(indexes);
        fRows = lengths[0];
        fColumns = lengths[1];
    }

    /**
     * Updates the color used to color indexes.
     *
     * @param color New <code>Color</code> used to colorize the indexes.
     */
    public void setColor(Color color) {
        privateSetColor(color);
        fireChangeEvent();
    }

    /**
     * Updates the indexes used to colorize the colormap.  Any previous indexes are lost
     * after this call.
     *
     * @param indexes New array of indexes
     */
    public void setIndexes(boolean[][] indexes) {
        privateSetIndexes(indexes);
        fireChangeEvent();
    }

    /**
     * Updates both the color and indexes used to colorize indexes.  Any previous indexes
     * or color are lost after this call.
     *
     * @param color New color to use.
     * @param indexes New index array to use.
     */
    public void setColorAndIndexes(Color color, boolean[][] indexes) {
        // Color and indexes both change before one event fires, so listeners see only the combined
        // update.
        privateSetColor(color);
        privateSetIndexes(indexes);
        fireChangeEvent();
    }

   /**
    * A null src or null row throws NullPointerException.
    */
   private static boolean[][] arrayCopy2D(boolean[][] src) {
       int len = src.length;
       boolean[][] result = new boolean[len][];
       for (int i = 0; i < len; i++) {
           boolean[] newArray = src[i];
           boolean[] tmp = new boolean[newArray.length];
           System.arraycopy(newArray, 0, tmp, 0, src[i].length);
           newArray = tmp;
           result[i] = newArray;
       }
       return result;
   }

}
