package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A preference group collecting {@link CommonGroupKeyPreferenceItem}s that share a common
 * preference node. Every item in the group is notified when any preference in the node changes.
 * 
 */
public abstract class CommonKeyPreferenceGroup implements PreferenceGroup {

    /**
     * The set of the project preferences contained by this group.
     */
    private final List<CommonGroupKeyPreferenceItem<?>> fProjectPreferenceItems;

    /**
     * The preference event listener that will notify all of the preference in this group that one
     * of the values in this node has changed. The preferences themselves make the determination of
     * whether or not they have changed.
     */
    private final PrefListener fPrefListener;

    /**
     * Create an empty preference group collecting items that are associated with the nodePath under
     * the general preference node for the simulink project.
     * 
     * @param nodePath
     *            the path of the preference node whose changes are listened to
     */
    protected CommonKeyPreferenceGroup(String nodePath) {
        // Copy-on-write so items added while an event is being delivered do not break iteration in
        // ProjectPrefListener.
        fProjectPreferenceItems = new CopyOnWriteArrayList<CommonGroupKeyPreferenceItem<?>>();
        fPrefListener = new ProjectPrefListener();
        // Registration happens at construction, so dispose must be called to remove the listener
        // from Prefs.
        Prefs.addListener(fPrefListener, nodePath);
    }

    /**
     * Only the node listener is removed; the registered items are not disposed here.
     */
    @Override
    public void dispose() {
        // Dispose of the listener on the node
        Prefs.removeListener(fPrefListener);
    }

    @Override
    public List<PreferenceItem<?>> getChildItems() {
        // Returns a copy, so changes to the returned list do not affect the group.
        return new ArrayList<PreferenceItem<?>>(fProjectPreferenceItems);
    }

    /**
     * Register the item into this node.
     * 
     * @param item
     *            the item to be registered in this node
     */
    protected void add(CommonGroupKeyPreferenceItem<?> item) {
        fProjectPreferenceItems.add(item);
    }

    /**
     * A listener to notify all of the items in this group that one of the preferences has changed
     * within this node.
     */
    private class ProjectPrefListener implements PrefListener {
        /**
         * The event is not inspected: every item is notified for any change in the node, whichever
         * key changed.
         */
        @Override
        public void prefChanged(PrefEvent evt) {
            // Loop through all of the items in this node and notify them that there's been a change
            for (final CommonGroupKeyPreferenceItem<?> item : fProjectPreferenceItems) {
                item.prefChanged();
            }
        }
    }
}
