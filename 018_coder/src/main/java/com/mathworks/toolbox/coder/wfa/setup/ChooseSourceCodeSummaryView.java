/*
 * A summary view for the choose-source-code step that adds nothing of its own; all of its
 * behaviour comes from DefaultStepSummaryView, built from the same app, model, factory and step.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;

import org.jetbrains.annotations.NotNull;

public final class ChooseSourceCodeSummaryView extends DefaultStepSummaryView {
    public ChooseSourceCodeSummaryView(@NotNull CoderApp app, @NotNull StepModel model,
            @NotNull StepViewFactory factory, @NotNull Step step) {
        super(app, model, factory, step);
    }
}
