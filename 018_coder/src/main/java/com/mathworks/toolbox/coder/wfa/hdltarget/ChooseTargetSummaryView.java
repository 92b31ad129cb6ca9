/*
 * A step summary view that adds nothing to DefaultStepSummaryView; its only member is a
 * constructor that forwards its arguments unchanged.
 */
package com.mathworks.toolbox.coder.wfa.hdltarget;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;
import org.jetbrains.annotations.NotNull;

public final class ChooseTargetSummaryView extends DefaultStepSummaryView {

    /**
     * All four arguments must be non-null and go straight to the superclass constructor, and this
     * class keeps no reference to any of them.
     */
    public ChooseTargetSummaryView(@NotNull final CoderApp app,
                                   @NotNull final StepModel model,
                                   @NotNull final StepViewFactory factory,
                                   @NotNull final Step step) {
        super(app, model, factory, step);
    }
}
