package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for a preference stored under a fixed key in Prefs; its listeners hear of changes only
 * after syncListenersWithGlobalPrefEvents has been called.
 */
public abstract class KeyedPreferenceItem<T> implements PreferenceItem<T> {

    /**
     * The listener which will be notified when the associated project preference has changed.
     * {@link Prefs} keeps it until it's explicitly removed, so keeping track of this listener
     * will allow it be disposed of when this object is no longer needed.
     */
    private final PrefListener fPrefListener;

    /**
     * The set of the listeners which will be notified when the value of the preference changes.
     */
    private final Collection<PreferenceItemListener> fListeners;

    /**
     * The full preference key, including the project preferences prefix.
     */
    private final String fKey;

    /**
     * A flag indicating whether or not the listener has been registered for global preference events.
     */
    private final AtomicBoolean fSyncedWithGlobalPrefEvents = new AtomicBoolean(false);

    /**
     * Protected constructor so that users of this class must extend it.
     * 
     * @param shortKey
     *            the abbreviation of the preference name. The project preferences prefix is
     *            automatically prepended.
     */
    protected KeyedPreferenceItem(String shortKey) {
        // The key is set first, so subclass constructors can call getKey() right after super().
        fKey = generateKeyFrom(shortKey);
        fPrefListener = new ProjectPrefListener();
        fListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Used to generate the key from the short key.
     * 
     * @param shortKey
     *            short key
     * 
     * @return full key
     */
    public static String generateKeyFrom(String shortKey) {
        // For example, short key "Foo" becomes "SimulinkProjectUIFoo".
        return "SimulinkProjectUI" + shortKey; //$NON-NLS-1$
    }

    /**
     * Gets the key used as the preference name.
     * 
     * @return the full preference key
     */
    public String getKey() {
        return fKey;
    }

    /**
     * In order to watch for events coming from {@link Prefs}, the listener on
     * this preference must be added. The method must only be called once after all necessary values
     * have been initialized.
     */
    public void syncListenersWithGlobalPrefEvents() {
        Prefs.addListener(fPrefListener, fKey);
        // The flag is set only after registration, so dispose removes the listener only when it
        // was actually added.
        fSyncedWithGlobalPrefEvents.set(true);
    }

    @Override
    public void dispose() {
        if (fSyncedWithGlobalPrefEvents.get()) {
            Prefs.removeListener(fPrefListener);
        }
        fListeners.clear();
    }

    @Override
    public void add(PreferenceItemListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void remove(PreferenceItemListener listener) {
        fListeners.remove(listener);
    }

    /**
     * The notification mechanism for a single preference. When the preference is changed a
     * notification is sent to all listeners of this item.
     */
    private class ProjectPrefListener implements PrefListener {
        @Override
        public void prefChanged(final PrefEvent evt) {
            // The event is not inspected; every listener is notified for any change to this key.
            for (final PreferenceItemListener listener : fListeners) {
                listener.preferenceChanged();
            }
        }
    }
}
