/*
 * Shows a modal dialog that lets the user choose how a file with conflict markers is split into
 * "mine" and "theirs" files, pick where those files go, and start or abort the extraction. The
 * dialog's UserDefinedConflictExtractionParameters object is the shared model: the strategy
 * radios, the target file widgets and each DialogExtractor all read or write it. Pressing Extract
 * swaps the button row to a running view and submits the work to the caller's ExecutorService. The
 * extractor resets the termination client before and after it runs, and swaps the buttons back on
 * the event thread. On success the dialog is disposed and then the optional post-extract action
 * runs with the extracted files; an IOException goes to the exception handler instead.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ConflictMarkerExtractor;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.FileNotifyingConflictMarkerExtractor;
import com.mathworks.toolbox.cmlinkutils.tasks.EventBroadcastingTerminationClient;
import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;
import com.mathworks.toolbox.shared.computils.dialogs.CompUtilsDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.resources.FileResources;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.util.Disposable;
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

public class ConflictMarkerExtractorDialog extends CompUtilsDialog implements Runnable {
    /**
     * Fixed vertical gap, in pixels, between the strategy radios and the target file widgets.
     */
    private static final int INNER_GAP = 10;
    /**
     * Component names let the dialog and its buttons be looked up by name; the button classes
     * below set the same literal strings as these constants.
     */
    public static final String NAME = "ConflictMarkerExtractorDialog";
    public static final String EXTRACT_BUTTON_NAME = "ConflictMarkerExtractButton";
    public static final String CANCEL_BUTTON_NAME = "ConflictMarkerCancelButton";
    public static final String ABORT_BUTTON_NAME = "ConflictMarkerAbortButton";

    private final ExtractorInteractor fExtractorInteractor;
    private final UserDefinedConflictExtractionParameters fExtractionParameters;
    private final ExecutorService fExecutorService;
    /**
     * Volatile because the extraction task reads it on an executor thread, while
     * setExceptionHandler can replace it from another thread.
     */
    private volatile ExceptionHandler fExceptionHandler;
    /**
     * The termination client below wraps this status. abort() cancels through the client, and each
     * DialogExtractor is given this same status instance.
     */
    private final MutableCancellationStatus fMutableCancellationStatus;
    private final EventBroadcastingTerminationClient fEventBroadcastingTerminationClient;
    /**
     * Never null, even when no action is supplied: the wrapper turns a null delegate into a no-op
     * and holds the on/off state that the checkbox controls.
     */
    private final ToggleablePostExtractAction fPostExtractAction;

    /**
     * aDescription may be null, in which case the label text is built from the conflicted file's
     * absolute path. aPostExtractAction may be null, which hides the post-extract checkbox. Fields
     * are assigned before buildMainPanel because the child widgets read fPostExtractAction and
     * fExtractorInteractor while they are being built.
     */
    public ConflictMarkerExtractorDialog(final File aConflictedFile, final ExecutorService aExecutorService, final ExceptionHandler aExceptionHandler, final PostExtractAction aPostExtractAction, final Frame aOwner, final String aDescription) {
        super(FileResources.getString("ui.extractConflictMarkers.title"), aOwner);
        setName(NAME);
        fExecutorService = aExecutorService;
        fExceptionHandler = aExceptionHandler;
        fPostExtractAction = new ToggleablePostExtractAction(aPostExtractAction);
        fMutableCancellationStatus = new MutableCancellationStatus();
        fEventBroadcastingTerminationClient = new EventBroadcastingTerminationClient(fMutableCancellationStatus);

        final UserDefinedConflictExtractionParameters extractionParameters = new UserDefinedConflictExtractionParameters(aConflictedFile);
        fExtractionParameters = extractionParameters;
        // Puts the model in mine-over-conflicted mode so it agrees with the radio that
        // ExtractStrategyControl leaves selected. Selecting a radio in code fires no action
        // listener, so those calls do not update the model themselves.
        fExtractionParameters.setToExtractMineOverConflicted();
        // Must exist before buildMainPanel, which places its root panel in the bottom row.
        fExtractorInteractor = new ExtractorInteractor();

        setLayout(new BorderLayout());
        add(buildMainPanel(extractionParameters, aDescription), BorderLayout.CENTER);
        // Starting size is 485 by 300 pixels. Because the dialog is modal, setVisible(true) blocks
        // its caller until the dialog closes.
        setSize(new Dimension(485, 300));
        setModal(true);
    }

    /**
     * Replaces the handler used for later failures. A running task reads the field only when it
     * catches an exception, so it sees the latest handler.
     */
    protected void setExceptionHandler(final ExceptionHandler aExceptionHandler) {
        fExceptionHandler = aExceptionHandler;
    }

    /**
     * Returns a Disposable whose dispose() does nothing, so there is no color-management state to
     * release.
     */
    protected Disposable installColorManagement() {
        return new Disposable() {
            @Override
            public void dispose() {
            }
        };
    }

    /**
     * Passes a null description, so DescriptionLabel falls back to the resource text that includes
     * the file path.
     */
    public ConflictMarkerExtractorDialog(final File aConflictedFile, final ExecutorService aExecutorService, final ExceptionHandler aExceptionHandler, final PostExtractAction aPostExtractAction, final Frame aFrame) {
        this(aConflictedFile, aExecutorService, aExceptionHandler, aPostExtractAction, aFrame, null);
    }

    /**
     * No post-extract action and no owner frame: the checkbox is hidden and the dialog has no
     * parent.
     */
    public ConflictMarkerExtractorDialog(final File aConflictedFile, final ExecutorService aExecutorService, final ExceptionHandler aExceptionHandler) {
        this(aConflictedFile, aExecutorService, aExceptionHandler, null, null);
    }

    /**
     * Uses a handler that only prints the stack trace of a failed extraction.
     */
    public ConflictMarkerExtractorDialog(final File aConflictedFile, final ExecutorService aExecutorService) {
        this(aConflictedFile, aExecutorService, new ExceptionHandler() {
            @Override
            public void handle(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Lays out the description, the strategy radios, the target file widgets and a bottom row in
     * one GroupLayout. Every component appears in both the horizontal and the vertical groups, as
     * GroupLayout requires.
     */
    private JPanel buildMainPanel(final UserDefinedConflictExtractionParameters aExtractionParameters, final String aDescription) {
        final JPanel p = new MJPanel();
        final GroupLayout gl = new GroupLayout(p);
        p.setLayout(gl);
        gl.setAutoCreateContainerGaps(true);

        final DescriptionLabel descriptionLabel = new DescriptionLabel(aExtractionParameters, aDescription);
        final ComponentBuilder extractionParametersWidget = new ExtractionParametersWidget(aExtractionParameters);
        final JComponent postExtractActinWidget = new PostExtractActionWidget().getComponent();
        final ExtractStrategyControl extractStrategyControl = new ExtractStrategyControl();
        // Horizontally, the description may shrink to zero and grow without limit. In the bottom
        // row, an unrelated gap that can grow to Integer.MAX_VALUE pushes the checkbox and the
        // button area to the right edge.
        gl.setHorizontalGroup(gl.createParallelGroup()
                .addComponent(descriptionLabel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(extractStrategyControl.getComponent())
                .addComponent(extractionParametersWidget.getComponent())
                .addGroup(gl.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(postExtractActinWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(fExtractorInteractor.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Vertically, the stretchable gap above the bottom row keeps the checkbox and buttons at
        // the bottom when the dialog is taller than needed; INNER_GAP separates the radios from
        // the file widgets.
        gl.setVerticalGroup(gl.createSequentialGroup()
                .addComponent(descriptionLabel, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(extractStrategyControl.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(INNER_GAP)
                .addComponent(extractionParametersWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                .addGroup(gl.createParallelGroup().addComponent(postExtractActinWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(fExtractorInteractor.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Adds default gaps between neighbouring components, on top of the explicit gaps above.
        gl.setAutoCreateGaps(true);
        return p;
    }

    /**
     * Checkbox that switches the post-extract action on or off. It starts selected, matching
     * ToggleablePostExtractAction's initial on state, and each click flips that state, so the
     * checkbox and the flag stay in step.
     */
    private class PostExtractActionWidget implements ComponentBuilder {
        private final MJCheckBox iCheckBox = new MJCheckBox();
        private static final String DIFF_CONTROL_NAME = "doDiffControl";

        private PostExtractActionWidget() {
            iCheckBox.setName(DIFF_CONTROL_NAME);
            // With no delegate, the checkbox is hidden and gets no listener or text, so
            // getDescription is never called on a missing action.
            if (fPostExtractAction.isNoOp()) {
                iCheckBox.setVisible(false);
            } else {
                iCheckBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent arg0) {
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
     * Read-only, transparent HTML pane. It shows the caller's description or, when that is null,
     * the resource message formatted with the conflicted file's absolute path.
     */
    private static class DescriptionLabel extends HTMLMessagePane {
        private DescriptionLabel(final UserDefinedConflictExtractionParameters aExtractionParameters, String aDescription) {
            setEditable(false);
            setOpaque(false);
            if (aDescription == null) {
                aDescription = FileResources.getString("ui.extractConflictMarkers.description",
                        aExtractionParameters.getConflictedFile().getAbsolutePath());
            }
            setText(aDescription);
        }
    }

    /**
     * Extractor bound to the dialog's shared parameters and cancellation status; a new one is
     * created for each Extract click.
     */
    private class DialogExtractor extends FileNotifyingConflictMarkerExtractor {
        DialogExtractor() {
            super(fExtractionParameters, fMutableCancellationStatus);
        }

        /**
         * The finally block runs the post steps whether extraction returns or throws, so the
         * button row always goes back to the config view and the abort button is re-enabled.
         */
        @Override
        public void extract() throws IOException {
            preExtractActions();
            try {
                super.extract();
            } finally {
                postExtractActions();
            }
        }

        private void preExtractActions() {
            // Resetting before the run re-enables the abort button if an earlier run left it in
            // the aborting state.
            fEventBroadcastingTerminationClient.reset();
        }

        private void postExtractActions() {
            // This runs on the executor thread, so the view swap is posted to the event dispatch
            // thread with invokeLater.
            fEventBroadcastingTerminationClient.reset();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fExtractorInteractor.showConfigView();
                }
            });
        }
    }

    /**
     * Called on the event thread by the Extract button. It shows the running view at once, then
     * does the file work on the executor, so the dialog stays responsive and the Abort button can
     * be pressed.
     */
    private void extract() {
        fExtractorInteractor.showExtractingView();
        fExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final ConflictMarkerExtractor extractor = new DialogExtractor();
                try {
                    extractor.extract();
                    // The dialog is disposed before the post-extract action runs, so that action
                    // starts only after the modal dialog is gone and setVisible has returned to
                    // its caller.
                    closeDialog();
                    fPostExtractAction.runPostExtractAction(fExtractionParameters.getMineFile(), fExtractionParameters.getTheirsFile());
                } catch (IOException ex) {
                    fExceptionHandler.handle(ex);
                }
            }
        });
    }

    /**
     * Used by Cancel and after a successful extraction; disposing the dialog also ends the
     * blocking modal setVisible call.
     */
    private void closeDialog() {
        dispose();
    }

    /**
     * Holds one panel whose single child is swapped between the Extract/Cancel controls and the
     * extracting label with Abort. Both child panels are built once and reused.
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
            // Starts in the config view, so Extract and Cancel are shown first.
            showConfigView();
        }

        public void showExtractingView() {
            changeView(fExtractRunningControls.getComponent());
        }

        public void showConfigView() {
            changeView(fExtractControls.getComponent());
        }

        /**
         * removeAll followed by add replaces the child. revalidate and repaint are needed because
         * the panel may already be on screen, and its layout must be redone after the children
         * change.
         */
        private void changeView(final JComponent aDrawingArea) {
            iRoot.removeAll();
            iRoot.add(aDrawingArea, BorderLayout.CENTER);
            iRoot.revalidate();
            iRoot.repaint();
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Three radio buttons in one ButtonGroup; each calls its own mode setter on the shared
     * parameters when the user clicks it.
     */
    private class ExtractStrategyControl implements ComponentBuilder {
        private final JPanel iRoot;

        ExtractStrategyControl() {
            iRoot = new MJPanel();
            final JRadioButton setToExtractPreservingConflictedRadio =
                    createSelectButton("ui.extractConflictMarkers.setToExtractPreservingConflicted", new Runnable() {
                        @Override
                        public void run() {
                            fExtractionParameters.setToExtractPreservingConflicted();
                        }
                    });
            setToExtractPreservingConflictedRadio.setSelected(true);

            final JRadioButton setToExtractMineOverConflictedRadio =
                    createSelectButton("ui.extractConflictMarkers.copyMineOverConflictedStrategySelector", new Runnable() {
                        @Override
                        public void run() {
                            fExtractionParameters.setToExtractMineOverConflicted();
                        }
                    });

            final JRadioButton setToExtractTheirsOverConflictedRadio =
                    createSelectButton("ui.extractConflictMarkers.copyTheirsOverConflictedStrategySelector", new Runnable() {
                        @Override
                        public void run() {
                            fExtractionParameters.setToExtractTheirsOverConflicted();
                        }
                    });

            final ButtonGroup bg = new ButtonGroup();
            bg.add(setToExtractMineOverConflictedRadio);
            bg.add(setToExtractTheirsOverConflictedRadio);
            bg.add(setToExtractPreservingConflictedRadio);
            // Selected last, so mine-over-conflicted is the initial choice, matching the mode set
            // in the dialog constructor.
            setToExtractMineOverConflictedRadio.setSelected(true);

            final GroupLayout gl = new GroupLayout(iRoot);
            iRoot.setLayout(gl);

            // The radios stack from top to bottom: mine, then theirs, then preserving.
            gl.setVerticalGroup(gl.createSequentialGroup()
                    .addComponent(setToExtractMineOverConflictedRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(setToExtractTheirsOverConflictedRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(setToExtractPreservingConflictedRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

            gl.setHorizontalGroup(gl.createParallelGroup()
                    .addComponent(setToExtractMineOverConflictedRadio)
                    .addComponent(setToExtractTheirsOverConflictedRadio)
                    .addComponent(setToExtractPreservingConflictedRadio));
        }

        /**
         * aName serves as both the component name and the resource key for the label text. The
         * listener runs aRunnable only on user action events, not on setSelected calls.
         */
        JRadioButton createSelectButton(final String aName, final Runnable aRunnable) {
            final JRadioButton radio = new MJRadioButton();
            radio.setName(aName);
            final String text = FileResources.getString(aName);
            radio.setText(text);
            radio.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent aArg0) {
                    aRunnable.run();
                }
            });
            return radio;
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Shown while extraction runs: the extracting label and the Abort button, pushed to the right
     * by a stretchable gap.
     */
    private class ExtractRunningControls implements ComponentBuilder {
        private final JPanel iRoot;

        private ExtractRunningControls() {
            iRoot = new MJPanel();
            final AbortButton abortButton = new AbortButton();
            final MJLabel extractingLabel = new MJLabel(FileResources.getString("ui.extractConflictMarkers.extracting"));
            final GroupLayout gl = new GroupLayout(iRoot);
            iRoot.setLayout(gl);
            gl.setAutoCreateGaps(true);
            gl.setVerticalGroup(gl.createParallelGroup()
                    .addComponent(extractingLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(abortButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            gl.setHorizontalGroup(gl.createSequentialGroup()
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                    .addComponent(extractingLabel)
                    .addComponent(abortButton));
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Extract and Cancel buttons side by side, each at its preferred size.
     */
    private class ExtractControls implements ComponentBuilder {
        private final JPanel iRoot;

        private ExtractControls() {
            iRoot = new MJPanel();
            final GroupLayout gl = new GroupLayout(iRoot);
            gl.setAutoCreateGaps(true);
            iRoot.setLayout(gl);
            final ExtractButton extractButton = new ExtractButton();
            final CancelButton cancelButton = new CancelButton();
            gl.setHorizontalGroup(gl.createSequentialGroup().addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE));
            gl.setVerticalGroup(gl.createParallelGroup().addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE));
        }

        @Override
        public JComponent getComponent() {
            return iRoot;
        }
    }

    /**
     * Starts the extraction; its name equals EXTRACT_BUTTON_NAME.
     */
    private class ExtractButton extends MJButton {
        private ExtractButton() {
            setText(FileResources.getString("ui.extractConflictMarkers.extract"));
            setName("ConflictMarkerExtractButton");
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    extract();
                }
            });
        }
    }

    /**
     * Closes the dialog without extracting; its name equals CANCEL_BUTTON_NAME.
     */
    private class CancelButton extends MJButton {
        private CancelButton() {
            setText(FileResources.getString("ui.extractConflictMarkers.cancel"));
            setName("ConflictMarkerCancelButton");
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    closeDialog();
                }
            });
        }
    }

    /**
     * Sends a cancel through the termination client and mirrors the client's state. After cancel
     * it is disabled and shows the aborting text; after reset it is enabled again with the abort
     * text. Its name equals ABORT_BUTTON_NAME.
     */
    private class AbortButton extends MJButton {
        private AbortButton() {
            setName("ConflictMarkerAbortButton");
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent aArg0) {
                    abort();
                }
            });
            // Callbacks can arrive on the executor thread, because DialogExtractor calls reset
            // there, so each change is posted to the event thread. Only one AbortButton is created
            // per dialog, so only one listener is registered.
            fEventBroadcastingTerminationClient.add(new EventBroadcastingTerminationClient.Listener() {

                @Override
                public void cancel() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(false);
                            setDisabledText();
                        }
                    });
                }

                @Override
                public void reset() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(true);
                            setEnabledText();
                        }
                    });
                }

            });
            // Sets the initial label; the button starts enabled.
            setEnabledText();
        }

        private void setEnabledText() {
            setText(FileResources.getString("ui.extractConflictMarkers.abort"));
        }

        private void setDisabledText() {
            setText(FileResources.getString("ui.extractConflictMarkers.aborting"));
        }
    }

    /**
     * Cancels through the client that wraps fMutableCancellationStatus, the same status instance
     * that each DialogExtractor receives.
     */
    private void abort() {
        fEventBroadcastingTerminationClient.cancel();
    }

    /**
     * Shows the dialog, so an instance can be passed to SwingUtilities.invokeLater. Because the
     * dialog is modal, the calling thread blocks here until the dialog is disposed.
     */
    @Override
    public void run() {
        setVisible(true);
    }
}
