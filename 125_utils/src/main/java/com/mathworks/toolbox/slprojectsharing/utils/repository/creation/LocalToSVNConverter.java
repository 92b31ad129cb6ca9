/*
 * Publishes a local project folder to an existing Subversion repository. The repository's HEAD is
 * checked out into the folder, which makes it a working copy, and then the project's files and
 * metadata are committed. A single SVNKit client manager, authenticated with the login and
 * password, serves both steps and is disposed afterwards, even on failure. The token overload
 * always throws an unsupported-operation exception. The nested Factory rejects folders that are
 * already SVN sandboxes.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.toolbox.slproject.project.integrity.ProjectChecker;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllFilesInProjectAreUnderCM;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllMetadataIsUnderCM;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class LocalToSVNConverter extends AbstractObservable implements LocalToRemoteConverter {

    private final File fSandbox;

    public LocalToSVNConverter(final File sandbox) {
        fSandbox = sandbox;
    }

    @Override
    public void convert(final String login, final char[] password, final String remote)
        throws ConfigurationManagementException, ProjectException {
        final SVNClientManager clientManager = SVNClientManager.newInstance();
        // BasicAuthenticationManager takes the password as a String, so the char array is copied
        // into one.
        clientManager.setAuthenticationManager(new BasicAuthenticationManager(login, new String(password)));
        try {
            // Checkout must come before the commit, because the commit step loads the project and
            // the status cache from the working copy the checkout creates.
            checkOutRepository(clientManager, remote);
            commitToRepository(clientManager);
        } finally {
            clientManager.dispose();
        }
    }

    /**
     * Overloaded method for login with token. NOTE: This conversion is not supported
     */
    @Override
    public void convert(final String login, final String token, final String remote)
            throws ConfigurationManagementException, ProjectException {
        // Token login is not available for SVN; this overload throws before touching the folder.
        throw ConfigurationManagementException.unsupportedOperation();
    }

    private void checkOutRepository(final SVNClientManager clientManager, final String repositoryURL)
        throws ConfigurationManagementException {
        // Checks out HEAD recursively into the existing sandbox, then records
        // BuiltInSVNAdapterFactory as the adapter class for the folder.
        postStatusUpdate(RepositoryCreatorResources.getString("status.svn.local"));
        CMExecutorService.executeInThreadPool(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The final true allows unversioned obstructions, so files already in the folder
                // stay in place instead of failing the checkout. parseURIEncoded expects an
                // address that is already URL-encoded; a malformed one raises SVNException inside
                // the task.
                clientManager.getUpdateClient().doCheckout(
                    SVNURL.parseURIEncoded(repositoryURL),
                    fSandbox,
                    SVNRevision.HEAD,
                    SVNRevision.HEAD,
                    SVNDepth.INFINITY,
                    true
                );
                return null;
            }
        });
        new CMAdapterPreference().setAdapterClass(fSandbox, BuiltInSVNAdapterFactory.class);
    }

    /**
     * Runs the same add-and-commit sequence as the Git converter, but the commit goes through
     * SVNKit's commit client rather than the cache's adapter. The cache and the project are
     * disposed whatever happens.
     */
    private void commitToRepository(final SVNClientManager clientManager)
        throws ConfigurationManagementException, ProjectException {
        final ProjectManager projectManager = ProjectManagerBase.loadProject(fSandbox);
        final CmStatusCache cmStatusCache =
                SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(new ProjectCMInteractor(), fSandbox);

        try {
            // Waits for the first status update, so that the checks and the changeset reflect the
            // freshly checked-out folder.
            cmStatusCache.awaitFirstUpdate();

            postStatusUpdate(RepositoryCreatorResources.getString("status.svn.add"));
            final List<ProjectCheck> checks = Arrays.asList(new ProjectCheck[]{
                    new AllMetadataIsUnderCM(projectManager, cmStatusCache),
                    new AllFilesInProjectAreUnderCM(projectManager, cmStatusCache)
            });
            final ProjectChecker checker = new ProjectChecker(checks);
            checker.init(true);
            checker.run();

            postStatusUpdate(RepositoryCreatorResources.getString("status.svn.commit"));
            // Commits only when the cache reports pending changes; otherwise the checkout is left
            // as it is.
            if (!cmStatusCache.getChangeset().isEmpty()) {
                // Commits the whole sandbox recursively with the fixed creation message. It does
                // not keep locks, sets no revision properties or changelists, and does not force.
                clientManager.getCommitClient().doCommit(
                    new File[]{fSandbox},
                    false,
                    RepositoryCreatorResources.getString("creation.commit"),
                    null,
                    null,
                    false,
                    false,
                    SVNDepth.INFINITY
                );
            }
        } catch (final InterruptedException e) {
            throw new ConfigurationManagementException(e);
        } catch (final SVNException e) {
            // SVNKit failures are wrapped with the file.checkInException key, with the original
            // message as its parameter.
            throw new SVNKitException(e, "file.checkInException", new String[]{e.getMessage()});
        } finally {
            cmStatusCache.dispose();
            projectManager.dispose();
        }
    }

    /**
     * validate throws the exception.svn error for a folder that is already an SVN sandbox.
     * Otherwise it returns the generic confirmation text, public or private.
     */
    public static class Factory implements LocalToRemoteConverter.Factory {

        @Override
        public String validate(final File sandbox, final String name, final boolean isPublic)
            throws RepositoryCreatorException {
            final BuiltInSVNAdapterFactory factory = new BuiltInSVNAdapterFactory();
            if (factory.isDirSandboxForThisAdapter(sandbox)) {
                throw new RepositoryCreatorException("exception.svn");
            }
            return RepositoryCreatorResources.getString(isPublic ? "creation.confirm" : "creation.confirm.private");
        }

        @Override
        public LocalToRemoteConverter create(final File sandbox) {
            return new LocalToSVNConverter(sandbox);
        }

    }

}
