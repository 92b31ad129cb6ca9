/*
 * Accumulates a single comma-separated status string. Parts can be plain strings or problem
 * descriptions, and problem descriptions are ordered by ProblemComparator before they are
 * appended.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util;

import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.ProblemComparator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the status for use on appropriate menus or tree nodes.
 */
public class StatusBuilder
{

    private final StringBuilder fBuilder = new StringBuilder();

    
    /**
     * A separator is added only when text already exists, so add("A").add("B") produces "A, B". If
     * the first string added is empty, the next one gets no comma.
     */
    public StatusBuilder add(final String aStatus)
    {
        if (!fBuilder.toString().isEmpty())
        {
            fBuilder.append(", ");
        }
        fBuilder.append(aStatus);
        return this;
    }


    /**
     * Copies the problems into a new list before sorting, so the caller's collection is not
     * reordered.
     */
    public StatusBuilder add(final Collection<ProblemDescription> aProblems)
    {
        final List<ProblemDescription> problems
            = new LinkedList<ProblemDescription>(aProblems);
        Collections.sort(problems, new ProblemComparator());
        for (final ProblemDescription problem : problems)
        {
            // Each description goes through add(String), which handles the comma separators.
            add(problem.getDescription());
        }
        return this;
    }


    @Override
    public String toString()
    {
        return fBuilder.toString();
    }
}
