/*
 * Builds the fixed-point analysis settings panel: simulate and derive checkboxes, a test-file
 * selector, parameter widgets bound to the project configuration, a notification row and an
 * optional run button. Checkbox changes are written to the configuration as an AnalysisMode. A
 * configuration listener reads the mode back to enable widget groups, re-sync the checkboxes, set
 * the run tooltip and show or hide static range columns in the analysis table. A conversion-model
 * listener keeps a design-range warning in step with the model. Running builds a request from the
 * current mode and passes it to the controller, whose completion callbacks forward to the
 * simulation handler and the optional continuation.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.AnalysisTable;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ListEntryButton;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Widget for controlling analysis and showing status.
 */
public final class AnalysisPanel {
    /**
     * Configuration key of the manual design-ranges widget; the configuration listener also
     * matches it by name to refresh the static range columns.
     */
    public static final String PARAM_USE_DESIGN_RANGES = "param.FixedPointUseDesignRanges";

    private final FixedPointController fFixedPointController;
    private final ConversionModel fConversionModel;
    private final AnalysisTable fAnalysisTable;
    private final ParamWidgetBinder fWidgetBinder;

    private final JComponent fComponent;
    private final Animator fAnimator;

    /**
     * Run with the success flag whenever the controller reports that the simulation part of a
     * request has finished.
     */
    private final ParameterRunnable<Boolean> fSimulationHandler;
    private final FixedPointTestFileBinder fFileBinder;

    private final TestFileSelectorPanel fSelectorPanel;
    private final JButton fRunButton;
    private final AbstractButton fSimCheckbox;
    private final AbstractButton fDeriveCheckbox;
    private final JComponent fManualCheckbox;
    private final NotificationArea fNotificationArea;

    /**
     * Widgets enabled only in a simulate mode; filled by createSimOptions during buildPanel, so
     * they stay empty until the panel is built.
     */
    private final Collection<Component> fSimComponents;
    /**
     * Widgets enabled only in a derive mode; filled by createDeriveOptions during buildPanel.
     */
    private final Collection<Component> fDeriveComponents;
    /**
     * Optional callback run when a whole request completes; the CoderApp constructor passes null,
     * so it is skipped there.
     */
    private final ParameterRunnable<Boolean> fAnalysisContinuation;

    private final boolean fShowRunButton;
    /**
     * True while the design-range warning is posted; lets updateDesignRangesNeededMessage act only
     * on transitions and stops the mode notice from replacing the warning.
     */
    private boolean fDesignRangeMessageShowing;

    public AnalysisPanel(@NotNull CoderApp application,
                         @NotNull FixedPointController fixedPointController,
                         @NotNull ConversionModel conversionModel,
                         @NotNull AnalysisTable analysisTable,
                         @NotNull FixedPointTestFileBinder fileBinder,
                         @NotNull ParameterRunnable<Boolean> simulationHandler) {

        // Takes the binder and animator from the application, always shows the run button and
        // passes no continuation.
        this(fixedPointController,
                conversionModel,
                analysisTable,
                fileBinder,
                application.getBinder(),
                application.getAnimator(),
                true,
                simulationHandler,
                null);
    }

