/*
 * Builds a modal Swing dialog where the user picks how a file with conflict markers is extracted
 * (mine over conflicted, theirs over conflicted, or preserving conflicted), edits the mine and
 * theirs file locations, and starts the extraction on the supplied ExecutorService. Every widget
 * writes into one shared UserDefinedConflictExtractionParameters, which the Extract button hands
 * to a DialogExtractor job. The Abort button and the extractor share one
 * EventBroadcastingTerminationClient: abort cancels through it, and each run resets it before and
 * after. On success the dialog is disposed and the optional post-extract action receives the mine
 * and theirs files; on IOException the exception handler is called.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ConflictMarkerExtractor;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.FileNotifyingConflictMarkerExtractor;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.toolbox.shared.computils.tasks.EventBroadcastingTerminationClient;
import com.mathworks.toolbox.shared.computils.tasks.MutableCancellationStatus;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Implementing Runnable lets the dialog be handed over as a task whose run() only makes it
 * visible.
 */
public class ConflictMarkerExtractorDialog extends MJDialog implements Runnable {
    /**
     * Fixed vertical gap, in pixels, between the strategy radio buttons and the file location
     * widget.
     */
    private static final int INNER_GAP = 10;

    /**
     * Component names set with setName, giving the dialog and its Extract, Cancel and Abort
     * buttons stable identifiers that code can look them up by.
     */
    public static final String NAME = "ConflictMarkerExtractorDialog";
    public static final String EXTRACT_BUTTON_NAME = "ConflictMarkerExtractButton";
    public static final String CANCEL_BUTTON_NAME = "ConflictMarkerCancelButton";
    public static final String ABORT_BUTTON_NAME = "ConflictMarkerAbortButton";

    /**
     * Swaps between the Extract/Cancel row and the progress/Abort row; the dialog creates it
     * before buildMainPanel, which places its component.
     */
    private final ExtractorInteractor fExtractorInteractor;
    /**
     * Shared model written by the strategy buttons and file selectors, and read by the extraction
     * job and the post-extract step.
     */
    private final UserDefinedConflictExtractionParameters fExtractionParameters;
    private final ExecutorService fExecutorService;
    private final ExceptionHandler fExceptionHandler;
    /**
     * Cancellation status handed to each DialogExtractor; the termination client below is built
     * over this same instance.
     */
    private final MutableCancellationStatus fMutableCancellationStatus;
    /**
     * Broadcasts cancel and reset to its listeners; AbortButton registers one to disable itself
     * while aborting and to re-enable on reset.
     */
    private final EventBroadcastingTerminationClient fEventBroadcastingTerminationClient;
    /**
     * Wraps the caller's action, which may be null; the check box in PostExtractActionWidget flips
     * whether it runs.
     */
    private final ToggleablePostExtractAction fPostExtractAction;

    /**
     * A null description makes DescriptionLabel build a default message from the conflicted file's
     * path, and a null action hides the post-extract check box.
     */
    public ConflictMarkerExtractorDialog(File fileToExtract,
                                         ExecutorService executorService,
                                         ExceptionHandler exceptionHandler,
                                         PostExtractAction action,
                                         Frame parent,
                                         String description) {
        super(parent);
        setName(NAME);
        fExecutorService = executorService;
        fExceptionHandler = exceptionHandler;
        // Must be set before buildMainPanel runs, because PostExtractActionWidget reads it to
        // decide whether its check box is shown.
        fPostExtractAction = new ToggleablePostExtractAction(action);
        setTitle(FileResources.getString("ui.extractConflictMarkers.title"));

        fMutableCancellationStatus = new MutableCancellationStatus();
        // Created before the ExtractorInteractor, because building its AbortButton registers a
        // listener on this client.
        fEventBroadcastingTerminationClient = new EventBroadcastingTerminationClient(fMutableCancellationStatus);

        fExtractionParameters = new UserDefinedConflictExtractionParameters(fileToExtract);

        // Starts in mine-over-conflicted mode, matching the radio button that
        // ExtractStrategyControl leaves selected. Calling setSelected on those buttons fires no
        // action event, so this line is what makes the model agree with the initial selection.
        fExtractionParameters.setToExtractMineOverConflicted();


        // Must exist before buildMainPanel, which adds its component to the bottom row of the
        // layout.
        fExtractorInteractor = new ExtractorInteractor();

        setLayout(new BorderLayout());
        add(buildMainPanel(fExtractionParameters, description), BorderLayout.CENTER);
        // Initial size is 485 by 300 pixels; spare height goes into the stretchable gap above the
        // bottom row set up in buildMainPanel.
        setSize(new Dimension(485, 300));
        // Because the dialog is modal, the setVisible(true) call in run() blocks its caller until
        // the dialog is disposed.
        setModal(true);
    }

