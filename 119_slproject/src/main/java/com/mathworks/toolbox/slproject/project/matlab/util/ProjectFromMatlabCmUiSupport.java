/*
 * Static entry points for configuration-management actions on project files: a compare-to-revision
 * dialog, checkout, uncheckout, and a comparison against the current revision. The two comparison
 * methods hand their work to the ProjectExecutor singleton and return at once. Checkout and
 * uncheckout run on the calling thread. Every method passes a ConfigurationManagementException to
 * ProjectExceptionHandler instead of throwing it, so callers only learn of a failure through the
 * boolean that uncheckout returns.
 */
package com.mathworks.toolbox.slproject.project.matlab.util;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.revisions.CompareToRevisionDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Provide MATLAB interface for configuration management user
 * application.
 */
public class ProjectFromMatlabCmUiSupport {
    /**
     * Generate interactive compare-to-revision dialog for the first
     * of the given files.
     */
    public static void showCompareToRevisionDialog(
        final Collection<File> files,
        final ApplicationInteractor applicationInteractor,
        final InternalCMAdapter cmAdapter) {

        ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The empty check runs on the executor thread, so for an empty collection the
                    // task simply ends and the caller gets no signal.
                    if (files.isEmpty()) return;

                    // Only the first element the iterator yields is compared; for an unordered
                    // collection, which file that is depends on the collection passed in.
                    File targetFile = files.iterator().next();
                    // The differencer is built on the same adapter that is passed to the dialog,
                    // so both work against one CM connection.
                    MatlabFileRevisionDifferencer fileDifferencer = new MatlabFileRevisionDifferencer(cmAdapter);
                try {
                    CompareToRevisionDialog.performInteractiveComparison(
                    targetFile, applicationInteractor, cmAdapter, fileDifferencer);
                }
                catch (ConfigurationManagementException cme) {

                    ProjectExceptionHandler.handle(cme);
                }
            }});
   }

   /**
    * Perform a check out on the file, which locks it.
    */
   public static void getLock(final File file, InternalCMAdapter cmAdapter) {

        try {
            // The single file is wrapped in a one-element list because the adapter's checkout
            // takes a collection.
            cmAdapter.checkout(Arrays.asList((file)));
        } catch (ConfigurationManagementException cme) {
            ProjectExceptionHandler.handle(cme);
        }
   }

    /**
     * Returns false only when the adapter throws, after the exception has been passed to the
     * handler; otherwise returns true.
     */
    public static boolean uncheckout(final File file, InternalCMAdapter cmAdapter) {

        try {
            // An empty attribute array means the uncheckout is requested with no extra attributes.
            cmAdapter.uncheckout(Arrays.asList((file)),
                        new InternalCMAdapter.Attribute[]{});
        } catch (ConfigurationManagementException cme) {
            ProjectExceptionHandler.handle(cme);
            return false;
        }
        return true;
    }

    /**
     * Show the differences between this file and its current revision.
     */
    public static void compareToAncestor(final File file,InternalCMAdapter cmAdapter) {
        // The anonymous Runnable below reads the adapter through this final local.
        final InternalCMAdapter icm = cmAdapter;

        ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileRevisionDifferencer differencer =
                        new MatlabFileRevisionDifferencer(icm);
                    CMActionManager actionManager = new BasicCMActionManager(icm);
                    try {
                        // The file's current revision is first looked up through a
                        // BasicCMActionManager, and the file is then diffed against it; a failure
                        // in either step goes to the same handler and shows nothing.
                        Revision ancestor = actionManager.getCurrentRevision(file);
                        differencer.showDifferenceTo(file, ancestor);
                    }
                    catch (ConfigurationManagementException cme) {
                        ProjectExceptionHandler.handle(cme);
                    }
                }});
    }
}
