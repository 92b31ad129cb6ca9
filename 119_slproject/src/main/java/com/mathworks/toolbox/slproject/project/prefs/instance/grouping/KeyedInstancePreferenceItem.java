/*
 * Holds one preference value under a fixed key as a string, through a
 * ProjectInstancePreferenceManager built on the given storage and default, and leaves the string
 * conversion to subclasses through serialize and deserialize. Reads and writes pass straight
 * through the manager with no local copy. Listeners are recorded here and also registered with the
 * storage under the same key, so dispose can later unregister each one it was given.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.grouping;

import com.mathworks.toolbox.cmlinkutils.preferences.PreferenceManager;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceManager;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KeyedInstancePreferenceItem<T> implements PreferenceItem<T> {
    private final PreferenceStorage fStorage;
    private final Collection<PreferenceItemListener> fListeners;
    private final String fKey;
    private final PreferenceManager fManager;

    protected KeyedInstancePreferenceItem(PreferenceStorage storage, String key, String defaultValue) {
        fStorage = storage;
        // A copy-on-write list lets dispose loop over it while remove deletes from the same list,
        // without a ConcurrentModificationException.
        fListeners = new CopyOnWriteArrayList<PreferenceItemListener>();

        fKey = key;
        fManager = new ProjectInstancePreferenceManager(storage, key, defaultValue);
    }

    protected abstract String serialize(T value);

    protected abstract T deserialize(String string);

    protected String getKey() {
        return fKey;
    }

    @Override
    public T getValue() {
        return deserialize(fManager.getString());
    }

    @Override
    public void setValue(T value) {
        fManager.setString(serialize(value));
    }

    @Override
    public void add(PreferenceItemListener listener) {
        fListeners.add(listener);
        fStorage.addListener(listener, fKey);
    }

    @Override
    public void remove(PreferenceItemListener listener) {
        fStorage.removeListener(listener, fKey);
        fListeners.remove(listener);
    }

    @Override
    public void dispose() {
        for (PreferenceItemListener listener : fListeners) {
            remove(listener);
        }
    }
}
