/*
 * Commits selected files to version control from an explorer menu item or toolstrip action.
 * isApplicable hides the item when the adapter reports that single-file commits are not possible.
 * The enabled condition needs a non-empty selection in which every entry is MODIFIED, ADDED or
 * DELETED. run gets a comment from a dialog unless the adapter provides its own commit comment
 * dialog, checks the files in, and refreshes their cached status. UnusedCommentStore holds comment
 * text across attempts: it seeds the dialog, is wiped before the checkin and is refilled when the
 * checkin fails.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.CommentRetrieverDialog;
import com.mathworks.cmlink.util.ui.dialog.UnusedCommentStore;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Provides an implementation of the "Commit" menu item and toolstip menu.
 * <p/>
 * Given a FileSystemEntry this class can determine whether the "Commit" menu item or toolstrip menu should be enabled.
 * The action provided by this class is to checkin a file under version control.
 *
 */
public final class CMActionProviderCommit extends CMActionProviderMenuItem
{
    /**
     * Used only to show the comment dialog in run.
     */
    private final ApplicationInteractor fApplicationInteractor;

    public CMActionProviderCommit(CmStatusCache cache,
                                  ProjectManager projectManger,
                                  ApplicationInteractor applicationInteractor,
                                  ViewContext viewContext)
    {
        super("explorer.menu.cm.commit", cache, projectManger, viewContext);
        fApplicationInteractor = applicationInteractor;
    }

    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        // File status plays no part here; it is checked only by the enabled condition.
        return super.isApplicable(in) &&
               !fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.SINGLE_FILE_COMMITS_NOT_POSSIBLE) &&
               in != null;
    }

    @Override
    public Predicate<ActionInput> createEnabledCondition()
    {
        return new Predicate<ActionInput>(){
            @Override
            public boolean accept(ActionInput actionInput)
            {
                List<FileSystemEntry> selection = actionInput.getSelection();
                // Without this check the loop below would accept an empty selection and return
                // true.
                if (selection.isEmpty()){
                    return false;
                }
                for (FileSystemEntry entry : selection){
                    final LocalStatus localStatusForFile = getLocalStatusForFile(entry);
                    // Example: a selection of one MODIFIED file and one UNMODIFIED file returns
                    // false because the UNMODIFIED entry fails this test.
                    if (   localStatusForFile != LocalStatus.MODIFIED
                        && localStatusForFile != LocalStatus.ADDED
                        && localStatusForFile != LocalStatus.DELETED){
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // Stays empty when the adapter shows its own comment dialog, so checkin then receives an
        // empty string.
        String commitComment = "";
        final InternalCMAdapter adapter = fCMStatusCache.getAdapter();

        if (!adapter.isFeatureSupported(AdapterSupportedFeature.CUSTOM_COMMIT_COMMENT_DIALOG))
        {
            String unusedCheckinComment = UnusedCommentStore.getInstance().get();
            // A null, empty or whitespace-only stored comment is replaced by the adapter's initial
            // checkin message.
            if (unusedCheckinComment == null || unusedCheckinComment.trim().isEmpty())
            {
                unusedCheckinComment = adapter.getInitialCheckinMessage();
            }
            // The callback writes each comment it is given into the store.
            commitComment = CommentRetrieverDialog.getComment(fApplicationInteractor,
                                                              unusedCheckinComment,
                                                              comment -> UnusedCommentStore.getInstance().set(comment));
            if (commitComment == null)
            {
                // No comment was entered, so nothing is committed
                return;
            }
            UnusedCommentStore.getInstance().wipe(); // blank the store since we are trying to check in.
        }

        try
        {
            // On failure the catch block puts the comment back and rethrows, so the refresh below
            // runs only after a successful checkin.
            adapter.checkin(selectedFiles, commitComment);
        }
        catch (ConfigurationManagementException e)
        {
            // Push back the comment so that the user can re-use it for another commit action
            UnusedCommentStore.getInstance().set(commitComment);
            throw e;
        }
        // Only the committed files are refreshed, not the whole cache.
        fCMStatusCache.refresh(selectedFiles);
    }

}
