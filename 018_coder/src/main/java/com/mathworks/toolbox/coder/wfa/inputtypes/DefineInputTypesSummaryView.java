/*
 * Summary view for the input-types step that adds nothing to DefaultStepSummaryView; its
 * constructor forwards the app, model, view factory and step tag unchanged.
 */
package com.mathworks.toolbox.coder.wfa.inputtypes;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.core.DefaultStepSummaryView;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;

public final class DefineInputTypesSummaryView extends DefaultStepSummaryView {
    public DefineInputTypesSummaryView(CoderApp app,
                                       StepModel model, 
                                       StepViewFactory factory,
                                       Step tag) {
        super(app, model, factory, tag);
    }
}
