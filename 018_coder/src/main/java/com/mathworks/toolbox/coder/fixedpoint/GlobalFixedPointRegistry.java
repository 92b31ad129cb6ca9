package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton class to manage all active fixed-point conversion instances.
 * <p>
 *     This class has to keep track of unified gui instances (which run within a CoderApp) and
 *     classic projects (tracked by their configuration).
 * </p>
 */
public final class GlobalFixedPointRegistry {
    public static final String CODER_STRING = GenericArtifact.C.toString();
    public static final String HDL_CODER_STRING = GenericArtifact.HDL.toString();
    public static final String FIXED_POINT_DESIGNER_STRING = GenericArtifact.FIXED_POINT.toString();

    /**
     * The shared registry does not allow multiple contexts, so each registration first closes any
     * context already registered.
     */
    private static final GlobalFixedPointRegistry SINGLETON = new GlobalFixedPointRegistry(false);
    private final Map<Configuration, FixedPointInstance> fInstances;
    private final Object fMutex;
    private final boolean fAllowMultiple;

    private GlobalFixedPointRegistry(final boolean allowMultiple) {
        fAllowMultiple = allowMultiple;
        // Weak keys let an entry disappear once its Configuration is no longer referenced
        // elsewhere, even without removeInstance.
        fInstances = new WeakHashMap<Configuration, FixedPointInstance>();
        fMutex = new Object();
    }

    public static GlobalFixedPointRegistry getInstance() {
        return SINGLETON;
    }

    public static boolean isProjectActive(final File file) {
        return getInstance().isActive(file);
    }

    public static boolean isUnified(final File file) {
        final FixedPointInstance instance = getInstance().getFixedPointInstance(file);
        return instance != null && instance.isUnifiedGui();
    }

    /**
     * Empty string when no instance is registered for the file.
     */
    public static String getProductTypeString(final File file) {
        final FixedPointInstance instance = getInstance().getFixedPointInstance(file);
        return instance != null ? instance.getProductString() : "";
    }

    public static GenericArtifact getProductType(final File file) {
        final FixedPointInstance instance = getInstance().getFixedPointInstance(file);
        return instance != null ? instance.getProduct() : null;
    }

    /**
     * Identifies if the file corresponding to this dataAdapter's configuration is fixed-point active.
     */
    public boolean isActive(final FixedPointDataAdapter data) {
        // fMutex is taken again inside getFixedPointInstance. Java monitors are reentrant, so this
        // nested lock does not block.
        synchronized (fMutex) {
            return isActive(getFileFromDataAdapter(data));
        }
    }

    /**
     * Identifies if the supplied file is loaded in fixed-point.
     *
     * @param file File to check for activity.
     */
    public boolean isActive(final @NotNull File file) {
        synchronized (fMutex) {
            return getFixedPointInstance(file) != null;
        }
    }

    /**
     * Retrieves the instance associated with the file of this data's configuration.
     *
     * @param data associated data we're requesting.
     * @return The associated instance, or <code>null</code> if the configuration is unassociated.
     */
    public @Nullable FixedPointInstance getFixedPointInstance(final @NotNull FixedPointDataAdapter data) {
        return getFixedPointInstance(getFileFromDataAdapter(data));
    }

    /**
     * Retrieves the instance associated with this file, iff it has an active fixed-point instance associated with it.
     *
     * @param file The file to retrieve.
     * @return The associated instance, or <code>null</code> if none is open.
     */
    public @Nullable FixedPointInstance getFixedPointInstance(final @NotNull File file) {
        synchronized (fMutex) {
            // Linear scan that matches on the configuration's file, not on the Configuration key
            // itself. If two configurations share a file, the first one iterated wins.
            for (final Map.Entry<Configuration, FixedPointInstance> entry : fInstances.entrySet()) {
                if (entry.getKey().getFile().equals(file)) {
                    return entry.getValue();
                }

            }

            return null;
        }
    }

    /**
     * Retrieves a list of all open contexts.
     *
     * @return all open contexts.
     */
    public Collection<FixedPointInstance> getActiveFixedPointContexts() {
        final Collection<FixedPointInstance> result;
        synchronized (fMutex) {
            // A copy taken under the lock, so callers can iterate it without holding fMutex.
            result = new LinkedList<FixedPointInstance>(fInstances.values());
        }

        return result;
    }

