/*
 * Shows a warning dialog when a project's file fails to save, unless the project is a function
 * block project or a prompt was already shown within the timer period. saveFailed and
 * saveSuccessful both post their work to the event dispatch thread and share one static timer, so
 * the suppression window covers every project at once. The user's choice is then carried out: pick
 * a new .prj location, make the existing file writable, close the open app, or do nothing.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.SaveErrorHandler;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.cfbutils.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * Error handler to display a dialog when project files fail to save
 *
 * Note that this error handler is used when the .prj file cannot be
 * written, but not for function block projects. This uses a timer to
 * suppress the prompt if it's called multiple times within a few seconds.
 */
public class UnifiedSaveErrorHandler implements SaveErrorHandler {

    /**
     * Length of the suppression window in milliseconds; 10000 ms is ten seconds.
     */
    private static final int TIMER_PERIOD = 10000;

    /**
     * The listener stops the timer on its first firing, so it acts as a one-shot countdown, and
     * isRunning is true only during the period after the last restart.
     */
    private static Timer sTimer = new Timer(TIMER_PERIOD, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            sTimer.stop();
        }
    });

    public void saveFailed(final Project project, IOException exception) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                // A failure reported while the window is open is dropped without any prompt.
                if (sTimer.isRunning()) {
                    return;
                }
                if (!FunctionBlockUtils.isFunctionBlockProject(project.getConfiguration())) {
                    // Restarting before the dialog is shown starts the window at the moment of the
                    // prompt, so further failures reported during the next period stay silent.
                    sTimer.restart();
                    doSaveFailed(project);
                }
            }
        });
    }

    /**
     * A successful save ends any open window, so the next failure prompts at once.
     */
    public void saveSuccessful(final Project project) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override public void run() {
                sTimer.stop();
            }
        });
    }

    private static void doSaveFailed(final Project project) {
        // Display a dialog to the user allowing them to choose a location to save to, or
        // to ignore the failed save.
        DialogResponse[] options = new DialogResponse[]{
            DialogResponse.SAVE_AS,
            DialogResponse.OVERWRITE,
            DialogResponse.CLOSE_APP,
            DialogResponse.CANCEL
        };

        int response = MJOptionPane.showOptionDialog(null,
                                                     MessageFormat.format(BuiltInResources.getString("error.savefailed"), project.getFile().getName()),
                                                     BuiltInResources.getString("error.savefailed.title"),
                                                     MJOptionPane.YES_NO_CANCEL_OPTION,
                                                     MJOptionPane.WARNING_MESSAGE,
                                                     null,
                                                     options,
                                                     DialogResponse.SAVE_AS);

        DialogResponse dialogResponse;
        // Closing the dialog without choosing is treated as Cancel. Other values index into
        // options.
        if (response == MJOptionPane.CLOSED_OPTION) {
            // Closing the dialog without picking a button counts as Cancel.
            dialogResponse = DialogResponse.CANCEL;
        } else {
            // Any other return value is an index into options, so this array's order must match
            // the buttons given to the dialog.
            dialogResponse = options[response];
        }

        // This is null when no app is open for the project's file, and the later steps check for
        // that.
        final CoderApp app = CoderRegistry.getInstance().getOpenApp(project.getFile());

        switch (dialogResponse) {
            case SAVE_AS:
                CoderFileChooser.selectSingleFile(new CoderFileChooser.FileChooserClient() {
                    @Override
                    public void runWithFileChooser(MJFileChooserPerPlatform chooser) {
                        // Offer a filter for PRJ files.
                        chooser.addChoosableFileFilter(new FilePatternFilter() {
                            public String getDescription() {
                                return BuiltInResources.getString("filter.projectfile");
                            }

                            public String[] getPatterns() {
                                return new String[]{"*.prj"};
                            }
                        });

                        // The chooser starts in the folder that holds the current project file.
                        chooser.setCurrentDirectory(project.getFile().getParentFile());

                        // With no open app, the chooser has no parent window.
                        chooser.showSaveDialog(app != null ? app.getWindow() : null);
                    }

                    @Override protected void fileSelected(@NotNull File prjFileRaw) {
                        File prjFile = prjFileRaw;
                        FileLocation prjLocation = new FileLocation(prjFileRaw);
                        // A name with no extension gets ".prj" appended, so "build" becomes
                        // "build.prj"; a name with any other extension is kept as typed.
                        if (prjLocation.getExtension() == null) {
                            prjFile = new File(prjFileRaw.getAbsolutePath() + ".prj");
                        }

                        // Only the project's target file changes here.
                        project.setFile(prjFile);
                    }
                });
                break;
            case OVERWRITE:
                // If the file still cannot be made writable, the same dialog is shown again, and
                // this repeats until another choice is made or the file becomes writable.
                if (!FileUtils.makeFileWriteable(project.getFile())) {
                    doSaveFailed(project);
                }
                break;
            case CLOSE_APP:
                // Close is ignored when no app is open for this project.
                if (app != null) {
                    app.close();
                }
                break;
            case CANCEL:
            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Each constant supplies its button label through getText, loaded from the coder resources
     * once when the enum is initialised.
     */
    private enum DialogResponse implements MJOptionPane.Option {
        SAVE_AS(CoderResources.getString("wfa.reopenDialog.action.saveAs")),
        OVERWRITE(CoderResources.getString("wfa.reopenDialog.action.overwrite")),
        CLOSE_APP(CoderResources.getString("wfa.reopenDialog.action.close")),
        CANCEL(CoderResources.getString("wfa.reopenDialog.action.cancel"));

        private final String fText;
        DialogResponse(String text) {
            fText = text;
        }

        public String getText() {
            return fText;
        }
    }
}
