package com.mathworks.toolbox.slproject.extensions.dependency.problems.util;

import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;

/**
 * Default implementation of ProblemDescription
 *
 */
public class SimpleProblemDescription implements ProblemDescription {

    /**
     * Fields are final and are not null-checked. Since equals is not overridden, sets deduplicate
     * only the very same instance.
     */
    private final String fID;
    private final String fDescription;
    private final ProblemType fType;

    public SimpleProblemDescription(String ID, String description, ProblemType type){
       fID = ID;
       fDescription = description;
       fType = type;
    }
    /**
     * Get the problem ID
     *
     * @return a Problem ID associated to problem found
     */
    @Override
    public String getID() {
        return fID;
    }

    /**
     * Get a description to the problem found in the graph
     *
     * @return a description to the problem found in the graph
     */
    @Override
    public String getDescription() {
        return fDescription;
    }

    /**
     * Get a severity type to the problem found in the graph.
     *
     * @return the report type of the detected problem. i.e. info, warning or error
     */
    @Override
    public ProblemType getType() {
        return fType;
    }
}
