/*
 * Stand-in for the host comparison tool's close check made of two
 * (com.mathworks.comparisons.gui.report.CompoundUICloseVeto): both must allow the close.
 */
package com.mathworks.comparisons.gui.report;

public class CompoundUICloseVeto implements UICloseVeto {
    private final UICloseVeto fFirst;
    private final UICloseVeto fSecond;

    public CompoundUICloseVeto(UICloseVeto first, UICloseVeto second) {
        fFirst = first;
        fSecond = second;
    }

    @Override
    public boolean canClose() {
        return fFirst.canClose() && fSecond.canClose();
    }
}
