/*
 * Gives the screener step a summary view that subclasses the default step summary view with no
 * fields or overrides, so all of its behavior is inherited.
 */
package com.mathworks.toolbox.coder.wfa.screener;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;

public class ScreenerSummaryView extends DefaultStepSummaryView {

    public ScreenerSummaryView(CoderApp app,
                               StepModel model,
                               StepViewFactory viewFactory,
                               Step summaryStep) {
        // Passes all four arguments unchanged and in order, without checking them here, so any
        // handling of null arguments is left to the superclass constructor.
        super(app, model, viewFactory, summaryStep);
    }
}
