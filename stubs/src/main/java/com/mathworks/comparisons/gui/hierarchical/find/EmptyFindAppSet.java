/*
 * Stand-in for the host comparison tool's find services of a report that has no find
 * (com.mathworks.comparisons.gui.hierarchical.find.EmptyFindAppSet).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public class EmptyFindAppSet implements FindAppSet {
}
