/*
 * Wraps an AnalysisPanel in a popup-bar option panel. The constructor builds the inner panel from
 * its arguments and puts its component into the content pane. The overridden hooks then pass
 * enabling, the run action, activation and tooltip queries on to that panel.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.AnalysisTable;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Analysis options panel for the configuration popup bar.
 */
public final class AnalysisOptionPanel extends PopupBarOptionPanel {

    /**
     * The inner panel that receives the calls passed on by this wrapper.
     */
    private final AnalysisPanel fAnalysisPanel;

    /**
     * Constructor
     *
     * @param app         Application context.
     * @param controller  Fixed-point controller.
     * @param model       Conversion model.
     * @param table       Table object from the analysis panel.
     * @param testBinder  Fixed-point test file binder.
     * @param readCounter Callback passed on to the analysis panel.
     */
    public AnalysisOptionPanel(@NotNull CoderApp app,
                               @NotNull FixedPointController controller,
                               @NotNull ConversionModel model,
                               @NotNull AnalysisTable table,
                               @NotNull FixedPointTestFileBinder testBinder, @NotNull ParameterRunnable<Boolean> readCounter) {

        fAnalysisPanel = new AnalysisPanel(app, controller, model, table, testBinder, readCounter);
        // With BorderLayout, an add without a constraint places the component in the center, so it
        // fills the content pane.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fAnalysisPanel.getComponent());
    }

    @Override
    protected void setEnabled(boolean enabled) {
        // The wrapper and the inner panel are enabled or disabled together, so the bar's own
        // controls and the analysis controls stay in step.
        super.setEnabled(enabled);
        fAnalysisPanel.setEnabled(enabled);
    }

    @Override
    protected void runAction() {
        // The popup bar's run action starts the analysis.
        fAnalysisPanel.analyze();
    }

    @Override
    public void activate() {
        fAnalysisPanel.activate();
    }

    @Override
    public String getCloseButtonText() {
        return CoderResources.getString("f2f.find.done");
    }

    @Override
    protected boolean shouldStretch() {
        return true;
    }

    @NotNull
    public String getContextualTooltip() {
        // The tooltip follows the analysis mode chosen in the inner panel.
        return fAnalysisPanel.getAnalysisModeBasedTooltip();
    }

    public boolean isUsingDesignRanges() {
        return fAnalysisPanel.isUsingDesignRanges();
    }
}
