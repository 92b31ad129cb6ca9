package com.mathworks.mde.cmdwin;

import com.mathworks.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.text.Element;

/**
 * Utilities for managing the data in the CmdWinDocument.
 */
public class CmdWinDocumentUtilities {
  
    /**
     * Merge two arrays of link locations. 
     * 
     * @param existingLocs existing link locations
     * @param newLocs new link locations
     * @return merged list
     */
    public static String[] mergeLinkLocs(String[] existingLocs, String[] newLocs) {
        // A null argument returns the other array itself, not a copy, so the caller and the result
        // share it.
        if (existingLocs == null) return newLocs;
        if (newLocs == null) return existingLocs;
        // Existing entries come first, then new ones. With 2 existing and 3 new, the result has 5,
        // and the new entries sit at indices 2 to 4.
        String[] mergedLocs = new String[existingLocs.length + newLocs.length];
        int j = 0;
        // j starts at 0 and ends equal to existingLocs.length, where the second loop begins
        // writing.
        for (int i = j; i < existingLocs.length; i++) {
            mergedLocs[i] = existingLocs[i];
            j++;
        }
        for (int i = 0; i < newLocs.length; i++) {
            mergedLocs[j] = newLocs[i];
            j++;
        }
        return mergedLocs;
    }
    
    /**
     * Merge ID and color arrays.
     * <p>
     * An existing ID keeps its place; its color is replaced by a differing non-null new color.
     * 
     * @param existingObjects pair of existing ID and color arrays
     * @param newIDs new IDs
     * @param newColors new color descriptions - replaces in-place, or appends
     * @return the merged object
     */
    // Could have implemented this, for clarity, as a linked hash map keyed
    // on the Integer color value. There shouldn't be many colors in the array.
    public static Object[] mergeColors(Object[] existingObjects, int[] newIDs, String[] newColors) {
        // handle easy cases
        if (existingObjects == null) return new Object[] { newIDs, newColors };
        // existingObjects must hold an int[] and a String[] in slots 0 and 1, or the casts fail.
        int[] existingIDs = (int[])existingObjects[0];
        String[] existingColors = (String[])existingObjects[1];
        // If either new array is null, the existing pair is returned unchanged.
        if (newIDs == null || newColors == null) return existingObjects;
        if (existingIDs == null || existingColors == null) return new Object[] { newIDs, newColors };

        // see if a new array needs to be allocated
        if (Arrays.equals(existingColors, newColors) && Arrays.equals(existingIDs, newIDs)) return existingObjects;
        ArrayList mergedIDs = new ArrayList(existingIDs.length+newIDs.length);
        ArrayList mergedColors = new ArrayList(existingColors.length+newColors.length);
        
        // add the existing colors if they aren't there already
        Integer firstCell = new Integer(1);
        // When an existing ID is repeated, only its first color is kept.
        for (int i = 0; i < existingIDs.length; i++) {
            Integer cellID = new Integer(existingIDs[i]);
            
            // add only one color per unique ID to the array
            if (!mergedIDs.contains(cellID)) {
                mergedIDs.add(cellID);
                mergedColors.add(existingColors[i]);
            }
        }
        
        // add any new IDs and colors not in existing arrays
        for (int i = 0; i < newColors.length; i++) {
            // The loop is bounded by newColors.length. newIDs must be at least that long; any
            // extra IDs are ignored.
            Integer cellID = new Integer(newIDs[i]);
            // contains and indexOf scan the list, so the cost grows with the square of the number
            // of IDs.
            if (!mergedIDs.contains(cellID)) {
                mergedIDs.add(cellID);
                mergedColors.add(newColors[i]);
            }
            else {
                // update only if new color is non-null
                // and either same ID has no value, or it is different
                // (a cell deleted at the end of a line followed by a line ending in
                // a comment -- underlines and links come out wrong otherwise)
                int mergedIndex = mergedIDs.indexOf(cellID);
                // && binds tighter than ||. A null color is always replaced, even by null; a set
                // color is replaced only by a differing non-null one. Example: existing IDs {3}
                // with {"red"}, new IDs {3, 5} with {"blue", "green"}, gives IDs {3, 5} with
                // {"blue", "green"}.
                if (mergedColors.get(mergedIndex) == null || newColors[i] != null && !newColors[i].equals(mergedColors.get(mergedIndex))) {
                    mergedColors.set(mergedIndex, newColors[i]); 
                }
            }
        }
        
        int[] outputIDs = new int[mergedIDs.size()];
        for (int i = 0; i < mergedIDs.size(); i++) outputIDs[i] = ((Integer)mergedIDs.get(i)).intValue();
        // The two output arrays always have equal length, with the color at index i belonging to
        // the ID at index i.
        return new Object[] { outputIDs, mergedColors.toArray(new String[mergedColors.size()]) };
    }
    
    /**
     * Merge two arrays of underline values. 
     * 
     * @param existingUnderlines existing underline values
     * @param newUnderlines new underline values 
     * @return merged list
     */
    public static int[] mergeUnderlines(int[] existingUnderlines, int[] newUnderlines) {
        // As with links, a null side returns the other array uncopied.
        if (existingUnderlines == null) return newUnderlines;
        if (newUnderlines == null) return existingUnderlines;
        int[] mergedUnderlines = new int[existingUnderlines.length+newUnderlines.length];
        int j = 0;
        for (int i = j; i < existingUnderlines.length; i++) {
            mergedUnderlines[i] = existingUnderlines[i];
            j++;
        }
        for (int i = 0; i < newUnderlines.length; i++) {
            mergedUnderlines[j] = newUnderlines[i];
            j++;
        }
        return mergedUnderlines;
    }
    
    /**
     * Map a document offset to a position in the line. 
     * 
     * @return offset of 0th character in the line
     */
    public static int getLineStart(CmdWinDocument doc, int offset) {
        Element root = doc.getDefaultRootElement();
        Assert._assert(root != null);
        // getElementIndex gives the line closest to the offset, so an offset past the end maps to
        // the last line.
        Element line = root.getElement(root.getElementIndex(offset));
        return line.getStartOffset();
    }

    /**
     * Map a document offset to a position in the line. 
     * 
     * @return offset of last character in the line
     */
    public static int getLineEnd(CmdWinDocument doc, int offset) {
        Element root = doc.getDefaultRootElement();
        Assert._assert(root != null);
        Element line = root.getElement(root.getElementIndex(offset));
        int lineEnd = line.getEndOffset();
        // The end offset is exclusive. For a line "ab\n" starting at 0 it is 3, so 2 is returned,
        // the offset of the line terminator.
        return lineEnd - 1; // subtract the eol character
    }
}
