/*
 * Holds the inputs for retrieving a project from a source control repository into a local sandbox
 * folder, and runs that retrieval. The constructor asks each registered adapter factory for a
 * repository, keeps those that succeed in a lookup keyed by the undecorated repository, and sorts
 * them by their factories. Code on the event dispatch thread chooses a repository, a repository
 * path and a sandbox target; each setter notifies the registered listeners. retrieveProject then
 * runs off that thread: it posts a start event, validates the inputs, connects, creates the
 * sandbox through a creation strategy, records non-fatal issues, and stores the adapter preference
 * for the folder. When the retrieval succeeds, or when a ProjectException ends it, it posts a
 * finish event carrying the success flag.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.management.queue.CMRepositoryQueued;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreationStrategy;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreatorEventListener;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.adapter.AdapterFactoryComparator;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.DefaultProjectFolderPref;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMControlSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Sandbox creator contains the state of the current sandbox creation.
 * Specifically, it has the source control repository path, the sandbox target and an associated
 * source control system.
 */
public class SandboxCreator
{
    /**
     * Written only after a successful retrieval, to record which base adapter factory class
     * belongs to the new sandbox folder.
     */
    private final CMAdapterPreference fAdapterPreference = new CMAdapterPreference();
    /**
     * Keyed by the repository with decorators stripped, so a decorated and an undecorated handle
     * on the same repository find the same factory; filled only in the constructor.
     */
    private final Map<InternalCMRepository, InternalCMAdapterFactory> fRepositoryAdapterFactoryLookupTable;
    /**
     * Sorted by factory order and unmodifiable once the constructor ends.
     */
    private final List<InternalCMRepository> fCmRepositories;
    /**
     * Copy-on-write, so listeners can be added while the event dispatch thread is iterating over
     * them.
     */
    private final Collection<SandboxCreatorEventListener> fListeners;
    private final ProjectCMInteractor fProjectCMInteractor;
    /**
     * These fields are set from the event dispatch thread and read by retrieveProject on a worker
     * thread; volatile makes each write visible to the other thread.
     */
    private volatile String fRepositoryPath = "";
    private volatile File fSandboxTarget = null;
    private volatile EventDispatcher fEventDispatcher = new EventDispatcher();
    private volatile ProjectCMControlSet fCMControlSet = null;
    /**
     * Holds the queued wrapper built in setCMRepository, not the repository passed to it.
     */
    private volatile InternalCMRepository fCMRepository = null;
    private final ExceptionHandler fExceptionHandler;
    /**
     * Null until a retrieval's create step succeeds; then it holds whatever the strategy reports,
     * which may itself be null.
     */
    private volatile Exception fNonFatalIssues;

    /**
     * Construct a new SandboxCreator, working in the default location for a new sandbox (as
     * indicated by the global Default Project Folder preference).
     *
     * @param exceptionHandler for error dialogs to appear
     */
    public SandboxCreator(final ExceptionHandler exceptionHandler)
    {
        // Target is a folder named by the default project name resource inside the folder from the
        // default project folder preference.
        this(new File(new DefaultProjectFolderPref().getValue(), SlProjectResources.getString(
                "interface.project.creation.defaultProjectName")), exceptionHandler);
    }

    /**
     * Construct a new SandboxCreator.
     *
     * @param sandboxTarget where to perform the checkout.
     * @param exceptionHandler for error dialogs to appear
     */
    @ThreadCheck(access = NotEDT.class)
    public SandboxCreator(final File sandboxTarget, final ExceptionHandler exceptionHandler)
    {
        fSandboxTarget = sandboxTarget;
        fExceptionHandler = exceptionHandler;
        fRepositoryAdapterFactoryLookupTable = new ConcurrentHashMap<InternalCMRepository, InternalCMAdapterFactory>();
        fProjectCMInteractor = new ProjectCMInteractor();
        fListeners = new CopyOnWriteArrayList<SandboxCreatorEventListener>();

        // Find all the CM tool repositories.
        final List<InternalCMRepository> tempRepositories = new ArrayList<InternalCMRepository>();
        final CMRepositoryComparator repositoryComparator = new CMRepositoryComparator();
        // The registered factory list is cast unchecked, so each registered factory is assumed to
        // be an internal factory.
        for (final InternalCMAdapterFactory factory : (Collection<InternalCMAdapterFactory>) (Collection) SingletonCMAdapterFactoryList.getInstance().getFactories()) {

            // A factory whose getRepository throws yields null here and is skipped, so one failing
            // adapter does not stop construction.
            final InternalCMRepository repository = getRepository(factory, fProjectCMInteractor);
            if (repository != null)
            {
                // The map keeps the stripped key, while the list keeps the repository exactly as
                // the factory returned it.
                fRepositoryAdapterFactoryLookupTable.put(
                    CMRepositoryDecorator.stripDecorators(repository), factory);
                tempRepositories.add(repository);
            }
        }
        // Must run after the loop, because the comparator looks up each repository's factory in
        // the now-filled map.
        Collections.sort(tempRepositories, repositoryComparator);
        fCmRepositories = Collections.unmodifiableList(tempRepositories);
    }

