/*
 * Holds one project's preferences as a key/value map that is loaded from a per-project file on
 * construction and written back only on dispose. Reads and writes go to an in-memory concurrent
 * map; each setString then calls, on the caller's thread, the listeners registered for that key.
 * Loading tries UTF-8 first and rereads with a fallback encoding when the release marker key is
 * missing. It then stamps that marker, so the next save, always in UTF-8, carries it. A static
 * flag shared by every instance can turn saving off.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;
import com.mathworks.util.Disposable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class ProjectInstancePreferenceStorage implements Disposable, PreferenceStorage
{
    private static final String PREFERENCE_STORAGE_ENCODING = "UTF-8";

    private static final String EXTENSION = ".prf";
    /**
     * Static, so toggling it through setSerializationEnabled affects the save of every storage
     * instance, not just one.
     */
    private static final AtomicBoolean SAVE = new AtomicBoolean(true);

    public static final String SAVED_RELEASE_PREFERENCE_KEY = "PreferencesSavedInRelease";

    /**
     * ConcurrentHashMap, so a null key or value makes put throw NullPointerException.
     */
    private final Map<String, String> fData;
    private final File fPrefDir;
    private final File fPrefFile;
    private final String fFallBackPreferenceEncoding;

    private final Map<String, Collection<PreferenceItemListener>> fListeners = createListenerMap();

    /**
     * Failure to create the folder and IO errors while loading are only logged; the object is
     * still built, with an empty map in the latter case.
     */
    public ProjectInstancePreferenceStorage(String projectName, String defaultEncoding) {
        fFallBackPreferenceEncoding = defaultEncoding;
        fPrefFile = getPreferenceFile(projectName);
        fPrefDir = fPrefFile.getParentFile();

        //Ensure pref dir exists
        if (!fPrefDir.exists() && !fPrefDir.mkdirs()) {
            ProjectExceptionHandler.logException(new CoreProjectException("exception.file.dir.cantCreate", fPrefDir));
        }

        fData = new ConcurrentHashMap<>();
        try {
            final Map<String, String> preferenceMap = loadAndUpgrade();
            fData.putAll(preferenceMap);
        } catch (IOException ex) {
            ProjectExceptionHandler.logException(ex);
        }
    }

    public ProjectInstancePreferenceStorage(String projectName) {
        this(projectName, Charset.defaultCharset().name());
    }

    public static boolean isSerializationEnabled() {
        return SAVE.get();
    }

    public static void setSerializationEnabled(final boolean save) {
        SAVE.set(save);
    }

    /**
     * Prefers an existing "<props>/Simulink Project/<name>.xml.prf"; otherwise uses
     * "<props>/Project/<name>.prf", which need not exist yet. For name "demo" that is demo.xml.prf
     * or demo.prf.
     */
    public static File getPreferenceFile(final String projectName) {
        final String propertyDir = Prefs.getPropertyDirectory();
        final File newStore = FileUtil.fullFile(new String[]{propertyDir, "Simulink Project", projectName + ".xml" + EXTENSION});
        if (newStore.exists()) {
            return newStore;
        }
        return FileUtil.fullFile(new String[]{propertyDir, "Project", projectName + EXTENSION});
    }

    public File getProjectPrefDir() {
        return fPrefDir;
    }

    /**
     * Empty and absent are treated alike, because getString maps a missing key to "".
     */
    public boolean isStored(final String key) {
        return !getString(key).isEmpty();
    }

    public String getString(final String key) {
        final String value = fData.get(key);
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * Listeners fire after the map is updated, so a listener that reads the key sees the new
     * value.
     */
    public void setString(final String key, final String value) {
        fData.put(key, value);
        firePreferenceChangedEvent(key);
    }

    public void addListener(PreferenceItemListener listener, String preferenceID) {
        fListeners.get(preferenceID).add(listener);
    }

    public void removeListener(PreferenceItemListener listener, String preferenceID) {
        fListeners.get(preferenceID).remove(listener);
    }
    /**
     * The lazy listener map creates an empty list for an unknown ID, so this never meets null.
     * Copy-on-write lists let a listener add or remove listeners while being notified.
     */
    private void firePreferenceChangedEvent(String preferenceID) {
        Collection<PreferenceItemListener> matchingListeners = fListeners.get(preferenceID);
        for (PreferenceItemListener listener : matchingListeners) {
            listener.preferenceChanged();
        }
    }

    private synchronized Map<String, String> loadAndUpgrade() throws IOException {
        // Files carrying the saved-release key were written in UTF-8
        Map<String, String> data = load(PREFERENCE_STORAGE_ENCODING);
        if(!data.containsKey(SAVED_RELEASE_PREFERENCE_KEY)) {
            //Otherwise read the file again with the fallback encoding
            data = load(fFallBackPreferenceEncoding);
        }
        data.put(SAVED_RELEASE_PREFERENCE_KEY, NativeMatlab.GetMatlabVersion());
        return data;
    }

    /**
     * A missing file yields an empty map. Each line is split at its first '='. Lines with no '=',
     * or with '=' first, are skipped, and "a=b=c" gives key a and value b=c. A repeated key keeps
     * its last value.
     */
    private synchronized Map<String, String> load(String encoding) throws IOException {
        final Map<String, String> data = new ConcurrentHashMap<>();
        if (fPrefFile.exists()) {
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fPrefFile), encoding))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final int delimIndex = line.indexOf('=');
                    if (delimIndex > 0) {
                        data.put(line.substring(0, delimIndex), line.substring(delimIndex + 1));
                    }
                }
            }
        }
        return data;
    }

    /**
     * Entries with empty values are not written, so setting a key to "" drops it from the file at
     * the next save. The file is truncated and rewritten whole.
     */
    private synchronized void save() throws IOException {
        if(SAVE.get()) {
            try (final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fPrefFile), PREFERENCE_STORAGE_ENCODING))) {
                for (String key : fData.keySet()) {
                    final String value = fData.get(key);
                    if (value != null && !value.isEmpty()) {
                        writer.write(key + "=" + value + "\n");
                    }
                }
            }
        }
    }

    public void dispose() {
        try {
            save();
        } catch (IOException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * LazyMap creates a CopyOnWriteArrayList on the first lookup of any ID, and the synchronized
     * wrapper guards those creations across threads.
     */
    private static Map<String, Collection<PreferenceItemListener>> createListenerMap() {
        return Collections.synchronizedMap(
                LazyMap.decorate(new HashMap<String, Collection<PreferenceItemListener>>(),
                        new Factory<Collection<PreferenceItemListener>>() {
                            public Collection<PreferenceItemListener> create() {
                                return new CopyOnWriteArrayList<>();
                            }
                        }
                )
        );
    }

}
