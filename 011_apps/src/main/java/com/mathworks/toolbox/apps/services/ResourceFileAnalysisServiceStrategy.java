/*
 * Checks resource files newly added to a project's resource file set before the file analysis
 * service runs on them. The listener from createPropertyChangeListener keeps only the added files
 * and drops any file named after the project with the .mlappinstall extension. It sends the
 * remaining absolute paths to a MATLAB helper through the MVM executor, and an MvmSwingWorker
 * handles the reply. Files the helper names are reported in an error dialog and removed from the
 * file set; if the call fails, every newly added file is removed; otherwise the analysis service
 * runs. The registered action counter blocks this strategy at the start, and each handled outcome
 * unblocks it, either directly or from the analysis service's completion callback.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.model.FileAnalysisServiceStrategy;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.impl.Utils;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.desktop.FileManager;
import com.mathworks.toolbox.apps.model.ActionDisabler;
import com.mathworks.toolbox.apps.model.ActionEnableCounter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

/**
 * <p>File analysis strategy for resource files.</p>
 *
 * <p>Newly added resource files are checked by a MATLAB helper function;
 * files it rejects are reported and removed again, otherwise the
 * FileAnalysisService.doFileAnalysisService() method is run. The check
 * runs in the background.</p>
 */
public class ResourceFileAnalysisServiceStrategy extends FileAnalysisServiceStrategy implements ActionDisabler {

    /**
     * Supplies the dialog owner, the project configuration name used for the installer check, and
     * the "fileset.resources" editor.
     */
    FileManager fileManager;
    static final Object lock = new Object();

    public ResourceFileAnalysisServiceStrategy(final FileManager fileManager,
            final FileAnalysisService service) {
        super(service);
        this.fileManager = fileManager;
    }

