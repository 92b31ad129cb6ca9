package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Colors brushed cells using a window of brush flags fetched from MATLAB. Cells outside the window
 * are uncolored until it is rebuilt around them.
 */
public class BrushTableModel implements ColorTableModel
{
    public String fVarName;

    public BrushTableCache fBrushTableCache = new BrushTableCache();

    public BrushTableModel()
    {

    }

    public BrushTableModel(String varName)
    {
        fVarName = varName;
    }

    private static boolean[] createEmptyCache(int height, int width)
    {
        boolean[] cache = new boolean[height * width];
        for ( int i = 0 ; i < height * width; i++)
            cache[i] = false;
        return cache;
    }

    public Vector<ChangeListener> fChangeListeners = new Vector<ChangeListener>();

    public void addColorTableModelListener(ChangeListener listener)
    {
        fChangeListeners.add(listener);
    }

    public Color getColorAt(int row, int col)
    {
        if(fBrushTableCache.getValueAt(row, col))
            return fBrushTableCache.getColor();
        else
            return null;
    }

    public void fireColorChangeListeners()
    {
        for(int i = 0; i < fChangeListeners.size(); i++)
            (fChangeListeners.elementAt(i)).stateChanged(new ChangeEvent(this));
    }

    public void clearCache()
    {
        fBrushTableCache.rebuildCache();
    }

    public void removeColorTableModelListener(ChangeListener listener)
    {
        fChangeListeners.remove(listener);
    }

    private class BrushTableCache
    {
        private int MINROWCOUNT    = 50;
        private int MINCOLUMNCOUNT = 50;

        private int fTopRow;
        private int fTopColumn;
        private boolean fTopLeftCell = false;
        private boolean[] fCache;
        private int fNumCols;
        private Color fColor;

        private MatlabWorker fMatlabCacheRebuilder;

        public BrushTableCache()
        {
            fMatlabCacheRebuilder = new MatlabCacheRebuilder();
            // This holds 100 x 100 entries, but fNumCols stays 0 until the first rebuild, so every
            // lookup returns false until then.
            fCache = new boolean[2 * MINROWCOUNT * 2 * MINCOLUMNCOUNT]; // Cache spans twice the minimum row and column counts.
        }

        /**
         * Check if (row, column) cell is in cache.  Given a cell (r, c), the method returns true
         * if (r, c) is in cache.
         */
        private boolean isCachedCell(int row, int column)
        {
            if (fCache == null) return false; // Cache is not initialized.

            // Cell (0,0) always counts as cached because its flag is held separately in
            // fTopLeftCell.
            if (row == 0 && column == 0) return true;  // Treated fTopLeftCell as pivot.

            // Rows fTopRow to fTopRow+99 and columns fTopColumn to fTopColumn+99 count as
            // cached. Any other cell triggers a rebuild.
            boolean rowInCache = (row >= fTopRow    && row < fTopRow + 2 * MINROWCOUNT);
            boolean colInCache = (column >= fTopColumn && column < fTopColumn + 2 * MINCOLUMNCOUNT);
            return (rowInCache && colInCache);
        }

        /*
         * Get a value from cache.  Under the hood, it uses a column major order.
         */
        private boolean getCacheValueAt(int row, int column)
        {
            if (fCache == null || fNumCols <= 0) return false;
            if (row == 0 && column == 0) return fTopLeftCell;

            // The layout is column major. With 10000 entries and 100 columns there are 100 rows,
            // so cell (fTopRow+3, fTopColumn+2) is at index 3 + 2*100 = 203.
            int actualRowCount = fCache.length / fNumCols;

            if (row >= fTopRow && row < fTopRow + actualRowCount && column >= fTopColumn &&
                column < fTopColumn + fNumCols) {
                return (row - fTopRow < actualRowCount) ?
                    fCache[ (row - fTopRow) + (column - fTopColumn) * actualRowCount ] : false;
            }

            return false;
        }

        public void rebuildCache(int topRow, int topColumn)
        {
            // The flags held belong to the old window, so they read as uncolored until the new
            // ones arrive.
            if (topRow != fTopRow || topColumn != fTopColumn) fNumCols = 0;
            fTopRow    = topRow;
            fTopColumn = topColumn;
            rebuildCache();
        }

        public void rebuildCache()
        {
            fMatlabCacheRebuilder.start();
        }

        public boolean getValueAt(int row, int column)
        {
            if (isCachedCell(row, column)){
                return getCacheValueAt(row, column);
            }
            // rebuild the cache around the requested cell
            rebuildCache (
                          (row - MINROWCOUNT < 0) ? 0 : row - MINROWCOUNT,
                          (column - MINCOLUMNCOUNT < 0) ? 0 : column - MINCOLUMNCOUNT);
            // A miss shows as uncolored. For a request at (120, 30) the window moves to (70, 0),
            // and listeners fire when the new flags arrive.
            return false;
        }

        public Color getColor()
        {
            return fColor;
        }

        private class MatlabCacheRebuilder extends MatlabWorker<Object>
        {
            public void runOnAWTEventDispatchThread(Object jmiObject)
            {
                // Results requested for an older window origin are ignored.
                Object[] res = (Object[])jmiObject;
                if (!res[1].equals(fTopRow) || !res[2].equals(fTopColumn)) return;
                jmiObject = res[0];

                // A null result means the MATLAB call failed.
                if (jmiObject == null){
                    resetCache();
                    return;
                }

                Object[] rhs = (Object[])jmiObject;

                // The expected results are the top-left flag, the column-major flags, the column
                // count as a double, and the color.
                if (rhs.length <= 2 ||
                    !(rhs[0] instanceof boolean[])              ||
                    !(rhs[1] instanceof boolean[])              || 
                    !(rhs[2] instanceof double[])               ||  
                    !(rhs[3] instanceof Color))
                    {
                        resetCache();
                        return;
                    }
                
                Boolean newTopLeftCell = ((boolean[]) rhs[0])[0];
                boolean[] newCache  = (boolean[]) rhs[1];
                int newColCount     = (int)      ((double[]) rhs[2])[0];
                Color newColor      = (Color)    rhs[3];

                // The listeners fire only on a real change, so repeated rebuilds with the same
                // data cause no further notifications.
                if (newTopLeftCell.equals(fTopLeftCell) && Arrays.equals(newCache, fCache) && newColCount == fNumCols && newColor.equals(fColor)) return;
                
                // If new cache values are different from the old ones, update the old values and fire color change event.
                fTopLeftCell = newTopLeftCell;
                fCache  = newCache;
                fNumCols = newColCount;
                fColor   = newColor;
                fireColorChangeListeners();
            }

            public Object runOnMatlabThread()
            {
                int row = fTopRow;
                int column = fTopColumn;
                Object[] args = { fVarName, row, column, MINROWCOUNT, MINCOLUMNCOUNT };
                Object data = null;
                
                try{
                    // The 4 requests four output values from MATLAB.
                    data = Matlab.mtFeval("datamanager.getArrayEditorBrushCache", args, 4);
                }catch (Exception e){ }
                // The result goes with the origin it was requested for.
                return new Object[] { data, row, column };
            }

            private void resetCache()
            {
                // fColor is kept. fNumCols becomes 100 so lookups index into the all-false array.
                fCache = new boolean[2 * MINROWCOUNT * 2 * MINCOLUMNCOUNT];
                fTopLeftCell = false;
                fNumCols = 2 * MINCOLUMNCOUNT;
            }
        }
    }
}
