/*
 * Links the fixed-point step's Analyze and Test toolbar toggles to their option panels and to the
 * step context. init must run first: it stores the context and builds one test-file binder shared
 * by both panels, then the analysis panel, the Analyze action, the test panel and the Test action.
 * Other methods use these fields without null checks. The Analyze action's constructor registers
 * the configuration listener that dispose removes. Step activation forces MEX builds on the app
 * model, and deactivation clears that flag. populateToolbar attaches the caller's state listener
 * and adds the toggles.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.TestHarnessAdapter;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.nide.CodeInfoSupport;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.toolbox.coder.wfa.verification.TestAction;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A default step customizer for the fixed-point step.
 */
public final class DefaultFixedPointStepCustomizer implements FixedPointStepCustomizer {
    /**
     * Assigned in init; every later method and the AnalyzeAction constructor read it.
     */
    private StepContext fStepContext;
    private PopupBarToggleAction fAnalyzeAction;
    private PopupBarToggleAction fTestAction;
    private AnalysisOptionPanel fAnalysisPanel;
    private FixedPointTestOptionPanel fTestOptions;
    /**
     * One binder shared by the analysis panel, the test panel and both actions' readiness checks,
     * so test files found by one are seen by all.
     */
    private FixedPointTestFileBinder fTestFileBinder;
    /**
     * Assigned inside the AnalyzeAction constructor rather than in init, and removed from the
     * configuration in dispose.
     */
    private PropertyChangeListener fConfigurationListener;

    @Override
    public void init(@NotNull final StepContext stepContext) {
        fStepContext = stepContext;

        fTestFileBinder = new FixedPointTestFileBinder(stepContext.getApp());

        final Runnable postRunSimulation = new Runnable() {
            @Override
            public void run() {
                stepContext.postRunSimulation(true);
            }
        };

        // The callback runs the post-simulation step only when the analysis reports success; a
        // false result does nothing.
        fAnalysisPanel = new AnalysisOptionPanel(stepContext.getApp(), stepContext.getFixedPointController(),
                fStepContext.getConversionModel(), stepContext.getAnalysisTable(), fTestFileBinder,
                new ParameterRunnable<Boolean>() {
                    @Override
                    public void run(final Boolean successful) {
                        if (successful) {
                            postRunSimulation.run();
                        }
                    }
                });

        // Must come after fAnalysisPanel is assigned, because the AnalyzeAction constructor passes
        // that panel to super and reads its tooltip.
        fAnalyzeAction = new AnalyzeAction();
        fAnalysisPanel.bindToActionState(fAnalyzeAction);
        stepContext.getIdeFacade().getClient().getOutputPane().setAutoShowWarnings(true);

        // When the test panel finishes, code info is reset before output files are displayed, so
        // the display reflects the reset state.
        fTestOptions = new FixedPointTestOptionPanel(stepContext.getApp(), stepContext.getFixedPointController(),
                fTestFileBinder, createTestHarnessAdapter(stepContext.getStepView()), new Runnable() {
            @Override
            public void run() {
                stepContext.resetCodeInfo();
                stepContext.displayOutputFiles();
            }
        });

        // The run callback wraps the test panel's action in the context's outdated-state
        // notification, and the ready check becomes true only once the binder holds at least one
        // verification test file.
        fTestAction = new TestAction(stepContext.getApp(),
                stepContext.getIdeFacade().getClient().getPopupBarManager(),
                this.fTestOptions, new Runnable() {
            @Override
            public void run() {
                stepContext.runWithOutdatedNotification(new Runnable() {
                    @Override
                    public void run() {
                        fTestOptions.runAction();
                    }
                });
            }
        }, new ReturnRunnable<Boolean>() {
            @Override
            public Boolean run() {
                return !fTestFileBinder.getVerificationTestFiles().isEmpty();
            }
        }, true);

        fTestOptions.bindToActionState(fTestAction);
    }

    @Override
    public void onStepActivated() {
        // Refresh test files from input snippets if we have none.
        if (fTestFileBinder.getTestFiles().isEmpty()) {
            fTestFileBinder.refreshFromSnippets();
        }

        // The fixed-point conversion process requires an existing MEX build.
        fStepContext.getApp().getModel().setForceMexBuild(true);
    }

    @Override
    public void onStepDeactivated() {
        fStepContext.getApp().getModel().setForceMexBuild(false);
    }

    @NotNull
    private static TestHarnessAdapter createTestHarnessAdapter(final AbstractCoderStepView stepView) {
        // wrapperCreationFailed turns into testFailed with a resource message; testFailed shows a
        // closable error notification and ignores a null message.
        return new TestHarnessAdapter() {
            @Override
            public void wrapperCreationFailed() {
                testFailed(CoderResources.getString("wfa.run.wrapperCreationFailed"));
            }

            @Override
            public void testFailed(@Nullable final String message) {
                if (message != null) {
                    stepView.showClosableNotification(message, BuildErrorSeverity.ERROR, false, null);
                }
            }
        };
    }

    @Override
    public void dispose() {
        // Removes the listener that the AnalyzeAction constructor added; it depends on init having
        // run.
        fStepContext.getApp().getModel().getConfiguration().removePropertyChangeListener(fConfigurationListener);
    }

