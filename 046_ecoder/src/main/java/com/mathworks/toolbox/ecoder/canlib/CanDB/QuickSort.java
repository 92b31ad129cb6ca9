package com.mathworks.toolbox.ecoder.canlib.CanDB;

/**
 * In-place quicksort through a supplied comparator; equal elements may change order.
 */
public class QuickSort {

  public QuickSort(Comparator itsComparator) {
    this.itsComparator = itsComparator;
  }

  /**
   * i and j are inclusive bounds; ranges of fewer than two elements are left as they are.
   */
  private void qsort(Object[] values, int i, int j) {

    // Implements a quicksort algorithm for the
    // passed values of various types.

    // Sort array values for positions i to j.
    // Check that there are at least two elements to sort

    if (j > i) {
      // Use middle element as pivot element
      Object mid = values[(i + j) / 2];

      // The pivot value was taken before any swap, so moving its slot does not change the value
      // compared against.
      int n = i; // start position.
      int k = j; // end position.

      while (n <= k) {
        while ((n < j) && itsComparator.compare(values[n], mid) < 0) n++;
        while ((k > i) && itsComparator.compare(values[k], mid) > 0) k--;

        // Elements equal to the pivot are swapped too, which moves both indices and ensures the
        // loop ends.
        if (n <= k) {
          swap(values, n, k);
          n++; k--;
        }
      }
      // Here k < n: i..k holds values not above the pivot, n..j values not below it.
      if (i < k)
        // Sort bottom half
        qsort(values, i, k);
      if (n < j)
        // Sort top half
        qsort(values, n, j);
    }
  }
  // Swap two elements of an array
  private static void swap(Object[] a,int i,int j) {
    Object temp;
    temp = a[i]; a[i]=a[j]; a[j]=temp;
  }

  public void sort(Object[] values) {
    // An empty array gives the range 0..-1 and is left unchanged.
    qsort(values,0,values.length-1);
  }

  public void sort(Object[] values, int tObj) {
    // Sorts only the first tObj entries; tObj 3 sorts indices 0 to 2.
    qsort(values,0,tObj-1);
  }

  /**
   * The package's own comparator type, separate from java.util.Comparator.
   */
  public static interface Comparator {
    /**
     * Compares its two arguments.
     *
     * Returns a negative integer, zero, or a positive integer as
     * the first argument is less than, equal to, or greater than
     * the second.
     */
    public int compare(Object o1, Object o2);
  }

  Comparator itsComparator;
}
