/*
 * Popup panel for choosing verification test files and running a numerics test on them. The
 * overflow-detection and verification-logging widgets sit beside the file selector. The selector's
 * run button and the panel's own run action both go through runAction. runAction disables the
 * selector and calls the controller's testNumerics with a copy of the binder's verification files.
 * When the controller signals completion, it re-enables the selector on the event dispatch thread
 * and then runs the finish runnable.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;

final class FixedPointTestOptionPanel extends PopupBarOptionPanel {
    private final CoderApp fApp;
    private final FixedPointController fController;
    private final FixedPointTestFileBinder fBinder;
    private final TestFileSelectorPanel fSelectorPanel;
    private final TestHarness fTestHarness;
    private final Runnable fFinishRunnable;
    
    FixedPointTestOptionPanel(CoderApp app, 
            FixedPointController controller,
            FixedPointTestFileBinder binder,
            TestHarnessAdapter adapter,
            Runnable finishRunnable) {
        fApp = app;
        fController = controller;
        fBinder = binder;
        fFinishRunnable = finishRunnable;
        fTestHarness = new TestHarness(fApp.getModel(), adapter);
        fTestHarness.setCreateSyntheticTestFiles(true);
        
        // Passing false makes the binder's popup list the verification test files rather than the
        // simulation ones. The run button routes through runAction, so it follows the same disable
        // and re-enable sequence.
        fSelectorPanel = fBinder.createFileSelectorWidget(
                CoderResources.getString("wfa.fixedpoint.button.test"),
                CoderResources.getString("wfa.fixedpoint.tooltip.test"),
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        runAction();
                    }
                });
        
        Component loggingCheckBox = 
                fApp.createWidget(fController.getData().getVerificationLoggingKey());
        Component saturationCheckBox = 
                fApp.createWidget(fController.getData().getOverflowDetectionKey());
        
        // Put the file selector and the logging and overflow widgets in the content pane.
        this.getContentPane().setLayout(
                new FormLayout("3dlu, d:grow, 4dlu, d, 3dlu, d, 5dlu", "1dlu:grow, center:p, 1dlu:grow"));
        CellConstraints cc = new CellConstraints();
        this.getContentPane().add(fSelectorPanel.getComponent(), cc.xy(2, 2));
        this.getContentPane().add(loggingCheckBox, cc.xy(4, 2));
        this.getContentPane().add(saturationCheckBox, cc.xy(6, 2));
    }

    @Override
    protected void setEnabled(boolean enabled) {
        // Only the selector is toggled; the two check boxes stay enabled while a test runs.
        fSelectorPanel.setEnabled(enabled);
    }

    @Override
    public void activate() {
    }

    @Override
    public String getCloseButtonText() {
        return CoderResources.getString("f2f.find.done");
    }

    @Override
    protected void runAction() {
        // With no continuation, only the finish runnable runs after the test completes.
        runAction(null);
    }
    
    private void runAction(final Runnable continuation) {
        // The selector is disabled before starting so that another run cannot begin until the
        // completion callback re-enables it.
        fSelectorPanel.setEnabled(false);
        // The binder must have a data adapter at this point, because its verification file
        // collection is copied directly into the list.
        fController.testNumerics(
                new LinkedList<File>(fBinder.getVerificationTestFiles()), 
                false, 
                new Runnable() {
                    @Override
                    public void run() {
                        // The completion callback may arrive off the event thread. The selector is
                        // re-enabled first, then the continuation runs, then the finish runnable.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                fSelectorPanel.setEnabled(true);
                                if (continuation != null) {
                                    continuation.run();
                                }
                                fFinishRunnable.run();
                            }
                        });
                    }
                });
    }

    @Override
    protected boolean shouldStretch() {
        return true;
    }

}
