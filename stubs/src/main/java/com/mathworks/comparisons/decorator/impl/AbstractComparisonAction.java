/*
 * Stand-in for the host comparison tool's report action (com.mathworks.comparisons.decorator.impl.AbstractComparisonAction):
 * a Swing action named by its action ID.
 */
package com.mathworks.comparisons.decorator.impl;

import com.mathworks.comparisons.decorator.ComparisonActionID;
import com.mathworks.mwswing.MJAbstractAction;

public abstract class AbstractComparisonAction extends MJAbstractAction {
    protected AbstractComparisonAction(ComparisonActionID actionID) {
        super(actionID.getName());
    }
}
