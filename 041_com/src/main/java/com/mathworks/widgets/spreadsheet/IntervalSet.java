/*
 * Stores inclusive integer intervals sorted by start, merging them on add and splitting them on
 * remove. addInterval and removeInterval accept bounds in either order, normalize them and pass an
 * Interval to private versions. Those versions compute the new contents and then replace
 * everything with clear and addAll. Interval orders by start alone, so the TreeSet treats two
 * intervals with the same start as one element. That is one more reason the contents are rebuilt
 * instead of edited in place. The query helpers scan the sorted set.
 */
package com.mathworks.widgets.spreadsheet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Utility class for storing sets of intervals, used by selection model.
 */
class IntervalSet extends TreeSet<IntervalSet.Interval>
{
    /**
     * Add a interval. Note: will merge other intervals as necessary. 
     * @param iStart
     * @param iEnd
     */
    void addInterval(int iStart, int iEnd) {
        // Reversed bounds are swapped, so addInterval(7, 3) stores {3,7}.
        int start = (iStart <= iEnd) ? iStart : iEnd;
        int end = (iStart <= iEnd) ? iEnd : iStart;
        
        addInterval(new Interval(start, end));
    }
    
    /**
     * Remove an interval. Note: may split other intervals as necessary.
     * @param iStart
     * @param iEnd
     */
    void removeInterval(int iStart, int iEnd) {
        int start = (iStart <= iEnd) ? iStart : iEnd;
        int end = (iStart <= iEnd) ? iEnd : iStart;
        
        removeInterval(new Interval(start, end));
    }
    
    int getMaxIndex() {
        if ( isEmpty() ) {
            // -1 marks an empty set for both getMaxIndex and getMinIndex.
            return -1;
        }
        // The last element has the greatest start, and with non-overlapping intervals it also has
        // the greatest end.
        return (last()).iEnd;
    }
    
    int getMinIndex() {
        if ( isEmpty() ) {
            return -1;
        }
        return (first()).iStart;
    }
    
    boolean containsIndex(int i) {
        // Linear scan over every interval instead of a TreeSet lookup.
        for (final Interval interval : this) {
            if (interval.iStart <= i && interval.iEnd >= i) return true;
        }
        
        return false;
    }
        
    List<int[]> getIntervals() {
        List<int[]> intervalList = new ArrayList<int[]>();
        
        for (final Interval i : this) {
            int[] toAdd = {i.iStart, i.iEnd};
            intervalList.add(toAdd);
        }
        return intervalList;
    }
    
    // ----------------------
    // Implementation private
    // ----------------------
    private void addInterval(Interval addedInterval) {
        // An empty set takes the interval as is.
        if (isEmpty()) {
            add(addedInterval);
            return;
        }
        
        List<Interval> modifiedIntervals = new ArrayList<Interval>();
        Interval newInterval = null;
        
        for (final Interval existingInterval : this) {
            // Intervals that neither overlap nor touch are kept unchanged. The +1 makes adjacent
            // intervals count as touching, so {1,3} and {4,5} merge into {1,5}.
            if (existingInterval.iEnd + 1 < addedInterval.iStart ||
                    existingInterval.iStart > addedInterval.iEnd + 1) {
                // If they aren't intersecting:
                modifiedIntervals.add(existingInterval);
                continue;
            }
                     
            // Filter if newly added interval contains the existing interval
            // or the existing interval contains the newly added interval
            if (existingInterval.iStart <= addedInterval.iStart && existingInterval.iEnd >= addedInterval.iEnd) {
                // There is no need to add intervals that are supersets of other intervals
                return;
            } else if (existingInterval.iStart >= addedInterval.iStart && existingInterval.iEnd <= addedInterval.iEnd) {
                // For interval that we can throw away, just do nothing                
            } else if (existingInterval.iStart <= addedInterval.iStart){
                // An existing interval that starts first and ends inside or just before the added
                // one is stretched to the added end.
                newInterval = new Interval(existingInterval.iStart, addedInterval.iEnd);                
            } else if (existingInterval.iStart >= addedInterval.iStart) {
                
                // This interval extends past the end of the new interval
                if  (newInterval == null) {
                    // With no earlier merge, the result runs from the added start to this
                    // interval's end.
                    newInterval = new Interval(addedInterval.iStart, existingInterval.iEnd);                
                } else {
                    // Adding {4,8} to {{1,3},{8,10}}: {1,3} sets newInterval to {1,8}, then {8,10}
                    // extends it to {1,10}, which ends up as the only interval.
                    newInterval = new Interval(newInterval.iStart, existingInterval.iEnd);                
                }
            }
        }
        
        // If nothing merged, the added interval itself joins the kept ones. Intervals it fully
        // covered were never put in modifiedIntervals and so disappear.
        if ( newInterval != null ) {
            modifiedIntervals.add(newInterval);
        } else {
            modifiedIntervals.add(addedInterval);
        }
              
        // The loop iterates over this set, so changes are gathered first and applied here.
        // Rebuilding also keeps TreeSet.add from rejecting an interval whose start equals a
        // current element's start.
        clear();
        addAll(modifiedIntervals);               
    }
    
