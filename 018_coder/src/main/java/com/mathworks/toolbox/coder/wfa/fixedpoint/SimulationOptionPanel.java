/*
 * Popup content for running simulation. It lays out a test-file selector, a histogram widget and a
 * coverage widget in one row. runAction asks the controller to simulate the bound test files and
 * disables the selector while the run is in progress. On success it runs the post-run step, then
 * any continuation, and re-enables the selector. On failure it only re-enables the selector. Both
 * callbacks are moved onto the event dispatch thread.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

final class SimulationOptionPanel extends PopupBarOptionPanel {

    private final TestFileSelectorPanel fSelectorPanel;
    private final CoderApp fApp;
    private final FixedPointController fController;
    private final Runnable fPostRun;
    private final FixedPointTestFileBinder fFileBinder;

    SimulationOptionPanel(final CoderApp app,
                          final FixedPointController controller,
                          final FixedPointTestFileBinder fileBinder,
                          final Runnable postRun,
                          final ParameterRunnable<String> setNonZeroSeedAction) {
        fApp = app;
        fController = controller;
        fFileBinder = fileBinder;
        fPostRun = postRun;
        // The selector's run-all button calls runAction on this panel.
        fSelectorPanel = fFileBinder.createFileSelectorWidget(CoderResources.getString("wfa.fixedpoint.button.runAll"), CoderResources.getString("wfa.fixedpoint.tooltip.runAll"), true, new Runnable() {
            public void run() {
                SimulationOptionPanel.this.runAction();
            }
        });
        // Both widgets are created by the app from keys in the controller's data.
        final Component maxHistogram = fApp.createWidget(fController.getData().getHistogramKey());
        final Component coverage = fApp.createWidget(fController.getData().getCoverageKey());

        // Column 2 holds the selector and grows from a 200px minimum. Columns 4 and 6 hold the
        // histogram and coverage widgets at their default widths. Flexible rows above and below
        // centre row 2 vertically.
        this.getContentPane().setLayout(new FormLayout("3dlu, 200px:grow, 3dlu, fill:d, 3dlu, fill:d, 3dlu, fill:d", "1dlu:grow, center:d, 1dlu:grow"));
        final CellConstraints constraints = new CellConstraints();
        this.getContentPane().add(fSelectorPanel.getComponent(), constraints.xy(2, 2));
        this.getContentPane().add(maxHistogram, constraints.xy(4, 2));
        this.getContentPane().add(coverage, constraints.xy(6, 2));
    }

    /**
     * Only the selector is toggled; the two widgets stay as they are.
     */
    protected void setEnabled(final boolean enabled) {
        fSelectorPanel.setEnabled(enabled);
    }

    public void activate() {
    }

    public String getCloseButtonText() {
        return CoderResources.getString("f2f.find.done");
    }

    protected void runAction() {
        runAction(null);
    }

    private void runAction(final Runnable continuation) {
        // With no test files, it returns silently: no callbacks run and the selector stays
        // enabled.
        if (!fFileBinder.hasTestFiles()) {
            return;
        }

        // Disabled so that a second run cannot start before a callback re-enables it.
        fSelectorPanel.setEnabled(false);

        // Order on the event thread: post-run step, then continuation, then re-enable.
        final Runnable finished = new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fPostRun.run();

                        if (continuation != null) {
                            continuation.run();
                        }

                        fSelectorPanel.setEnabled(true);
                    }
                });
            }
        };

        // Failure skips the post-run step and the continuation.
        final Runnable failed = new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fSelectorPanel.setEnabled(true);
                    }
                });
            }
        };

        fController.runSimulation(new FixedPointController.SimulationContext() {
            public List<File> getTestFiles() {
                // Copies the bound files into a new list each time it is asked.
                return new LinkedList<File>(fFileBinder.getSimulationTestFiles());
            }

            // A real run over files, so there is no synthetic code to supply.
            public boolean isSynthetic() {
                return false;
            }

            public String getCodeIfSynthetic() {
                return null;
            }
        }, finished, failed);
    }

    protected boolean shouldStretch() {
        return true;
    }

}
