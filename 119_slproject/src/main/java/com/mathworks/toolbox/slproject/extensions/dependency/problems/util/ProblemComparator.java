/*
 * Orders problems alphabetically by their description text, using case-sensitive String.compareTo,
 * for sorting problem lists.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.util;

import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;

import java.io.Serializable;
import java.util.Comparator;

public class ProblemComparator
        implements Comparator<ProblemDescription>, Serializable {
    
    public int compare(final ProblemDescription left,
                       final ProblemDescription right) {
        final String leftDescription = left.getDescription();
        final String rightDescription = right.getDescription();
        // A null description on either side throws NullPointerException; identical texts compare
        // equal.
        return leftDescription.compareTo(rightDescription);
    }
}