    private static InternalCMRepository getRepository(
        final InternalCMAdapterFactory factory,
        final ProjectCMInteractor interactor)
    {
        try
        {
            // Any exception is logged and turned into null, which the constructor treats as "no
            // repository for this factory".
            return factory.getRepository(interactor);
        }
        catch (Exception e)
        {
            ProjectExceptionHandler.logException(e);
            return null;	
        }
    }

    public ProjectCMInteractor getProjectCMInteractor()
    {
        return fProjectCMInteractor;
    }

    public void addListener(final SandboxCreatorEventListener listener)
    {
        fListeners.add(listener);
    }

    public ProjectCMControlSet getProjectCMControlSet()
    {
        return fCMControlSet;
    }

    /**
     * Strips decorators before the lookup; a repository no registered factory produced gives null.
     */
    public InternalCMAdapterFactory getFactoryFor(final InternalCMRepository sourceControlRepository)
    {
        return fRepositoryAdapterFactoryLookupTable.get(
            CMRepositoryDecorator.stripDecorators(sourceControlRepository));
    }

    public Collection<InternalCMRepository> getAvailableRepositoryManagers()
    {
        // Returns a new copy, so callers may modify the result without affecting the stored list.
        return new ArrayList<InternalCMRepository>(fCmRepositories);
    }

    public Exception getNonFatalIssue()
    {
        return fNonFatalIssues;
    }

    /**
     * Orders repositories by ordering their factories with AdapterFactoryComparator; it is an
     * inner class because it reads the lookup map.
     */
    private class CMRepositoryComparator implements Comparator<InternalCMRepository>
    {
        private final AdapterFactoryComparator iAdapterFactoryComparator;

        public CMRepositoryComparator()
        {
            iAdapterFactoryComparator = new AdapterFactoryComparator();
        }

        @Override
        public int compare(
            final InternalCMRepository repository,
            final InternalCMRepository otherRepository)
        {
            return iAdapterFactoryComparator.compare(
                    fRepositoryAdapterFactoryLookupTable.get(
                            CMRepositoryDecorator.stripDecorators(repository)),
                    fRepositoryAdapterFactoryLookupTable.get(
                            CMRepositoryDecorator.stripDecorators(otherRepository)));
        }
    }

    @ThreadCheck(access = NotEDT.class)
    public void retrieveProject() throws ProjectException
    {
        // Posted before validation, so listeners see actionStarted even when validation then fails
        // and actionFinished(false) follows.
        fEventDispatcher.postStartEvent();

        try
        {
            // The strategy is built from the queued repository before validateCMAdapter runs, so
            // it receives null if no repository was chosen.
            final SandboxCreationStrategy<ProjectException> creationStrategy =
                provideSandboxCreationStrategy(fCMRepository);
            validateRetrievalInputs(creationStrategy);
            retrieveFiles(creationStrategy);
            fEventDispatcher.postFinishEvent(true);
        }
        catch (ProjectException e)
        {
            fEventDispatcher.postFinishEvent(false);
            // Rethrown after the failure event is queued, so the caller still receives the
            // original exception.
            throw e;
        }
    }