    public ConflictMarkerExtractorDialog(File fileToExtract,
                                         ExecutorService executorService,
                                         ExceptionHandler exceptionHandler,
                                         PostExtractAction action,
                                         Frame parent) {
        // Passes a null description, so the default text naming the conflicted file is shown.
        this(fileToExtract, executorService, exceptionHandler, action, parent, null);
    }

    public ConflictMarkerExtractorDialog(File fileToExtract,
                                         ExecutorService executorService,
                                         ExceptionHandler exceptionHandler) {
        // Passes no post-extract action and a null parent, so the check box is hidden and the
        // dialog has no owner frame.
        this(fileToExtract, executorService, exceptionHandler, null, null);
    }

    public ConflictMarkerExtractorDialog(File fileToExtract,
                                         ExecutorService executorService) {
        // Falls back to a handler that only prints the stack trace of a failed extraction.
        this(fileToExtract, executorService, new ExceptionHandler() {
            @Override
            public void handle(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stacks the description, strategy buttons and file locations vertically, with the
     * post-extract check box and the current controls row right-aligned along the bottom.
     */
    private JPanel buildMainPanel(UserDefinedConflictExtractionParameters extractionParameters, String description) {
        final JPanel root = new MJPanel();
        final GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        final DescriptionLabel descriptionLabelWidget = new DescriptionLabel(extractionParameters, description);

        final ExtractionParametersWidget extractionParametersWidget = new ExtractionParametersWidget(extractionParameters);

        final PostExtractActionWidget logicToggler = new PostExtractActionWidget();
        final ExtractStrategyControl strategyButtons = new ExtractStrategyControl();

        // Horizontally, the description may shrink to zero width or grow without limit. The bottom
        // row's unrelated gap can stretch to Integer.MAX_VALUE, which pushes the check box and
        // controls to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(descriptionLabelWidget, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(strategyButtons.getComponent())
                .addComponent(extractionParametersWidget.getComponent())
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(logicToggler.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fExtractorInteractor.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));

        // Vertically, the stretchable unrelated gap before the bottom row absorbs any spare
        // height, so the controls stay anchored at the bottom of the dialog.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(descriptionLabelWidget, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(strategyButtons.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(INNER_GAP)
                .addComponent(extractionParametersWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                .addGroup(layout.createParallelGroup()
                        .addComponent(logicToggler.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fExtractorInteractor.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setAutoCreateGaps(true);
        return root;
    }


    /**
     * Check box for the optional post-extract action; it is hidden when no action was given.
     */
    private class PostExtractActionWidget implements ComponentBuilder {
        private final MJCheckBox iCheckBox;
        private static final String DIFF_CONTROL_NAME = "doDiffControl";

        private PostExtractActionWidget() {
            iCheckBox = new MJCheckBox();
            iCheckBox.setName(DIFF_CONTROL_NAME);
            // With no wrapped action there is nothing to toggle, so the box is hidden and gets no
            // listener or text.
            if (fPostExtractAction.isNoOp()) {
                iCheckBox.setVisible(false);
            } else {
                iCheckBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // toggle() flips the flag instead of reading isSelected. Box and flag stay
                        // in step only because both start true: the box is selected below, and
                        // ToggleablePostExtractAction starts with its flag set.
                        fPostExtractAction.toggle();
                    }
                });
                iCheckBox.setText(fPostExtractAction.getDescription());
                iCheckBox.setSelected(true);
            }
        }

        @Override
        public JComponent getComponent() {
            return iCheckBox;
        }
    }

    /**
     * Read-only, transparent HTML pane showing either the caller's description or a default
     * message.
     */
    private static class DescriptionLabel extends HTMLMessagePane  {
        private DescriptionLabel(UserDefinedConflictExtractionParameters extractionParameters, String description) {
            setEditable(false);
            setOpaque(false);
            // A null description falls back to a resource string built from the conflicted file's
            // absolute path.
            if (description == null) {
                description = FileResources.getString("ui.extractConflictMarkers.description", extractionParameters.getConflictedFile().getAbsolutePath());
            }
            setText(description);
        }
    }

    /**
     * Extractor bound to the dialog's shared parameters and cancellation status. It wraps each run
     * with termination-client resets and a return to the configuration view.
     */
    private class DialogExtractor extends FileNotifyingConflictMarkerExtractor {
        DialogExtractor() {
            super(fExtractionParameters, fMutableCancellationStatus);
        }

        @Override
        public void extract() throws IOException {
            // Resetting first re-enables the Abort button if an earlier run was aborted, before
            // new work begins.
            preExtractActions();
            try {
                super.extract();
            } finally {
                postExtractActions();
            }
        }

        private void preExtractActions() {
            fEventBroadcastingTerminationClient.reset();
        }

        private void postExtractActions() {
            fEventBroadcastingTerminationClient.reset();
            // This runs on the executor's thread, so the view change is queued onto the Swing
            // event thread instead of being done here.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fExtractorInteractor.showConfigView();
                }
            });
        }
    }

