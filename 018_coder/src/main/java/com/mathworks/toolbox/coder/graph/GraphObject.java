/*
 * Holds a fixed id and display name for a graph element. A null or empty name is replaced by the
 * id in angle brackets, so id n7 shows as <n7>, and toString returns that name.
 */
package com.mathworks.toolbox.coder.graph;

public class GraphObject
{
    private final String fId;
    private final String fName;

    protected GraphObject(final String id,
                          final String name) {
        fId = id;
        if (name == null || name.isEmpty())
            fName = "<" + fId + ">";
        else
            fName = name;
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    @Override
    public String toString() {
        return fName;
    }
}
