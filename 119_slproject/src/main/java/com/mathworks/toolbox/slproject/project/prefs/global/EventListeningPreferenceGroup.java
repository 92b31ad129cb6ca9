/*
 * Holds a named, fixed set of preference items and hooks each of them to global preference events
 * while the group is built. The constructor runs every supplied keyed item through a transformer
 * that calls syncListenersWithGlobalPrefEvents and returns the same item. The results go into a
 * copy-on-write list. getChildItems hands out copies of that list, and dispose calls dispose on
 * each stored item. Subclasses only pass a name and the items to this constructor.
 */
package com.mathworks.toolbox.slproject.project.prefs.global;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListeningPreferenceGroup implements PreferenceGroup {
    private final String fName;
    private final Collection<PreferenceItem<?>> fPrefItems;

    public EventListeningPreferenceGroup(final String name,
                                         final Collection<KeyedPreferenceItem<?>> prefItems) {
        // The list is filled once here and not changed afterwards, so getChildItems and dispose
        // always iterate the same items.
        fPrefItems = new CopyOnWriteArrayList<PreferenceItem<?>>();
        fName = name;

        fPrefItems.addAll(activateKeyedPreferenceItems(prefItems));
    }

    private static Collection<KeyedPreferenceItem<?>> activateKeyedPreferenceItems(final Collection<KeyedPreferenceItem<?>> prefItems) {
        final Collection<KeyedPreferenceItem<?>> result = ListTransformer.transform(prefItems, new SafeTransformer<KeyedPreferenceItem<?>, KeyedPreferenceItem<?>>() {
            public KeyedPreferenceItem<?> transform(final KeyedPreferenceItem<?> source) {
                source.syncListenersWithGlobalPrefEvents();
                return source;
            }
        });
        return result;
    }

    public List<PreferenceItem<?>> getChildItems() {
        return new ArrayList<PreferenceItem<?>>(fPrefItems);
    }

    public String getName() {
        return fName;
    }

    public void dispose() {
        for (Disposable disposable : fPrefItems) {
            disposable.dispose();
        }
    }
}
