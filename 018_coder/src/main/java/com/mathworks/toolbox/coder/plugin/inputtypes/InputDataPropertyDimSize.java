/*
 * Models one dimension of an input type as a size plus a DimensionSizeCategory (fixed, bounded
 * variable-size or unbounded), and parses text such as "[1 x :10 x inf]" into a list of them. The
 * static parser splits the text into tokens, builds one entry per non-empty token, and pads the
 * result to at least two dimensions with fixed size-1 entries. equals and hashCode both use the
 * size and the category, so two entries match only when both agree.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class InputDataPropertyDimSize implements Serializable {
    
    /**
     * Size of the dimension; for an unbounded dimension the parser leaves this at 0, so callers
     * must check the category before reading it as a length.
     */
    private long fDim;
    private DimensionSizeCategory fSizeCategory;
    
    public InputDataPropertyDimSize() {
        fDim = 1;
        fSizeCategory = DimensionSizeCategory.FIXED;
    }
    
    public InputDataPropertyDimSize(long dim) {
        fDim = dim;
        fSizeCategory = DimensionSizeCategory.FIXED;
    }
    
    public InputDataPropertyDimSize(long dim,
                              			  DimensionSizeCategory sizeCategory) {
        fDim = dim;
        fSizeCategory = sizeCategory;
    }
    
    public long getDim() {
        return fDim;
    }
    
    public void setDim(final long value) {
        fDim = value;
    }
    
    public boolean isDimDynamic() {
        return fSizeCategory != DimensionSizeCategory.FIXED;
    }
    
    public boolean isDimUnbounded() {
        return fSizeCategory == DimensionSizeCategory.UNBOUNDED;
    }
    
    /**
     * An unbounded dimension never counts as zero, even though "inf" is stored with a size of 0.
     */
    public boolean isZero() {
        return !isDimUnbounded() && (fDim == 0L);
    }
    
    public DimensionSizeCategory getSizeCategory() {
        return fSizeCategory;
    }
    
    public void setSizeCategory(final DimensionSizeCategory value) {
        fSizeCategory = value;
    }
    
    /**
     * Ignores the success flag and always returns a list of at least two dimensions, e.g. "3"
     * gives [3 fixed, 1 fixed] and bad input still yields entries.
     */
    public static List<InputDataPropertyDimSize> stringToDimensions(String dimsString) {
        Vector<InputDataPropertyDimSize> dims = new Vector<InputDataPropertyDimSize>(1);
        stringToDimensions(dimsString, dims);
        return dims;
    }

    /**
     * Parse a string of dimension sizes separated by brackets, 'x', commas or whitespace.
     * @param dimsString the string
     * @param dims destination for the dimension sizes
     * @return true for success, false for failure
     */
    public static boolean stringToDimensions(String dimsString, Vector<InputDataPropertyDimSize> dims) {
        boolean ret = true;
        // Any run of '[', ']', 'x', 'X', ',' or whitespace separates tokens, so "[2x3]", "2, 3"
        // and "2 3" all give tokens "2" and "3"; a leading separator produces an empty first
        // token, which the length check skips.
        Pattern pattern = Pattern.compile("[\\[\\]xX,\\s]+");
        String[] ss = pattern.split(dimsString);
        for (String tok : ss) {
            if (tok.length() != 0) {
                boolean dynamic = false;
                boolean unbounded = false;
                long value = 0;
                // A leading ':' marks the dimension as variable-size, so ":5" becomes a bounded
                // dimension of size 5.
                if (tok.charAt(0) == ':') {
                    dynamic = true;
                    tok = tok.substring(1);
                }
                // "inf" or ":inf" in any case becomes unbounded with its size left at 0.
                if (tok.compareToIgnoreCase("inf") == 0) {
                    dynamic = true;
                    unbounded = true;
                } else {
                    try {
                        value = Long.parseLong(tok);
                    } catch (NumberFormatException nfe) {
                        // On a token that is not a number the size stays 0 and the entry is still
                        // added; only the return value reports the problem.
                        ret = false;
                    }
                }
                // Negative sizes are reported as failures and stored as 0.
                if (value < 0) {
                    ret = false;
                    value = 0;
                }
                // A dynamic, non-infinite size of 0 (":0", or ":abc" after a failed parse) is
                // reported as a failure.
                if (value == 0 && dynamic && !unbounded) {
                    // Zero and bounded variable-size are not allowed together
                    ret = false;
                }
                // A null destination lets the method act as a validator only, returning the flag
                // without building anything.
                if (dims != null) {
                    DimensionSizeCategory dimCat = dynamic ?
                          (unbounded ? DimensionSizeCategory.UNBOUNDED : DimensionSizeCategory.BOUNDED)
                          :	DimensionSizeCategory.FIXED;
										dims.addElement(new InputDataPropertyDimSize(value,dimCat));
                }
            }
        }
        // Pads to two dimensions, so an empty string gives [1, 1] fixed and returns true.
        if (dims != null) {
            while (dims.size() < 2) {
                dims.addElement(new InputDataPropertyDimSize());
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputDataPropertyDimSize that = (InputDataPropertyDimSize) o;

        if (fDim != that.fDim) return false;
        if (fSizeCategory != that.fSizeCategory) return false;

        return true;
    }

    @Override
		@SuppressWarnings("PMD") // UnnecessaryParentheses
    public int hashCode() {
        // Folds the 64-bit size into an int by XOR of its high and low halves, then mixes in the
        // category.
        int result = (int) (fDim ^ (fDim >>> 32));
        result = 31 * result + (fSizeCategory != null ? fSizeCategory.hashCode() : 0);
        return result;
    }
}
