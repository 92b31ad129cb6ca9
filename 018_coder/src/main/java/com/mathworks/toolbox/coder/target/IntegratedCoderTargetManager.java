/*
 * Keeps the coder target templates and hardware registry that the MATLAB interface reports,
 * creates CoderTarget objects from them, and tells registered clients when things change.
 * updateHardwareList sends the stored target versions to the MATLAB interface. Its result callback
 * moves to the event dispatch thread. There, under fMutex, it replaces the templates and registry
 * and validates storage. Only then does it notify clients. fMutex guards the templates and
 * registry, while the client proxy is guarded by its own monitor. Until the first update completes
 * there are no templates and the registry is an EmptyRegistry.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;
import com.mathworks.toolbox.coder.target.view.CoderTargetView;
import com.mathworks.toolbox.coder.target.view.CoderTargetViewFactory;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntegratedCoderTargetManager implements CoderTargetManager {
    private static final String SUPPORT_PACKAGE_INSTALLER_COMMAND = "matlab.addons.supportpackage.internal.explorer.showSupportPackages";
    /**
     * Static, so it applies to every manager instance; volatile so a change is seen across
     * threads.
     */
    private static volatile boolean sDebugging;
    private final StorageModel fStorage;
    private final CoderTargetMI fMatlabInterface;
    private final ProxyEventDispatcher<CoderTargetClient> fClientProxy;
    private final Object fMutex;
    private final LinkedHashMap<String, CoderTargetTemplate> fTemplates;
    private final CoderTargetViewFactory fViewFactory;
    private HardwareImplementationRegistry fHardwareImplementationRegistry;
    /**
     * Volatile because the MATLAB completion callback clears it on a different thread from the one
     * that sets it.
     */
    private volatile boolean fLoadingInstaller;

    /**
     * Turns debugging on globally before constructing, and it stays on for any other manager
     * created afterwards.
     */
    public static IntegratedCoderTargetManager createDebugManager() {
        setDebugging(true);
        return new IntegratedCoderTargetManager();
    }

    public static void setDebugging(final boolean enabled) {
        IntegratedCoderTargetManager.sDebugging = enabled;
        DefaultCoderTargetMI.setDebuggingEnabled(enabled);
        DefaultCoderTargetMI.setDumpOutput(enabled);
    }

    static boolean isDebugging() {
        return IntegratedCoderTargetManager.sDebugging;
    }

    /**
     * Used only by createDebugManager. The storage prints instead of persisting, reports no stored
     * targets and answers "1.0" for any target's version.
     */
    private IntegratedCoderTargetManager() {
        this(new StorageModel(new DefaultSerializer()) {
            @Override
            protected void persistChanges(final Map<String, Map<String, Object>> parameterMaps) {
                System.out.println("Persisting parameter values: " + parameterMaps.size());
            }

            @Override
            public String getSerialized() {
                return CoderTargetUtils.marshallToXml(this.getPersistableData(), Collections.emptyMap());
            }

            @Override
            public Set<String> getStoredTargets() {
                return Collections.emptySet();
            }

            @Override
            public String getStoredTargetVersion(final String targetId) {
                return "1.0";
            }
        }, new DefaultCoderTargetMI());
    }

    public IntegratedCoderTargetManager(final StorageModel storage) {
        this(storage, new DefaultCoderTargetMI());
    }

    /**
     * Starting with EmptyRegistry lets getHardwareImplementationRegistry return non-null before
     * any update has arrived.
     */
    private IntegratedCoderTargetManager(final StorageModel storage, final CoderTargetMI matlabInterface) {
        this.fStorage = storage;
        this.fMatlabInterface = matlabInterface;
        this.fHardwareImplementationRegistry = new EmptyRegistry();
        this.fClientProxy = new ProxyEventDispatcher<>(CoderTargetClient.class);
        // Insertion order is kept, so templates come back in the order the last result listed
        // them.
        this.fTemplates = new LinkedHashMap<>();
        this.fMutex = new Object();
        this.fViewFactory = new CoderTargetViewFactory() {
            @NotNull
            @Override
            public CoderTargetView createHardwareView(final CoderTarget target) {
                return CoderTargetUtils.createDdgStyleView(target);
            }
        };
    }

    @Override
    @Nullable
    public CoderTargetTemplate getTargetTemplate(final String id) {
        synchronized (this.fMutex) {
            return this.fTemplates.get(id);
        }
    }

    @Override
    public CoderTargetMI getMatlabInterface() {
        return this.fMatlabInterface;
    }

    @Override
    public void dispose() {
        this.fStorage.dispose();
    }

    @Override
    public void updateHardwareList(final boolean isReset) {
        // The version map is built now, on the calling thread, before the query starts.
        this.fMatlabInterface.queryRegisteredTargets(isReset, new ParameterRunnable<CoderTargetMI.RegistryResult>() {
            @Override
            public void run(final CoderTargetMI.RegistryResult result) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IntegratedCoderTargetManager.this.fMutex) {
                            // Clearing first makes the result a full replacement; if two templates
                            // share an id, the later one wins.
                            IntegratedCoderTargetManager.this.fTemplates.clear();
                            for (final CoderTargetTemplate template : result.getTargetTemplates()) {
                                IntegratedCoderTargetManager.this.fTemplates.put(template.getId(), template);
                            }
                            // A result without a registry keeps the previous registry instead of
                            // reverting to empty.
                            if (result.getHardwareImplementationRegistry() != null) {
                                IntegratedCoderTargetManager.this.fHardwareImplementationRegistry = result.getHardwareImplementationRegistry();
                            }
                            // Validating inside the lock means storage sees the same template set
                            // that was just installed.
                            IntegratedCoderTargetManager.this.doValidate(result.getStorageKeyUpgradeMappings());
                        }
                        // Notification happens after the lock is released, and each client gets a
                        // fresh copy of the template list.
                        IntegratedCoderTargetManager.this.notifyClients(new ParameterRunnable<CoderTargetClient>() {
                            @Override
                            public void run(final CoderTargetClient client) {
                                client.hardwareListUpdated(IntegratedCoderTargetManager.this.getAvailableHardwareTemplates());
                            }
                        });
                    }
                });
            }
        }, this.getCurrentTargetVersionMap());
    }

    /**
     * Snapshot of target id to stored version, taken under the lock so it matches the current
     * storage.
     */
    private Map<String, String> getCurrentTargetVersionMap() {
        synchronized (this.fMutex) {
            final Map<String, String> mappings = new HashMap<>();
            for (final String targetId : this.fStorage.getStoredTargets()) {
                mappings.put(targetId, this.fStorage.getStoredTargetVersion(targetId));
            }
            return mappings;
        }
    }

    @Override
    public void validateStorage() {
        synchronized (this.fMutex) {
            // Passing null makes doValidate hand storage an empty upgrade mapping.
            this.doValidate(null);
        }
    }

    private void doValidate(@Nullable final Map<String, Map<String, String>> mappings) {
        // Storage gets a copy of the templates, so it never iterates the live map.
        this.fStorage.validate(new LinkedList<>(this.fTemplates.values()), (mappings != null) ? mappings : Collections.emptyMap());
    }

    @Override
    @Nullable
    public CoderTarget createHardware(final String targetId) {
        CoderTargetTemplate template;
        // Only the lookup is locked; the CoderTarget is built outside the lock, and an unknown id
        // returns null.
        synchronized (this.fMutex) {
            template = this.fTemplates.get(targetId);
        }
        return (template != null) ? new CoderTarget(template, this.fStorage, this.getMatlabInterface(), this.fViewFactory) : null;
    }

    @Override
    public void flushChangesToProject() {
        this.fStorage.flush();
    }

    @NotNull
    @Override
    public List<CoderTargetTemplate> getAvailableHardwareTemplates() {
        synchronized (this.fMutex) {
            // Returning a copy lets callers iterate without holding fMutex while updates replace
            // the map.
            return new ArrayList<>(this.fTemplates.values());
        }
    }

    @NotNull
    @Override
    public Map<String, String> getTargetVersions() {
        final Map<String, String> versionMap = new HashMap<>();
        synchronized (this.fMutex) {
            for (final CoderTargetTemplate template : this.fTemplates.values()) {
                versionMap.put(template.getId(), template.getVersion());
            }
            return versionMap;
        }
    }

    @NotNull
    @Override
    public HardwareImplementationRegistry getHardwareImplementationRegistry() {
        synchronized (this.fMutex) {
            return this.fHardwareImplementationRegistry;
        }
    }

    @Override
    public void launchSupportPackageInstaller(@Nullable final String targetId) {
        // Ignores requests while a previous installer launch is still pending; the flag clears on
        // completion whatever the status.
        if (this.fLoadingInstaller) {
            return;
        }
        this.fLoadingInstaller = true;
        // Clients are told false when the launch starts and true when the MATLAB evaluation
        // completes.
        this.notifyClients(new ParameterRunnable<CoderTargetClient>() {
            @Override
            public void run(final CoderTargetClient client) {
                client.loadingSupportPackageInstaller(false);
            }
        });
        // The target id is quoted into the argument string, so "abc" becomes 'abc','tripwire'.
        final String commandArg = (targetId != null) ? String.format("'%s','tripwire'", targetId) : "'EC','tripwire'";
        final Matlab matlab = new Matlab();
        matlab.evalNoOutput("matlab.addons.supportpackage.internal.explorer.showSupportPackages(" + commandArg + ");", new CompletionObserver() {
            @Override
            public void completed(final int status, final Object result) {
                IntegratedCoderTargetManager.this.fLoadingInstaller = false;
                IntegratedCoderTargetManager.this.notifyClients(new ParameterRunnable<CoderTargetClient>() {
                    @Override
                    public void run(final CoderTargetClient client) {
                        client.loadingSupportPackageInstaller(true);
                    }
                });
            }
        });
    }

    @Override
    public void addCoderTargetClient(final CoderTargetClient client) {
        // Locking the proxy keeps adds and removes from interleaving with a dispatch in
        // notifyClients.
        synchronized (this.fClientProxy) {
            this.fClientProxy.addObserver(client);
        }
    }

    @Override
    public void removeCoderTargetClient(final CoderTargetClient client) {
        synchronized (this.fClientProxy) {
            this.fClientProxy.removeObserver(client);
        }
    }

    private void notifyClients(final ParameterRunnable<CoderTargetClient> notifier) {
        // Every client notification is posted to the event dispatch thread and runs under the
        // proxy's lock.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                synchronized (IntegratedCoderTargetManager.this.fClientProxy) {
                    notifier.run(IntegratedCoderTargetManager.this.fClientProxy.getProxyDispatcher());
                }
            }
        });
    }

    /**
     * A null runtime value serializes to an empty string. For the UI, any other value becomes its
     * toString. Otherwise the value passes through unchanged, and deserialize returns its input as
     * is.
     */
    public static class DefaultSerializer implements CoderTarget.ParameterSerializer {
        @Override
        @Nullable
        public Object serialize(@Nullable final Object runtime, final boolean forUi) {
            if (runtime == null) {
                return "";
            }
            if (forUi) {
                return runtime.toString();
            }
            return runtime;
        }

        @Override
        @Nullable
        public Object deserialize(@Nullable final Object value) {
            return value;
        }
    }

    /**
     * Placeholder registry: the vendor list is empty, and every other lookup returns null.
     */
    private static class EmptyRegistry implements HardwareImplementationRegistry {
        @NotNull
        @Override
        public List<String> getDeviceVendors(@NotNull final VendorType deviceType) {
            return Collections.emptyList();
        }

        @Override
        public List<String> getDeviceTypes(final String vendor) {
            return null;
        }

        @Override
        public String getDefaultDeviceVendor(@NotNull final VendorType deviceType) {
            return null;
        }

        @Override
        public String getDefaultDeviceType(final String vendor) {
            return null;
        }
    }
}
