/*
 * Runs the compatibility-review step: it mirrors the project screener's results into a NIDE model
 * and a stub UnifiedModel so an embedded editor can show the flagged files and errors. Screener,
 * entry-point and app-model events all feed into updateForScreener, which calls updateTable to
 * push input files, errors, auto-skip state and output-pane banners, then refreshes the intro
 * sheet. The IDE facade is created only on the first doActivate, so code that touches fIde is
 * reached only after activation or behind isActive checks. ReviewAction's intro sheet summarizes
 * the three largest problem categories and either just closes or advances to the next step.
 * dispose removes each of the four listeners the constructor registers.
 */
package com.mathworks.toolbox.coder.wfa.screener;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.app.ide.FileSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.IDEContext;
import com.mathworks.toolbox.coder.app.ide.IDEFileSidebar;
import com.mathworks.toolbox.coder.app.ide.IDELayout;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEvent;
import com.mathworks.toolbox.coder.nide.editor.BoundEditorEventListener;
import com.mathworks.toolbox.coder.nide.impl.CoderNideAppModel;
import com.mathworks.toolbox.coder.nide.impl.CoderNideFacade;
import com.mathworks.toolbox.coder.nide.impl.DefaultCoderNideViewContext;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.screener.ScoreGauge;
import com.mathworks.toolbox.coder.screener.ScreenerError;
import com.mathworks.toolbox.coder.screener.ScreenerProblemType;
import com.mathworks.toolbox.coder.screener.ScreenerReportModel;
import com.mathworks.toolbox.coder.util.LRUMap;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.toolbar.SaveAction;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Review Compatibility Issues" step.  This shows a programmer's editor using {@link
 * CoderNideFacade} to display errors from the screener, using a fake {@link UnifiedModel} to establish
 * the current set of "error" functions as the documents to show.
 */
public final class ScreenerView extends AbstractCoderStepView {
    /**
     * Screener change callback: on the EDT it resets the editor's code-info state when the view is
     * active, then re-syncs everything through updateForScreener.
     */
    private final ChangeListener fScreenerListener;
    /**
     * Shows a busy banner when a screener run starts while the view is active; the finishing
     * callback does nothing, so the banner stays until a later updateTable call, made while
     * active, replaces or clears it.
     */
    private final ProjectScreenerModel.ScreenerRunListener fScreenerRunListener;
    /**
     * Seeds the NIDE input files from the entry-point files, but only while no screener files have
     * been pushed yet.
     */
    private final PropertyChangeListener fEntryPointListener;
    /**
     * Reacts to a fixed set of app-model property names; all other property changes are ignored.
     */
    private final PropertyChangeListener fModelListener;

    /** Action shown initially to prompt the user about errors and kick off the review UI. */
    private final ReviewAction fReviewAction = new ReviewAction();

    /** The IDE shown when actively reviewing issues. */
    private CoderNideFacade fIde;
    /** Stub model supplying entry points and errors to {@link #fIde}. */
    private final UnifiedModel fStubModel;
    /** Functions reported by the screener, grouped by root file. */
    private final Map<File, List<Function>> fFuncsByFile;
    /** Shared model for {@link #fIde} and the {@link #getOutputPane() output pane}. */
    private final CoderNideAppModel fNideModel;
    /** Whether the user is actively reviewing issues (i.e., the intro panel is displayed by
     * {@link ReviewAction#showIntroPanel()}). */
    private boolean fReviewing;
    /** Whether we've transitioned to this step, and in turn have activated the NIDE. */
    private boolean fVisited;
    /** Whether the intro panel should be shown once the view becomes active, because the screener
     * reported issues while the view was not active. */
    private boolean fReviewWhenActive;

    /**
     * Created on the first activation, after fIde exists; null before then, which is why the hint
     * timer and dirtyStateChanged check it.
     */
    private SaveAction fSaveAction;
    /**
     * One-shot timer that shows the save hint 1.5 seconds after the editor turns dirty; it is
     * restarted or cancelled by the dirty-state listener installed in doActivate.
     */
    private final Timer fScreenerMessageTimer;


