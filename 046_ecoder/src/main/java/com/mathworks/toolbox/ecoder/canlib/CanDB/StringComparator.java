package com.mathworks.toolbox.ecoder.canlib.CanDB;

/**
 * Orders objects by their text.
 */
class StringComparator implements QuickSort.Comparator {
    public int compare(Object o1, Object o2) {
        return String.valueOf(o1).compareTo(String.valueOf(o2));
    }
}
