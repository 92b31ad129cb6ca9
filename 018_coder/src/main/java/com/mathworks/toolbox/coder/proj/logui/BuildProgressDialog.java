/*
 * Shows a modeless dialog that tracks a deployment process, either a build or a package. It has a
 * header with an icon, a status label and a progress bar, a footer with a details toggle and a
 * Cancel/Close button, and a collapsible log pane with a save link. The inner Content panel holds
 * all the state and registers a monitor on the process. Every end event from that monitor passes
 * through Content.finished, which updates the bar and label only once on the event-dispatch
 * thread. reparent moves the same Content into a new dialog under another parent, so its listeners
 * and log carry over. The details state and the expanded size are kept in ProjectPrefs between
 * runs.
 */
package com.mathworks.toolbox.coder.proj.logui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.DeployToolTestUtils;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.ProjectPrefs;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class BuildProgressDialog extends MJDialog {
    /**
     * Set by notifyDockTransition so that closing the window during a dock move does not cancel
     * the process.
     */
    private boolean fDockTransition;
    private final Content fContent;
    private final DeploymentProcess fProcess;
    /**
     * Dark red that finished() gives the progress bar when the process fails or is canceled.
     */
    private static final Color ERROR_PROGRESS_COLOR = new Color(150, 0, 0);

    public BuildProgressDialog(Component parent,
                               DeploymentProcess process) {
        // A null Content tells the private constructor to build a new panel instead of adopting an
        // existing one.
        this(parent, process, null);
    }

    private BuildProgressDialog(Component parent,
                                DeploymentProcess process,
                                Content content) {

        // The title depends on the process's initial sub-process type: the package title for
        // USER_REQUESTED_PACKAGE, and the build title for any other type.
        super((Frame) SwingUtilities.windowForComponent(parent),
              BuiltInResources.getString((process.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE) ?
                    "progress.package.title" : "progress.build.title"),
              false);
        setName("progress.dialog");
        fProcess = process;

        // A new panel gets finishInitializing, which packs the dialog and restores saved size and
        // details preferences. An adopted panel only has its dialog reference switched, so that
        // its later resize and dispose calls act on this dialog.
        if(content == null) {
            fContent = new Content(this, fProcess);
            add(fContent);
            fContent.finishInitializing();
        }
        else {
            fContent = content;
            add(fContent);
            fContent.setDialog(this);
        }

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The process is canceled only while it is still running and no dock transition is
                // under way. The text area is disposed either way.
                if(!fContent.isFinished() && !fDockTransition) {
                    fProcess.cancel();
                }
                fContent.dispose();
            }
        });

        WindowUtils.centerWindowOnParent(this);
    }

    public void notifyDockTransition() {
        fDockTransition = true;
    }

    /**
     * The panel must be removed from its old parent first, because a Swing component can have only
     * one parent. The new dialog adopts it and copies the current size. Disposing this dialog
     * programmatically does not raise windowClosing, so the process keeps running and the panel is
     * not disposed.
     */
    public BuildProgressDialog reparent(Component parent) {
        fContent.getParent().remove(fContent);
        final BuildProgressDialog newDialog = new BuildProgressDialog(parent, fProcess, fContent);
        newDialog.setSize(getSize());
        this.dispose();

        return newDialog;
    }


    /**
     * The dialog's whole user interface and state, kept separate from the window so that it can
     * move between dialogs.
     */
    private static class Content extends MJPanel {
        private final DeploymentProcess fProcess;
        private final Configuration fConfiguration;
        private final BuildProgressTextArea fDetails;
        private final MJButton fDetailsButton;
        private final MJScrollPane fScroller;
        private final MJProgressBar fProgressBar;
        private final MJLabel fLabel;
        private final MJButton fCancelButton;
        private final MJPanel fLinks;
        /**
         * Not final, because setDialog replaces it when the panel is reparented.
         */
        private MJDialog fDialog;
        /**
         * Becomes true only once, at the end of finished(). After that the Cancel button works as
         * a Close button and further end events are ignored.
         */
        private boolean fFinished;
        /**
         * Set only after showDetails has finished resizing, and cleared first in hideDetails.
         * Because of this, only sizes taken while the log is shown get saved as the expanded size.
         */
        private boolean fDetailsShowing;
        /**
         * The expanded size: taken from prefs, from user resizes, or saved when details are
         * hidden.
         */
        private Dimension fSizeWithDetails;
        /**
         * The collapsed size, saved just before details are shown. hideDetails packs again when
         * this is null.
         */
        private Dimension fSizeWithoutDetails;

        Content(MJDialog dialog,
                DeploymentProcess process) {
            FormLayout formLayout;

            fProcess = process;
            fDialog = dialog;
            fConfiguration = fProcess.getConfiguration();

            fLinks = new MJPanel(new BorderLayout());
            final String saveMessage = BuiltInResources.getString("progress.save.link");
            final HyperlinkMJLabel saveLabel = new HyperlinkMJLabel(saveMessage, new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    showSaveDialog();
                }
            }, "link.save.progress", saveMessage);
            // Add spacing between right and scrollbar.
            saveLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
            saveLabel.setName("link.save.progress");
            fLinks.add(saveLabel, BorderLayout.EAST);

            fDetails = new BuildProgressTextArea();
            fDetails.setProcess(fProcess);
            // The preferred height is fixed at 150 px so that the log does not set the dialog's
            // height. The width still follows the text area.
            fScroller = new MJScrollPane(fDetails.getComponent()) {
                @Override
                public Dimension getPreferredSize() {
                    return new Dimension((int) super.getPreferredSize().getWidth(), 150);
                }
            };

            // Columns are a 4dlu margin, the icon column, an 8dlu gap, a growing column for the
            // label and bar, and an 8dlu margin. Rows put the label on row 2 and the bar on row 4,
            // with gaps between them.
            MJPanel header = new MJPanel(new FormLayout("4dlu, fill:p, 8dlu, fill:d:grow, 8dlu",
                                                 "4dlu, p, 10dlu, p, 10dlu"));

            MJLabel icon = new MJLabel(DialogIcon.INFO_32x32.getIcon());
            icon.setName("progress.icon");
            icon.setOpaque(false);
            fLabel = new MJLabel(getLabelForSubProcess(fProcess.getCurrentSubProcessType()));
            fLabel.setName("progress.label");
            // Bold text at a nominal 12 pt, scaled for screen resolution.
            fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD, ResolutionUtils.scaleSize(12)));
            fLabel.setOpaque(false);
            fProgressBar = new MJProgressBar();
            fProgressBar.setName("progress.bar");
            fProgressBar.setIndeterminate(true);
            // Only the width is fixed, at 310. The look and feel keeps its own bar height.
            fProgressBar.setPreferredSize(new Dimension(310, (int) fProgressBar.getPreferredSize().getHeight()));

            CellConstraints cellContraints = new CellConstraints();
            header.add(icon, cellContraints.xy(2, 2));
            header.add(fLabel, cellContraints.xy(4, 2));
            header.add(fProgressBar, cellContraints.xy(4, 4));
            header.setBackground(Color.WHITE);


            MJPanel footer = new MJPanel(new BorderLayout());
            fDetailsButton = new MJButton(BuiltInResources.getString("progress.details.show"),
                                          DocumentIcon.DETAIL_EXPANDER.getIcon());
            fDetailsButton.setIcon(DocumentIcon.DETAIL_EXPANDER.getIcon());
            fDetailsButton.setName("progress.details.button");
            // The visibility of the scroll pane, not a separate flag, decides which way the toggle
            // goes.
            fDetailsButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (fScroller.isVisible()) {
                        hideDetails();
                    } else {
                        showDetails();
                    }
                }
            });

            fCancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
            fCancelButton.setName("progress.button.close");
            // Each click asks the process to cancel. While it is running, the button is then
            // disabled, so a second click cannot happen before the canceled event arrives. Once
            // finished, the same button, now labelled Close, disposes the panel and dialog.
            fCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fProcess.cancel();
                    if (!fFinished) {
                        fCancelButton.setEnabled(false);
                    } else {
                        dispose();
                        fDialog.dispose();
                    }
                }
            });

            // Update the progress label on sub-process start.
            fProcess.addMonitor(new DeploymentProcessMonitor() {
                @Override
                public void subProcessStarted(final SubProcessType type) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // The label is read from the process's current sub-process type, not
                            // from the type passed in, and set on the dispatch thread.
                            fLabel.setText(getLabelForSubProcess(fProcess.getCurrentSubProcessType()));
                        }
                    });
                }

                @Override
                public void commandStarted(String command) {}

                @Override
                public void commandOutput(String output) {}

                @Override
                public void commandError(String error) {}

                @Override
                public void finished() {
                    // finished() and failed() both land in Content.finished. There the error flag
                    // picks the red bar and the failed label, and the canceled flag stays false.
                    Content.this.finished(false, false);
                }

                @Override
                public void failed() {
                    Content.this.finished(true, false);
                }

                @Override
                public void canceled() {
                    // On cancel, the dialog is closed first. The final state is then recorded,
                    // which also blocks any later finished or failed event.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            Content.this.dispose();
                            fDialog.dispose();
                            Content.this.finished(true, true);
                        }
                    });
                }
            });

            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // Each resize while the log is shown saves the dialog size to the field and to
                    // prefs. The next dialog then opens at that expanded size.
                    if (fDetailsShowing) {
                        fSizeWithDetails = fDialog.getSize();

                        ProjectPrefs.PROGRESS_WIDTH.set((int) fSizeWithDetails.getWidth());
                        ProjectPrefs.PROGRESS_HEIGHT.set((int) fSizeWithDetails.getHeight());
                    }
                }
            });


            MJPanel closePanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            closePanel.add(fCancelButton);

            MJToolBar detailsToolbar = new MJToolBar();
            detailsToolbar.setFloatable(false);
            detailsToolbar.add(fDetailsButton);

            footer.add(detailsToolbar, "West");
            footer.add(closePanel, BorderLayout.EAST);

            // Rows top to bottom are header, footer, the growing log pane, a 2dlu gap, the save
            // link, and a 2dlu gap. So the details toggle sits above the log it opens.
            formLayout = new FormLayout("fill:d:grow",
                                        "fill:d, fill:d, fill:d:grow, 2dlu, fill:p, "
                                        + "2dlu");
            setLayout(formLayout);

            add(header, cellContraints.xy(1, 1));
            add(footer, cellContraints.xy(1, 2));
            add(fScroller, cellContraints.xy(1, 3));
            add(fLinks, cellContraints.xy(1, 5));

            // Both start hidden. finishInitializing reveals them if the saved preference asks for
            // details.
            fScroller.setVisible(false);
            fLinks.setVisible(false);
        }

        /**
         * Only the text area needs releasing here. The dialog itself is disposed by whoever calls
         * this.
         */
        void dispose() {
            fDetails.dispose();
        }

        /**
         * The order matters. Packing with the longest label first gives a collapsed width that
         * fits every label. The saved size is then loaded so that showDetails can use it as the
         * expanded size.
         */
        void finishInitializing() {
            packWithLongestLabel();

            if (ProjectPrefs.PROGRESS_WIDTH.isSet()
                && ProjectPrefs.PROGRESS_HEIGHT.isSet()) {
                fSizeWithDetails = new Dimension(ProjectPrefs.PROGRESS_WIDTH.get(),
                                                 ProjectPrefs.PROGRESS_HEIGHT.get());
            }

            if (ProjectPrefs.SHOW_PROGRESS_DETAILS.get()) {
                showDetails();
                if (PlatformInfo.isLinux()) {
                    // On Linux, focus the text area after a short delay.
                    Timer requestFocusTimer = new Timer(100, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fDetails.getComponent().requestFocus();
                        }
                    });
                    requestFocusTimer.setRepeats(false);
                    requestFocusTimer.start();
                }
            }

            // Deferred with invokeLater, so focus goes to the Cancel button after the current
            // event work is done.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fCancelButton.requestFocus();
                }
            });
        }

        void setDialog(MJDialog dialog) {
            this.fDialog = dialog;
        }

        boolean isFinished() {
            return fFinished;
        }

        /**
         * With simple test dialogs, a save happens only when exactly one file is returned. Null or
         * several files do nothing.
         */
        private void showSaveDialog() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
                        File[] files = DeployToolTestUtils.showSimpleFileChooser();
                        if (files != null) {
                            if (files.length == 1) {
                                saveLogFile(files[0], fDetails.getPlainText());
                            }
                        }
                    } else {
                        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                        chooser.setDialogTitle(BuiltInResources.getString("dialog.title.savelog"));
                        // The chooser opens in the MATLAB working folder with package.log or
                        // build.log already filled in, matching the initial sub-process type.
                        File currentDir = new File(MatlabPath.getCWD());
                        chooser.setCurrentDirectory(currentDir);
                        String logFileName = (fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE) ?
                            "package.log" : "build.log";
                        chooser.setSelectedFile(new File(currentDir, logFileName));
                        chooser.addChoosableFileFilter(new FilePatternFilter() {
                            public String getDescription() {
                                return BuiltInResources.getString("filter.logfile");
                            }

                            public String[] getPatterns() {
                                return new String[] {"*.log"};
                            }
                        });

                        chooser.showSaveDialog(Content.this);
                        // The log is written only when the chooser's state is 0 after the dialog
                        // closes.
                        if (chooser.getState() == 0) {
                            File file = chooser.getSelectedFile();
                            saveLogFile(file, fDetails.getPlainText());
                        }
                    }
                }
            });
        }

        /**
         * The file is written on a new thread so the dispatch thread is not blocked. The contents
         * were captured on the dispatch thread before this. The writer is closed again in finally
         * if the write throws. An IOException is logged and reported in an error dialog.
         */
        private void saveLogFile(final File file, final String contents) {
            new Thread() {
                public void run() {
                    PrintWriter writer = null;
                    try {
                        writer = new PrintWriter(new FileWriter(file));
                        writer.print(contents);
                        writer.close();
                    } catch (IOException ex) {
                        Log.logException(ex);
                        MJOptionPane.showMessageDialog(Content.this,
                                                       BuiltInResources.getString("savelog.error"),
                                                       BuiltInResources.getString("savelog.error.title"),
                                                       MJOptionPane.ERROR_MESSAGE);
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                }
            }.start();
        }

        /**
         * The collapsed size is saved only once the panel has been laid out, meaning it has
         * non-zero width and height. Without a saved expanded size, the dialog grows from the
         * panel: a 400x120 panel gives a 410x340 dialog. The window becomes resizable only in this
         * state.
         */
        public void showDetails() {

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        fSizeWithoutDetails = fDialog.getSize();
                    }

                    fScroller.setVisible(true);
                    fLinks.setVisible(true);
                    fDetailsButton.setText(BuiltInResources.getString("progress.details.hide"));
                    fDetailsButton.setIcon(DocumentIcon.DETAIL_COLLAPSER.getIcon());

                    fDialog.setResizable(true);
                    if (fSizeWithDetails != null) {
                        fDialog.setSize(fSizeWithDetails);
                    } else {
                        fDialog.setSize(getWidth() + 10, getHeight() + 220);
                    }

                    ProjectPrefs.SHOW_PROGRESS_DETAILS.set(true);

                    // The flag is read by the componentResized() handler,
                    // so it is set only after the resize above.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fDetailsShowing = true;
                        }
                    });
                }
            });
        }

        public void hideDetails() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The flag is cleared before the shrink below. Otherwise componentResized
                    // would overwrite the saved expanded size with the collapsed one.
                    fDetailsShowing = false;
                    fScroller.setVisible(false);
                    fLinks.setVisible(false);
                    fDetailsButton.setText(BuiltInResources.getString("progress.details.show"));
                    fDetailsButton.setIcon(DocumentIcon.DETAIL_EXPANDER.getIcon());

                    if (getWidth() > 0 && getHeight() > 0) {
                        fSizeWithDetails = fDialog.getSize();
                    }

                    fDialog.setResizable(false);
                    if (fSizeWithoutDetails != null) {
                        fDialog.setSize(fSizeWithoutDetails);
                    } else {
                        packWithLongestLabel();
                    }

                    ProjectPrefs.SHOW_PROGRESS_DETAILS.set(false);
                }
            });
        }

        /**
         * Returns an empty label for WORKFLOW_STEP. Any other type not handled by the switch
         * throws IllegalStateException, and so does getLongestPossibleLabel, which tries every
         * type.
         */
        private String getLabelForSubProcess(final SubProcessType type) {
            switch (type) {
                case USER_REQUESTED_BUILD:
                    return MessageFormat.format(BuiltInResources.getString("build.message"), fConfiguration.getName());
                case USER_REQUESTED_PACKAGE:
                    return MessageFormat.format(BuiltInResources.getString("package.message"), fConfiguration.getName());
                case BUILD_OUTDATED:
                    return MessageFormat.format(BuiltInResources.getString("build.outdated.message"), fConfiguration.getName());
                case BUILD_MISSING:
                    return MessageFormat.format(BuiltInResources.getString("build.missing.message"), fConfiguration.getName());
                case WORKFLOW_STEP:
                    return "";
                default:
                    throw new IllegalStateException("Unrecognized subprocess type: " + type);
            }
        }

        /**
         * The label briefly holds the longest text, so pack leaves room for any label shown later.
         * The text is then put back, all within one dispatch-thread task.
         */
        private void packWithLongestLabel() {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    String initialText = fLabel.getText();
                    fLabel.setText(getLongestPossibleLabel());
                    fDialog.pack();
                    fLabel.setText(initialText);
                }
            });
        }

        /**
         * Checks every SubProcessType value. If two labels are the same length, the earlier one is
         * kept.
         */
        private String getLongestPossibleLabel() {
            String longestLabel = "";
            for (SubProcessType subProcessType : SubProcessType.values()) {
                String nextLabel = getLabelForSubProcess(subProcessType);
                if (nextLabel.length() > longestLabel.length()) {
                    longestLabel = nextLabel;
                }
            }

            return longestLabel;
        }

        /**
         * Only the first call has any effect, so a failed event after a cancel is ignored. On
         * error, painting an empty string shows the red bar with no percentage. The bar stops
         * being indeterminate and is set to 0 when canceled, or to its maximum otherwise. The
         * label is picked from canceled, failed or finished, for package or build.
         */
        private void finished(final boolean error, final boolean canceled) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (fFinished) {
                        return;
                    }

                    if (error) {
                        fProgressBar.setForeground(ERROR_PROGRESS_COLOR);
                        fProgressBar.setString("");
                        fProgressBar.setStringPainted(true);
                    }

                    fProgressBar.setIndeterminate(false);
                    fProgressBar.setValue(canceled ? 0 : fProgressBar.getMaximum());

                    if (canceled) {
                        fLabel.setText((fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE) ?
                            BuiltInResources.getString("progress.package.canceled") :
                            BuiltInResources.getString("progress.build.canceled"));
                    } else {
                        if (error) {
                            fLabel.setText((fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE) ?
                                    BuiltInResources.getString("progress.package.failed") :
                                    BuiltInResources.getString("progress.build.failed"));
                        } else {
                            fLabel.setText((fProcess.getInitialSubProcessType() == SubProcessType.USER_REQUESTED_PACKAGE) ?
                                    BuiltInResources.getString("progress.package.finished") :
                                    BuiltInResources.getString("progress.build.finished"));
                        }
                    }

                    fCancelButton.setText(BuiltInResources.getString("button.close"));

                    fFinished = true;
                }
            });
        }
    }
}
