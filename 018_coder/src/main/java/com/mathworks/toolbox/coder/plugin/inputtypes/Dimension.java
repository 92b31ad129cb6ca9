/*
 * Parses a size string such as "[2 x :9 inf]" into a list of Dimension values, each a length
 * paired with a fixed, bounded or unbounded category. The parser splits on brackets, x, X, commas
 * and whitespace. It treats a leading colon as variable size and "inf" in any case as unbounded,
 * then pads the list to two entries. Dimensions compare and hash by both size and category.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Representation of a dimension
 *
 */

//  bounded
//      variable
//          [:]9
//

//  unbounded
//      infinity
//          [inf]
//          [:inf]
//


public class Dimension {

    private enum SizeCategory {
        FIXED, BOUNDED, UNBOUNDED
    }

    /**
     * These defaults give a fixed dimension of size 1, which is what the no-argument constructor
     * and the padding step produce.
     */
    private long fSize = 1;
    private SizeCategory fCategory = SizeCategory.FIXED;

    Dimension() {
    }

    Dimension(long size) {
        fSize = size;
    }

    private Dimension(long size, SizeCategory category) {
        fSize = size;
        fCategory = category;
    }

    void setSize(long size) {
        fSize = size;
    }

    public long getSize() {
        return fSize;
    }

    void setCategory(SizeCategory category) {
        fCategory = category;
    }

    public SizeCategory getCategory() {
        return fCategory;
    }

    public boolean isFixedSize() {
        return fCategory == SizeCategory.FIXED;
    }

    public boolean isVariableSize() {
        return fCategory != SizeCategory.FIXED;
    }

    public boolean isUnbounded() {
        return fCategory == SizeCategory.UNBOUNDED;
    }

    public static List<Dimension> stringToDimensions(final String sizeString) {
        final ArrayList<Dimension> dims = new ArrayList<Dimension>();
        stringToDimensions(sizeString, dims);
        return dims;
    }

    /**
     * Returns whether every token parsed cleanly. A bad token still yields a Dimension, so before
     * padding the list holds one entry per non-empty token. When dims is null, only the check
     * runs.
     */
    private static boolean stringToDimensions(final String sizeString, List<Dimension> dims) {
        // A leading delimiter makes the first token empty, hence the isEmpty test below. For "[2 x
        // :9 inf]" the non-empty tokens are "2", ":9" and "inf".
        String[] tokens = Pattern.compile("[\\[\\]xX,\\s]+").split(sizeString);
        boolean wellFormed = true;

        for (final String token : tokens) {
            if (!token.isEmpty()) {
                // Size
                boolean variableDim = false;
                boolean unboundedDim = false;
                long dimSize = 0;

                String tokenSubstring = token;
                if (token.charAt(0) == ':') {
                    variableDim = true;
                    tokenSubstring = token.substring(1);
                }

                // ":inf" reaches here as "inf" once the colon is stripped, so both spellings give
                // an unbounded dimension of size 0.
                if (tokenSubstring.compareToIgnoreCase("inf") == 0) {
                    variableDim = true;
                    unboundedDim = true;
                } else {
                    try {
                        // A non-numeric token leaves dimSize at 0 and keeps the category already
                        // chosen, so "abc" becomes a fixed dimension of size 0.
                        dimSize = Long.parseLong(tokenSubstring);
                    } catch (NumberFormatException e) {
                        wellFormed = false;
                    }
                }
                // Negative sizes are clamped to 0 and flagged.
                if (dimSize < 0) {
                    wellFormed = false;
                    dimSize = 0;
                }
                if ((dimSize == 0) && variableDim && !unboundedDim) {
                    // size dimension is 0, but variable sized dimensions can
                    // have a size of zero only if they are unbounded.  So, this
                    // is invalid.
                    wellFormed = false;
                }

                if (dims != null) {
                    // For the example, "2" gives FIXED 2, ":9" gives BOUNDED 9 and "inf" gives
                    // UNBOUNDED 0.
                    SizeCategory unboundedCategory = !variableDim ? SizeCategory.FIXED : 
                        (!unboundedDim) ? SizeCategory.BOUNDED : SizeCategory.UNBOUNDED;
                    
                    dims.add(new Dimension(dimSize, unboundedCategory));
                }
            }
        }

        // pad to at least two dimensions, so [] gets size [1 1]
        if (dims != null) {
            while (dims.size() < 2) {
                dims.add(new Dimension());
            }
        }

        return wellFormed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Dimension dimension = (Dimension) o;

        if (fSize != dimension.fSize) {
            return false;
        }
        return fCategory == dimension.fCategory;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit size into an int by XORing its high and low halves, then mixes in the
        // category, consistent with equals.
        int result = (int) (fSize ^ (fSize >>> 32));
        result = 31 * result + (fCategory != null ? fCategory.hashCode() : 0);
        return result;
    }
}
