package com.mathworks.toolbox.distcomp.parallelui;

import java.text.ParseException;
import java.util.Iterator;

/**
 * A set of integer values stored efficiently (uses ranges to keep memory down)
 */

public class IntSet implements Iterable<Integer> {

    private int[]   fMemberRanges;
    private int     fRangeCount;
    private int     fMemberCount;
    
    private static final int CAPACITY_INCREMENT = 10;

    /**
     * Leaves fMemberRanges null. Every read is bounded by fRangeCount, which is zero.
     */
    public IntSet() {
        
    }
    
    public IntSet(int value) {
        fMemberRanges = new int[2];
        fMemberRanges[0] = fMemberRanges[1] = value;
        fRangeCount = 1;
        fMemberCount = 1;
    }
    
    /**
     * Assumes start <= end, so IntSet(3, 7) holds five members.
     */
    public IntSet(int start, int end) {
        fMemberRanges = new int[2];
        fMemberRanges[0] = start;
        fMemberRanges[1] = end;
        fRangeCount = 1;
        fMemberCount = (end - start) + 1;
    }
    
    public IntSet(int[] values) {
        for(int i = 0; i < values.length; i++) {
            add(values[i]);
        }
    }
    
    /**
     * Copies only the used pairs, so the copy has no spare capacity and its first insertion grows
     * the array.
     */
    public IntSet(IntSet other) {
        if (other.fMemberRanges != null) {
            fMemberRanges = new int[2 * other.fRangeCount];
            System.arraycopy(other.fMemberRanges, 0, fMemberRanges, 0, fMemberRanges.length);
        }
        fRangeCount = other.fRangeCount;
        fMemberCount = other.fMemberCount;
    }
        
    /**
     * Reads values separated by commas or spaces and ranges joined by a colon or dash, so "1:3,5"
     * gives 1..3 and 5..5 with four members. Ranges are appended in the order given, so the spec
     * must list them ascending. An empty spec gives an empty set.
     */
    public IntSet(String spec) throws ParseException {
        int value = 0;
        int digitCount = 0;
        boolean expand = false;
        boolean negative = false;
        int count = 0;
        
        for(int i = 0; i < spec.length(); i++) {
            char ch = spec.charAt(i);
            
            boolean digit = false;
            if (Character.isDigit(ch)) {
               digit = true;
               value = 10 * value + Character.digit(ch, 10);
               digitCount++;
            }
            
            // The last character always ends a token, so a trailing number is kept.
            if (ch == ' ' || ch == ',' || ch == ':' || ch == '-' || (digit && i == spec.length() - 1)) {
                // End of a token

                if (digitCount > 0) {
                    if (expand) {
                        fMemberCount += value * (negative ? -1 : 1) - fMemberRanges[count - 1] + 1;
                        fMemberRanges[count++] = value * (negative ? -1 : 1);
                        expand = false;
                    } else {
                        // A single value one above the previous range's high end extends that
                        // range, so "1,2" is stored as one range.
                        if (count > 0 && value == fMemberRanges[count - 1] + 1 && ch != ':' && ch != '-') {
                            // Expanding the top end of the last range
                            fMemberRanges[count - 1] = value * (negative ? -1 : 1);
                            fMemberCount++;
                        } else {
                            // New range
                            ensureCapacity(count / 2 + 1);
                            fMemberRanges[count++] = value * (negative ? -1 : 1);
                            if (ch == ':' || ch == '-') {
                                expand = true;
                            } else {
                                fMemberRanges[count++] = value * (negative ? -1 : 1);
                                fMemberCount++;
                            }
                        }
                    }
                    
                    negative = false;
                    value = 0;
                    digitCount = 0;

                } else if (ch == '-') {
                    // A dash with no digits before it is a minus sign, not a range separator.
                    negative = true;
                }

            } else if (!digit) {
                // The error offset is the index of the offending character.
                throw new ParseException(spec, i);
            }

            // Integer division leaves out a range whose upper end is still pending.
            fRangeCount = count / 2;
       }
    }
    
