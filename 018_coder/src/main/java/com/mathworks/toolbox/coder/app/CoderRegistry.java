package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointTool;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderToolbarClient;
import com.mathworks.toolbox.coder.plugin.HDLCoderClient;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.web.WebUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p><code>CoderRegistry</code> is a singleton that tracks all currently open <code>CoderApp</code> instances.
 * It enforces a one-to-one correspondence between open Coder apps and project files, as well as
 * providing a safe interface to access instances from other code in system.</p>
 *
 */
@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public final class CoderRegistry
{
    // Runs once when the class loads, before SINGLETON is built, and only when the web integration
    // switch is on.
    static
    {
        if (FeatureSwitches.isEnableWebIntegration())
        {
            WebUtils.preventInvalidCertificateWarning();
        }
    }

    public static final String PROPERTY_INSTANCES_CHANGED = "instances-added-or-removed";

    // Built with allowMultiple false, so registering a GUI instance, or any instance while a GUI
    // one is registered, first asks every open instance to close. ID_COUNTER is initialised after
    // this line, so the constructor must never create an instance, because instances read
    // ID_COUNTER.
    private static final CoderRegistry SINGLETON = new CoderRegistry(false);
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final Collection<Runnable> fChangeCallbacks;
    // Insertion order is kept, so lookups return the earliest registered match and closeOpenGuis
    // works in registration order.
    private final Map<CoderKey, AbstractCoderInstance> fContexts;
    private final Set<File> fPendingProjects;
    private final Collection<Predicate<CloseContext>> fClosePredicates;
    // Guards fContexts, fChangeCallbacks and fClosePredicates. fPendingProjects is not guarded by
    // it.
    private final Object fLock;
    private final boolean fAllowMultiple;

    /**
     * For now, we support only singleton instances.
     */
    private CoderRegistry(boolean allowMultiple)
    {
        fAllowMultiple = allowMultiple;
        fContexts = new LinkedHashMap<>();
        fPendingProjects = new HashSet<>();
        fChangeCallbacks = new LinkedList<>();
        fClosePredicates = new LinkedList<>();
        fLock = new Object();

        // At MATLAB shutdown every instance is closed without consulting the close predicates.
        Utilities.addMatlabShutdownCallback(new Runnable()
        {
            @Override
            public void run()
            {
                closeOpenGuis(false);
            }
        });
    }

    /**
     * Returns the singleton registry instance.
     *
     * @return singleton registry.
     */
    public @NotNull static CoderRegistry getInstance()
    {
        return SINGLETON;
    }

    public @Nullable Project getOpenProject()
    {
        synchronized (fLock)
        {
            // Only GUI instances count here. Non-GUI ones registered through
            // loadAndRegisterProject are skipped.
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.isGUI())
                {
                    return instance.getProject();
                }

            }

            // No registered GUI instance; fall back to the project GUI's current project.
            return ProjectGUI.getInstance().getCurrentProject();
        }
    }

    /**
     * If there is an entry in the current set of coder instances with an equal project file, then
     * we'll return the project model tied to it; otherwise, we'll restore the project, register it, then
     * return the just-constructed instance.
     *
     * @param projectFile
     * @return a not-null project instance
     */
    public Project loadAndRegisterProject(File projectFile)
        throws UnavailableTargetException, InvalidFormatException
    {
        synchronized(fLock)
        {
            // Matches by File.equals, so the same file reached through a different path spelling
            // is loaded again.
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.getProjectFile().equals(projectFile))
                {
                    return instance.getProject();
                }
            }

            // A coder app isn't currently registered against this project file; so restore a new instance
            // and register it.
            Project project = ProjectManager.load(projectFile, true, true);
            // Registered as non-GUI, so it never triggers the single-instance close of open GUIs.
            register(project, false);
            return project;
        }
    }

    /**
     * If the given file path is tied to a coder instance, this will return the Coder app in question.
     *
     * NOTE: If the Coder instance does not have an associated Coder app (e.g. it's a Coder JProjectGUI),
     * this will return null.
     *
     * @param projectFile Project file.
     * @return The open Coder app resulting from the given file or null if the open project does not
     * have an associated Coder app.
     */
    public @Nullable CoderApp getOpenApp(File projectFile)
    {
        synchronized (fLock)
        {
            // Prefer an exact match of the project file before comparing files on disk.
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.getApp() != null &&
                    !Utilities.areValuesDifferent(projectFile, instance.getProjectFile()))
                {
                    return instance.getApp();
                }
            }

            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.getApp() != null &&
                    FileUtils.areFilesTheSame(projectFile, instance.getProjectFile()))
                {
                    return instance.getApp();
                }
            }
        }

        return null;    // We weren't able to find the specified app.
    }

    /**
     * If there's an open Coder app instance, resolves and returns it. Otherwise, returns <code>null</code>.
     */
    public @Nullable CoderApp getOpenApp()
    {
        // Returns null when the open project belongs to a non-unified instance, because
        // getOpenApp(File) only considers instances with an app.
        Project project = getOpenProject();
        return project != null ? getOpenApp(project.getFile()) : null;
    }

    public int getActiveCount()
    {
        synchronized (fLock)
        {
            // Counts GUI and non-GUI instances alike.
            return fContexts.size();
        }
    }

    public boolean isCoderWindow(Window window)
    {
        synchronized (fLock)
        {
            for (AbstractCoderInstance instance : fContexts.values())
            {
                // window must not be null.
                if (window.equals(instance.getWindow()))
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * If all close predicates checked are satisfied, then the client-managed external context
     * allows for instance teardown; otherwise not.
     *
     * @param predicate
     */
    public void addClosePredicate(Predicate<CloseContext> predicate)
    {
        synchronized (fLock)
        {
            // Predicates are consulted in the order added, and the first rejection stops the
            // close.
            fClosePredicates.add(predicate);
        }
    }

    /**
     * Adds a callback that is run whenever the set of registered instances changes.
     *
     * @param callback
     */
    public void addChangeObserver(Runnable callback)
    {
        synchronized (fLock)
        {
            fChangeCallbacks.add(callback);
        }
    }

    public void removeChangeObserver(Runnable callback)
    {
        synchronized (fLock)
        {
            fChangeCallbacks.remove(callback);
        }
    }

    public boolean isAllowMultiple()
    {
        return fAllowMultiple;
    }

    private void fireChange()
    {
        // Callbacks always run on the event dispatch thread with fLock held.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fLock)
                {
                    // Iterates over a copy so a callback may add or remove observers without
                    // breaking the loop.
                    for (Runnable callback : new LinkedList<>(fChangeCallbacks))
                    {
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * Re-registers the instance stored under the previous key with its current key.
     *
     * @param key Previous instance key.
     */
    private void updateRegistration(final CoderKey key)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The instance has already switched fKey, so it is removed under the old key and
                // re-added under its new one. addCoderInstance throws if the new key is already
                // present or its file is pending.
                synchronized (fLock)
                {
                    AbstractCoderInstance instance = fContexts.remove(key);
                    if (instance != null)
                    {
                        addCoderInstance(instance);
                    }
                }
            }
        });
    }

    public void closeOpenGuis(boolean checkPredicates)
    {
        closeOpenGuis(checkPredicates, null);
    }

    /**
     * Closes all registered instances, one after the other.
     *
     * @param checkPredicates Check predicates?
     * @param closeContinuation Optional runnable for post-close.
     */
    public void closeOpenGuis(final boolean checkPredicates,
                              @Nullable final Runnable closeContinuation)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fLock)
                {
                    // Without a continuation every instance gets its own close request,
                    // independent of whether the others close.
                    if (closeContinuation == null)
                    {
                        // A copy is iterated because closing may unregister instances and change
                        // fContexts.
                        for (AbstractCoderInstance instance : new LinkedList<>(fContexts.values()))
                        {
                            doClose(instance, checkPredicates, null);
                        }
                    }
                    else
                    {
                        // Each close hands on to the next instance in the queue once it has completed.
                        final Queue<AbstractCoderInstance> toClose = new LinkedList<>(fContexts.values());
                        // The continuation runs exactly once: when the queue is empty, or as soon
                        // as one instance refuses to close, even if others are still open. With no
                        // instances it runs at once.
                        if (!toClose.isEmpty())
                        {
                            // Stops at the first instance that is not closed and then runs the continuation.
                            doClose(toClose.poll(), checkPredicates, new ParameterRunnable<Boolean>()
                                {
                                    @Override
                                    public void run(Boolean didClose)
                                    {
                                        // Reached from the instance's close callback, so the next
                                        // close only starts after the previous one has completed.
                                        if (didClose && !toClose.isEmpty())
                                        {
                                            // Resume with the next item.
                                            doClose(toClose.poll(), checkPredicates, this);
                                        }
                                        else
                                        {
                                            // We've traversed the full queue...
                                            closeContinuation.run();
                                        }
                                    }
                                });
                        }
                        else
                        {
                            closeContinuation.run();
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the coder instance(s) associated with the provided project file.
     * @param projectFile Project file.
     * @param checkPredicates Whether or not the close predicates should be consulted before closing.
     */
    public void closeProject(final File projectFile, final boolean checkPredicates)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fLock)
                {
                    // Matches by File.equals only, and closes at most the first match.
                    for (AbstractCoderInstance instance : new LinkedList<>(fContexts.values()))
                    {
                        File instanceProjectFile = instance.getProjectFile();
                        if (projectFile.equals(instanceProjectFile))
                        {
                            doClose(instance, checkPredicates, null);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Encapsulates shared close cases.
     *
     * @param instance
     * @param checkPredicates
     */
    private void doClose(AbstractCoderInstance instance,
                         boolean checkPredicates,
                         @Nullable final ParameterRunnable<Boolean> closeContinuation)
    {
        // Closing does not remove the entry from fContexts here; removal happens only through
        // unregister.
        if (shouldClose(instance, checkPredicates))
        {
            instance.close(true, new Runnable()
            {
                @Override
                public void run()
                {
                    if (closeContinuation != null)
                    {
                        // Reports true only after the GUI close has completed; a refusal reports
                        // false at once.
                        closeContinuation.run(true);
                    }
                }
            });
        }
        else if (closeContinuation != null)
        {
            closeContinuation.run(false);
        }
    }

    /**
     * @param instance        Target instance.
     * @param checkPredicates Whether or not predicates should be consulted.
     * @return True if the caller should close the project. False if it should not
     */
    private boolean shouldClose(AbstractCoderInstance instance,
                                boolean checkPredicates)
    {
        // With checkPredicates false, or with no predicates registered, the answer is always true.
        if (checkPredicates)
        {
            // One context is built and shared by every predicate for this instance.
            CloseContext context = new CloseContext(instance);

            for (Predicate<CloseContext> predicate : fClosePredicates)
            {
                if (!predicate.accept(context))
                {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean hasGuiProjects()
    {
        synchronized (fLock)
        {
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.isGUI())
                {
                    return true;
                }
            }
        }

        return false;
    }

    private void addCoderInstance(final AbstractCoderInstance context)
    {
        synchronized (fLock)
        {
            // Checked here so the caller gets the exception; a pending project file blocks
            // registration just like an existing key.
            if (fContexts.containsKey(context.getKey()) || fPendingProjects.contains(context.getProjectFile()))
            {
                throw new IllegalArgumentException(
                        "The specified Coder app is already registered: " + context.getKey());
            }
        }

        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fLock)
                {
                    // Checked again because the state may have changed before this task ran on the
                    // event dispatch thread. A duplicate found at this point is dropped silently.
                    if (fContexts.containsKey(context.getKey()) ||
                        fPendingProjects.contains(context.getProjectFile()))
                    {
                        return;
                    }

                    if (!isAllowMultiple())
                    {
                        // closeOpenGuis closes every registered instance, GUI or not, subject to
                        // the close predicates.
                        if (context.isGUI() || hasGuiProjects())
                        {
                            closeOpenGuis(true);
                        }
                    }

                    // File caching is switched on by the first registration and off in
                    // removeCoderInstance once the registry is empty.
                    if (fContexts.isEmpty())
                    {
                        CoderFileSupport.setFileCachingEnabled(true);
                    }

                    fContexts.put(context.getKey(), context);
                    fireChange();
                }
            }
        });
    }

    /**
     * Adds the <code>CoderApp</code> instance to the registry for tracking.
     *
     * @param app Newly opened Coder application instance.
     */
    public int register(CoderApp app)
    {
        // The id is returned at once, even if insertion into the map is still deferred. An
        // IllegalArgumentException is thrown if the app is already registered.
        AbstractCoderInstance instance = new UnifiedInstance(app);
        addCoderInstance(instance);
        return instance.getId();
    }

    /**
     * Adds the Coder instance to the registry for tracking.
     *
     * @param project Newly opened Coder application instance.
     */
    public void register(Project project)
    {
        // Public project registration always marks the instance as GUI.
        register(project, true);
    }

    private void register(Project project, boolean gui)
    {
        addCoderInstance(new NonUnifiedInstance(project, gui));
    }

    /**
     * Removes the <code>CoderApp</code> instance to the registry. (e.g. on close)
     *
     * @param app Recently closed Coder application instance.
     */
    public void unregister(CoderApp app)
    {
        // This matches the stored key because a unified instance's key holds only the app, with a
        // null file.
        removeCoderInstance(new CoderKey(app));
    }

    /**
     * Removes the Coder instance from the registry for tracking.
     *
     * @param project Project whose instance is removed.
     */
    public void unregister(Project project)
    {
        // Null projects or configurations are ignored. The key is built from the configuration
        // file, which matches non-unified instance keys.
        if (project != null && project.getConfiguration() != null)
        {
            removeCoderInstance(new CoderKey(project.getConfiguration()));
        }
    }

    /**
     * Unregisters the instance stored under the given key; this is to be used when the client
     * does not possess a reference to the instance it's trying to unregister.
     *
     * @param key Instance key.
     */
    private void removeCoderInstance(final CoderKey key)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (fLock)
                {
                    if (fContexts.containsKey(key))
                    {
                        // close(false, null) only detaches the file listener; the GUI is left as
                        // it is.
                        fContexts.remove(key).close(false, null);
                        key.dispose();
                        fireChange();
                    }

                    // Checked even when the key was not found, so caching is also switched off if
                    // the registry was already empty.
                    if (fContexts.isEmpty())
                    {
                        CoderFileSupport.setFileCachingEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Tracks a Coder project file that has not yet been registered.
     */
    public void addPendingProject(File projectFile)
    {
        // While a file is pending, registering an instance for it throws, until
        // removePendingProject is called.
        fPendingProjects.add(projectFile);
    }

    public void removePendingProject(File projectFile)
    {
        fPendingProjects.remove(projectFile);
    }

    public int getInstanceId(Configuration config)
    {
        synchronized (fLock)
        {
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.getProject().getConfiguration().equals(config))
                {
                    return instance.getId();
                }
            }
        }

        // -1 means no match. Real ids start at 1 because the counter starts at 0 and is
        // incremented before use.
        return -1;
    }

    public boolean isGui(Configuration config)
    {
        synchronized (fLock)
        {
            for (AbstractCoderInstance instance : fContexts.values())
            {
                if (instance.getProject().getConfiguration().equals(config))
                {
                    return instance.isGUI();
                }
            }
        }

        // Returns false when no instance uses this configuration.
        return false;
    }

    /**
     * Register state for a single instance of Coder; this could be either a unified UI (i.e. <code>CoderApp</code>),
     * or traditional <code>Project</code>-type session.
     */
    private abstract class AbstractCoderInstance implements CoderInstance
    {
        private final Configuration fConfiguration;

        private final @Nullable CoderApp fApp;
        private final PropertyChangeListener fChangeListener;
        private final int fId;
        private CoderKey fKey;

        AbstractCoderInstance(@NotNull Configuration configuration, @Nullable CoderApp app)
        {
            fConfiguration = configuration;
            fApp = app;
            // Ids are unique within this process; the first instance gets 1, the next 2, and so
            // on.
            fId = ID_COUNTER.incrementAndGet();

            fChangeListener = new PropertyChangeListener()
            {
                @Override
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    MJUtilities.runOnEventDispatchThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The project file changed, so the key must be replaced.
                            if (evt.getPropertyName().equals("@file"))
                            {
                                CoderKey oldKey = fKey;
                                fKey = createKey();
                                updateRegistration(oldKey);
                            }
                        }
                    });
                }
            };

            // Must be removed in close, otherwise a later file change would re-register an
            // instance that is already closed.
            fConfiguration.addPropertyChangeListener(fChangeListener);
            fKey = createKey();
        }

        private CoderKey createKey()
        {
            // An app key never equals a configuration key, since one always has a null file and
            // the other a null app.
            return getApp() != null ? new CoderKey(getApp()) : new CoderKey(fConfiguration);
        }

        CoderKey getKey()
        {
            return fKey;
        }

        /** Will be null in the case of a not-unified instance. */
        @Override
        public @Nullable CoderApp getApp()
        {
            return fApp;
        }

        /**
         * Unlike CoderKey's equals contract, which compares project paths, this integer-value allows
         * us to uniquely identify any registered coder instance.
         *
         * @return locally, not universally, unique integer identifying this Coder instance.
         */
        @Override
        public int getId()
        {
            return fId;
        }

        /**
         * @return true iff this instance manifests in an instance of {@link CoderApp}
         */
        @Override
        public boolean isUnifiedUI()
        {
            return fApp != null;
        }

        /**
         * As specified by {@link CoderInstance#isGUI()}, true iff a client representation exists.
         */
        @Override
        public boolean isGUI()
        {
            return isUnifiedUI();
        }

        @Override
        public File getProjectFile()
        {
            return fConfiguration.getFile();
        }

        final void close(boolean withGui, @Nullable final Runnable runnable)
        {
            // Always detached, even when the GUI is left open.
            fConfiguration.removePropertyChangeListener(fChangeListener);

            // With withGui false the runnable is never run.
            if (withGui)
            {
                // closeGUI requires a callback, so a null runnable is replaced with a no-op.
                closeGUI(runnable != null ? runnable : new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // noop
                    }
                });
            }
        }

        abstract void closeGUI(@NotNull Runnable callback);
    }

    /**
     * A registered Coder instance, either a unified UI app or a project GUI session.
     */
    public static interface CoderInstance
    {
        public GenericArtifact getProduct();

        public Project getProject();

        public @Nullable Window getWindow();

        /** @return the app if this instance is a unified UI; otherwise, this will return null */
        public @Nullable CoderApp getApp();

        public int getId();

        public boolean isUnifiedUI();

        /**
         * @return true iff this instance has a gui.
         */
        public boolean isGUI();

        /**
         * @return the project-file associated with this instance; note that this will never return null.
         */
        public @NotNull File getProjectFile();
    }

    private class UnifiedInstance extends AbstractCoderInstance
    {
        UnifiedInstance(@NotNull CoderApp app)
        {
            super(app.getModel().getConfiguration(), app);
        }

        @Override
        void closeGUI(@NotNull Runnable callback)
        {
            // getApp is never null here, since the constructor always passes a non-null app.
            getApp().close(callback);
        }

        @Override
        public Window getWindow()
        {
            return getApp().getWindow();
        }

        @Override
        public GenericArtifact getProduct()
        {
            return getApp().getModel().getGenericArtifact();
        }

        @Override
        public Project getProject()
        {
            // Read from the app's model on each call; the configuration used for the key and
            // listener is the one held at construction.
            return getApp().getModel().getConfiguration().getProject();
        }
    }

    private class NonUnifiedInstance extends AbstractCoderInstance
    {
        private final Project fProject;
        private final boolean fGui;

        /**
         * Construct a new non-unified instance with the provided configuration.
         *
         * @param project Project to use for this instance.
         * @param gui Whether or not this instance has a GUI.
         */
        NonUnifiedInstance(@NotNull Project project, boolean gui)
        {
            super(project.getConfiguration(), null);
            fProject = project;
            fGui = gui;
        }

        @Override
        void closeGUI(@NotNull Runnable callback)
        {
            try
            {
                // The callback runs even if closing throws, so a close chain in closeOpenGuis
                // continues; the exception still propagates.
                ProjectGUI.getInstance().closeProjectAndClient();
            }
            finally
            {
                callback.run();
            }
        }

        @Override
        public Window getWindow()
        {
            // An active workflow dialog is preferred, then an active Fixed Point Tool window, then
            // the current client's window. Returns null when there is no client.
            if (WorkflowDialog.getInstance() != null)
            {
                Window dialog = WorkflowDialog.getInstance().getDialog();
                if (dialog.isActive())
                {
                    return dialog;
                }
            }
            
            FixedPointTool fpt = FixedPointTool.getInstance();
            if (fpt != null)
            {
                Window window = SwingUtilities.getWindowAncestor(fpt.getPanel().getComponent());
                if ((window != null) && window.isActive())
                {
                    return window;
                }
            }

            if (ProjectGUI.getInstance().getCurrentClient() == null)
            {
                return null;
            }

            JComponent component = ProjectGUI.getInstance().getCurrentClient().getComponent();

            // JComponent and Window are unrelated classes, so instanceof only compiles through the
            // Object cast.
            return (Object) component instanceof Window ? (Window) (Object) component : SwingUtilities.getWindowAncestor(component);
        }

        @Override
        public GenericArtifact getProduct()
        {
            Target target = fProject.getConfiguration().getTarget();
            // A null target, or any key without "hdlcoder", is treated as C.
            if (target != null && target.getKey().contains("hdlcoder"))
            {
                return GenericArtifact.HDL;
            }

            return GenericArtifact.C;
        }

        @Override
        public Project getProject()
        {
            return fProject;
        }

        @Override
        public boolean isGUI()
        {
            return fGui;
        }
    }

    /**
     * Composite key.
     *
     * <p><em>Upon disposal, the app reference is cleared</em>. There is no
     * reason for it to exist beyond the close.</p>
     */
    private static final class CoderKey
    {
        private static final String TO_STRING_FORMAT = "%s: [projectType=%s][file=%s]";

        private final File fFile;
        private CoderApp fApp;

        /**
         * Create a key based off of the provided app.
         *
         * @param app Associated app.
         */
        CoderKey(CoderApp app)
        {
            this(app, null);
        }

        /**
         * Create a key based off the provided configuration.
         *
         * @param config Associated configuration.
         */
        CoderKey(Configuration config)
        {
            this(config.getFile());
        }

        /**
         * Create a key based off the provided file.
         *
         * @param projectFile Associated file.
         */
        CoderKey(File projectFile)
        {
            this(null, projectFile);
        }

        /**
         * Clears the app reference held by this key.
         */
        void dispose()
        {
            // Clearing the app changes the hash code, so a key must not be disposed while it is
            // stored in fContexts.
            fApp = null;
        }

        private CoderKey(@Nullable CoderApp app, @Nullable File projectFile)
        {
            // At least one part must be set, or the key would equal any other empty key.
            assert app != null || projectFile != null;
            fApp = app;
            fFile = projectFile;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            CoderKey coderKey = (CoderKey)o;

            if (fApp != null ? !fApp.equals(coderKey.fApp) : coderKey.fApp != null)
            {
                return false;
            }
            if (fFile != null ? !fFile.equals(coderKey.fFile) : coderKey.fFile != null)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Standard 31-multiplier combination; a null part contributes 0, consistent with
            // equals.
            int result = fApp != null ? fApp.hashCode() : 0;
            result = 31 * result + (fFile != null ? fFile.hashCode() : 0);
            return result;
        }

        @Override
        public String toString()
        {
            String instanceType;
            String projectType;
            File projectFile;

            if (fApp != null)
            {
                instanceType = "Unified UI";
                projectType = fApp.getModel().getGenericArtifact().getProductLabel();
                projectFile = fApp.getModel().getConfiguration().getFile();
            }
            else
            {
                instanceType = "Project GUI";
                // For file-only keys the project type comes from whichever client is current in
                // the project GUI, not from this key.
                ProjectClient client = ProjectGUI.getInstance().getCurrentClient();

                if (client instanceof CoderToolbarClient)
                {
                    projectType = GenericArtifact.C.getProductLabel();
                }
                else if (client instanceof HDLCoderClient)
                {
                    projectType = GenericArtifact.HDL.getProductLabel();
                }
                else
                {
                    projectType = "Unknown";
                }

                projectFile = fFile;
            }

            return String.format(TO_STRING_FORMAT, instanceType, projectType, projectFile);
        }
    }

    /**
     * Snapshot of an instance that is about to be closed, passed to the close predicates.
     */
    public final static class CloseContext
    {
        private final Component fRepresentativeComponent;
        private final GenericArtifact fProduct;
        private final File fProjectFile;
        private final CoderApp fApp;

        public CloseContext(AbstractCoderInstance instance)
        {
            // Captured once at construction; the window and app may be null for non-unified
            // instances.
            fRepresentativeComponent = instance.getWindow();
            fProduct = instance.getProduct();
            fProjectFile = instance.getProjectFile();
            fApp = instance.getApp();
        }

        public Component getRepresentativeComponent()
        {
            return fRepresentativeComponent;
        }

        public GenericArtifact getProduct()
        {
            return fProduct;
        }

        public File getProjectFile()
        {
            return fProjectFile;
        }

        public CoderApp getApp()
        {
            return fApp;
        }
    }
}