    @Override
    public boolean isRunWithLogs() {
        return true;
    }

    @Override
    public boolean isUsingDesignRanges() {
        return fAnalysisPanel.isUsingDesignRanges();
    }

    @Override
    public boolean isManageSettingActionState() {
        return true;
    }

    @Override
    public boolean isHighlightNonDefaultSettingValues() {
        return true;
    }

    @Override
    public void populateToolbar(@NotNull final ToolbarBuilder builder, @NotNull final PropertyChangeListener actionStateListener,
                                @NotNull final Runnable preSimulateRunnable) {
        // Both actions report their state changes to the caller's listener before their toggles
        // are added.
        fAnalyzeAction.addPropertyChangeListener(actionStateListener);
        fTestAction.addPropertyChangeListener(actionStateListener);

        PopupBarToggleAction.createManagedToggle(builder, fAnalyzeAction);

        // Runs between the two toggles, so anything it adds to the builder is placed after Analyze
        // and before Test.
        preSimulateRunnable.run();

        PopupBarToggleAction.createManagedToggle(builder, fTestAction);
    }

    @Override
    public void updateActionStates(final boolean analyzeEnabled, final boolean testEnabled) {
        fAnalyzeAction.setEnabled(analyzeEnabled);

        // Test can run only if conversion was successful.
        fTestAction.setEnabled(testEnabled && fStepContext.getAppFacet().isConversionSuccessful());
    }

    @Override
    public void prevalidate() {
        // Prevalidation only closes the analysis panel.
        fAnalysisPanel.close();
    }

    @Override
    @Nullable
    public Component buildSettingsPanel(@NotNull final AdvancedSettingsTable table) {
        return null;
    }

    @Override
    @Nullable
    public List<CodeInfoSupport<?>> getCodeInfoSupports() {
        return null;
    }

    @Override
    @Nullable
    public CoderEditorApplication createCustomEditorApplication(@NotNull final EditorIntegrationContext editorContext,
                                                                @NotNull final CoderEditorApplication.EditorClientFactory editorFactory) {
        return null;
    }

    @Override
    public boolean isShowSaveButton() {
        return true;
    }

    @Override
    public boolean isUseEditablePopups() {
        return true;
    }

    /**
     * Draws a filled triangle in a height-by-height icon. The arrow size stays 16 by 16 whatever
     * the height. With height 24: the points are (5,4), (5,20) and (21,12), because 16/3 is 5 in
     * integer division, 24/2 is 12 and 16/2 is 8.
     */
    @NotNull
    private static Icon createSimIcon(final int height) {
        return ToolbarUtils.createIcon(height, height, new ParameterRunnable<Graphics2D>() {
            @Override
            public void run(final Graphics2D graphics) {
                graphics.setStroke(new BasicStroke(1.5f));

                final GeneralPath path = new GeneralPath();
                final int arrowWidth = 16;
                final int arrowHeight = 16;
                path.append(new Line2D.Double(arrowWidth / 3, height / 2 - arrowHeight / 2,
                        arrowWidth / 3, height / 2 + arrowHeight / 2), true);
                path.append(new Line2D.Double(arrowWidth / 3, height / 2 + arrowHeight / 2,
                        arrowWidth / 3 + arrowWidth, height / 2), true);
                path.append(new Line2D.Double(arrowWidth / 3 + arrowWidth, height / 2,
                        arrowWidth / 3, height / 2 - arrowHeight / 2), true);

                graphics.fill(path);
            }
        });
    }

    private class AnalyzeAction extends PopupBarToggleAction {
        private AnalyzeAction() {
            // The icon height is 24 scaled for DPI, so the icon grows with the display while
            // createSimIcon keeps the triangle the same size.
            super(CoderResources.getString("wfa.fixedpoint.analyze"), createSimIcon(GuiUtils.scaleForDPI(24)),
                    fStepContext.getIdeFacade().getClient().getPopupBarManager(), fAnalysisPanel);
            setComponentName("wfa.button.analyze");

            // The tooltip is refreshed only for the var.FixedPointAnalysisMode property; other
            // configuration changes are ignored.
            fConfigurationListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(@NotNull final PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("var.FixedPointAnalysisMode")) {
                        setTip(fAnalysisPanel.getContextualTooltip());
                    }
                }
            };
            fStepContext.getApp().getModel().getConfiguration().addPropertyChangeListener(fConfigurationListener);

            // Sets the tooltip once at construction, so it is correct before any configuration
            // change fires.
            setTip(fAnalysisPanel.getContextualTooltip());
        }

        @Override
        protected void shortcutActionPerformed(final ActionEvent event) {
            // Save user edits to the source files before starting analysis.
            fStepContext.saveSourceFiles();
            fAnalysisPanel.runAction();
        }

        @Override
        protected void postActionPerformed(final boolean dialogOpened) {
            // Runs whether or not the dialog opened, so the missing-design-range hint is hidden in
            // both cases.
            fStepContext.getAnalysisTable().hideMissingDesignRangeHint();
        }

        @Override
        protected boolean isShortcutReady() {
            // Ready only when simulation test files exist; the Test action checks verification
            // test files instead.
            return !fTestFileBinder.getSimulationTestFiles().isEmpty();
        }
    }
}
