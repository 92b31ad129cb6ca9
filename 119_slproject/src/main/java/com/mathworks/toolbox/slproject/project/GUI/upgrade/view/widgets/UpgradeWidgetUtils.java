/*
 * Gathers shared helpers for the project upgrade dialogs: scaled layout sizes, resource lookups
 * for labels and buttons, and the steps around an upgrade run. runUpgrade first offers to make
 * read-only files writable and only then upgrades them. If either step throws, it switches the
 * view back on the Swing event thread. Results are filtered by the status UpgradeResultInterpreter
 * reports for each file. Final actions are grouped by type for display, or run in list order while
 * collecting the manual actions they leave behind. openInMatlab submits a MATLAB open request and
 * waits for it on a separate thread, so the caller does not block.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ReadOnlyProjectMetadataHandlingDialog;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.PreferenceReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.ManualFinalAction;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;
import org.apache.commons.io.FilenameUtils;

public class UpgradeWidgetUtils {
    //  Initializing Dimensions
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
    public static final int MINIMUM_BUTTON_SIZE = ResolutionUtils.scaleSize(75);
    public static final Dimension MIN_DIALOG_SIZE = new Dimension(ResolutionUtils.scaleSize(412), ResolutionUtils.scaleSize(150));
    public static final Dimension MIN_INIT_DIALOG_SIZE = new Dimension(ResolutionUtils.scaleSize(412), ResolutionUtils.scaleSize(90));
    public static final Dimension MIN_OPT_DIALOG_SIZE = new Dimension(ResolutionUtils.scaleSize(400), ResolutionUtils.scaleSize(210));
    /**
     * Takes the smaller of a scaled fixed height and 48% of the screen height. On a 900-pixel-high
     * screen 0.48 * 900 = 432, so if scaleSize(500) gives 500 the limit is 432. The three widths
     * below follow the same pattern with their own fractions of screen width.
     */
    public static final int MAXIMUM_HEIGHT = Math.min(ResolutionUtils.scaleSize(500), (int) (SCREEN_SIZE.getHeight() * 0.48));
    public static final int CHECK_NAME_WIDTH = Math.min(ResolutionUtils.scaleSize(630), (int) (SCREEN_SIZE.getWidth() * 0.67));
    public static final int REPORT_INDEX_WIDTH = Math.min(ResolutionUtils.scaleSize(200), (int) (SCREEN_SIZE.getWidth() * 0.20));
    public static final int REPORT_DETAILS_WIDTH = Math.min(ResolutionUtils.scaleSize(710), (int) (SCREEN_SIZE.getWidth() * 0.75));
    public static final int BOX_SIDE = ResolutionUtils.scaleSize(20);
    public static final Double CIRCULAR_PROGRESSBAR_THICKNESS = 0.22;
    public static final Dimension CIRCULAR_PROGRESSBAR_DIMENSION = new Dimension(ResolutionUtils.scaleSize(130), ResolutionUtils.scaleSize(130));
    public static final Dimension UPGRADE_STATUS_ICON = new Dimension(ResolutionUtils.scaleSize(18), ResolutionUtils.scaleSize(18));
    public static final int EXPLANATION_BOX_MIN_HEIGHT = ResolutionUtils.scaleSize(80);
    public static final int BORDER = ResolutionUtils.scaleSize(5);
    public static final int BORDER_TOP = ResolutionUtils.scaleSize(2);
    /**
     * Computed in float arithmetic because of the f suffixes; a 12-point size multiplied by this
     * factor gives 14.
     */
    public static final float COMPLETION_STATUS_FONT_FACTOR = 14f / 12f;
    public static final Dimension TAB_DIMENSION = new Dimension(ResolutionUtils.scaleSize(56), ResolutionUtils.scaleSize(17));


    private UpgradeWidgetUtils() {
    }

    public static String getUpgradeResource(final String frCode) {
        return SlProjectResources.getUpgradeString(frCode);
    }

    /**
     * Passes frParam through as format arguments. Only an explicitly null array falls back to the
     * plain lookup, because a single null argument still arrives wrapped in a one-element array.
     */
    public static String getUpgradeResource(final String frCode, final Object... frParam) {
        return frParam == null ? getUpgradeResource(frCode) : SlProjectResources.getUpgradeString(frCode, frParam);
    }

    /**
     * Returns a button labelled with the cancel resource that runs closeAction when pressed.
     *
     * @param  closeAction Action that will happen after this button is pressed
     * @param  buttonTag name given to the button
     * @return the cancel button
     */
    public static JComponent createCloseButton(final Runnable closeAction, final String buttonTag) {
        final JButton result = new MJButton(getUpgradeResource("project.upgrade.cancel"));
        result.setName(buttonTag);
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent anActionEvent) {
                // Swing delivers action events on the event dispatch thread, so closeAction runs
                // there.
                closeAction.run();
            }
        });
        return result;
    }

    /**
     * Runs synchronously on the caller's thread. Any exception from the read-only handling or from
     * the upgrade itself is reported and frSwitchAction is queued. A failure while making files
     * writable means upgrade is never called.
     */
    public static void runUpgrade(final UpgradeManager frUpgradeManager, final ProjectManagementSet frProjectMgSet, Collection<File> frFiles, final JComponent frParent, final Runnable frSwitchAction) {
        try {
            handleReadOnlyFiles(frProjectMgSet, frParent, frFiles);
            frUpgradeManager.upgrade(frFiles);
        } catch (Exception e) {
            // Queued rather than run directly, so the view switch happens on the event dispatch
            // thread whichever thread called runUpgrade.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // run on failure
                    frSwitchAction.run();
                }
            });

            ProjectExceptionHandler.handle(e, null);
        }
    }

    /**
     * The Integer is wrapped by varargs as the single format argument of the resource string.
     */
    public static MJLabel createLabel(final String labelTag, final Integer param) {
        return new MJLabel(getUpgradeResource(labelTag, param));
    }

    public static MJLabel createLabel(final String labelTag) {
        return new MJLabel(getUpgradeResource(labelTag));
    }

    /**
     * Acts as a check-and-insert on a mutable set the caller owns. The first call for a file adds
     * it and returns true; a second call with an equal file returns false and leaves the set
     * unchanged. Equality follows File.equals, so two different path strings for the same file
     * count as different.
     */
    public static boolean isNewFileInSet(File file, Set<File> files) {
        if (files.contains(file)) {
            return false;
        } else {
            files.add(file);
            return true;
        }
    }

    /**
     * Returns true as soon as one check needs compilation; an empty collection gives false.
     */
    public static boolean containsCompileChecks(Collection<Check> checks) {
        for (Check check : checks) {
            if (check.requiresCompile()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows no read-only handling unless Utils reports at least one read-only file among those
     * given. The dialog is handed to PreferenceReadOnlyFileHandler, which is asked to make those
     * files writable. Any ProjectException it throws propagates to runUpgrade.
     */
    private static void handleReadOnlyFiles(ProjectManagementSet frProjMgSet, JComponent frParent, Collection<File> files) throws ProjectException {
        Collection<File> testedReadOnlyFiles = Utils.getReadOnlyFiles(files);
        if (!testedReadOnlyFiles.isEmpty()) {
            String description = DependencyResources.getString("refactor.readonly.description");
            ReadOnlyProjectMetadataHandlingDialog dlg = new ReadOnlyProjectMetadataHandlingDialog(frProjMgSet, description, frParent);
            PreferenceReadOnlyFileHandler rofh = new PreferenceReadOnlyFileHandler(frProjMgSet, dlg);
            rofh.makeWritable(testedReadOnlyFiles);
        }
    }

    /**
     * Returns the path relative to projectRoot when PathUtils can compute it. On IOException it
     * falls back to the file's full path, so callers get a displayable string rather than an
     * exception.
     */
    public static String catchingRemoveProjectRoot(File projectRoot, File file) {
        try {
            return PathUtils.removeProjectRoot(projectRoot, file);
        } catch (IOException e) {
            return file.getPath();
        }
    }

    /**
     * Expects the form #RRGGBB: the character at index 0 is skipped and each following pair is
     * parsed as base 16. For example, "#1A2B3C" gives red 26, green 43 and blue 60. Shorter
     * strings make substring throw, and non-hex digits make Integer.valueOf throw
     * NumberFormatException.
     */
    public static Color hexToRGB(String hex) {
        return new Color(
                Integer.valueOf(hex.substring(1, 3), 16),
                Integer.valueOf(hex.substring(3, 5), 16),
                Integer.valueOf(hex.substring(5, 7), 16));
    }

    /**
     * Keeps each file of the result whose status equals matchingStatus; every other file is mapped
     * to null by the transformer.
     */
    public static Collection<File> filterResultsByStatus(final UpgradeResult fUpgradeResult, final UpgradeResultInterpreter.UpgradeStatus matchingStatus) {
        return ListTransformer.transform(fUpgradeResult.getFiles(), new SafeTransformer<File, File>() {

            @Override
            public File transform(File file) {
                return UpgradeResultInterpreter.getStatus(file, fUpgradeResult).equals(matchingStatus) ? file : null;
            }
        });
    }

    /**
     * Same as the single-status version, but a file matches when its status is any member of
     * matchingStatus. An empty collection matches no file.
     */
    public static Collection<File> filterResultsByStatus(final UpgradeResult fUpgradeResult, final Collection<UpgradeResultInterpreter.UpgradeStatus> matchingStatus) {
        return ListTransformer.transform(fUpgradeResult.getFiles(), new SafeTransformer<File, File>() {

            @Override
            public File transform(File file) {
                return matchingStatus.contains(UpgradeResultInterpreter.getStatus(file, fUpgradeResult)) ? file : null;
            }
        });
    }


    /* OPENS THE FILE IN MATLAB; IF THAT FAILS, RETRIES THE OPEN WITHOUT THE EXTENSION */
    public static void openInMatlab(final String frPath) {

        // Feval of open with zero outputs, discarding both output and error text. Submitting
        // returns at once with a future.
        MatlabFevalRequest cmd = new MatlabFevalRequest("open", 0, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, new Object[]{frPath});
        final Future<?> futureRes = MvmContext.get().getExecutor().submit(cmd);
        waitFor(futureRes, frPath);
    }

    /* WAITS FOR THE OPEN FUTURE IN ANOTHER THREAD TO AVOID ANY STALL */
    private static void waitFor(final Future<?> frFutureRes, final String frPath) {
        // A new thread per call blocks on the future, so openInMatlab returns without waiting for
        // MATLAB.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    frFutureRes.get();

                }
                /* IF THERE'S EXECUTION EXCEPTION */
                catch (MvmExecutionException MvmE) {
                    // Only an MvmExecutionException triggers the retry; for example, a/b/model.slx
                    // is reopened as a/b/model. This clause must come before the general Exception
                    // clause. Any other exception from get, such as interruption, goes straight to
                    // ProjectExceptionHandler.
                    String frProjectFolder = FilenameUtils.removeExtension(frPath);

                    try {
                        MatlabFevalRequest cmd = new MatlabFevalRequest("open", new Object[]{frProjectFolder});
                        final Future<?> futureOpen = MvmContext.get().getExecutor().submit(cmd);
                        // The retry's result is collected through MatlabUtils.getMVMResult on this
                        // background thread; any exception it throws is handled just below.
                        MatlabUtils.getMVMResult(futureOpen);
                    } catch (Exception e1) {
                        ProjectExceptionHandler.handle(e1, null);
                    }
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e, null);
                }

            }
        }).start();
    }

    /**
     * LazyMap creates an empty list the first time a type is looked up, so the loop can append
     * without checking for the key. Keys exist only for types present in actions, each list keeps
     * the input order, and an empty input gives an empty map. The returned map stays lazy: calling
     * get with an absent type inserts and returns a new empty list.
     */
    public static Map<Class<?>, List<FinalAction<?>>> groupFinalActionsByType(Collection<? extends FinalAction<?>> actions) {
        final Map<Class<?>, List<FinalAction<?>>> result = LazyMap.decorate(new HashMap<Class<?>, List<FinalAction<?>>>(),
                new Factory<List<FinalAction<?>>>() {
                    @Override
                    public List<FinalAction<?>> create() {
                        return new ArrayList<FinalAction<?>>();
                    }
                });

        for (FinalAction<?> each : actions) {
            result.get(each.getType()).add(each);
        }

        return result;
    }

    /**
     * Runs each automatic action in list order against frProjectMgSet and concatenates the manual
     * actions each one returns. A ProjectException from one action is reported and the loop moves
     * on to the next. Other exceptions end the loop and propagate.
     */
    public static List<ManualFinalAction> runFinalActions(List<AutomaticFinalAction> finalActions, ProjectManagementSet frProjectMgSet) {
        Iterator<AutomaticFinalAction> iterator = finalActions.iterator();
        List<ManualFinalAction> remainingActions = new ArrayList<>();

        while (iterator.hasNext()) {
            AutomaticFinalAction destination = iterator.next();
            try {
                remainingActions.addAll(destination.run(frProjectMgSet));
            } catch (ProjectException e) {
                ProjectExceptionHandler.handle(e, null);
            }
        }
        return remainingActions;
    }
}
