/*
 * Reports whether a point is on a column border, so header presses there resize instead of
 * sorting.
 */
package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWListbox;

class ResultsListbox extends MWListbox
{
    public ResultsListbox()
    {
        super();
    }

    public boolean isInColumnResizeMode(int x, int y)
    {
        // Part 3 is the column border.
        return (3 == findPart(x, y));
    }

}