    public AnalysisPanel(@NotNull FixedPointController fixedPointController,
                         @NotNull ConversionModel conversionModel,
                         @NotNull AnalysisTable analysisTable,
                         @NotNull FixedPointTestFileBinder fileBinder,
                         @NotNull ParamWidgetBinder widgetBinder,
                         @Nullable Animator animator,
                         boolean showRunButton,
                         @NotNull ParameterRunnable<Boolean> simulationHandler,
                         @Nullable ParameterRunnable<Boolean> analysisContinuation) {
        fFixedPointController= fixedPointController;
        fConversionModel = conversionModel;
        fAnalysisTable = analysisTable;
        fWidgetBinder = widgetBinder;
        fSimulationHandler = simulationHandler;
        fFileBinder = fileBinder;
        fAnalysisContinuation = analysisContinuation;
        // A null animator falls back to the global one, so NotificationArea can always call
        // fAnimator.
        fAnimator = animator != null ? animator : Animator.getGlobalAnimator();
        fShowRunButton = showRunButton;

        // Must exist before buildPanel runs, because the option builders add their widgets to
        // these lists.
        fSimComponents = new LinkedList<>();
        fDeriveComponents = new LinkedList<>();

        fSelectorPanel = fFileBinder.createFileSelectorWidget(CoderResources.getString("wfa.fixedpoint.button.runAll"),
                CoderResources.getString("wfa.fixedpoint.tooltip.runAll"),
                true,
                null);

        fNotificationArea = new NotificationArea();

        fRunButton = new ListEntryButton(ListEntryButton.ButtonType.RUN,
                CoderResources.getString("wfa.fixedpoint.button.analyze"),
                null);
        fRunButton.setName("wfa.f2f.button.runAnalyze");
        fRunButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                analyze();
            }
        });

        // Bound to the configuration through the widget binder; its stored value is read by
        // isUsingDesignRanges, and onAnalysisModeChange enables it outside derive mode.
        fManualCheckbox = (JComponent) createParamWidget(PARAM_USE_DESIGN_RANGES);

        // One listener for both checkboxes, because the mode is computed from the pair and not
        // from the box that changed.
        final ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setAnalysisModeFromCheckboxes();
            }
        };

        fSimCheckbox = new MJCheckBox(AnalysisMode.SIMULATE.getLabel(getConfiguration()));
        fSimCheckbox.setName("wfa.f2f.analyze.checkbox.sim");
        fSimCheckbox.addItemListener(itemListener);
        fSimCheckbox.setOpaque(false);
        fSimCheckbox.setFont(fSimCheckbox.getFont().deriveFont(Font.BOLD));

        fDeriveCheckbox = new MJCheckBox(AnalysisMode.DERIVE.getLabel(getConfiguration()));
        fDeriveCheckbox.setName("wfa.f2f.analyze.checkbox.derive");
        fDeriveCheckbox.addItemListener(itemListener);
        fDeriveCheckbox.setOpaque(false);
        fDeriveCheckbox.setFont(fDeriveCheckbox.getFont().deriveFont(Font.BOLD));

        // buildPanel fills the component groups and measures the notification height, so it must
        // run after the checkboxes and notification area exist and before the enablement calls
        // below.
        fComponent = buildPanel();

        // Set initial enablement state
        onUseDesignRangeChange();
        // Setting the checkboxes here fires the item listener, but setAnalysisModeFromCheckboxes
        // writes to the configuration only when the computed mode differs from the stored one.
        onAnalysisModeChange();

        // Registered after the initial state is applied, so configuration changes from now on
        // drive onAnalysisModeChange and onUseDesignRangeChange.
        getConfiguration().addPropertyChangeListener(createConfigListener());

        fConversionModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Only properties whose names start with the design-range prefix change whether
                // the warning is needed; all other model events are ignored.
                if (event.getPropertyName().startsWith("DesignRange:")) {
                    updateDesignRangesNeededMessage();
                }
            }
        });
    }

    @NotNull
    private Configuration getConfiguration() {
        return fFixedPointController.getData().getConfiguration();
    }

    @NotNull
    public JComponent getComponent() {
        return fComponent;
    }

    @NotNull
    public TestFileSelectorPanel getTestFileSelectorPanel() {
        return fSelectorPanel;
    }

    /**
     * Maps the checkbox pair to a mode. Clearing both is rejected: the mode falls back to
     * SIMULATE, a notice is posted and the sim box is ticked again, which re-enters this method
     * with only sim ticked and again gives SIMULATE. For example, sim ticked and derive ticked
     * gives SIMULATE_AND_DERIVE.
     */
    private void setAnalysisModeFromCheckboxes() {
        final AnalysisMode newMode;
        if (!fSimCheckbox.isSelected() && !fDeriveCheckbox.isSelected()) {
            newMode = AnalysisMode.SIMULATE;
            showModeNeededNotification();
            fSimCheckbox.setSelected(true);
        } else if (fSimCheckbox.isSelected() && fDeriveCheckbox.isSelected()) {
            newMode = AnalysisMode.SIMULATE_AND_DERIVE;
        } else if (fSimCheckbox.isSelected()) {
            newMode = AnalysisMode.SIMULATE;
        } else {
            newMode = AnalysisMode.DERIVE;
        }
        // Writing only on a real change avoids a redundant configuration event and the
        // onAnalysisModeChange pass it would trigger.
        if (getAnalysisMode() != newMode) {
            AnalysisMode.set(getConfiguration(), newMode);
        }
    }

    @NotNull
    private PropertyChangeListener createConfigListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Type-source changes are handled exactly like mode changes, by a full
                // onAnalysisModeChange refresh.
                if (event.getPropertyName().equals("var.FixedPointAnalysisMode")) {
                    onAnalysisModeChange();
                } else if (event.getPropertyName().equals(PARAM_USE_DESIGN_RANGES)) {
                    onUseDesignRangeChange();
                } else if (event.getPropertyName().equals("param.FixedPointTypeSource")) {
                    onAnalysisModeChange();
                }
            }
        };
    }

    @NotNull
    private JComponent buildPanel() {
        // Force a minimum size that leaves room for the notification
        final Holder<Dimension> minSizeHolder = new Holder<>();

        JPanel outerPanel = new MJPanel(new FormLayout("4dlu, d:grow, 4dlu",
                "3dlu, d, 1dlu, d, 2dlu, d, 2dlu")) {
            @Override
            public Dimension getPreferredSize() {
                // Before the measurement is stored, the normal preferred size is used unchanged.
                if (minSizeHolder.get() == null) {
                    return super.getPreferredSize();
                }
                Dimension size = super.getPreferredSize();
                // Each dimension is the larger of the current and the stored minimum, e.g. current
                // 300x80 with minimum 280x100 gives 300x100.
                size.setSize(Math.max(size.width, minSizeHolder.get().width),
                        Math.max(size.height, minSizeHolder.get().height));
                return size;
            }
        };
        outerPanel.setOpaque(false);
        CellConstraints cc = new CellConstraints();

        outerPanel.add(createSimOptions(cc), cc.xy(2, 2));
        outerPanel.add(createDeriveOptions(cc), cc.xy(2, 4));

        final JPanel notificationRow = new MJPanel(new FormLayout("right:d:grow, 12dlu, d", "p"));
        notificationRow.setOpaque(false);
        notificationRow.add(fNotificationArea.getComponent(), cc.xy(1, 1));

        // The run button is always created and wired, but only placed here when requested; without
        // it callers start runs through analyze().
        if (fShowRunButton) {
            notificationRow.add(fRunButton, cc.xy(3, 1));
        }

        outerPanel.add(notificationRow, cc.xy(2, 6));

        // The size is measured while the notification area is empty, then the height of a filled
        // notification is added, so posting a message later does not make the panel grow.
        outerPanel.revalidate();
        Dimension size = outerPanel.getPreferredSize();
        size.height += fNotificationArea.getPreferredHeight();
        minSizeHolder.set(size);

        return outerPanel;
    }

    @NotNull
    private Component createSimOptions(@NotNull CellConstraints cc) {
        Component histogramWidget = createParamWidget(fFixedPointController.getData().getHistogramKey());
        Component coverageWidget = createParamWidget(fFixedPointController.getData().getCoverageKey());

        // The test-file selector and both simulation widgets are enabled only in a simulate mode;
        // the manual design-ranges widget in the top row is handled separately.
        fSimComponents.add(fSelectorPanel.getComponent());
        fSimComponents.add(histogramWidget);
        fSimComponents.add(coverageWidget);

        JComponent topRow = new MJPanel(new FormLayout("d, 12dlu, d", "p"));
        topRow.add(fSimCheckbox, cc.xy(1, 1));
        topRow.add(fManualCheckbox, cc.xy(3, 1));

        // Columns: label, selector starting at 200px and growing with weight 0.3, histogram
        // widget, coverage widget, then a filler that takes the remaining space.
        JComponent row2 = new MJPanel(new FormLayout("d, 2dlu, 200px:grow(0.3), 6dlu, d, 6dlu, d, 0px:grow", "d"));
        row2.add(new MJLabel(CoderResources.getString("wfa.fixedpoint.analyze.testLabel")), cc.xy(1, 1));
        row2.add(fSelectorPanel.getComponent(), cc.xy(3, 1));
        row2.add(histogramWidget, cc.xy(5, 1));
        row2.add(coverageWidget, cc.xy(7, 1));

        return wrapInIndentedPanel(topRow, row2, cc);
    }

    @NotNull
    private Component createDeriveOptions(@NotNull CellConstraints cc) {
        Component staticAnalysisTimeoutWidget = createParamWidget(fFixedPointController.getData().getStaticAnalysisTimeoutKey());
        Component quickStaticAnalysisWidget = createParamWidget(fFixedPointController.getData().getQuickStaticAnalysisKey());

        // The timeout label is not in the group, so only the two widgets are disabled outside
        // derive mode.
        fDeriveComponents.add(staticAnalysisTimeoutWidget);
        fDeriveComponents.add(quickStaticAnalysisWidget);

        JComponent derivePanel = new MJPanel(new FormLayout("d, 3dlu, d, 8dlu, d", "d"));
        derivePanel.add(createParamLabel(fFixedPointController.getData().getStaticAnalysisTimeoutKey()), cc.xy(1, 1));
        derivePanel.add(staticAnalysisTimeoutWidget, cc.xy(3, 1));
        derivePanel.add(quickStaticAnalysisWidget, cc.xy(5, 1));

        return wrapInIndentedPanel(fDeriveCheckbox, derivePanel, cc);

    }

    @NotNull
    private Component createParamWidget(@NotNull String paramKey) {
        // Each call creates a new widget for the named configuration parameter and registers it
        // with the binder.
        return fWidgetBinder.createAndRegister(getConfiguration().getTarget().getParam(paramKey));
    }

    @NotNull
    private Component createParamLabel(@NotNull String paramKey) {
        // The label text is the parameter's own name from the configuration target.
        return new MJLabel(getConfiguration().getTarget().getParam(paramKey).getName());
    }

    /**
     * Re-syncs every mode-dependent part of the panel from the stored mode, so it can be called
     * repeatedly with the same result.
     */
    private void onAnalysisModeChange() {
        final AnalysisMode mode = getAnalysisMode();
        setEnabled(fSimComponents, mode.isSimulate());
        setEnabled(fDeriveComponents, mode.isDerive());
        fSimCheckbox.setSelected(mode.isSimulate());
        fDeriveCheckbox.setSelected(mode.isDerive());
        fRunButton.setToolTipText(getTooltipForMode(mode));
        updateDesignRangesNeededMessage();
        // In a derive mode design ranges are used regardless of the manual setting (see
        // isUsingDesignRanges), so that widget is disabled.
        fManualCheckbox.setEnabled(!mode.isDerive());

        // Run last, so the table reflects the same mode the checkboxes were just set to.
        showOrHideStaticRangeColumns();
    }

    private void onUseDesignRangeChange() {
        showOrHideStaticRangeColumns();
    }

    /**
     * When design ranges are not in use, the missing-range hint is hidden before the columns it
     * refers to are hidden.
     */
    private void showOrHideStaticRangeColumns() {
        if (isUsingDesignRanges()) {
            fAnalysisTable.setShowStaticRangeColumns(true);
        } else {
            fAnalysisTable.hideMissingDesignRangeHint();
            fAnalysisTable.setShowStaticRangeColumns(false);
        }
    }

    /**
     * True in any derive mode, or when the manual design-ranges parameter is set; either one alone
     * is enough.
     */
    public boolean isUsingDesignRanges() {
        return getAnalysisMode().isDerive() ||
                getConfiguration().getParamAsBoolean(PARAM_USE_DESIGN_RANGES);
    }

    private void updateDesignRangesNeededMessage() {
        // The warning is needed only in a derive mode while the model has no design ranges at all.
        final boolean showMessage = getAnalysisMode().isDerive() && !fConversionModel.hasAnyDesignRanges();

        // Only transitions act: repeated calls with the same outcome neither repost nor re-hide
        // the message.
        if (!showMessage && fDesignRangeMessageShowing) {
            // Hide message
            fNotificationArea.hideNotification();
            fDesignRangeMessageShowing = false;
        } else if (showMessage && !fDesignRangeMessageShowing) {
            // Show message
            fDesignRangeMessageShowing = true;
            // Posted with auto-hide off, so it stays until the condition clears and the branch
            // above hides it.
            fNotificationArea.postNotification(CoderResources.getString("wfa.fixedpoint.analyze.notification.designRanges"), false);
        }
    }

    /**
     * The mode notice auto-hides; it is skipped while the design-range warning is up so that
     * warning is not replaced.
     */
    private void showModeNeededNotification() {
        if (!fDesignRangeMessageShowing) {
            fNotificationArea.postNotification(CoderResources.getString("wfa.fixedpoint.analyze.notification.mode"), true);
        }
    }

    @NotNull
    private FixedPointController.AnalysisRequest createAnalysisRequest() {
        final AnalysisMode mode = getAnalysisMode();
        final AtomicBoolean canRetry = new AtomicBoolean(false);
        return new FixedPointController.AnalysisRequest() {
            @Override
            public boolean isSimulate() {
                return mode.isSimulate();
            }

            @Override
            public boolean isDerive() {
                return mode.isDerive();
            }

            @Nullable
            @Override
            public FixedPointController.SimulationContext getSimulationContext() {
                // A new context is built on each call, and the test files are copied into a fresh
                // list each time.
                return new FixedPointController.SimulationContext() {
                    @NotNull
                    @Override
                    public List<File> getTestFiles() {
                        return new LinkedList<File>(fFileBinder.getSimulationTestFiles());
                    }

                    @Override
                    public boolean isSynthetic() {
                        // Contexts from this panel are never synthetic, so getCodeIfSynthetic
                        // returns null.
                        return false;
                    }

                    @Override
                    public String getCodeIfSynthetic() {
                        return null;
                    }
                };
            }

            @Override
            public void simulationCompleted(boolean succeeded) {
                // The handler always receives the outcome of the simulation part, whether it
                // succeeded or not.
                fSimulationHandler.run(succeeded);
            }

            @Override
            public void deriveCompleted(boolean succeeded) {
                // Nothing to do here
            }

            @Override
            public void requestCompleted(boolean succeeded) {
                // The continuation, when present, gets the overall outcome of the request.
                if (fAnalysisContinuation != null) {
                    fAnalysisContinuation.run(succeeded);
                }
            }
        };
    }

    @NotNull
    public String getAnalysisModeBasedTooltip() {
        return getTooltipForMode(getAnalysisMode());
    }

    /**
     * Only the run button is affected; checkboxes and option widgets keep their own enablement.
     */
    public void setEnabled(boolean enabled) {
        fRunButton.setEnabled(enabled);
    }

    public void analyze() {
        fFixedPointController.analyze(createAnalysisRequest());
    }

    /**
     * In a derive mode the controller is asked to prepare static analysis when the panel is
     * activated; other modes do nothing here.
     */
    public void activate() {
        if (getAnalysisMode().isDerive()) {
            fFixedPointController.prepareForStaticAnalysis(false);
        }
    }

    @NotNull
    public AnalysisMode getAnalysisMode() {
        // The mode is always read from the configuration, which is the single source of truth for
        // the checkboxes.
        return AnalysisMode.get(getConfiguration());
    }

    /**
     * Applies one enablement flag to each component in the group; an empty group does nothing.
     */
    private static void setEnabled(@NotNull Collection<Component> components, boolean enabled) {
        for (Component component : components) {
            component.setEnabled(enabled);
        }
    }

    @NotNull
    private static String getTooltipForMode(@NotNull AnalysisMode mode) {
        final String tooltipKey;
        // Each of the three known modes has its own tooltip key; any other value throws.
        switch (mode) {
            case SIMULATE:
                tooltipKey = "wfa.fixedpoint.button.analyze.tt.sim";
                break;
            case DERIVE:
                tooltipKey = "wfa.fixedpoint.button.analyze.tt.derive";
                break;
            case SIMULATE_AND_DERIVE:
                tooltipKey = "wfa.fixedpoint.button.analyze.tt.simAndDerive";
                break;
            default:
                throw new IllegalStateException("Uknown analysis mode: " + mode);
        }
        return CoderResources.getString(tooltipKey);
    }

    @NotNull
    private static Component wrapInIndentedPanel(@NotNull JComponent top,
                                                 @NotNull JComponent bottom,
                                                 @NotNull CellConstraints cc) {
        // The 8dlu first column indents the bottom row, while the top component spans both columns
        // and stays flush left.
        JComponent retPanel = new MJPanel(new FormLayout("8dlu, d:grow", "d, 1dlu, d"));
        retPanel.setOpaque(false);
        top.setOpaque(false);
        bottom.setOpaque(false);
        retPanel.add(top, cc.xyw(1, 1, 2));
        retPanel.add(bottom, cc.xy(2, 3));
        return retPanel;
    }

    /**
     * Holds an empty panel by default; posting fills it with a label whose icon and text fade in
     * through the animator, and the hide timer or hideNotification empties it again.
     */
    private class NotificationArea {
        private final JComponent fArea;
        private final JLabel fNotificationLabel;
        private final GuiUtils.FadeableIcon fNotificationIcon = new GuiUtils.FadeableIcon(CommonIcon.INFO.getIcon());
        private final Timer fHideTimer;
        private ReversibleAnimation fAnimation;


        NotificationArea() {
            fNotificationLabel = new MJLabel();
            fNotificationLabel.setIcon(fNotificationIcon);
            fNotificationLabel.setFont(fNotificationLabel.getFont().deriveFont(Font.BOLD | Font.ITALIC));
            fArea = new MJPanel();
            fArea.setOpaque(false);
            // One-shot 2500 ms timer that clears the area after an auto-hiding notification has
            // fully faded in.
            fHideTimer = new Timer(2500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    restoreLayout();
                }
            });
            fHideTimer.setRepeats(false);
        }

        /**
         * Empties the area and drops its border; the BorderLayout set by applyLayout stays in
         * place.
         */
        private void restoreLayout() {
            fArea.removeAll();
            fArea.setBorder(null);
            fArea.revalidate();
            fArea.repaint();
        }

        /**
         * Adds the label with a DPI-scaled right gap of 8 pixels separating it from the run button
         * column.
         */
        private void applyLayout() {
            fArea.removeAll();
            fArea.setLayout(new BorderLayout());
            fArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, GuiUtils.scaleForDPI(8)));
            fArea.add(fNotificationLabel);
        }

        /**
         * Measures the filled height with placeholder text, then restores the empty state; the
         * assert requires that no animation is active while the area is rearranged.
         */
        int getPreferredHeight() {
            assert fAnimation == null;

            fNotificationLabel.setText("Test Text");
            applyLayout();
            int height = fArea.getPreferredSize().height;
            restoreLayout();
            fNotificationLabel.setText("");
            return height;
        }

        void hideNotification() {
            if (fAnimation != null) {
                // Stops any animation; fAnimation is kept, so a later post stops it again before
                // starting anew.
                fAnimator.stop(fAnimation);
            }

            fHideTimer.stop();
            restoreLayout();
        }

        void postNotification(@NotNull final String message,
                              final boolean autoHide) {
            // Stops the previous fade and hide timer, so an earlier auto-hide cannot clear the new
            // message.
            if (fAnimation != null) {
                fAnimator.stop(fAnimation);
                fHideTimer.stop();
            }

            final Color foreground = fNotificationLabel.getForeground();
            // Same colour with alpha 0, so the text is laid out but invisible until the fade
            // starts.
            final Color invisible =new Color(foreground.getRed(),
                    foreground.getGreen(),
                    foreground.getBlue(),
                    0);

            fNotificationIcon.setOpacity(0f);
            fNotificationLabel.setForeground(invisible);
            fNotificationLabel.setText(message);

            applyLayout();

            fAnimation = new ReversibleAnimation() {
                @Override
                public void animationStarting(boolean forward) {
                }

                @Override
                public void animationEnding(boolean forward) {
                    // The hide timer starts only after a forward run finishes and only for
                    // auto-hiding messages.
                    if (forward && autoHide) {
                        fHideTimer.restart();
                    }
                }

                @Override
                public void step(double fraction) {
                    // The fraction drives both the icon opacity and the text alpha, e.g. 0.5 gives
                    // opacity 0.5 and alpha (int)127.5 = 127.
                    fNotificationIcon.setOpacity((float)fraction);
                    fNotificationLabel.setForeground(new Color(foreground.getRed(),
                            foreground.getGreen(),
                            foreground.getBlue(),
                            (int)(fraction*255)));
                    fNotificationLabel.revalidate();
                    fNotificationLabel.repaint();
                }
            };
            // Runs the fade along the HILL track through the shared animator.
            fAnimator.animate(AnimationTrack.HILL, fAnimation);

            // Revalidates the area, since applyLayout changed its contents and border.
            fArea.revalidate();
            fArea.repaint();
        }

        @NotNull
        Component getComponent() {
            return fArea;
        }
    }
}
