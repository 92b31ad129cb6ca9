/*
 * An inclusive integer interval [iLow, iHigh]. It is empty whenever iLow exceeds iHigh, as the
 * default [0 -1] does, with a count of zero.
 */
package com.mathworks.widgets.desk;

class Range
{
    int iLow = 0;
    int iHigh = -1;
    
    Range() {}
    
    Range(int low, int high) {
        iLow = low;
        iHigh = high;
    }
    
    Range(Range range) {
        iLow = range.iLow;
        iHigh = range.iHigh;
    }
    
    boolean isEmpty() {
        return (iLow > iHigh);
    }
    
    int count() {
        return iHigh - iLow + 1;
    }

    boolean contains(int pos) {
        return pos >= iLow && pos <= iHigh;
    }
    
    @Override
    public String toString() {
        return "[" + iLow + " " + iHigh + "]";
    }
}
