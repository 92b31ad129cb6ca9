/*
 * Keeps one storage object per Configuration, which reads and writes the globals parameter and the
 * input XML of each entry point. The legacy or unified layout is chosen from the configuration's
 * target when that object is first created. getInstance caches the object, so it keeps its layout
 * for the life of its cache entry. The unified layout also keeps the input-types file set in step
 * with the entry-point file set through a listener registered at construction. Configurations and
 * file sets are held through weak references, so they can be collected while a storage object is
 * still reachable.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This abstraction deals with the storage of the global table and entry point inputs in the input dialog. For legacy
 * targets the global variable list is stored in the globals param, and the customData property of each file in the
 * entry point file set stores the input information. For unified targets the entry point global table is stored in
 * the newGlobals parameter, and the input information for entry point files is stored in the "inputtypes" file set.
 */
public abstract class IdpStorage {
    public static final String LEGACY_GLOBALS_KEY = "param.globals";
    public static final String UNIFIED_GLOBALS_KEY = "param.newGlobals";
    public static final String INPUT_TYPES_FILESET_KEY = "fileset.inputtypes";

    /**
     * Keys are held weakly, so an entry disappears once its Configuration is no longer strongly
     * reachable; getInstance reads and fills the map only under MUTEX.
     */
    private static final Map<Configuration, IdpStorage> INSTANCES = new WeakHashMap<Configuration, IdpStorage>();
    private static final Object MUTEX = new Object();

    /**
     * Weak so that this object does not keep its configuration alive; getConfiguration returns
     * null once the configuration has been collected.
     */
    private final WeakReference<Configuration> fConfiguration;

    private IdpStorage(@NotNull Configuration configuration) {
        fConfiguration = new WeakReference<Configuration>(configuration);
    }

    public abstract @Nullable
    XmlReader getInputsXml(@NotNull File entryPointFile); // File is not optional

    public abstract void setInputsXml(@NotNull File entryPointFile, @Nullable String inputsXml); // File is not optional

    public abstract @Nullable
    XmlReader getGlobalsXml();

    public abstract void setGlobalsXml(@NotNull XmlReader globals); // Null is not an option here

    public final @Nullable
    Configuration getConfiguration() {
        return fConfiguration.get();
    }