    /**
     * Tells if we can open multiple contexts.
     *
     * @return <code>true</code> if so, <code>false</code> if it only allows a single active one.
     */
    public boolean isAllowMultiple() {
        return fAllowMultiple;
    }

    /**
     * Registers a configuration with the global fixed-point registry.
     * <p>
     * This may close the currently active context if multiple contexts are not allowed.
     * </p>
     *
     * @param data Data to register.
     * @param app The app in unified mode, or <code>null</code> in classic mode.
     */
    public void registerInstance(final @NotNull FixedPointDataAdapter data, final @Nullable CoderApp app) {
        // Must run on the event dispatch thread, because closing the previous context closes app
        // or project UI. That close happens before the lock is taken.
        MJUtilities.assertEventDispatchThread();
        closeActiveIfNecessary();

        synchronized (fMutex) {
            final FixedPointInstance instance = createContextObject(data, app);
            // Any existing entry for the same configuration is replaced.
            fInstances.put(instance.getData().getConfiguration(), instance);
        }
    }

    public void registerInstance(final FixedPointDataAdapter data) {
        registerInstance(data, null);
    }

    /**
     * Removes the context associated with this configuration.
     *
     * @param data data to remove.
     */
    public void removeInstance(final FixedPointDataAdapter data) {
        synchronized (fMutex) {
            fInstances.remove(data.getConfiguration());
        }
    }

    /**
     * Unified mode takes the artifact from the app model, and anything other than HDL or C becomes
     * FIXED_POINT. Classic mode gives HDL when the target key contains "hdl" and C otherwise, so
     * it never yields FIXED_POINT.
     */
    private FixedPointInstance createContextObject(final FixedPointDataAdapter data, final CoderApp app) {
        final GenericArtifact artifact;

        if (app != null) {
            if (app.getModel().getGenericArtifact() == GenericArtifact.HDL) {
                artifact = GenericArtifact.HDL;
            } else if (app.getModel().getGenericArtifact() == GenericArtifact.C) {
                artifact = GenericArtifact.C;
            } else {
                artifact = GenericArtifact.FIXED_POINT;
            }
        } else {
            if (data.getConfiguration().getTargetKey().contains("hdl")) {
                artifact = GenericArtifact.HDL;
            } else {
                artifact = GenericArtifact.C;
            }
        }

        return new FixedPointInstance(data, artifact, app);
    }

    private static @NotNull File getFileFromDataAdapter(final @NotNull FixedPointDataAdapter data) {
        return data.getConfiguration().getFile();
    }

    /**
     * With a single context allowed, closes whichever registered instance the iterator yields
     * first. The instance is picked under the lock but closed outside it.
     */
    private void closeActiveIfNecessary() {
        MJUtilities.assertEventDispatchThread();
        final FixedPointInstance instance;

        synchronized (fMutex) {
            // do we allow more than one?
            if (isAllowMultiple() || fInstances.isEmpty()) {
                return;
            }

            instance = fInstances.values().iterator().next();
        }

        // unified gui always associated with the app
        if (instance.isUnifiedGui()) {
            instance.getApp().close();
        } else {
            // this only closes if it's the current project.
            final Project project = ProjectGUI.getInstance().getCurrentProject();
            if (project != null && project.getFile().equals(instance.getData().getConfiguration().getFile())) {
                ProjectGUI.getInstance().closeCurrentProject();
            }
        }
    }

    /**
     * One open conversion context. A null app means a classic project.
     */
    public final static class FixedPointInstance {
        private final FixedPointDataAdapter fData;
        private final GenericArtifact fProduct;
        private final CoderApp fApp;

        private FixedPointInstance(final @NotNull FixedPointDataAdapter data, final @NotNull GenericArtifact generic, final @Nullable CoderApp app) {
            fData = data;
            fApp = app;
            fProduct = generic;
        }

        @NotNull
        public File getFile() {
            return getFileFromDataAdapter(getData());
        }

        @NotNull
        public FixedPointDataAdapter getData() {
            return fData;
        }

        @NotNull
        public String getProductString() {
            return fProduct.toString();
        }

        @NotNull
        public GenericArtifact getProduct() {
            return fProduct;
        }

        /** Tells if this is associated with a unified gui document or a classic project. */
        public boolean isUnifiedGui() {
            return getApp() != null;
        }

        /** Gets the app in unified mode or null in classic mode. */
        private @Nullable CoderApp getApp() {
            return fApp;
        }
    }
}
