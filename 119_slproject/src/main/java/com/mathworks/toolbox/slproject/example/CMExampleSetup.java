/*
 * Builds an example source-control setup: a repository created in one directory and a sandbox
 * retrieved from it into another, using the creator whose system name matches the requested
 * integration. createEnvironment creates the repository, checks out the sandbox and records the
 * adapter class for it. The commit methods then get an adapter for that sandbox directory. Every
 * repository and adapter made here is wrapped in a queued decorator that shares one CMQueue, and
 * each operation connects and disconnects around its work in a finally block.
 */
package com.mathworks.toolbox.slproject.example;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.prefs.CMAdapterPreference;
import com.mathworks.cmlink.management.queue.CMAdapterFactoryQueued;
import com.mathworks.cmlink.management.queue.CMAdapterQueued;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.management.queue.CMRepositoryQueued;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.shared.computils.file.FileLists;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * This class sets up an example environment integrated with one of the
 * supported configuration management systems.
 */
public class CMExampleSetup {

    private final File fRepositoryDir;
    private final File fSandboxDir;
    private final CMRepositoryCreator fRepositoryCreator;
    private final ProjectCMInteractor fProjectCMInteractor;
    private final CMQueue fCMQueue;

    /**
     * Searched in this order by provideRepositoryCreatorFor, which returns the first name match.
     * These instances are static, so every setup built from a name reuses the same creator
     * objects.
     */
    private static final Collection<CMRepositoryCreator> REPOSITORY_CREATORS =
        Arrays.asList(new SVNRepositoryCreator(), new GitRepositoryCreator(), new LocalRepositoryCreator());

    public CMExampleSetup(
        String pathToRepository,
        String pathToSandbox,
        String integrationShortName)
            throws ProjectException {
        // Both paths are canonicalized before use, which resolves relative parts and "..". An
        // unknown integration name fails here with a ProjectException before any repository is
        // created.
        this(
            canonicalize(new File(pathToRepository)),
            canonicalize(new File(pathToSandbox)),
            provideRepositoryCreatorFor(integrationShortName));
    }

    public CMExampleSetup(
        File pathToRepository,
        File pathToSandbox,
        CMRepositoryCreator repositoryCreator) {
        fRepositoryDir = pathToRepository;
        fSandboxDir = pathToSandbox;
        fRepositoryCreator = repositoryCreator;
        // Each setup gets its own interactor and queue. The queue is built from the interactor's
        // monitor dispatcher and is shared by all queued repository and adapter wrappers this
        // object creates.
        fProjectCMInteractor = new ProjectCMInteractor();
        fCMQueue = new CMQueue(fProjectCMInteractor.getCMMonitorDispatcher());
    }

    private static File canonicalize(File file) throws ProjectException {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new CoreProjectException(e);
        }
    }

    private static CMRepositoryCreator provideRepositoryCreatorFor(String name) throws ProjectException {
        for (CMRepositoryCreator cmRepositoryCreator : REPOSITORY_CREATORS) {
            // Exact, case-sensitive match: "git" selects GitRepositoryCreator but "Git" matches
            // nothing and reaches the exception below. A null name also matches nothing, because
            // equals returns false for null.
            if (cmRepositoryCreator.getSystemName().equals(name)) {
                return cmRepositoryCreator;
            }
        }

        throw new CoreProjectException("example.cm.integration.notFound", name);
    }

    /**
     * Creates the repository and retrieves a sandbox from it.
     *
     * @return The URL of the created repository.
     *
     * @throws ConfigurationManagementException Repository could not be created.
     */
    public String createEnvironment() throws ConfigurationManagementException {
        // The repository must exist before connecting, since its URL is both the source of the
        // sandbox checkout and the value returned.
        String localRepositoryURL = fRepositoryCreator.createRepository(fRepositoryDir);

        InternalCMRepository cmRepository = provideCMRepository();
        try {
            cmRepository.connect();

            cmRepository.retrieveSandboxFromRepository(localRepositoryURL, fSandboxDir);

            // Stores the factory's class as the adapter preference for the sandbox directory,
            // tying that folder to the same integration used here.
            new CMAdapterPreference().setAdapterClass(fSandboxDir, fRepositoryCreator.provideCMAdapterFactory().getClass());
        } finally {
            // Runs even if checkout or storing the preference fails. The repository created above
            // is left in place in that case.
            cmRepository.disconnect();
        }

        return localRepositoryURL;
    }

    private InternalCMRepository provideCMRepository() {
        InternalCMAdapterFactory factory = fRepositoryCreator.provideCMAdapterFactory();
        // Wrapping the factory lets the repository's operations go through the shared fCMQueue.
        InternalCMAdapterFactory adapterFactoryQueuedDecorator =
                new CMAdapterFactoryQueued(factory);
        return new CMRepositoryQueued(
            adapterFactoryQueuedDecorator.getRepository(fProjectCMInteractor),
            fCMQueue);
    }

    /**
     * Commit the example project files to the repository.
     *
     * @param tag The commit message.
     *
     * @throws ConfigurationManagementException An error occurred during the check in.
     */
    public void commitAllFiles(String tag) throws ConfigurationManagementException {
        InternalCMAdapter cmAdapter = provideCMAdapter();
        try {
            cmAdapter.connect();
            cmAdapter.checkin(fSandboxDir, tag);
        } finally {
            cmAdapter.disconnect();
        }
    }

    /**
     * Adds and commits the example project files to the repository.
     *
     * @param tag The commit message.
     *
     * @throws ConfigurationManagementException An error occurred during the check in.
     */
    public void addAndCommitAllFiles(String tag) throws ConfigurationManagementException {
        InternalCMAdapter cmAdapter = provideCMAdapter();
        // Support files are written before the sandbox is listed so that they are included in the
        // add; for Git this is the .gitattributes file.
        fRepositoryCreator.addSupportFilesToSandbox(fSandboxDir);

        // Only the bare file name is compared, so a forbidden name excludes an entry whatever
        // directory it sits in.
        final Collection<String> fileNamesToIgnore = new HashSet<String>(cmAdapter.getForbiddenFileNames());
        // The filtered listing is sorted in ascending order before it is handed to add.
        Collection<File> content = FileSorter.ascendingSort(FileLists.listAllChildren(fSandboxDir, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !fileNamesToIgnore.contains(file.getName());
            }
        }));

        try {
            cmAdapter.connect();
            // The add and the checkin share one connection, so new files are committed together
            // with the rest of the sandbox.
            cmAdapter.add(content);
            cmAdapter.checkin(fSandboxDir, tag);
        } finally {
            cmAdapter.disconnect();
        }
    }

    private InternalCMAdapter provideCMAdapter() throws ConfigurationManagementException {
        // Unlike createEnvironment, this uses an adapter bound to the existing sandbox directory
        // and wraps it with the same queue.
        InternalCMAdapter internalCMAdapter =
                fRepositoryCreator.provideCMAdapterFactory().getAdapterForThisSandboxDir(fSandboxDir, fProjectCMInteractor);
        return new CMAdapterQueued(internalCMAdapter, fCMQueue);
    }
}
