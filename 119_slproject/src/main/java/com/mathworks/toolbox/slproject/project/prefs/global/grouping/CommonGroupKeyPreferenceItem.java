package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A preference item registered with a {@link CommonKeyPreferenceGroup}. Its listeners are
 * notified whenever the group's preference node changes.
 * 
 * @param <T>
 *            the type of the value of the preference
 */
public abstract class CommonGroupKeyPreferenceItem<T> implements PreferenceItem<T> {

    /**
     * The set of the listeners which will be notified when the value of the preference changes.
     */
    private final Collection<PreferenceItemListener> fListeners;

    /**
     * Protected constructor so that users of this class must extend it.
     * 
     */
    protected CommonGroupKeyPreferenceItem() {
        // Copy-on-write lets a listener add or remove listeners while prefChanged is iterating,
        // without a ConcurrentModificationException.
        fListeners = new CopyOnWriteArrayList<PreferenceItemListener>();
    }

    /**
     * Send an event to the observers that the value of this preference has changed.
     */
    public void prefChanged() {
        // The owning group calls this for any change in its node, so listeners may be told even
        // when this item's own value did not change.
        for (PreferenceItemListener listener : fListeners) {
            listener.preferenceChanged();
        }
    }

    @Override
    public void dispose() {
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
}
