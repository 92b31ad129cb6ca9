/*
 * Wraps the left-hand source file as the LEFT_FILE argument; as with every
 * SingleXMLComparisonArgument, a null source is rejected.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;

public class LeftFileComparisonArgument extends SingleXMLComparisonArgument<ComparisonSourceFile>
{
    public LeftFileComparisonArgument(ComparisonSourceFile leftSource)
    {
        super(ComparisonArgumentType.LEFT_FILE, leftSource);
    }
}
