/*
 * Commits the whole project root through the adapter held by a status cache. Before that, it asks
 * the user for a comment, unless the adapter supplies its own comment dialog. A typed comment
 * stays in a shared unused-comment store until a check-in takes it, and is written back there if
 * the check-in fails, so it can be offered again. canCommit answers from the cache's pending
 * changeset and the adapter's empty-commit support.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.CommentRetrieverDialog;
import com.mathworks.cmlink.util.ui.dialog.UnusedCommentStore;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;

/**
 * Commit project/package changes to the project's source control system.
 */
public class CMCommitterBase implements CMCommitter {

    private final CmStatusCache fCmStatusCache;
    private final File fRootDir;
    private final ApplicationInteractor fApplicationInteractor;

    public CMCommitterBase(CmStatusCache cmStatusCache, File rootDir, ApplicationInteractor applicationInteractor) {
        this.fCmStatusCache = cmStatusCache;
        this.fRootDir = rootDir;
        this.fApplicationInteractor = applicationInteractor;
    }

    /**
     * Takes the status cache, project root and interactor from the control set once, at
     * construction.
     */
    public CMCommitterBase(ProjectControlSet projectControlSet) {
        this(projectControlSet.getProjectCMStatusCache(),
                projectControlSet.getProjectManager().getProjectRoot(),
                projectControlSet.getInteractor());
    }

    @Override
    public void commitRoot() throws ConfigurationManagementException {
        // Stays empty when the adapter has its own comment dialog, so in that case the check-in
        // receives an empty comment.
        String comment = "";

        try {
            InternalCMAdapter adapter = fCmStatusCache.getAdapter();
            if (!adapter.isFeatureSupported(AdapterSupportedFeature.CUSTOM_COMMIT_COMMENT_DIALOG)) {
                // A previously unused comment takes priority; only a null or whitespace-only one
                // falls back to the adapter's initial check-in message.
                String suggestedComment = UnusedCommentStore.getInstance().get();
                if (suggestedComment == null || suggestedComment.trim().isEmpty()) {
                    suggestedComment = adapter.getInitialCheckinMessage();
                }
                // The callback writes each string it receives into the store. A null result means
                // the user cancelled, so no check-in happens.
                comment = CommentRetrieverDialog.getComment(
                        fApplicationInteractor,
                        suggestedComment, s -> UnusedCommentStore.getInstance().set(s));
                if (comment == null) {
                    return;
                }
                // Cleared before the check-in; if the check-in throws, the catch block puts the
                // comment back.
                UnusedCommentStore.getInstance().wipe();
            }

            adapter.checkin(fRootDir, comment);

        } catch (ConfigurationManagementException e) {
            // Don't lose the comment the user entered if the commit fails.
            UnusedCommentStore.getInstance().set(comment);

            // Refresh the status cache so it reflects the state after the failed check-in.
            refreshCacheIgnoringAnyException();
            throw e;
        }
    }

    @Override
    public boolean canCommit() {
        boolean canCommitEmpty;
        try {
            // An adapter failure here counts as no empty-commit support, so an empty changeset
            // plus a throwing adapter gives false.
            canCommitEmpty = fCmStatusCache.getAdapter().canCommitEmpty();
        } catch (ConfigurationManagementException e) {
            canCommitEmpty = false;
        }

        // Committing is possible with pending changes, or when the adapter allows empty commits.
        return !fCmStatusCache.getChangeset().isEmpty()
                || canCommitEmpty;
    }

    private void refreshCacheIgnoringAnyException() {
        try {
            fCmStatusCache.refresh();
        } catch (ConfigurationManagementException e) {
            ProjectExceptionHandler.logException(e);
        }
    }
}
