/*
 * A toolbar toggle action for running simulation. Its popup shows the simulation option panel. The
 * shortcut first runs the optional pre-run step and then the panel's run action. The shortcut
 * counts as ready only when the code-ready check returns true, and after an action the analysis
 * table's missing-design-range hint is hidden.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.fixedpoint.AnalysisTable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

final class RunSimulationAction extends PopupBarToggleAction {

    private final SimulationOptionPanel fOptionPanel;
    private final AnalysisTable fAnalysisTable;
    private final Runnable fPreRunRunnable;
    /**
     * Asked again on every readiness query, so the answer tracks the current state.
     */
    private final ReturnRunnable<Boolean> fCodeReady;

    RunSimulationAction(final PopupBarManager manager,
                        final SimulationOptionPanel optionPanel,
                        final ReturnRunnable<Boolean> codeReady,
                        final AnalysisTable analysisTable,
                        final @Nullable Runnable preRunRunnable) {
        super(CoderResources.getString("wfa.fixedpoint.runSimulation"), createIcon(24), manager, optionPanel);
        fCodeReady = codeReady;
        fAnalysisTable = analysisTable;
        fOptionPanel = optionPanel;
        fPreRunRunnable = preRunRunnable;
        setComponentName("wfa.button.runSimulation");
        setTip(CoderResources.getString("f2f.action.runSimulation.tooltip"));
    }

    protected void shortcutActionPerformed(final ActionEvent e) {
        // The pre-run step is optional and runs before the simulation starts.
        if (fPreRunRunnable != null) {
            fPreRunRunnable.run();
        }
        fOptionPanel.runAction();
    }

    @Override
    protected void postActionPerformed(final boolean e) {
        fAnalysisTable.hideMissingDesignRangeHint();
    }

    protected boolean isShortcutReady() {
        return fCodeReady.run();
    }

    /**
     * Draws a square play triangle. At height 24, width / 3 = 5, so the corners are (5, 4), (5,
     * 20) and the tip (21, 12).
     */
    private static Icon createIcon(final int height) {
        return ToolbarUtils.createIcon(height, height, new ParameterRunnable<Graphics2D>() {
            public void run(final Graphics2D graphics) {
                graphics.setStroke(new BasicStroke(1.5F));
                GeneralPath arrow = new GeneralPath();
                int width = 16;
                int arrowHeight = 16;
                arrow.append(new Line2D.Double(width / 3, height / 2 - arrowHeight / 2, width / 3, height / 2 + arrowHeight / 2), true);
                arrow.append(new Line2D.Double(width / 3, height / 2 + arrowHeight / 2, width / 3 + width, height / 2), true);
                arrow.append(new Line2D.Double(width / 3 + width, height / 2, width / 3, height / 2 - arrowHeight / 2), true);
                graphics.fill(arrow);
            }
        });
    }
}
