/*
 * Popup content for static analysis. It shows a timeout label and widget and a quick-analysis
 * widget in one row, all bound to keys in the controller's data. activate prepares the controller,
 * runAction starts the analysis with the optional result handler, and close cancels any running
 * analysis.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;
import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.Nullable;

public class StaticAnalysisOptionPanel extends PopupBarOptionPanel implements PopupBarContent {

    private final FixedPointController fController;
    /**
     * May be null, and is passed on to runStaticAnalysis as given.
     */
    private final ParameterRunnable<Boolean> fResultHandler;

    public StaticAnalysisOptionPanel(final CoderApp app, final FixedPointController controller, final @Nullable ParameterRunnable<Boolean> resultHandler) {
        fResultHandler = resultHandler;
        fController = controller;
        this.getContentPane().setLayout(new FormLayout("3dlu, fill:d, 3dlu, fill:d, 6dlu, fill:d", "0dlu:grow, center:d, 0dlu:grow"));
        CellConstraints constraints = new CellConstraints();
        this.getContentPane().add(app.createLabel(controller.getData().getStaticAnalysisTimeoutKey()), constraints.xy(2, 2));
        this.getContentPane().add(app.createWidget(controller.getData().getStaticAnalysisTimeoutKey()), constraints.xy(4, 2));
        this.getContentPane().add(app.createWidget(controller.getData().getQuickStaticAnalysisKey()), constraints.xy(6, 2));
    }

    public boolean shouldStretch() {
        return true;
    }

    public void activate() {
        // Called on activation so the controller is prepared before any run.
        fController.prepareForStaticAnalysis(false);
    }

    public String getCloseButtonText() {
        return CoderResources.getString("f2f.find.done");
    }

    protected void runAction() {
        fController.runStaticAnalysis(fResultHandler);
    }

    public void close() {
        // The panel closes first, and then any analysis still running is cancelled.
        super.close();
        fController.cancelStaticAnalysis();
    }

}