    /**
     * Adds the given integer to the set
     * @param value The integer to add
     */
    public void add(int value) {
        if (fMemberRanges == null) {
            fMemberRanges = new int[2];
            fMemberRanges[0] = fMemberRanges[1] = value;
            fRangeCount = 1;
            fMemberCount = 1;
        } else {
            // Walk through the current set of ranges and add
            // the value to the set
            boolean added = false;
            // Ranges are visited in ascending order, so the first branch that matches decides
            // where the value goes.
            for(int i = 0; i < 2 * fRangeCount && !added; i += 2) {
                // No merge with the range below is needed here. A value one above that range would
                // already have been taken by the third branch on the previous pass.
                if (value == fMemberRanges[i] - 1) {
                    // The value is the value below the lower end of the particular range, so expand the range
                    fMemberRanges[i]--;
                    fMemberCount++;
                    added = true;
                } else if (value < fMemberRanges[i]) {
                    // The value fits in before this range, so create a new range to hold this value below this range
                    ensureCapacity(fRangeCount + 1);
                    // Shifts every pair from index i up one slot, starting at the top so nothing
                    // is overwritten before it moves.
                    for(int j = 2 * fRangeCount - 1; j >= i; j--) {
                        fMemberRanges[j + 2] = fMemberRanges[j];
                    }
                    fMemberRanges[i] = fMemberRanges[i + 1] = value;
                    fRangeCount++;
                    fMemberCount++;
                    added = true;
                } else if (value == fMemberRanges[i + 1] + 1) {
                    // The value is the value immediately above this range. So add it here.
                    fMemberRanges[i + 1]++;
                    fMemberCount++;
                    added = true;

                    // Join this to the next one up, if it happens to also be contiguous.
                    final int j = i + 2;
                    if(j < 2*fRangeCount) {
                       if(value == fMemberRanges[j] - 1) {
                          fMemberRanges[i+1] = fMemberRanges[j+1];
                          fRangeCount--;
                          // Pulls the pairs above the merged one down one slot. fRangeCount has
                          // already been reduced.
                          for(int k = j; k < 2*fRangeCount; k++) {
                              fMemberRanges[k] = fMemberRanges[k+2];
                          }
                       }
                    }
                } else if (value <= fMemberRanges[i + 1]) {
                    // The value is in this range, so do nothing
                    added = true;
                }
            }
            
            if (!added) {
                // Didn't add, so the value is above the top range, so create a new range for this value at the top
                ensureCapacity(fRangeCount + 1);
                int i = 2 * fRangeCount;
                fMemberRanges[i] = fMemberRanges[i + 1] = value;
                fRangeCount++;
                fMemberCount++;
            }
        }
    }

    /**
     * Adds all the values from the given set to this one
     * @param other The other set
     */
    public void addAll(IntSet other) {
        // Adds member by member, so the cost grows with the number of members, not ranges.
        for(int i = 0; i < 2 * other.fRangeCount; i += 2) {
            for(int j = other.fMemberRanges[i]; j <= other.fMemberRanges[i + 1]; j++) {
                add(j);
            }
        }
    }
    
    /**
     * Removes all numbers from the set
     */
    public void clear() {
        // Keeps the array for reuse. first and last are not meaningful afterwards.
        fRangeCount = 0;
        fMemberCount = 0;
    }

