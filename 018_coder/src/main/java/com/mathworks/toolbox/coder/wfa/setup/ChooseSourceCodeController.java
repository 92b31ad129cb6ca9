/*
 * Resolves a typed entry-point name to a file path with the MATLAB which function, runs the coder
 * entry-point check on that path and reports the outcome to a ViewBinding. Both checkAndAdd and
 * analyzePromptText go through which. which trims the name, tells the view it has started and
 * hands the resolved path to a WhichResultHandler. checkAndAdd then leads to checkAndAddLocation,
 * which validates the path and builds failure messages, while analyzePromptText reports only pass
 * or fail. Calls into the view are moved onto the Swing event thread, and a view must be set
 * before which runs because which calls it directly.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.EntryPointCheckFailureType;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.text.MessageFormat;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChooseSourceCodeController {
    /**
     * Callbacks the controller makes into its UI; the checking methods here call every one of them
     * except getSelectedFiles.
     */
    interface ViewBinding {
        void onPendingFileCheckReturned(@Nullable EntryPointCheckFailureType failureType);
        void handlePendingFileCheckResults(String filePath, @Nullable String functionNameBeforeDot, String nameBeforeDot, boolean nameMismatch, boolean passedEntryPointCheck);
        void onWhichBeginning(String nameBeforeDot);
        void onRejectFilenameChange(@Nullable String msg);
        void onPromptTextAnalyzed(boolean checkPassed);
        Set<File> getSelectedFiles();
    }

    /**
     * Can be replaced through setView and may be null until a view is attached.
     */
    private ViewBinding fView;
    private final CoderApp fApp;

    ChooseSourceCodeController(@NotNull CoderApp app, @Nullable ViewBinding view) {
        fApp = app;
        setView(view);
    }

    void setView(@Nullable ViewBinding view) {
        fView = view;
    }

    @NotNull CoderApp getApp() {
        return fApp;
    }

    /**
     * Full add path: resolve the name with which, then validate the resolved path and report the
     * result through checkAndAddLocation.
     */
    void checkAndAdd(String nameBeforeDot) {
        final WhichResultHandler onResult = new WhichResultHandler() {
            public void checkPassed(String filePath, @Nullable String functionNameBeforeDot, String nameBeforeDot) {
                checkAndAddLocation(filePath, functionNameBeforeDot, nameBeforeDot);
            }
        };
        which(nameBeforeDot, onResult);
    }

    /**
     * Trims the name before both the view call and the lookup, so " foo " is looked up as "foo".
     * Only a trimmed name containing a dot, such as foo.m, is kept as functionNameBeforeDot so the
     * resolved path can later be compared with it; otherwise that value is null and no name
     * comparison takes place.
     */
    void which(String nameBeforeDot, final WhichResultHandler onResult) {
        final String nameBeforeDotTrimmed = nameBeforeDot.trim();
        fView.onWhichBeginning(nameBeforeDotTrimmed);
        final String functionNameBeforeDot;
        if(nameBeforeDotTrimmed.contains(".")) {
            functionNameBeforeDot = nameBeforeDotTrimmed;
        } else {
            functionNameBeforeDot = null;
        }

        Matlab matlab = new Matlab();
        // Requests one output from which; the handler runs from the completion callback, so
        // callers cannot rely on having a result when which returns.
        matlab.feval("which", new Object[]{nameBeforeDotTrimmed}, 1, new CompletionObserver() {
            public void completed(int i, Object o) {
                String filePath = (String) o;
                onResult.checkPassed(filePath, functionNameBeforeDot, nameBeforeDotTrimmed);
            }
        });
    }

    /**
     * Runs the entry-point check on the resolved path, turns a reported failure type into a user
     * message, and then posts one combined result to the view.
     */
    void checkAndAddLocation(final String filePath, @Nullable final String functionNameBeforeDot, final String nameBeforeDot) {
        // A Holder lets the anonymous failure callback record the failure type for the runnable
        // posted below.
        final Holder<EntryPointCheckFailureType> failure = new Holder<>();
        final boolean passedEntryPointCheck = CoderFileSupport.performEntryPointCheck(getApp(), filePath, new ParameterRunnable<EntryPointCheckFailureType>() {
            public void run(@Nullable EntryPointCheckFailureType failureType) {
                String rejectFilenameChangeMessage = null;
                // A null type leaves both the message and the holder unset, so the view later
                // receives null as the failure.
                if (failureType != null) {
                    switch(failureType) {
                        case FUNCTION_NOT_FOUND:
                            // The failure's message pattern is formatted with the name after HTML
                            // is stripped from it.
                            rejectFilenameChangeMessage = MessageFormat.format(failureType.getErrorMessage(),
                                    GuiUtils.stripHtml(nameBeforeDot));
                            break;
                        case UNSUPPORTED_EXTENSION:
                            String extension = new FileLocation(filePath).getExtension();
                            rejectFilenameChangeMessage = MessageFormat.format(failureType.getErrorMessage(), extension);
                            break;
                        case RESTRICTED_FOLDER:
                            rejectFilenameChangeMessage = failureType.getErrorMessage();
                            break;
                        case PRE_EXISTING_FUNCTION:
                            // This case produces no rejection message; the view is told about this
                            // failure type directly instead.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fView.onPendingFileCheckReturned(EntryPointCheckFailureType.PRE_EXISTING_FUNCTION);
                                }
                            });
                            break;
                        case TOOLBOX_FUNCTION:
                            rejectFilenameChangeMessage = MessageFormat.format(failureType.getErrorMessage(),
                                    fApp.getModel().getGenericArtifact().getProductLabel());
                            break;
                        // Class folder, class and script failures share one format that takes the
                        // unstripped name.
                        case CLASS_FOLDER:
                            // Fall through
                        case CLASS:
                            // Fall through
                        case SCRIPT:
                            rejectFilenameChangeMessage = MessageFormat.format(failureType.getErrorMessage(), nameBeforeDot);
                            break;
                        default:
                            break;
                    }
                    // Every non-null type is recorded, including those that produce no message.
                    failure.set(failureType);
                }
                if (rejectFilenameChangeMessage != null) {
                    rejectFilenameChange(rejectFilenameChangeMessage);
                }
            }
        });
        // The view receives the name comparison and check result first and the failure type
        // second; failure is read when the runnable runs, not when it is posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A name without a dot, or a null path, counts as a match. For example, foo.m
                // against /work/Foo.m matches because the base name is compared ignoring case.
                boolean nameMatches = functionNameBeforeDot == null || filePath == null ||
                        checkExpectedFileName(functionNameBeforeDot, new File(filePath));
                fView.handlePendingFileCheckResults(filePath, functionNameBeforeDot, nameBeforeDot,
                        !nameMatches, passedEntryPointCheck);
                fView.onPendingFileCheckReturned(failure.get());
            }
        });
    }

    /**
     * A lighter check for text as it changes: it runs which, then runs the entry-point check on
     * the event thread with no failure callback, so only pass or fail reaches the view and no
     * rejection message is shown.
     */
    void analyzePromptText(final String nameBeforeDot) {
        final WhichResultHandler onResult = new WhichResultHandler() {
            public void checkPassed(final String filePath, @Nullable String functionNameBeforeDot, String nameBeforeDot) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        final boolean checkPassed = CoderFileSupport.performEntryPointCheck(getApp(), filePath, null);
                        fView.onPromptTextAnalyzed(checkPassed);
                    }
                });
            }
        };
        which(nameBeforeDot, onResult);
    }

    private interface WhichResultHandler {
        void checkPassed(String filePath, @Nullable String functionNameBeforeDot, String nameBeforeDot);
    }

    /**
     * Posted to the Swing event thread; a null message is passed through for the view to handle.
     */
    private void rejectFilenameChange(final @Nullable String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fView.onRejectFilenameChange(msg);
            }
        });
    }

    /**
     * Accepts either the base file name or the absolute path, both compared ignoring case, so
     * /a/b/foo.m matches both "FOO.M" and "/a/b/foo.m".
     */
    private static boolean checkExpectedFileName(String functionNameBeforeDot, File file) {
        // Allow matching based on base filename or full file path
        return functionNameBeforeDot.equalsIgnoreCase(file.getName()) ||
                functionNameBeforeDot.equalsIgnoreCase(file.getAbsolutePath());
    }
}