    private void removeInterval(Interval removedInterval) {
        if (isEmpty()) {
            return;
        }
        
        // A copy is edited while the original is iterated. Removing from the copy matches by start
        // through compareTo.
        TreeSet<Interval> modifiedIntervals = (TreeSet<Interval>)this.clone();
        
        for (final Interval existingInterval : this) {
            // First, do the relatively easy-cases where the deleted interval contains
            // the existing interval
            if ( existingInterval.iStart >= removedInterval.iStart && existingInterval.iEnd <= removedInterval.iEnd) {
                // An interval that lies wholly inside the removed range is deleted.
                modifiedIntervals.remove(existingInterval);
                continue;
            }
            
            // Otherwise, split intervals that overlap the removed interval
            if ( existingInterval.iEnd < removedInterval.iStart || existingInterval.iStart > removedInterval.iEnd) {
                // Do nothing 
            } else if ( existingInterval.iEnd >= removedInterval.iStart) {
                // Keep only the parts of this interval outside the removed interval
                modifiedIntervals.remove(existingInterval);
                
                // Removing {4,6} from {1,10} drops {1,10}, adds {7,10} here and adds {1,3} just
                // below.
                if ( existingInterval.iEnd > removedInterval.iEnd) {
                    modifiedIntervals.add(new Interval(removedInterval.iEnd + 1, existingInterval.iEnd));
                }
                
                if (removedInterval.iStart > existingInterval.iStart) {
                    modifiedIntervals.add(new Interval(existingInterval.iStart, removedInterval.iStart - 1));
                }                
            } else if (existingInterval.iEnd >= removedInterval.iEnd) {
                modifiedIntervals.remove(existingInterval);
                modifiedIntervals.add(new Interval(removedInterval.iEnd + 1, existingInterval.iEnd));
            }            
        }
        
        // The contents are replaced by the edited copy.
        clear();
        addAll(modifiedIntervals);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (final Interval interval : this) {
            sb.append(interval.toString());
            // Produces "start:end " for each interval, so the result ends with a trailing space.
            sb.append(" ");
        }
        return sb.toString();
        
    }

    /**
     * An inclusive interval whose bounds IntervalSet and IntervalSelectionModel read directly.
     */
    static class Interval implements Comparable<Interval>
    {
        public int iStart = -1;
        public int iEnd = -1;
        
        Interval(int start, int end) {
            // Checked only when assertions are enabled; IntervalSet normalizes bounds before
            // constructing one.
            assert (start <= end);
            
            iStart = start;
            iEnd = end;
        }

        public int compareTo(Interval interval)
        {
            // Orders by start only, so {2,5} and {2,9} compare as equal even though equals tells
            // them apart.
            int result = 0;
            if (iStart < interval.iStart) { 
                result = -1;
            } else if (iStart > interval.iStart) { 
                result = 1;
            }
            return result;
        }
        
        boolean contains(int index) {
            return (iStart <= index) && (iEnd >= index); 
        }
        
        /**
         * Returns a new array on each call.
         */
        int[] toArray() {
            int[] result = {iStart, iEnd};
            return result;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof Interval)) {
                return false;
            }

            Interval i = (Interval)o;
            return iStart == i.iStart && iEnd == i.iEnd; 
        }

        public int hashCode()
        {
            return iStart * 10000 * iEnd;
        }

        public String toString()
        {
            return Integer.toString(iStart) + ":" + Integer.toString(iEnd);
        }
    }
}
