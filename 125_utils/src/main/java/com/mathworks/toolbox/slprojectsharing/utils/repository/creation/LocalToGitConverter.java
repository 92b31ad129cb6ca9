/*
 * Turns a local project folder into a Git sandbox and publishes it to a remote. Both convert
 * overloads run the same three steps in order. First the folder becomes a Git repository and Git
 * is recorded as its adapter class. Next the project is loaded and its files and metadata are
 * committed. Last, the remote is written as origin and pushed. Each step relies on the one before
 * it, and status text is posted to listeners before each step. The nested Factory builds
 * converters and chooses the confirmation text.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitAdapterFactory;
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

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

public class LocalToGitConverter extends AbstractObservable implements LocalToRemoteConverter {

    /**
     * Project root that every step works on; it becomes the Git working tree.
     */
    private final File fSandbox;

    public LocalToGitConverter(final File sandbox) {
        fSandbox = sandbox;
    }

    @Override
    public void convert(final String username, final char[] password, final String remote) throws
        ConfigurationManagementException, ProjectException {
        // Password variant: the credentials reach JGit only through the credentials provider.
        createLocalRepository();
        commitToLocalRepository();
        pushToRemoteRepository(remote, username, password);
    }

    /**
     * Overloaded method for login with token
     */
    @Override
    public void convert(final String token, final String username, final String remote) throws
            ConfigurationManagementException, ProjectException {
        createLocalRepository();
        commitToLocalRepository();
        // The arguments are passed as remote, username, token, which selects the String overload
        // of pushToRemoteRepository; that overload also puts the token into the push URL.
        pushToRemoteRepository(remote, username, token);
    }

    private void createLocalRepository() throws ConfigurationManagementException {
        postStatusUpdate(RepositoryCreatorResources.getString("status.git.local"));
        // Runs the folder conversion as a Callable on the CM executor; the Callable returns null
        // because only its side effect matters.
        CMExecutorService.executeInThreadPool(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final GitAdapterFactory factory = new GitAdapterFactory();
                factory.getRepository(new ProjectCMInteractor()).convertFolderToSandbox(fSandbox);
                return null;
            }
        });
        // Records GitAdapterFactory as the adapter class for the sandbox folder.
        new CMAdapterPreference().setAdapterClass(fSandbox, GitAdapterFactory.class);
    }

    /**
     * Loads the project from the new sandbox and runs the two checks for metadata and files under
     * CM. It then checks in through the cache's adapter, but only if changes are pending. The
     * cache and the project are disposed in every case, including failures.
     */
    private void commitToLocalRepository() throws ConfigurationManagementException, ProjectException {

        final ProjectManager projectManager = ProjectManagerBase.loadProject(fSandbox);
        final CmStatusCache cmStatusCache =
                SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(new ProjectCMInteractor(), fSandbox);

        try {
            // Waits for the cache's first status update, so that the checks and the changeset
            // below work on the sandbox's current state. An interrupt is rethrown as
            // ConfigurationManagementException.
            cmStatusCache.awaitFirstUpdate();

            postStatusUpdate(RepositoryCreatorResources.getString("status.git.add"));
            final List<ProjectCheck> checks = Arrays.asList(new ProjectCheck[]{
                    new AllMetadataIsUnderCM(projectManager, cmStatusCache),
                    new AllFilesInProjectAreUnderCM(projectManager, cmStatusCache)
            });
            final ProjectChecker checker = new ProjectChecker(checks);
            checker.init(true);
            // The checks run between the add and commit status messages; the changeset read below
            // reflects whatever they changed.
            checker.run();

            postStatusUpdate(RepositoryCreatorResources.getString("status.git.commit"));
            // Skips the checkin when nothing is pending, for example for an empty project folder.
            if (!cmStatusCache.getChangeset().isEmpty()) {
                cmStatusCache.getAdapter().checkin(fSandbox, RepositoryCreatorResources.getString("creation.commit"));
            }

        } catch (InterruptedException e) {
            throw new ConfigurationManagementException(e);
        } finally {
            cmStatusCache.dispose();
            projectManager.dispose();
        }
    }

    /**
     * Password variant: points origin at the remote, then pushes without force, so Git rejects a
     * push that is not a fast-forward instead of overwriting the remote's history.
     */
    private void pushToRemoteRepository(final String remote, final String username, final char[] password) throws
        ConfigurationManagementException {
        postStatusUpdate(RepositoryCreatorResources.getString("status.git.push"));
        // Must run before the push: the push names no remote, so JGit uses the configured origin.
        writeRemote(remote);
        CMExecutorService.executeInThreadPool(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final Git git = Git.open(fSandbox);
                try {
                    git.push()
                        .setCredentialsProvider(createCredentialsProvider(username, password))
                        .setForce(false)
                        .call();
                } finally {
                    git.close();
                }
                return null;
            }
        });
    }

    /**
     * Overloaded method for push to the remote repository with the personal access token
     */
    private void pushToRemoteRepository(final String remote, final String username, final String token) throws
            ConfigurationManagementException {
        // Token variant: sets origin the same way as the password variant, then pushes to a URL
        // that carries the username and token.
        postStatusUpdate(RepositoryCreatorResources.getString("status.git.push"));
        // origin is saved with the plain remote URL; the credentials go only into the URL used for
        // this push.
        writeRemote(remote);
        final String remoteRepo = remote.replaceFirst("//","//"+username+":"+token+"@");
        CMExecutorService.executeInThreadPool(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final Git git = Git.open(fSandbox);
                try {
                    // setRemote with a URL pushes straight to that address; the provider supplies
                    // the same username and token if they are requested.
                    git.push()
                            .setRemote(remoteRepo)
                            .setForce(false)
                            .setCredentialsProvider(createCredentialsProvider(username,token.toCharArray()))
                            .call();
                } finally {
                    git.close();
                }
                return null;
            }
        });
    }

    /**
     * Sets origin's url and fetch refspec in the repository config and saves them, replacing any
     * earlier values for those keys.
     */
    private void writeRemote(final String targetRemote4Git) throws ConfigurationManagementException {
        CMExecutorService.executeInThreadPool(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final Git git = Git.open(fSandbox);
                try {
                    final StoredConfig config = git.getRepository().getConfig();
                    config.setString("remote", "origin", "url", targetRemote4Git);
                    // Maps every remote branch to refs/remotes/origin, the same layout a git clone
                    // creates.
                    config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
                    config.save();
                } finally {
                    git.close();
                }
                return null;
            }
        });
    }

    /**
     * Builds a non-interactive provider that answers every request with the given name and secret.
     * get expects a string item first and a char-array item second. Any other layout fails with a
     * ClassCastException or an ArrayIndexOutOfBoundsException.
     */
    private static CredentialsProvider createCredentialsProvider(final String username, final char[] password) {
        return new CredentialsProvider() {
            @Override
            public boolean isInteractive() {
                return false;
            }

            @Override
            public boolean supports(final CredentialItem... items) {
                // Reports support for every item type, so JGit goes on to call get.
                return true;
            }

            @Override
            public boolean get(final URIish uri, final CredentialItem... items) throws UnsupportedCredentialItem {
                ((CredentialItem.StringType) items[0]).setValue(username);
                ((CredentialItem.CharArrayType) items[1]).setValue(password);
                return true;
            }
        };
    }

    /**
     * validate returns confirmation text. If the folder is already a Git sandbox, it uses a
     * Git-specific message that includes the project name; otherwise it uses the generic message.
     * isPublic picks the public or private variant of each.
     */
    public static class Factory implements LocalToRemoteConverter.Factory {

        @Override
        public String validate(final File sandbox, final String name, final boolean isPublic) throws
            RepositoryCreatorException {
            final GitAdapterFactory factory = new GitAdapterFactory();
            if (factory.isDirSandboxForThisAdapter(sandbox)) {
                return RepositoryCreatorResources.getString(isPublic ? "creation.confirm.git" : "creation.confirm.git.private", name);
            }
            return RepositoryCreatorResources.getString(isPublic ? "creation.confirm" : "creation.confirm.private");
        }

        @Override
        public LocalToRemoteConverter create(final File sandbox) {
            return new LocalToGitConverter(sandbox);
        }

    }

}