    /**
     * Called from the Extract button on the event thread. It shows the running view at once, then
     * hands the slow work to the executor.
     */
    private void extract() {
        fExtractorInteractor.showExtractingView();

        fExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // A fresh DialogExtractor is built for each run over the shared parameters and
                // cancellation status.
                ConflictMarkerExtractor extractor = new DialogExtractor();

                try {
                    extractor.extract();
                    // Reached only if extract() returned normally. The dialog is disposed before
                    // the post-extract action runs, and that action is skipped when its check box
                    // was cleared or no action was given.
                    closeDialog();
                    fPostExtractAction.runPostExtractAction(fExtractionParameters.getMineFile(), fExtractionParameters.getTheirsFile());
                } catch (IOException e) {
                    // On failure the dialog stays open, and DialogExtractor's finally block has
                    // already queued the switch back to the Extract/Cancel view.
                    fExceptionHandler.handle(e);
                }
            }
        });
    }

    private void closeDialog() {
        dispose();
    }

    /**
     * Neither closes the dialog nor waits. It only broadcasts cancel, which AbortButton's listener
     * turns into a disabled button showing the aborting text.
     */
    private void abort() {
        fEventBroadcastingTerminationClient.cancel();
    }

    /**
     * Holds one panel whose single child is swapped between the Extract/Cancel controls and the
     * progress/Abort controls; both views are built once and reused.
     */
    private class ExtractorInteractor implements ComponentBuilder {
        private final ExtractRunningControls fExtractRunningControls;
        private final ExtractControls fExtractControls;
        private JPanel iRoot;

        private ExtractorInteractor() {
            fExtractRunningControls = new ExtractRunningControls();
            fExtractControls = new ExtractControls();
            iRoot = new MJPanel();
            iRoot.setLayout(new BorderLayout());
            showConfigView();
        }

        public void showExtractingView() {
            changeView(fExtractRunningControls.getComponent());
        }

        public void showConfigView() {
            changeView(fExtractControls.getComponent());
        }

        /**
         * removeAll drops the current view, and revalidate and repaint are needed for Swing to lay
         * out and draw the new child. This touches Swing components, so it belongs on the event
         * thread, which is why DialogExtractor queues showConfigView.
         */
        private void changeView(JComponent toShow) {
            iRoot.removeAll();
            iRoot.add(toShow, BorderLayout.CENTER);
            iRoot.revalidate();
            iRoot.repaint();
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Three radio buttons, one per extraction strategy; each writes its choice into the shared
     * parameters when clicked.
     */
    private class ExtractStrategyControl implements ComponentBuilder {
        private final JPanel iRoot;

        ExtractStrategyControl() {
            iRoot = new MJPanel();
            JRadioButton preserveButton = createSelectButton("ui.extractConflictMarkers.setToExtractPreservingConflicted", new Runnable() {
                @Override
                public void run() {
                    fExtractionParameters.setToExtractPreservingConflicted();
                }
            });
            preserveButton.setSelected(true);
            JRadioButton mineButton = createSelectButton("ui.extractConflictMarkers.copyMineOverConflictedStrategySelector",
                    new Runnable() {
                        @Override
                        public void run() {
                            fExtractionParameters.setToExtractMineOverConflicted();
                        }
                    });
            JRadioButton theirsButton = createSelectButton("ui.extractConflictMarkers.copyTheirsOverConflictedStrategySelector",
                    new Runnable() {
                        @Override
                        public void run() {
                            fExtractionParameters.setToExtractTheirsOverConflicted();
                        }
                    });

            // Grouping makes the three choices exclusive; the group only changes which button is
            // selected and runs none of their actions.
            ButtonGroup group = new ButtonGroup();
            group.add(mineButton);
            group.add(theirsButton);
            group.add(preserveButton);
            // The last setSelected wins within the ButtonGroup, so mine-over-conflicted starts
            // selected, matching the mode set in the dialog constructor.
            mineButton.setSelected(true);

            final GroupLayout layout = new GroupLayout(iRoot);
            iRoot.setLayout(layout);
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addComponent(mineButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(theirsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(preserveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            layout.setHorizontalGroup(layout.createParallelGroup()
                            .addComponent(mineButton)
                            .addComponent(theirsButton)
                            .addComponent(preserveButton)
            );
        }


        /**
         * The resource key serves as both the component name and the lookup for the label text.
         * onSelect runs only on an action event, such as a user click, and not on a programmatic
         * setSelected.
         */
        JRadioButton createSelectButton(String localeString, final Runnable onSelect) {
            JRadioButton button = new MJRadioButton();
            button.setName(localeString);
            button.setText(FileResources.getString(localeString));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    onSelect.run();
                }
            });
            return button;
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Running view: an "extracting" label followed by the Abort button, pushed to the right by a
     * stretchable leading gap.
     */
    private class ExtractRunningControls implements ComponentBuilder {
        private final JPanel iRoot;

        private ExtractRunningControls() {
            iRoot = new MJPanel();
            final AbortButton abortButton = new AbortButton();
            final MJLabel progressLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.extracting"));

            GroupLayout layout = new GroupLayout(iRoot);
            iRoot.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setVerticalGroup(layout.createParallelGroup()
                    .addComponent(progressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(abortButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                    .addComponent(progressLabel)
                    .addComponent(abortButton));
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Configuration view: Extract and Cancel side by side at their preferred sizes.
     */
    private class ExtractControls implements ComponentBuilder {
        private final JPanel iRoot;

        private ExtractControls() {
            iRoot = new MJPanel();
            final GroupLayout layout = new GroupLayout(iRoot);
            layout.setAutoCreateGaps(true);
            iRoot.setLayout(layout);

            final ExtractButton extractButton = new ExtractButton();
            final CancelButton cancelButton = new CancelButton();

            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

            layout.setVerticalGroup(layout.createParallelGroup()
                    .addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Starts the background extraction through the dialog's extract().
     */
    private class ExtractButton extends MJButton {
        private ExtractButton() {
            setText(FileResources.getString("ui.extractConflictMarkers.extract"));
            setName(EXTRACT_BUTTON_NAME);
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    extract();
                }
            });
        }
    }

    /**
     * Disposes the dialog without extracting. It lives in the configuration view, so it is not on
     * screen while an extraction runs.
     */
    private class CancelButton extends MJButton {
        private CancelButton() {
            setText(FileResources.getString("ui.extractConflictMarkers.cancel"));
            setName(CANCEL_BUTTON_NAME);
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            });
        }
    }

    /**
     * Abort button whose enabled state and text follow the termination client's events.
     */
    private class AbortButton extends MJButton {
        private AbortButton() {
            setName(ABORT_BUTTON_NAME);
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    abort();
                }
            });

            // reset arrives from DialogExtractor on the executor thread, so each listener method
            // queues its UI change onto the event thread. cancel disables the button and shows the
            // aborting text; reset restores both.
            fEventBroadcastingTerminationClient.add(new EventBroadcastingTerminationClient.Listener() {
                @Override
                public void cancel() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            AbortButton.this.setEnabled(false);
                            setDisabledText();
                        }
                    });
                }

                @Override
                public void reset() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            AbortButton.this.setEnabled(true);
                            setEnabledText();
                        }
                    });
                }
            });

            // Sets the initial label, because no reset event has fired yet.
            setEnabledText();
        }

        private void setEnabledText() {
            setText(FileResources.getString("ui.extractConflictMarkers.abort"));
        }

        private void setDisabledText() {
            setText(FileResources.getString("ui.extractConflictMarkers.aborting"));
        }
    }

    @Override
    public void run() {
        setVisible(true);
    }
}
