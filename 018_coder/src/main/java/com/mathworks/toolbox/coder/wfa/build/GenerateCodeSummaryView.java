package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;

/**
 * {@link com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView} for the
 * code generation step.
 *
 */
public final class GenerateCodeSummaryView extends DefaultStepSummaryView {
    /**
     * Create a new step summary view.
     *
     * @param app             Coder app.
     * @param model           Step model.
     * @param factory         Step view factory.
     * @param step            The step being summarized.
     */
    public GenerateCodeSummaryView(CoderApp app,
                                   StepModel model,
                                   StepViewFactory factory,
                                   Step step) {
        // Adds no behaviour of its own: everything comes from DefaultStepSummaryView. This final
        // class gives the code generation step its own summary type.
        super(app, model, factory, step);
    }
}
