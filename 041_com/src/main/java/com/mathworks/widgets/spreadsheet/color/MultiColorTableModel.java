package com.mathworks.widgets.spreadsheet.color;

import com.mathworks.util.ArrayUtils;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Single ColorTableModel, based upon a colormap and a set of indexes into that colormap.
 * This model represents the coloring information of a single color source, by index-matching
 * its colormap to entries in the index array.
 * <p>
 * Note that this class does not currently allow for in-place modifications.  In particular,
 * the colormap and index arrays passed in are copied, so later changes to those arrays will
 * not propagate to the model.  To make a change, one must use the set methods.
 */
public final class MultiColorTableModel implements ColorTableModel {

    /**
     * Every value in fIndexes is used as an index into this array, so each must lie in 0 to
     * fColorMap.length - 1.
     */
    private Color[]         fColorMap = null;
    private int[][]         fIndexes;

    /**
     * These bounds come from the index grid. getColorAt treats any cell at or beyond them as
     * uncolored.
     */
    private int fRows;
    private int fColumns;

    private List<ChangeListener> fChangeListeners;

    /**
     * Constructs the <code>MultiColorTableModel</code>, using the specified indexes into
     * the specified colormap to color cells.
     *
     * @param colorMap <code>Color</code> array used to colorize the indexes.
     * @param indexes Array of indexes into the colormap.
     */
    public MultiColorTableModel(Color[] colorMap, int[][] indexes) {
        privateSetColors(colorMap);
        privateSetIndexes(indexes);
        fChangeListeners = new Vector<>();
    }

    /**
     * Gets the <code>Color</code> associated with this cell.  May return Color.WHITE,
     * or null if the table model should have no effect on the cell.
     */
    @Override
    public Color getColorAt(int row, int col) {
        // Only the upper bounds are tested, so a negative row or column reaches the array access
        // and throws ArrayIndexOutOfBoundsException. For a 3x2 index grid, getColorAt(5, 0)
        // returns null.
        if (row < fRows && col < fColumns) {
            // With colormap {RED, BLUE} and fIndexes[0][0] == 1, cell (0,0) is BLUE.
            return fColorMap[ fIndexes[row][col] ];
        } else {
            return null;
        }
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

    /**
     * Only the array of references is copied. A null colors argument throws NullPointerException
     * here.
     */
    private void privateSetColors(Color[] colors) {
        Color[] newColors = new Color[colors.length];
        System.arraycopy(colors, 0, newColors, 0, colors.length);
        fColorMap = newColors;
    }

    private void privateSetIndexes(int[][] indexes) {
        fIndexes = arrayCopy2D(indexes);
        int lengths[] = ArrayUtils.getLengths(indexes);
        fRows = lengths[0];
        fColumns = lengths[1];
    }

    /**
     * Updates the colormap used to color indexes.
     *
     * @param colormap New <code>Color</code> array used to colorize the indexes.
     */
    public void setColormap(Color[] colormap) {
        // The indexes are not rechecked, so with a shorter colormap any index past its end throws
        // in getColorAt.
        privateSetColors(colormap);
        fireChangeEvent();
    }

    /**
     * Updates the indexes used to colorize the colormap.  Any previous indexes are lost
     * after this call.
     *
     * @param indexes New array of indexes
     */
    public void setIndexes(int[][] indexes) {
        privateSetIndexes(indexes);
        fireChangeEvent();
    }

    /**
     * Updates both the colormap and indexes used to colorize indexes.  Any previous
     * indexes or colormap are lost after this call.
     *
     * @param colormap New colormap to use.
     * @param indexes New index array to use.
     */
    public void setColormapAndIndexes(Color[] colormap, int[][] indexes) {
        // Both are replaced before a single event, so listeners never see the new colormap paired
        // with the old indexes.
        privateSetColors(colormap);
        privateSetIndexes(indexes);
        fireChangeEvent();
    }

   /**
    * Each row is copied separately so later writes to the caller's rows do not show in the model.
    * A null src or null row throws NullPointerException.
    */
   private static int[][] arrayCopy2D(int[][] src) {
       int len = src.length;
       int [][] result = new int[len][];
       for (int i = 0; i < len; i++) {
           int[] newArray = src[i];
           int[] tmp = new int[newArray.length];
           System.arraycopy(newArray, 0, tmp, 0, src[i].length);
           newArray = tmp;
           result[i] = newArray;
       }
       return result;
   }

}
