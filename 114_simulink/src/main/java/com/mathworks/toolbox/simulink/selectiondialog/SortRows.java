/*
 * Sorts a table stored column-major, with unsortedData[column][row], by one or more key columns
 * and reports the row permutation. Columns are applied from last key to first, each pass a stable
 * sort over the current order, so earlier keys take precedence and later keys break ties. The
 * overloads reduce to the three-argument sortrows, and the result is a two-element array: the
 * reordered table and, for each sorted row, its original row index.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.VectorSort;

import java.util.Vector;

/**
 * <p><code>SortRows</code> supports sorting tables(2-dimensional arrays of models)
 * on all or a selected column.<p>
 *
 */

public final class SortRows {
    private SortRows() {}
    /**
     * One shared sorter instance serves every call.
     */
    private static final DDQSortAlgorithm fDDQSorter = new DDQSortAlgorithm();
    
    public static Object[] sortrows(String[][] unsortedData, int[] columns, boolean descending) {
        if ((unsortedData == null) || (columns == null)) {
            return null;
        }
        // Row count is taken from column 0, so every column must have the same length.
        int rowLength = unsortedData[0].length;
        int arraySize = unsortedData.length;
        // Starts as the identity permutation and is composed with each pass's order.
        int[] mapToSorted = new int[rowLength];
        String[][] dataSortedInColumn;
        int[] mapToUnsorted;
        
        for (int i = 0; i < rowLength; i++) {
            mapToSorted[i] = i;
        }
        // Sorting on the least significant key first and keeping ties stable gives a lexicographic
        // multi-key order.
        for (int i = columns.length - 1; i >= 0; i--) {
            dataSortedInColumn = createEnumeratedDataSlice(unsortedData, mapToSorted, columns[i]);
            mapToUnsorted = new int[rowLength];
            fDDQSorter.sort(dataSortedInColumn, 1, 0);
            // After the sort, row 0 holds the values in order and row 1 their former positions.
            // Ties are reset to ascending position here, which keeps the previous pass's order.
            postprocessDuplicateKeys(dataSortedInColumn);
            for (int j = 0; j < rowLength; j++) {
                
                try {
                    // Composes permutations. For column values [b,a,b] the sorted counters are
                    // [1,0,2], so mapToSorted becomes [1,0,2].
                    mapToUnsorted[j] = mapToSorted[Integer.valueOf(dataSortedInColumn[1][j]).intValue()];
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            mapToSorted = mapToUnsorted;
        }
        
        return batchSwap(unsortedData, mapToSorted, descending);
    }
    
    public static Object[] sortrows(String[][] unsortedData, int[] columns) {
        if ((unsortedData == null) || (columns == null)) {
            return null;
        }
        
        return sortrows(unsortedData, columns, false);
    }
    
    public static Object[] reversesortrows(String[][] unsortedData, int[] columns) {
        if ((unsortedData == null) || (columns == null)) {
            return null;
        }
        
        return sortrows(unsortedData, columns, true);
    }
    
    public static Object[] sortrows(String[][] unsortedData, int column) {
        if (unsortedData == null) {
            return null;
        }
        
        return sortrows(unsortedData, constructColumnArray(unsortedData, column));
    }
    
    public static Object[] reversesortrows(String[][] unsortedData, int column) {
        if (unsortedData == null) {
            return null;
        }
        
        return reversesortrows(unsortedData, constructColumnArray(unsortedData, column));
    }
    
    public static Object[] sortrows(String[][] unsortedData) {
        return sortrows(unsortedData, 0);
    }
    
    public static Object[] reversesortrows(String[][] unsortedData) {
        return reversesortrows(unsortedData, 0);
    }
    
    /**
     * Builds a two-row slice: row 0 holds the column's values in the current order, and row 1
     * holds each value's position as a decimal string.
     */
    private static String[][] createEnumeratedDataSlice(String[][] unsortedData, int[] mapToSorted, int column) {
        if ((unsortedData == null) || (mapToSorted == null)) {
            return null;
        }
        
        int mapSize = unsortedData[column].length;
        
        String[][] sortableSlice = new String[2][];
        
        String[] valueSet = new String[mapSize];
        String[] counterSet = new String[mapSize];
        
        sortableSlice[0] = valueSet;
        sortableSlice[1] = counterSet;
        
        for (int i = 0; i < mapSize; i++) {
            valueSet[i] = new String(unsortedData[column][mapToSorted[i]]);
            counterSet[i] = new String(Integer.toString(i));
        }
        
        return sortableSlice;
    }
    
    /**
     * Descending order reverses the finished ascending order, so ties also come out reversed.
     */
    private static Object[] batchSwap(String[][] unsortedData, int[] mapToSorted, boolean descending) {
        if ((unsortedData == null) || (mapToSorted == null)) {
            return null;
        }
        
        int mapSize = mapToSorted.length;
        int arraySize = unsortedData.length;
        int[] mapToUnsorted = new int[mapSize];
        String[][] sortedData = new String[arraySize][mapSize];
        
        Object[] sortedDataToMapToUnsorted = new Object[2];
        
        for (int i = 0; i < arraySize; i++) {
            for (int j = 0; j < mapSize; j++) {
                if (i == 0) {
                    // The row mapping is computed once, during the first column's pass, and reused
                    // for all other columns.
                    mapToUnsorted[j] = mapToSorted[(descending) ? (mapSize - j - 1) : j];
                }
                sortedData[i][j] = new String(unsortedData[i][mapToUnsorted[j]]);
            }
        }
        
        sortedDataToMapToUnsorted[0] = sortedData;
        sortedDataToMapToUnsorted[1] = mapToUnsorted;
        
        return sortedDataToMapToUnsorted;
    }
    
    /**
     * Puts the chosen column first and appends the others in ascending order. For three columns
     * and column 1 it yields [1,0,2].
     */
    private static int[] constructColumnArray(String[][] unsortedData, int column) {
        if (unsortedData == null) {
            return null;
        }
        
        int colSize = unsortedData.length;
        int[] array = new int[colSize];
        int j = 0;
        array[0] = column;
        
        for (int i = 1; i < colSize; i++, j++) {
            if (j == column) {
                ++j;
            }
            array[i] = j;
        }
        
        return array;
    }
        
    //
    // DDQSort does not keep identical elements in ascending index
    // order, so for further sorting, the indices need to be sorted
    // once again.
    //
    private static void postprocessDuplicateKeys(String[][] string2DArray) {
        int arraySize = string2DArray[0].length;
        int endDuplicateKeySetIndex;
        
        Vector ascendingIndices = new Vector();
        
        VectorSort vectorSort = new VectorSort() {
            protected int compare(Object o1, Object o2) {
                Integer i1 = (Integer)o1;
                Integer i2 = (Integer)o2;
                
                return ((i1.intValue()) - (i2.intValue()));
            }
        };
        
        // Walks runs of equal adjacent values; each run spans from the start index up to, but not
        // including, the end index.
        for(int startDuplicateKeySetIndex = 0; startDuplicateKeySetIndex < arraySize - 1; endDuplicateKeySetIndex++) {
            endDuplicateKeySetIndex = startDuplicateKeySetIndex + 1;
            int duplicateKeys = 0;
            
            while(string2DArray[0][endDuplicateKeySetIndex].equals(string2DArray[0][startDuplicateKeySetIndex])) {
                if (++endDuplicateKeySetIndex >= arraySize) {
                    break;
                }
            }
            
            // Runs of one value need no reordering.
            if ((duplicateKeys = endDuplicateKeySetIndex - startDuplicateKeySetIndex) > 1) {
                ascendingIndices.ensureCapacity(duplicateKeys);
                
                for (int i = startDuplicateKeySetIndex; i < endDuplicateKeySetIndex; i++) {
                    try {
                        ascendingIndices.addElement(Integer.decode(string2DArray[1][i]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                
                vectorSort.sort(ascendingIndices);
                
                for (int i = startDuplicateKeySetIndex, index = 0; i < endDuplicateKeySetIndex; i++, index++) {
                    string2DArray[1][i] = Integer.toString(((Integer)ascendingIndices.elementAt(index)).intValue());
                }
                
                ascendingIndices.removeAllElements();
            }
            
            startDuplicateKeySetIndex = endDuplicateKeySetIndex;
        }
    }
}