    /**
     * <p>This method creates a PropertyChangeListener that is used to listen for
     * changes in the resources file collection.</p>
     *
     * @return A PropertyChangeListener that checks newly added resource files
     * and removes invalid ones in response to a PropertyChangeEvent.
     */
    public PropertyChangeListener createPropertyChangeListener() {
        // The listener expects both event values to be Set<File>, holding the file set before and
        // after the change.
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Blocks the counted actions until the check or analysis below finishes. The
                // counter is null until registerWithCounter is called, and then nothing is
                // blocked.
                if (fCounter != null) {
                    fCounter.blockAction(ResourceFileAnalysisServiceStrategy.this, true);
                }
                // Keep only the files that were newly added.
                @SuppressWarnings("unchecked")
                final Set<File> newValue = (Set<File>) evt.getNewValue();
                final Set<File> oldValue = (Set<File>) evt.getOldValue();
                // This is a set difference done on the event's new set itself: old {a, b} and new
                // {a, b, c} leave {c}. A change that only removes files leaves the set empty.
                newValue.removeAll(oldValue);

                // Reject the app's own installer file as a resource
                String productName = fileManager.getClient().getProject().getConfiguration().getName();
                // The loop runs over a copy so files can be removed from newValue while iterating.
                // A removed file is never sent to MATLAB.
                for (final File file : new ArrayList<File>(newValue)) {
                    // For example, in a project named Demo, an added Demo.mlappinstall is
                    // rejected.
                    if ((productName + ".mlappinstall").equals(file.getName())) {
                        newValue.remove(file);
                        // The dialog and the removal from the resource file set are deferred to
                        // the event dispatch thread.
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MJOptionPane.showMessageDialog(fileManager.getClient(), MessageFormat.format(AppsResourceUtils.getString("error.installer.resource.file.collision"), file.getName(), productName), AppsResourceUtils.getString("error.invalid.resource.file.title"), MJOptionPane.ERROR_MESSAGE);
                                fileManager.getFileSetEditor("fileset.resources").getFileSet().remove(file);
                            }
                        });
                    }
                }


                // Nothing is left to check, either because only removals happened or because every
                // added file was rejected. The analysis runs at once and the counter is unblocked
                // in its completion callback.
                if (newValue.isEmpty()) {
                    getFileAnalysisService().doFileAnalysisService(
                            new Runnable() {
                        @Override
                        public void run() {
                            if (fCounter != null) {
                                fCounter.blockAction(ResourceFileAnalysisServiceStrategy.this, false);
                            }
                        }
                    });
                    return;
                }

                // Convert the files in the input array to strings.
                final File[] resourceFiles = newValue.toArray(new File[0]);
                final String[] resourcePaths = new String[resourceFiles.length];
                for (int i = 0; i < resourceFiles.length; ++i) {
                    resourcePaths[i] = resourceFiles[i].getAbsolutePath();
                }

                // Make feval request to appbuilder helper function
                final MatlabFevalRequest mfr = new MatlabFevalRequest(
                        "appcreate.internal.appbuilder.filesNotToPackage",
                        2,
                        resourcePaths
                );
                // The call runs in MATLAB; the returned future is handed to the worker below,
                // whose done() runs once the result is ready.
                FutureFevalResult fr = MvmContext.get().getExecutor().submit(mfr);

                // Background processing with result listening
                new MvmSwingWorker<Object[]>(fr) {
                    protected void done() {
                        try {
                            // get() throws ExecutionException if the MATLAB call failed, which
                            // leads to the catch block.
                            final Object[] results = get();
                            // A MATLAB null as the first output means no file was rejected, so the
                            // analysis service runs instead of an error dialog.
                            if (!FileManager.isMatlabNull(results[0])) { // Check whether first object in returned result array is null

                                String[] filesNotToPackage = (String[]) results[0];
                                String researchGateString = (String) results[1];
                                String emptyDirString = AppsResourceUtils.getString("error.empty.resource.file.list");
                                int emptyDirCount = 0;

                                // Sort the rejected files into empty directories and other invalid files
                                List<File> invalidResources = new ArrayList<File>();
                                for (String filesNotToPackage1 : filesNotToPackage) {
                                    // Get the path of the file and add to the error message
                                    File badResource = new File(filesNotToPackage1);
                                    invalidResources.add(badResource);
                                    // An empty directory is one with no entries; its path goes
                                    // under the empty-directory heading, and any other path goes
                                    // under the heading MATLAB returned.
                                    if (badResource.isDirectory() && badResource.list().length == 0) {
                                        emptyDirString = emptyDirString + "\n    " + filesNotToPackage1;
                                        ++emptyDirCount;
                                    } else {
                                        researchGateString = researchGateString + "\n    " + filesNotToPackage1;
                                    }
                                }
                                String errStr = "";
                                // Example: 3 rejected with 1 empty directory gives both sections;
                                // 2 rejected, both empty, gives only the empty-directory section;
                                // no empty directory gives only the MATLAB-headed section.
                                if (emptyDirCount > 0) {
                                    if (emptyDirCount == invalidResources.size()) {
                                        errStr = emptyDirString;
                                    } else {
                                        errStr = researchGateString + "\n\n" + emptyDirString;
                                    }
                                } else {
                                    errStr = researchGateString;
                                }

                                // The dialog is shown before the rejected files are removed from
                                // the file set and before the counter is unblocked.
                                MJOptionPane.showMessageDialog(fileManager.getClient(), errStr,
                                        AppsResourceUtils.getString("error.invalid.resource.file.title"),
                                        MJOptionPane.ERROR_MESSAGE);

                                // Remove the resource files if the filesNotToPackage is nonempty
                                fFileSetInstance.remove(invalidResources);
                                if (fCounter != null) {
                                    fCounter.blockAction(ResourceFileAnalysisServiceStrategy.this, false);
                                }
                            } else {
                                getFileAnalysisService().doFileAnalysisService(
                                        new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fCounter != null) {
                                            fCounter.blockAction(ResourceFileAnalysisServiceStrategy.this, false);
                                        }
                                    }
                                });
                            }
                        } catch (ExecutionException e) {

                            // Show the error with links to the stack trace entries
                            StackTraceElement[] stackTrace = e.getStackTrace();
                            // Builds an HTML message whose lines link to each stack frame through
                            // a matlab: opentoline link with the frame's file and line. The class
                            // name followed by ">" is placed before the method name only when the
                            // class name is non-empty.
                            StringBuffer errStr = new StringBuffer();

                            // Newlines become <br> because the text is shown as HTML through
                            // Utils.getHTMLStringForMessageDialog.
                            errStr.append(e.getLocalizedMessage().replace("\n", "<br>"));
                            for (StackTraceElement sve : stackTrace) {
                                errStr.append("<br>" + MessageFormat.format(AppsResourceUtils.getString("error.invalid.resource.file.message"), "<a href=\"matlab: opentoline('" + sve.getFileName() + "'," + sve.getLineNumber() + ",0)\">" + ((sve.getClassName().isEmpty()) ? "" : sve.getClassName() + ">") + sve.getMethodName(), sve.getLineNumber() + "</a>"));
                            }

                            MJOptionPane.showMessageDialog(fileManager.getClient(),
                                    Utils.getHTMLStringForMessageDialog(errStr.toString()),
                                    AppsResourceUtils.getString("error.invalid.resource.file.title"),
                                    MJOptionPane.ERROR_MESSAGE);

                            // Remove the newly added resource files
                            fFileSetInstance.remove(Arrays.asList(resourceFiles));
                            // All newly added files have been removed from the set, so the blocked
                            // actions can be released.
                            if (fCounter != null) {
                                fCounter.blockAction(ResourceFileAnalysisServiceStrategy.this, false);
                            }
                        }
                    }
                }.runWhenReady();
            }
        };
    }
    /**
     * Set only by registerWithCounter; every use checks for null.
     */
    private ActionEnableCounter fCounter;

    @Override
    public void registerWithCounter(ActionEnableCounter counter) {
        fCounter = counter;
    }
}
