/*
 * Maps a comparison side to the matching ID prefix argument kind. Both methods reduce the side
 * with SideUtil.getTwoSrcChoice and throw IllegalArgumentException for anything but LEFT or RIGHT.
 * They therefore agree: the transformer for a side builds arguments whose type equals
 * getArgumentType for that side. This lets callers build prefixes and later find or remove them by
 * the same type.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.SideUtil;

import org.apache.commons.collections15.Transformer;

public class SideIDPrefixArgument
{
    private SideIDPrefixArgument()
    {
    }

    /**
     * Each transform call builds a new argument; for LEFT, "a_" becomes a LeftIDPrefixArgument
     * holding "a_". A null string fails the null check in that constructor.
     */
    public static Transformer<String, SingleXMLComparisonArgument<String>> getTransformer(final
                                                                                          ComparisonSide side)
    {
        switch (SideUtil.getTwoSrcChoice(side))
        {
            case LEFT:
                return new Transformer<String, SingleXMLComparisonArgument<String>>()
                {
                    @Override
                    public SingleXMLComparisonArgument<String> transform(String s)
                    {
                        return new LeftIDPrefixArgument(s);
                    }
                };
            case RIGHT:
                return new Transformer<String, SingleXMLComparisonArgument<String>>()
                {
                    @Override
                    public SingleXMLComparisonArgument<String> transform(String s)
                    {
                        return new RightIDPrefixArgument(s);
                    }
                };
            default:
                throw new IllegalArgumentException();
        }
    }

    public static ComparisonArgumentType getArgumentType(final ComparisonSide side)
    {
        switch (SideUtil.getTwoSrcChoice(side))
        {
            case LEFT:
                return ComparisonArgumentType.LEFT_ID_PREFIX;
            case RIGHT:
                return ComparisonArgumentType.RIGHT_ID_PREFIX;
            default:
                throw new IllegalArgumentException();
        }
    }
}
