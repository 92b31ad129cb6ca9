/*
 * Stand-in for the host comparison tool's maker of the actions that end a source-control merge
 * (com.mathworks.comparisons.gui.actions.AcceptActionsFactory). Save writes the merge result over
 * the target file; accept saves, tells the merge session that it finished, and closes the report.
 * Both run on the comparison's executor.
 */
package com.mathworks.comparisons.gui.actions;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.CompoundMergeSessionFinishListener;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Action;

public final class AcceptActionsFactory {
    /** Writes the merge result and hands its file. */
    public interface SaveFile {
        File save() throws ComparisonException;
    }

    public interface CloseReport {
        void closeReport();
    }

    private AcceptActionsFactory() {
    }

    public static AcceptActions createAcceptActions(final ComparisonServiceSet services, final SaveFile saveFile,
                                                    final CloseReport closeReport,
                                                    final CompoundMergeSessionFinishListener finishListener,
                                                    final File target) {
        final Action save = new MJAbstractAction("Save Result") {
            @Override
            public void actionPerformed(ActionEvent e) {
                services.getExecutorService().submit(() -> {
                    try {
                        saveTo(saveFile, target);
                    } catch (IOException | ComparisonException failure) {
                        SwingExceptionHandler.handle(failure);
                    }
                });
            }
        };
        final Action accept = new MJAbstractAction("Accept") {
            @Override
            public void actionPerformed(ActionEvent e) {
                services.getExecutorService().submit(() -> {
                    try {
                        saveTo(saveFile, target);
                        finishListener.mergeSessionFinished(true);
                        closeReport.closeReport();
                    } catch (IOException | ComparisonException failure) {
                        SwingExceptionHandler.handle(failure);
                    }
                });
            }
        };
        return new AcceptActions() {
            @Override
            public Action getAcceptAction() {
                return accept;
            }

            @Override
            public Action getSaveAction() {
                return save;
            }
        };
    }

    private static void saveTo(SaveFile saveFile, File target) throws IOException, ComparisonException {
        File result = saveFile.save();
        if (!result.getCanonicalFile().equals(target.getCanonicalFile())) {
            Files.copy(result.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