    /**
     * @param value An integer
     * @return true if the integer is in this set
     */
    public boolean contains(int value) {
        // Stops at the first range whose low end is above the value, relying on the ascending
        // order.
        for(int i = 0; i < 2 * fRangeCount && value >= fMemberRanges[i]; i += 2) {
            if (value <= fMemberRanges[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param other The other set
     * @return true if all the values from the other set are contained in this one
     */
    public boolean containsAll(IntSet other) {
        for(int i = 0; i < 2 * other.fRangeCount; i += 2) {
            for(int j = other.fMemberRanges[i]; j <= other.fMemberRanges[i + 1]; j++) {
                if (!contains(j)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * @param other The other set
     * @return true if any of the values from the other set are contained in this one
     */
    public boolean containsAny(IntSet other) {
        for(int i = 0; i < 2 * other.fRangeCount; i += 2) {
            for(int j = other.fMemberRanges[i]; j <= other.fMemberRanges[i + 1]; j++) {
                if (contains(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two sets are the same if they contain the same ranges
     * 
     * @param otherObject The other set
     * @return true if the sets contain the same ranges
     */
    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof IntSet)) {
            return false;
        }
        IntSet other = (IntSet) otherObject;
        // Equal if they represent the same set of ranges
        if (fRangeCount != other.fRangeCount || fMemberCount != other.fMemberCount)   {
            return false;
        } else {
            for(int i = 0; i < 2 * fRangeCount; i++) {
                if (fMemberRanges[i] != other.fMemberRanges[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The hash code for the set is computed from the integers in the ranges
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Hashes the same used prefix that equals compares. For the single range 1:3 it is (23 *
        // 37 + 1) * 37 + 3 = 31527.
        int result = 23;
        for(int i = 0; i < 2 * fRangeCount; i++) {
            result = 37 * result + fMemberRanges[i];
        }
        return result;
    }
    
    /**
     * [Iterable Interface] Returns an iterator
     * @return an iterator over the set
     */
    public IntSetIterator iterator() {
        return new IntSetIterator();
    }

    /**
     * @return the first integer in the set
     */
    public int first() {
        // Requires a non-empty set. On a set that was never filled, the array is null.
        return fMemberRanges[0];
    }

    /**
     * @return the last integer in the set
     */
    public int last() {
        return fMemberRanges[2 * fRangeCount - 1];
    }

    /**
     * @return true if the set is empty
     */
    public boolean isEmpty() {
        return fMemberCount == 0;
    }

    /**
     * Removes the given integer from the set
     * @param value The integer to remove
     */
    public void remove(int value) {
        // After a removal the loop ends at the next range, whose low end is above the removed
        // value.
        for(int i = 0; i < 2 * fRangeCount && value >= fMemberRanges[i]; i += 2) {
            if (value <= fMemberRanges[i + 1]) {
                removeImpl(i, value - fMemberRanges[i]);
            }
        }
    }

    /**
     * Removes all the given values from the set
     * @param other The other set
     */
    public void removeAll(IntSet other) {
        for(int i = 0; i < 2 * other.fRangeCount; i += 2) {
            for(int j = other.fMemberRanges[i]; j <= other.fMemberRanges[i + 1]; j++) {
                remove(j);
            }
        }
    }

    /**
     * Removes all the values from the set that do not appear within the other set
     * @param other The other set
     */
    public void retainAll(IntSet other) {
        // Uses the iterator's own remove so the cursor stays valid while ranges shrink or split.
        IntSetIterator iterator = new IntSetIterator();
        while(iterator.hasNext()) {
            if (!other.contains(iterator.nextInt())) {
                iterator.remove();
            }
        }
    }

    /**
     * @return the number of members in the set
     */
    public int size() {
        return fMemberCount;
    }

    /**
     * Converts the set to an array of integers
     * @return an array of ints
     */
    public int[] toArray() {
        return toArray(new int[fMemberCount]);
    }

    /**
     * Fills the given array with as many ints as possible from the set
     * @param array An array
     * @return the array
     */
    public int[] toArray(int[] array) {
        int j = 0;
        // Fills at most array.length entries in ascending order. A longer array keeps its trailing
        // entries.
        for(int i = 0; i < 2 * fRangeCount && j < array.length; i += 2) {
            for(int k = fMemberRanges[i]; k <= fMemberRanges[i + 1] && j < array.length; k++, j++) {
                array[j] = k;
            }
        }
        return array;
    }

    /**
     * Fills the given array with strings representing as many ints as possible from the set
     * @param array An array
     * @return the array
     */
    public Object[] toArray(Object[] array) {
        int j = 0;
        for(int i = 0; i < 2 * fRangeCount && j < array.length; i += 2) {
            for(int k = fMemberRanges[i]; k <= fMemberRanges[i + 1] && j < array.length; k++, j++) {
                array[j] = new String(Integer.toString(k));
            }
        }
        return array;
    }
    
    /**
     * @return A string representation of the set
     */
    @Override
    public String toString() {
        if (size() == 0) {
            return "";
        }
        StringBuffer result = new StringBuffer(4 * fRangeCount);
        // Writes the colon and comma form that the String constructor reads, for example "1:3,5".
        for(int i = 0; i < 2 * fRangeCount; i += 2) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(fMemberRanges[i]);
            if (fMemberRanges[i] < fMemberRanges[i + 1]) {
                result.append(':');
                result.append(fMemberRanges[i + 1]);
            }
        }
        return result.toString();
    }
    
    /**
     * An Iterator for IntSet
     */
    public class IntSetIterator implements Iterator<Integer> {

        /**
         * iRangeIndex is the array index of the current range's low end, so it steps by two.
         * iMemberOffset is the position within that range.
         */
        int iRangeIndex;
        int iMemberOffset;
        
        private IntSetIterator() {
        }
        
        // [Iterator Interface] Returns true if there are further elements
        public boolean hasNext() {
            return iRangeIndex < 2 * fRangeCount;
        }

        // [Iterator Interface] Returns the next member of the set
        public Integer next() {
            return new Integer(nextInt());
        }

        /**
         * @return the next int in the set
         */
        public int nextInt() {
            // Returning a range's high end moves the cursor on to the next range.
            int result = fMemberRanges[iRangeIndex] + iMemberOffset;
            if (result < fMemberRanges[iRangeIndex + 1]) {
                iMemberOffset++;
            } else {
                iRangeIndex += 2;
                iMemberOffset = 0;
            }
            return result;
        }

        // [Iterator Interface] Removes the last member returned
        public void remove() {
            int i;
            int j;
            // An offset of zero means the value last returned closed the previous range, so it was
            // that range's high end.
            if (iMemberOffset == 0) {
                i = iRangeIndex - 2;
                j = fMemberRanges[i + 1] - fMemberRanges[i];
            } else {
                i = iRangeIndex;
                j = iMemberOffset - 1;
            }
            
            // The cursor must be adjusted before removeImpl changes the layout. A single-value
            // range is deleted and the ranges above shift down, so the next one now sits at i.
            // Removing a low end makes the next value the new low end. Removing from the middle
            // splits the range, and the next value starts the upper half. For example, in [4,6],
            // after returning 4 and 5, removing 5 leaves [4,4] and [6,6] with the cursor at [6,6].
            // Removing a previous range's high end needs no change.
            if (fMemberRanges[i] == fMemberRanges[i + 1]) {
                iRangeIndex = i;
            } else if (j == 0) {
                iMemberOffset = 0;
            } else if (iRangeIndex == i) {
                iRangeIndex += 2;
                iMemberOffset = 0;
            }
            
            removeImpl(i, j);
        }
    }

    /**
     * Ensures that there are enough ranges allocated to hold rangeCount ranges
     * @param rangeCount the number to ensure
     */
    private void ensureCapacity(int rangeCount) {
        int oldCapacity = fMemberRanges == null ? 0 : fMemberRanges.length;
        if (2 * rangeCount > oldCapacity) {
            // Grows by at least CAPACITY_INCREMENT ints. Needing 2 ranges with 2 slots gives
            // max(4, 12) = 12. Only the used entries are copied.
            int newCapacity = Math.max(2 * rangeCount, oldCapacity + CAPACITY_INCREMENT);
            int[] newMemberRanges = new int[newCapacity];
            if (fMemberRanges != null) {
                System.arraycopy(fMemberRanges, 0, newMemberRanges, 0, 2 * fRangeCount);
            }
            fMemberRanges = newMemberRanges;
        }
    }
    
    /**
     * Implementation of remove
     * @param index The range index to remove the value from
     * @param offset The offset into that range to remove
     */
    private void removeImpl(int index, int offset) {
        // index is the array index of the range's low end, and offset is the value's distance from
        // it.
        if (fMemberRanges[index] == fMemberRanges[index + 1]) {
            // Remove range
            for(int j = index; j < 2 * fRangeCount - 2; j++) {
                fMemberRanges[j] = fMemberRanges[j + 2];
            }
            fRangeCount--;
            fMemberCount--;
        } else if (offset == 0) {
            // Remove value at bottom of range
            fMemberRanges[index]++;
            fMemberCount--;
        } else if (fMemberRanges[index] + offset == fMemberRanges[index + 1]) {
            // Remove value at top of range
            fMemberRanges[index + 1]--;
            fMemberCount--;
        } else {
            // Split the range into two
            int value = fMemberRanges[index] + offset;
            ensureCapacity(fRangeCount + 1);
            // Moves the high end and every pair above it up two slots, leaving the low end in
            // place. For example, [4,8] losing 6 becomes [4,5] and [7,8].
            for(int j = 2 * fRangeCount -1; j > index; j--) {
                fMemberRanges[j + 2] = fMemberRanges[j];
            }
            fMemberRanges[index + 1] = value - 1;
            fMemberRanges[index + 2] = value + 1;
            fRangeCount++;
            fMemberCount--;
        }
    }
}