    /**
     * Registers listeners on the entry-point file set, the app model and the screener model;
     * dispose must remove the same four.
     */
    public ScreenerView(CoderApp app, StepModel model, Step step) {
        super(app, model, step);

        fStubModel = new ScreenerUnifiedModel();
        fFuncsByFile = new HashMap<File, List<Function>>();

        // The NIDE model is built up front so screener updates can be reflected before the view is active.
        fNideModel = new CoderNideAppModel(app.getModel(), null, fStubModel);
        // Neither active files nor screener files are used until updateTable receives a report,
        // which then switches screener files on.
        fNideModel.setUseActiveFiles(false);
        fNideModel.setUseScreenerFiles(false);

        fScreenerListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The screener model may notify from another thread, so all Swing and model
                // updates are moved to the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // fIde only exists after the first doActivate, so the reset is done only
                        // while the view is active.
                        if (isActive()) {
                            fIde.resetCodeInfoState();
                        }
                        updateForScreener();
                    }
                });
            }
        };

        fScreenerRunListener = new ProjectScreenerModel.ScreenerRunListener() {
            @Override
            public void screenerUpdateStarting(ProjectScreenerModel screenerModel) {
                if (isActive()) {
                    getOutputPane().showBanner(createBanner(CoderResources.getString("wfa.screener.summary.busy"), true));
                }
            }

            @Override
            public void screenerUpdateFinishing(ProjectScreenerModel screenerModel) {
                // Do nothing.
            }
        };

        fScreenerMessageTimer = new Timer(1500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The hint's hyperlink saves through the same SaveAction as the header button.
                showClosableNotification(CoderResources.getString("wfa.reviewIssues.editorSaveHint"), null, false, new HyperlinkTextLabel.HyperlinkHandler() {
                    @Override
                    public void processHyperlink(String href) {
                        if (fSaveAction != null) {
                            fSaveAction.fireSave();
                        }
                    }
                });
            }
        });
        // Without this the hint would reappear every 1.5 seconds.
        fScreenerMessageTimer.setRepeats(false);

        // Fall back to the entry-point files while no screener files are known yet.
        fEntryPointListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Example: with no screener report yet, input files are empty, so a "files" change
                // copies the entry-point files in; once updateTable has set screener files, later
                // entry-point changes are ignored here.
                if (fNideModel.getInputFiles().isEmpty() && evt.getPropertyName().equals("files")) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            fNideModel.setInputFiles(getApp().getModel().getEntryPointFiles());
                            if (fIde != null) {
                                fIde.showFile(getApp().getModel().getEntryPoint());
                            }
                            // Clearing the dismissal means a later non-empty report for this
                            // target can show the intro sheet again.
                            getApp().getModel().setDismissScreener(false);
                        }
                    });
                }
            }
        };
        getApp().getModel().getEntryPointFileSet().addPropertyChangeListener(fEntryPointListener);
        fModelListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("dismiss-screener")) {
                    // Dismissing or restoring the screener changes whether this step counts as
                    // complete, so the advisor recomputes it.
                    getApp().getAdvisor().getModel().refreshCompletion(CoderStepModel.REVIEW_POTENTIAL_ISSUES_STEP);
                } else if (evt.getPropertyName().equals("generic-artifact")
                        || evt.getPropertyName().equals("fixed-point-step-enabled")) {
                    // A change of output artifact or of the fixed-point step invalidates an
                    // earlier dismissal, so the review must be done again.
                    getApp().getModel().setDismissScreener(false);
                } else if (evt.getPropertyName().equals("param.EnableScreener")) {
                    // When the screener is disabled the step is auto-skipped; the new value is
                    // unboxed as a Boolean, so it must not be null.
                    getApp().getAdvisor().getModel().setAutoSkip(CoderStepModel.REVIEW_POTENTIAL_ISSUES_STEP, !((Boolean)evt.getNewValue()));
                }
            }
        };
        getApp().getModel().addPropertyChangeListener(fModelListener);

        getApp().getModel().getScreenerModel().addChangeListener(fScreenerListener);
        getApp().getModel().getScreenerModel().addScreenerRunListener(fScreenerRunListener);

        // Reflects any report that already exists before the view is first shown; the
        // IDE-dependent parts are skipped because the view is not active yet.
        updateTable();
    }

    @Override
    protected void doActivate(ToolbarBuilder tbb, boolean initial) {
        // First activation only: builds the facade, its listeners and the header review button, so
        // none of them are added twice.
        if (fIde == null) {
            fIde = new CoderNideFacade(fNideModel, new DefaultCoderNideViewContext(fNideModel, getApp()), getApp()) {
                @Override
                protected File getDefaultFileToShow(boolean forcedByScoping) {
                    // The app's entry point wins as the default file; only when it is null does
                    // the facade's own choice apply.
                    File entryPoint = getApp().getModel().getEntryPoint();
                    return entryPoint != null ? entryPoint : super.getDefaultFileToShow(forcedByScoping);
                }

                @Override
                protected void dirtyStateChanged(boolean dirty) {
                    if (fSaveAction != null) {
                        // Keeps the Save button enabled exactly while the editor has unsaved
                        // changes.
                        fSaveAction.setEnabled(dirty);
                    }
                }
            };
            // Registers ScreenerError against BuildError in the code-info model, matching the
            // screener errors that updateTable copies into fStubModel as BuildError lists.
            fIde.getIde().getCodeInfoModel().addInstalledMapping(BuildError.class, ScreenerError.class);
            fIde.getIde().addBoundEditorEventListener(new BoundEditorEventListener() {
                @Override
                public void boundEditorChanged(@NotNull BoundEditorEvent event) {
                    // Only dirty-state changes matter: turning dirty starts the delayed save hint,
                    // turning clean cancels it and hides any shown hint.
                    if (event.getEventType() == EditorEvent.DIRTY_STATE_CHANGED) {
                        if (fIde.getIde().isDirty()) {
                            startSaveMessageTimer();
                        } else {
                            cancelSaveMessageTimer();
                        }
                    }
                }
            });
            // The intro sheet and error list are shown explicitly, so the output pane must not
            // jump to the first error by itself.
            fIde.getClient().getOutputPane().setAutoShowFirstError(false);
            tbb.addHeaderButton(true, fReviewAction);
        }

        // Runs on every activation, not only the first.
        fIde.activate();
        if (fSaveAction == null) {
            // Created after fIde.activate so the action is bound to the already active facade;
            // later activations reuse it.
            tbb.addHeaderButton(false, fSaveAction = new SaveAction(fIde));
        }

        // The content pane is rebuilt on every activation so it always holds exactly the IDE
        // component.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fIde.getClient().getComponent());
        getContentPane().revalidate();
        getContentPane().repaint();

        // Opens the entry point only if the editor shows no file, so a file the user navigated to
        // survives re-activation.
        if (fIde.getEditorFile() == null) {
            fIde.showFile(getApp().getModel().getEntryPoint());
        }
        // Set before updateForScreener because an empty report may mark the screener dismissed
        // only once the step has been visited.
        fVisited = true;
        updateForScreener();
        // Shows an intro sheet that was deferred because issues were reported while the view was
        // inactive; the flag is cleared first so it is shown once.
        if (fReviewWhenActive) {
            fReviewWhenActive = false;
            fReviewAction.showIntroPanel();
        }
    }

    @Override
    protected void doDeactivate() {
        fIde.deactivate();
    }

    @Override
    protected boolean shouldActivateScreener() {
        // This step always asks for the screener to run.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();

        // fIde is null if the step was never activated.
        if (fIde != null) {
            fIde.dispose();
        }
        getApp().getModel().getScreenerModel().removeChangeListener(fScreenerListener);
        getApp().getModel().getScreenerModel().removeScreenerRunListener(fScreenerRunListener);
        getApp().getModel().getEntryPointFileSet().removePropertyChangeListener(fEntryPointListener);
        getApp().getModel().removePropertyChangeListener(fModelListener);
    }

    private void startSaveMessageTimer() {
        // Hints are only shown to a user looking at this step.
        if (!isActive()) {
            return;
        }
        if (fScreenerMessageTimer.isRunning()) {
            // Restarting pushes the hint back a full 1.5 seconds rather than letting an earlier
            // countdown fire.
            fScreenerMessageTimer.restart();
        } else {
            fScreenerMessageTimer.start();
        }
    }

    private void cancelSaveMessageTimer() {
        if (fScreenerMessageTimer.isRunning()) {
            fScreenerMessageTimer.stop();
        }
        // Hides the hint even if it already appeared after the timer fired.
        hideClosableNotification();
    }

    @Override
    public boolean shouldStretch() {
        return true;
    }

    @Override
    protected String getHelpKey() {
        return "help_button_review_compatibility";
    }

    private OutputPane getOutputPane() {
        // Dereferences fIde, so callers must run after the first activation.
        return fIde.getClient().getOutputPane();
    }

    /**
     * Null until the screener has produced a report; callers return early or treat it as empty.
     */
    @Nullable
    private ScreenerReportModel getReportModel() {
        return getApp().getModel().getScreenerModel().getReportModel();
    }

    /** To be called whenever we need to update affordances to match the screener state */
    private void updateForScreener() {
        // Runs on the EDT and does nothing until a report exists.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final ScreenerReportModel reportModel = getReportModel();
                if (reportModel == null) {
                    return;
                }
                updateTable();

                // Walk the error functions and group them by file.
                fFuncsByFile.clear();
                // Rebuilds the map from scratch: each root file gets a list of unspecialized
                // functions, one per name in the file's impact map.
                for (File file : reportModel.getRootFiles()) {
                    List<Function> funcs = fFuncsByFile.get(file);
                    if (funcs == null) {
                        fFuncsByFile.put(file, funcs = new LinkedList<Function>());
                    }

                    for (String funcName : reportModel.getFunctionsByImpact(file).keySet()) {
                        funcs.add(Function.unspecializedFunction(file, funcName));
                    }
                }

                // Refresh the intro panel with the latest report.
                fReviewAction.update(getReportModel());

                // Reports for a target other than the screener's current one are not acted on, so
                // an out-of-date run cannot open the sheet or change the dismissal.
                final boolean empty = reportModel.getErrors().isEmpty();
                if (reportModel.getTarget() == getApp().getModel().getScreenerModel().getCurrentScreenerTarget()) {
                    // Example: a report with 3 errors, not dismissed, arrives while the view is
                    // inactive; fReviewWhenActive is set and doActivate opens the sheet. An empty
                    // report on a visited step instead marks the screener dismissed.
                    if (getApp().getModel().isDismissScreener() || empty) {
                        if (empty && fVisited) {
                            getApp().getModel().setDismissScreener(true);
                        }
                    } else {
                        if (isActive()) {
                            fReviewAction.showIntroPanel();
                        } else {
                            fReviewWhenActive = true;
                        }
                    }
                }
            }
        });
    }

    /** To be called whenever a meaningful change has been made to the screener results */
    private void updateTable() {
        // Also posted to the EDT; returns early when no report exists.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
           @Override
           public void run() {
               ScreenerReportModel reportModel = getReportModel();
               if (reportModel == null) {
                   return;
               }

               // While updates are suppressed the editor's file list is left as it is, but errors
               // and auto-skip are still refreshed.
               if (!getApp().getModel().isSuppressScreenerUpdate()) {
                   fNideModel.setUseScreenerFiles(true);
                   fNideModel.setInputFiles(reportModel.getNonMathWorksFiles());
               }
               // The stub model gets its own copy of the errors as BuildError instances for the
               // editor to display.
               fStubModel.setErrors(new ArrayList<BuildError>(reportModel.getErrors()));

               if (reportModel.getErrors().isEmpty()) {
                   // No errors: the step is auto-skipped and, if visible, the output pane shows
                   // the "empty" banner instead of a list.
                   getModel().setAutoSkip(getStep(), true);
                   if (isActive()) {
                       fIde.getClient().getOutputPane().showBanner(createBanner(CoderResources.getString("wfa.screener.empty"), false));
                   }
               } else {
                   // With errors the step is not skipped; any banner is cleared and the errors go
                   // into the screener tab of the output pane.
                   getModel().setAutoSkip(getStep(), false);
                   if (isActive()) {
                       getOutputPane().clearBanner();
                       List<ScreenerError> errors = reportModel.getErrors();
                       getOutputPane().showErrors("screener", "screener-output", CoderResources.getString("wfa.tab.screener"),
                               true, null, new ArrayList<BuildError>(errors), true);
                   }
               }
           }
        });
    }

    /**
     * Builds a centered gray label, DPI-scaled to 14 points, optionally followed by a running busy
     * spinner.
     */
    private static Component createBanner(String message, boolean showBusy) {
        final MJLabel label = new MJLabel(message);
        label.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(14)));
        label.setForeground(new Color(100, 100, 100));

        // Growing columns on both sides center the content; with showBusy the columns are grow,
        // label, 8dlu gap, spinner, grow, which is why the spinner goes in column 4.
        final MJPanel panel = new MJPanel(new FormLayout("0dlu:grow, fill:d," + (showBusy ? "8dlu, p," : "") + "0dlu:grow",
                                                         "0dlu:grow, fill:d, 0dlu:grow"));
        CellConstraints cc = new CellConstraints();
        panel.add(label, cc.xy(2, 2));

        if (showBusy) {
            final BusyAffordance ba = GuiDefaults.getBusyAffordance();
            panel.add(ba.getComponent(), cc.xy(4, 2));
            // The spinner is started here and runs for as long as the banner is shown.
            ba.start();
        }

        return panel;
    }

    /**
     * Groups errors by problem type in an EnumMap, then returns the three types with the most
     * errors, largest first.
     */
    private static Map<ScreenerProblemType, List<ScreenerError>> categorizeErrors(@NotNull ScreenerReportModel reportModel) {
        final Map<ScreenerProblemType, List<ScreenerError>> categories = new EnumMap<ScreenerProblemType, List<ScreenerError>>(ScreenerProblemType.class);
        for (ScreenerError error : reportModel.getErrors()) {
            List<ScreenerError> category = categories.get(error.getScreenerProblemType());
            if (category == null) {
                categories.put(error.getScreenerProblemType(), category = new LinkedList<ScreenerError>());
            }
            category.add(error);
        }

        // Sort by descending problem count, truncate the tail
        final Map<ScreenerProblemType, List<ScreenerError>> sorted = new TreeMap<ScreenerProblemType, List<ScreenerError>>(new Comparator<ScreenerProblemType>() {
            @Override
            public int compare(ScreenerProblemType o1, ScreenerProblemType o2) {
                // Descending by count; ties fall back to enum order, reversed by the final
                // negation. Example: counts A=5, B=2, C=5, D=1 with A declared before C give C, A,
                // B, and D is dropped.
                int i = Integer.compare(categories.get(o1).size(), categories.get(o2).size());
                if (i == 0) {
                    i = o1.compareTo(o2);
                }
                return -i;
            }
        });
        // The comparator reads counts from categories, so every key inserted must already be in
        // categories, which putAll guarantees.
        sorted.putAll(categories);
        int i = 0;
        for (Iterator<ScreenerProblemType> it = sorted.keySet().iterator(); it.hasNext();) {
            it.next();
            // Removes through the iterator so the TreeMap stays consistent while keeping the first
            // three keys.
            if (++i > 3) {
                it.remove();
            }
        }
        return sorted;
    }

    /**
     * Action for triggering and displaying the review screen.
     */
    private class ReviewAction extends MJAbstractAction {
        /**
         * Sheet built once in the constructor and refilled by update.
         */
        private final JComponent fIntroPanel;
        private final ScoreGauge fScoreGauge;
        private final DescriptionLabel fDescriptionLabel;
        private final JComponent fOccurrencePanel;
        private final JButton fReviewButton;
        /**
         * True when the last report had no errors, so the sheet's button moves on to the next step
         * instead of only closing.
         */
        private boolean fPassthrough;

        ReviewAction() {
            super(CoderResources.getString("wfa.reviewIssues.reviewButton"));
            setTip(CoderResources.getString("wfa.screener.tooltip.review"));

            // Gauge tooltips are off and it is painted opaque so it draws its own background on
            // the sheet.
            fScoreGauge = new ScoreGauge(getApp().getAnimator(), false);
            fScoreGauge.setUseTooltips(false);
            fScoreGauge.setOpqaue(true);

            fDescriptionLabel = new DescriptionLabel("", "wfa.reviewIssues.introLabel",
                    new HyperlinkTextLabel.HyperlinkHandler() {
                @Override
                public void processHyperlink(String href) {
                    getApp().showLearnMore("learn_more_review_compatibility");
                }
            });

            fOccurrencePanel = new MJPanel();
            fReviewButton = new MJButton();
            fReviewButton.setName("wfa.reviewIssues.button");
            fReviewButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    fireReviewIssues();
                }
            });

            // Center column is at most 360dlu wide with growing 20dlu margins; the main area goes
            // in row 2 and the button, right-aligned, in row 4.
            fIntroPanel = new MJPanel(new FormLayout("20dlu:grow, min(p;360dlu), 20dlu:grow", "50dlu, p, 10dlu, p, 26dlu"));
            CellConstraints cc = new CellConstraints();
            fIntroPanel.add(buildMainArea(cc), cc.xy(2, 2));
            fIntroPanel.add(fReviewButton, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.DEFAULT));

            // Fills the gauge and text from any report that already exists when the action is
            // created.
            if (getReportModel() != null) {
                fScoreGauge.setScreenerContext(getReportModel());
            }
            update(getReportModel());
        }

        /**
         * Close the intro panel and, if there are no issues, move on to the next step.
         */
        private void fireReviewIssues() {
            closeSheet(fIntroPanel);
            // With no issues the button acts as "next": after closing the sheet the advisor moves
            // to the following step.
            if (fPassthrough) {
                StepModel advisorModel = getApp().getAdvisor().getModel();
                advisorModel.setCurrentStep(advisorModel.getNextStep(), false);
            }
        }

        /** Display the panel regarding compatibility issues if we haven't. */
        void showIntroPanel() {
            // Prevents opening a second sheet while one is already showing.
            if (fReviewing) {
                return;
            }
            fReviewing = true;

            // The header button stays disabled until the Runnable passed to displaySheet clears
            // the reviewing flag and marks the screener dismissed.
            setEnabled(false);
            displaySheet(fIntroPanel, 0, true, true, new Runnable() {
                @Override
                public void run() {
                    setEnabled(true);
                    fReviewing = false;
                    getApp().getModel().setDismissScreener(true);
                }
            });
        }

        /** Populate the error count breakdown for the given report */
        void update(@Nullable ScreenerReportModel reportModel) {
            // A null report is treated as having no errors.
            final List<ScreenerError> screenerError = reportModel != null ? reportModel.getErrors() : Collections.<ScreenerError>emptyList();

            final StringBuilder descripion = new StringBuilder(120);
            descripion.append("<html>");
            if (screenerError.isEmpty()) {
                descripion.append(CoderResources.getString("wfa.reviewIssues.introDesc.noIssues"));
            } else {
                // The intro text is formatted with the error count and the app's code-type string,
                // then gets learn-more link tokens.
                String desc = MessageFormat.format(CoderResources.getString("wfa.reviewIssues.introDesc"),
                                                   screenerError.size(),
                                                   GuiDefaults.getCodeTypeString(getApp()));
                descripion.append(GuiDefaults.insertLearnMoreTokens(desc));
            }
            fDescriptionLabel.setText(descripion.append("</html>").toString());

            fOccurrencePanel.removeAll();
            if (!screenerError.isEmpty()) {
                final String countFormat = CoderResources.getString("wfa.reviewIssues.occurrenceFormat");
                // reportModel is non-null here because a non-empty error list can only come from a
                // report.
                Map<ScreenerProblemType, List<ScreenerError>> counts = categorizeErrors(reportModel);
                FormLayout layout = new FormLayout("p", "");
                fOccurrencePanel.setLayout(layout);
                CellConstraints cc = new CellConstraints();
                for (Map.Entry<ScreenerProblemType, List<ScreenerError>> count : counts.entrySet()) {
                    // The problem type's name, converted to camel case, selects a
                    // "screener.problem." resource string for its display name.
                    String type = StringUtils.upperCaseToCamelCase(count.getKey().toString(), false);
                    String typeName = CoderResources.getString("screener.problem." + type);
                    // One row is appended per category, so the new label goes in the last row,
                    // numbered by the current row count.
                    layout.appendRow(new RowSpec(Sizes.DEFAULT));
                    MJLabel occurrence = new MJLabel("<html>" +
                                                     MessageFormat.format(countFormat,
                                                                          typeName,
                                                                          count.getValue().size()) +
                                                     "</html>");
                    fOccurrencePanel.add(occurrence, cc.xy(1, layout.getRowCount()));
                }
                // Passthrough follows the error list: only an empty report turns the button into
                // "next".
                fPassthrough = false;
            } else {
                fPassthrough = true;
            }

            if (reportModel != null) {
                fScoreGauge.setScreenerContext(getReportModel());
            } else {
                // Without a report the gauge is reset to a score of zero.
                fScoreGauge.setScore(0);
            }
            // Button text matches fPassthrough: "next" when there are no issues, "review"
            // otherwise.
            fReviewButton.setText(CoderResources.getString(screenerError.isEmpty() ? "wfa.reviewIssues.reviewButton.next" : "wfa.reviewIssues.reviewButton"));

            // Rows were removed and added, so the panel is laid out and painted again.
            fIntroPanel.revalidate();
            fIntroPanel.repaint();
        }

        private JComponent buildTextPanel(CellConstraints cc) {
            // Indents the occurrence list 14 pixels under the description, with an 8dlu gap
            // between them.
            fOccurrencePanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 0));
            JComponent textPanel = new MJPanel(new FormLayout("d", "d, 8dlu, d"));
            textPanel.add(fDescriptionLabel.getComponent(), cc.xy(1, 1));
            textPanel.add(fOccurrencePanel, cc.xy(1, 3));
            return textPanel;
        }

        private JComponent buildMainArea(CellConstraints cc) {
            // Gauge with its caption below on the left, the text panel on the right after a 20dlu
            // gap, both vertically centered.
            JComponent mainArea = new MJPanel(new FormLayout("p, 20dlu, fill:d", "center:p:grow"));
            JComponent scoreAndLabel = new MJPanel(new BorderLayout());
            JComponent screenerLabel = new MJLabel(CoderResources.getString("wfa.start.screenerLabel"), MJLabel.CENTER);
            screenerLabel.setForeground(GuiDefaults.DEEMPHASIZED_TEXT_FOREGROUND);
            scoreAndLabel.add(screenerLabel, BorderLayout.SOUTH);
            scoreAndLabel.add(fScoreGauge.getComponent());
            mainArea.add(scoreAndLabel, cc.xy(1, 1));
            mainArea.add(buildTextPanel(cc), cc.xy(3, 1));
            return mainArea;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The header button reopens the intro sheet, subject to the same reviewing guard.
            showIntroPanel();
        }
    }

    /** Mock {@link UnifiedModel} specific to screener results manipulation in the NIDE. */
    private static class ScreenerUnifiedModel extends UnifiedModel {
        /** Keeps only the most recently requested entry point, so repeated lookups return the same instance. */
        private final Map<File, Function> fEntryPoints = new LRUMap<File, Function>(new LRUMap.LRUPredicate<File, Function>() {
            @Override
            public boolean evictEldestEntry(Map.Entry<File, Function> entry, Map<File, Function> rest) {
                // Returning true on every insert evicts the eldest entry each time a new file is
                // cached.
                return true;
            }
        });

        @Override
        public Function getEntryPointFunction(File file) {
            // A request for a different file builds a new unspecialized Function named from the
            // file and replaces the cached one.
            Function entryPoint = fEntryPoints.get(file);
            // A null file returns null and is never cached.
            if (entryPoint == null && file != null) {
                entryPoint = Function.unspecializedFunction(file, FunctionUtils.getFunctionName(file));
                fEntryPoints.put(file, entryPoint);
            }
            return entryPoint;
        }
    }

    private class Context extends IDEContext {
        @Override
        public void activate(IDEFileSidebar sidebar, IDELayout layout, OutputPane outputPane, EditorView editorView) {
            // The stub model is installed on the sidebar before super.activate, so activation sees
            // the screener's functions.
            sidebar.setCurrentUnifiedModel(fStubModel);
            super.activate(sidebar, layout, outputPane, editorView);

            sidebar.toggleInputFlatViewState(false);
            // The entity locator is scoped to the stub model; the entry point is then selected if
            // one is set.
            setLocator(new FunctionScopedEntityLocator(null, null, fStubModel));
            if (getApp().getModel().getEntryPoint() != null) {
                select(new FileSelectionEvent(null, getApp().getModel().getEntryPoint()));
            }
        }

        @Override
        public void deactivate() {
            // Deactivation detaches the stub model from the sidebar by setting it to null.
            getSidebar().setCurrentUnifiedModel(null);
        }

        @Override
        public CodePopupController createCodePopupController(Window parent, EditorView editorView) {
            // Returns null, so no code popup controller is created for this context.
            return null;
        }
    }
}
