/*
 * Wraps a list of path strings as the PATHS argument; an empty list is allowed, null is not.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import java.util.ArrayList;

public class PathComparisonArgument extends SingleXMLComparisonArgument<ArrayList<String>>
{
    public PathComparisonArgument(ArrayList<String> paths)
    {
        super(ComparisonArgumentType.PATHS, paths);
    }
}
