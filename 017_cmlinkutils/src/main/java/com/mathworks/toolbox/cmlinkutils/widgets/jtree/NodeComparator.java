package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Comparator;

/**
 * Nodes without a UUID sort before nodes with one. Two UUID-less nodes are ordered by name only.
 * Otherwise nodes are ordered by name, with UUID order breaking ties, so two same-named nodes with
 * different UUIDs never compare as equal.
 */
public class NodeComparator<E extends Exception> implements Comparator<HierarchicalNode<?, E>> {
    public int compare(HierarchicalNode<?, E> o1, HierarchicalNode<?, E> o2) {
        String p1 = o1.getContents().getUUID();
        String p2 = o2.getContents().getUUID();

        int result = 0;
        
        if (p1 == null && p2 == null) {
            result = compareFileNames(o1.getName(), o2.getName());
            return result;
        }

        if (p1 == null) { 
            result = -1;
            return result;
        }
        
        if (p2 == null) { 
            result = 1; 
            return result;
        }
        
        int compareFileNames = compareFileNames(o1.getName(), o2.getName());
        
        if (compareFileNames == 0) {
            result =  p1.compareTo(p2);
        } else {
            result = compareFileNames;
        }
        
        return result;
    }

    /**
     * When the display comparison reports a tie, plain String order decides, so distinct names
     * always get a fixed order.
     */
    private static int compareFileNames(final String firstFile, final String secondFile) {
      int compareFileNamesForDisplay = UiFileSystemUtils.compareFileNamesForDisplay(firstFile, secondFile);
      if (compareFileNamesForDisplay == 0) {
         return firstFile.compareTo(secondFile);
      } else {
         return compareFileNamesForDisplay;
      }
    }
}