    @ThreadCheck(access = NotEDT.class)
    private void retrieveFiles(final SandboxCreationStrategy<ProjectException> creationStrategy)
        throws ProjectException
    {
        try
        {
            // Connects only if the repository reports it is not ready; connection errors land in
            // the ConfigurationManagementException branch below.
            ensureConnected(getCMRepository());

            // Trimmed to remove any accidental whitespace.
            final String trimmedRepositoryPath = trimmed(fRepositoryPath);
            creationStrategy.create(fSandboxTarget, trimmedRepositoryPath);
            fNonFatalIssues = creationStrategy.reportNonFatalIssues();
        }
        catch (ConfigurationManagementException e)
        {
            // Checkout failures report the raw repository path, the target's absolute path and the
            // cause message.
            throw new CoreProjectException("retrieval.exception.checkOutFail", fRepositoryPath, fSandboxTarget.getAbsolutePath(), e.getMessage(), e);
        }
        catch (Exception e)
        {
            // Any other exception, including a ProjectException thrown by the strategy, is
            // rewrapped with a generic retrieval failure message.
            throw new CoreProjectException("retrieval.exception.retrievalFail", e.getMessage(), e);
        }
        // Outside the try block, so it runs only when create succeeded and its own failures are
        // not rewrapped.
        setDefaultAdapterForSandbox(fSandboxTarget);
    }

    /**
     * Null passes through unchanged; otherwise leading and trailing whitespace is removed.
     */
    private static String trimmed(String string)
    {
        if (string != null)
        {
            string = string.trim();
        }
        return string;
    }

    private void setDefaultAdapterForSandbox(final File sandboxTarget)
    {
        // Stripping the queued wrapper recovers the key used in the lookup map, and getBaseClass
        // gives the undecorated factory class that the preference stores against the folder.
        final InternalCMRepository repository = CMRepositoryDecorator
            .stripDecorators(getCMRepository());
        final InternalCMAdapterFactory factory = fRepositoryAdapterFactoryLookupTable
            .get(repository);
        final Class baseFactoryClass = CMAdapterFactoryDecorator.getBaseClass(factory);
        fAdapterPreference.setAdapterClass(sandboxTarget, baseFactoryClass);
    }

    @ThreadCheck(access = NotEDT.class)
    private static void ensureConnected(final InternalCMInteractor cmRepository)
        throws ConfigurationManagementException
    {
        if (!cmRepository.isReady())
        {
            cmRepository.connect();
        }
    }

    /**
     * Throw an exception if any of the inputs (given as members) to the sandbox retrieval are invalid.
     *
     * @param creationStrategy to delegate any validation
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException if any inputs are invalid.
     */
    private void validateRetrievalInputs(
        final SandboxCreationStrategy<ProjectException> creationStrategy)
        throws ProjectException
    {
        // Checked in this order, so a missing repository is reported before any problem with the
        // target, and the strategy's path check comes last.
        validateCMAdapter();
        validateSandboxTarget();
        validateRepository(creationStrategy);
    }

    private void validateSandboxTarget() throws ProjectException
    {
        if (fSandboxTarget == null)
        {
            throw new CoreProjectException("retrieval.exception.validation.sandboxNotSpecified");
        }

        // The target folder must already exist; nothing here creates it.
        if (!fSandboxTarget.exists())
        {
            throw new CoreProjectException("retrieval.exception.validation.sandboxDoesNotExist");
        }
    }

    private void validateCMAdapter() throws ProjectException
    {
        // Goes through getCMRepository, which stays null until a control set has been assigned as
        // well.
        if (getCMRepository() == null)
        {
            throw new CoreProjectException("retrieval.exception.validation.cmAdapterNotSpecified");
        }
    }

    private void validateRepository(
        final SandboxCreationStrategy<ProjectException> creationStrategy)
        throws ProjectException
    {
        creationStrategy.validateRepositoryPath(fRepositoryPath);
    }

