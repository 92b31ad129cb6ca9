/*
 * Gives the fixed-point conversion step its own summary view type without adding behavior. The
 * app, step model, view factory and next step are passed straight to DefaultStepSummaryView.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;

/**
 * Summary view of the fixed-point conversion step.
 */
public final class FixedPointSummaryView extends DefaultStepSummaryView {
    public FixedPointSummaryView(CoderApp app, StepModel model, StepViewFactory viewFactory,
            Step nextStep) {
        super(app, model, viewFactory, nextStep);
    }
}
