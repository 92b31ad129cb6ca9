package com.mathworks.toolbox.slproject.extensions.dependency.problems;

/**
 * Representation of a problem description.
 */
public interface ProblemDescription{
    /**
     * @return a Problem ID associated to problem found
     */
    String getID() ;

    /**
     * @return a description to the problem found in the graph
     */
    String getDescription();

    /**
     * @return the report type of the detected problem.
     * i.e. info, warning or error
     */
    ProblemType getType();

}