    public String getRepositoryPath()
    {
        return fRepositoryPath;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void setRepositoryPath(final String repositoryPath)
    {
        fRepositoryPath = repositoryPath;
        handleRepositoryPathChangedEvent();
    }

    public InternalCMRepository getCMRepository()
    {
        // setCMRepository assigns the repository before the control set, so a thread that sees a
        // non-null control set also sees the repository written before it.
        if (fCMControlSet == null)
        {
            return null;
        }
        else
        {
            return fCMRepository;
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void setCMRepository(final InternalCMRepository sourceControlRepository)
    {
        final InternalCMRepository currentRepository = fCMRepository;
        // Repositories are compared by ID, so choosing another instance with the same ID leaves
        // the queue, control set and listeners untouched.
        if (currentRepository != null &&
            currentRepository.getID().equals(sourceControlRepository.getID()))
        {
            return;
        }

        // Each change of repository gets a fresh queue tied to the interactor's monitor
        // dispatcher.
        final CMQueue cmQueue = new CMQueue(
                fProjectCMInteractor.getCMMonitorDispatcher());
        fCMRepository =  new CMRepositoryQueued(sourceControlRepository, cmQueue);
        // The control set receives the unwrapped repository, while the field and listeners get the
        // queued wrapper.
        final ProjectCMControlSet cmControlSet = new ProjectCMControlSet(sourceControlRepository, fProjectCMInteractor);
        fCMControlSet = cmControlSet;
        // Listeners are notified before the control set has started, since starting happens later
        // on the executor.
        handleRepositoryChangedEvent();

        // This must be run off the event dispatch thread
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Start failures go to the exception handler, because this setter has already
                    // returned to its caller.
                    cmControlSet.start();
                }
                catch (ProjectException e)
                {
                    fExceptionHandler.handle(e);
                }
            }
        });
    }

    public File getSandboxTarget()
    {
        return fSandboxTarget;
    }

    /**
     * Not marked as thread-confined itself, but the change event it posts requires the event
     * dispatch thread.
     */
    public void setSandboxTarget(final File sandboxTarget)
    {
        fSandboxTarget = sandboxTarget;
        handleSandboxPathChangedEvent();
    }

    /**
     * Overridable hook; retrieveProject uses it to pick how files are fetched for the chosen
     * repository.
     */
    protected SandboxCreationStrategy<ProjectException> provideSandboxCreationStrategy(final InternalCMRepository sourceControlRepository)
    {
        return new RemoteRepositoryBasedSandboxCreationStrategy(sourceControlRepository);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void handleRepositoryChangedEvent()
    {
        fEventDispatcher.postSourceControlRepositoryChangedEvent();
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void handleRepositoryPathChangedEvent()
    {
        fEventDispatcher.postRepositoryPathChangedEvent();
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void handleSandboxPathChangedEvent()
    {
        fEventDispatcher.postSandboxPathChangedEvent();
    }

    /**
     * Lets each event type pass one callback to the shared listener loop instead of repeating the
     * iteration.
     */
    private interface EventPoster
    {
        void post(SandboxCreatorEventListener listener);
    }

    private class EventDispatcher
    {
        @ThreadCheck(access = OnlyEDT.class)
        private void postListenerEvent(final EventPoster loop)
        {
            // Iterates a snapshot of the copy-on-write list, so listeners added during the loop
            // are not called this time.
            for (final SandboxCreatorEventListener listener : fListeners)
			{
			    loop.post(listener);
			}
        }

        private void postSandboxPathChangedEvent()
        {
            postListenerEvent(new EventPoster()
            {
                public void post(final SandboxCreatorEventListener listener)
                {
                    // The field is read when each listener is called, so listeners see the target
                    // as it is at that moment.
                    listener.sandboxRootChanged(fSandboxTarget);
                }
            });
        }

        private void postRepositoryPathChangedEvent()
        {
            postListenerEvent(new EventPoster()
            {
                public void post(final SandboxCreatorEventListener listener)
                {
                    listener.repositoryPathChanged(fRepositoryPath);
                }
            });
        }

        private void postSourceControlRepositoryChangedEvent()
        {
            postListenerEvent(new EventPoster()
            {
                public void post(final SandboxCreatorEventListener listener)
                {
                    // Passes the queued wrapper, not the repository the caller supplied.
                    listener.sourceControlRepositoryChanged(fCMRepository);
                }
            });
        }

        @ThreadCheck(access = NotEDT.class)
        private void postStartEvent()
        {
            // retrieveProject runs off the event dispatch thread, so listener calls are queued
            // onto it; start and finish are queued in order, so listeners see them in that order.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    postListenerEvent(new EventPoster()
                    {
                        public void post(final SandboxCreatorEventListener listener)
                        {
                            listener.actionStarted();
                        }
                    });
                }
            });
        }

        @ThreadCheck(access = NotEDT.class)
        private void postFinishEvent(final boolean success)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    postListenerEvent(new EventPoster()
                    {
                        public void post(final SandboxCreatorEventListener listener)
                        {
                            // The success flag is captured when the event is queued, not read
                            // later.
                            listener.actionFinished(success);
                        }
                    });
                }
            });
        }

        /**
         * Calls listeners on whatever thread invokes it, unlike the start and finish events, which
         * are moved onto the event dispatch thread.
         */
        private void postProgressMessage(final String progress)
        {
            postListenerEvent(new EventPoster()
            {
                public void post(final SandboxCreatorEventListener listener)
                {
                    listener.progressMessage(progress);
                }
            });
        }
    }
}
