/*
 * Wraps the right-hand source file as the RIGHT_FILE argument; a null source is rejected.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;

public class RightFileComparisonArgument extends SingleXMLComparisonArgument<ComparisonSourceFile>
{
    public RightFileComparisonArgument(ComparisonSourceFile rightSource)
    {
        super(ComparisonArgumentType.RIGHT_FILE, rightSource);
    }
}
