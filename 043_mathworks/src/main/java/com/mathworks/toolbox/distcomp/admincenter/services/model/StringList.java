package com.mathworks.toolbox.distcomp.admincenter.services.model;

import java.util.Arrays;
import java.util.List;

/**
 * Class that encapsulates an immutable list of <code>String</code>s and
 * represents <code>Comparable</code> semantics over such lists.
 */
public class StringList implements Comparable<StringList> {

    /** The list of Strings */
    private final String[] fList;
    
    /**
     * @param list The list of strings
     */
    public StringList(final List<String> list) {
        // toArray with a zero-length array allocates a new array. Later changes to the source list
        // therefore do not reach this object.
        fList = list.toArray(new String[0]);
    }

    /**
     * Elements must be non-null, since each is compared with String.compareTo.
     */
    public int compareTo(final StringList otherList) {
        if (this == otherList) {
            return 0;
        } else {
            // Handle empty lists.
            if (isEmpty()) {
                if (otherList.isEmpty()) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (otherList.isEmpty()) {
                return 1;
            }

            final int thisLength = fList.length;
            final int otherLength = otherList.fList.length;
            final int minLength = Math.min(thisLength, otherLength);
            // Lists compare element by element, then by length. For example, [a] against [a, b]
            // matches on a and returns 1 - 2 = -1.
            for (int riIndex = 0; riIndex < minLength; riIndex++) {

                // Compare the item at this index
                final int compare =
                    fList[riIndex].compareTo(otherList.fList[riIndex]);
                if (compare != 0) {
                    return compare;
                }
            }

            // If we're here, all items were equal, so we'll
            // return an answer based on length.
            return (thisLength - otherLength);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fList.length; i++) {
            if (i > 0) {
                buf.append(", "); //$NON-NLS-1$
            }
            buf.append(fList[i]);
        }
        return buf.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof StringList)) {
            return false;
        } else {
            // Two lists are equal exactly when compareTo is zero, meaning same length and same
            // strings in order. This agrees with Arrays.hashCode below.
            return compareTo((StringList) o) == 0;
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(fList);
    }

    /**
     * @return true if this list is empty
     */
    private boolean isEmpty() {
        return fList == null || fList.length == 0;
    }
}
