/*
 * Stand-in for the host comparison tool's find services of a report
 * (com.mathworks.comparisons.gui.hierarchical.find.FindAppSet); the built classes call none of its members.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface FindAppSet {
}