    @NotNull
    public static IdpStorage getInstance(@NotNull Configuration configuration) {
        // Creates the implementation lazily under MUTEX, so concurrent first calls for one
        // configuration share a single instance; a later change of target does not replace an
        // existing instance.
        synchronized (MUTEX) {
            IdpStorage instance = INSTANCES.get(configuration);
            if (instance == null) {
                // Defer to UnifiedTargetFactory.
                if (UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget())) {
                    INSTANCES.put(configuration, instance = new UnifiedIdpStorage(configuration));
                } else {
                    INSTANCES.put(configuration, instance = new LegacyIdpStorage(configuration));
                }
            }
            return instance;
        }
    }

    @Nullable
    public static XmlReader getProjectGlobalsReader(@NotNull Configuration configuration) {
        return getInstance(configuration).getGlobalsXml();
    }

    @Nullable
    public static String getProjectGlobals(@NotNull Configuration configuration) {
        XmlReader globalsReader = getProjectGlobalsReader(configuration);
        // Returns the raw XML text of the globals, or null when no reader is available.
        return globalsReader != null ? globalsReader.getXML() : null;
    }

    @NotNull
    public static String getGlobalsParamKey(@NotNull Configuration configuration) {
        // Picks the key from the target at call time, independently of any cached storage
        // instance.
        return UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()) ? UNIFIED_GLOBALS_KEY : LEGACY_GLOBALS_KEY;
    }

    /**
     * Stores input XML as custom data on the entry-point file set itself, and globals in the
     * legacy parameter.
     */
    private static class LegacyIdpStorage extends IdpStorage {

        private final WeakReference<FileSetInstance> fFileSetInstance;

        LegacyIdpStorage(@NotNull Configuration configuration) {
            super(configuration);
            // Only a weak reference is kept, so get() yields null once the file set has been
            // collected.
            fFileSetInstance = new WeakReference<FileSetInstance>(configuration.getFileSet("fileset.entrypoints"));
        }

        @Override
        @Nullable
        public XmlReader getInputsXml(@NotNull File entryPointFile) {
            return fFileSetInstance.get().getCustomData(entryPointFile);
        }

        @Override
        public void setInputsXml(@NotNull File entryPointFile, @Nullable String inputsXml) {
            fFileSetInstance.get().setCustomData(entryPointFile, inputsXml);
        }

        @Override
        public @Nullable
        XmlReader getGlobalsXml() {
            try {
                // A read failure is reported as null, the same as absent globals.
                return getConfiguration().getParamReader(LEGACY_GLOBALS_KEY);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void setGlobalsXml(@NotNull XmlReader globals) {
            getConfiguration().setParamAsXml(LEGACY_GLOBALS_KEY, globals);
        }
    }

    /**
     * Stores input XML in the separate input-types file set and globals in the unified parameter.
     * It uses the entry-point file set only to mirror its file list and to mark changed entries.
     */
    private static class UnifiedIdpStorage extends IdpStorage {

        private final WeakReference<FileSetInstance> fTypeData;
        private final WeakReference<FileSetInstance> fEntryPointFileSet;

        UnifiedIdpStorage(@NotNull Configuration configuration) {
            super(configuration);
            fTypeData = new WeakReference<FileSetInstance>(configuration.getFileSet(INPUT_TYPES_FILESET_KEY));
            FileSetInstance entryPointFiles = configuration.getFileSet("fileset.entrypoints"); // Note: not just Matlab files.
            fEntryPointFileSet = new WeakReference<FileSetInstance>(entryPointFiles);
            // Whenever the entry-point files change, the input-types set is brought to exactly the
            // same files: missing files are added and files no longer listed are removed.
            entryPointFiles.addPropertyChangeListener(new PropertyChangeListener() {
                private final Object fMutex = new Object();

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("files")) {
                        // If either set has been collected, the sync stops silently.
                        FileSetInstance data = fTypeData.get();
                        FileSetInstance eps = fEntryPointFileSet.get();
                        if (data == null || eps == null) {
                            return;
                        }
                        // Serializes overlapping events so that two syncs do not interleave on the
                        // same sets.
                        synchronized (fMutex) {
                            Set<File> paths = data.getFiles();
                            for (File f : eps.getFiles()) {
                                // Removing each entry-point file from paths leaves only stale
                                // files. With data {a, b} and entry points {b, c}, c is added and
                                // a is removed.
                                if (!paths.remove(f)) {
                                    data.add(f);
                                }
                            }
                            data.remove(new LinkedList<File>(paths));
                        }
                    }
                }
            });
            // Seeds the input-types set with the current entry points, since the listener reacts
            // only to later changes.
            fTypeData.get().add(entryPointFiles.getFiles());
        }

        @Override
        @Nullable
        public XmlReader getInputsXml(@NotNull File entryPointFile) {
            return fTypeData.get().getCustomData(entryPointFile);
        }

        @Override
        public void setInputsXml(@NotNull File entryPointFile, @Nullable String inputsXml) {
            // Writes are ignored for files that are not current entry points, and when the new XML
            // equals the stored XML, so unchanged saves leave both file sets untouched.
            if (getConfiguration().getFileSet("fileset.entrypoints").getFiles().contains(entryPointFile)) {
                XmlReader existingData = fTypeData.get().getCustomData(entryPointFile);
                if (!Objects.equals(inputsXml, existingData != null ? existingData.getXML() : null)) {
                    fTypeData.get().setCustomData(entryPointFile, inputsXml);
                    // The timestamp makes the marker differ on every real change, so the
                    // entry-point file set's custom data changes each time as well.
                    fEntryPointFileSet.get().setCustomData(entryPointFile, "<Marker>" + System.currentTimeMillis() + "</Marker>"); // To force deployment
                }
            }
        }

        @Override
        public @Nullable
        XmlReader getGlobalsXml() {
            try {
                // As in the legacy storage, an IOException reads as null.
                return getConfiguration().getParamReader(UNIFIED_GLOBALS_KEY);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void setGlobalsXml(@NotNull XmlReader globals) {
            getConfiguration().setParamAsXml(UNIFIED_GLOBALS_KEY, globals);
        }
    }
}
