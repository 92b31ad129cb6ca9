/*
 * Stores, as a global project preference under a fixed key, the collection of share extension
 * factory IDs that are hidden. A factory is hidden or shown by adding or removing its ID.
 */
package com.mathworks.toolbox.slproject.project.sharing;

import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;

import java.util.Collection;
import java.util.HashSet;

public class ShareExtensionHiddenPreference extends ProjectGlobalPreferenceManager {

    private static final String SHARING_KEY = "SimulinkProjectUISharing";

    public ShareExtensionHiddenPreference() {
        super(SHARING_KEY, getDefaults());
    }

    public boolean isHidden(InternalShareExtensionFactory factory) {
        return getStringCollection().contains(factory.getID());
    }

    public void show(InternalShareExtensionFactory factory) {
        // The stored IDs are copied into a HashSet before editing, and the whole collection is
        // written back. Duplicate IDs collapse, and showing a factory that was not hidden writes
        // back an unchanged set.
        Collection<String> hiddenCollection = new HashSet(getStringCollection());
        hiddenCollection.remove(factory.getID());
        setStringCollection(hiddenCollection);
    }

    public void hide(InternalShareExtensionFactory factory) {
        Collection<String> hiddenCollection = new HashSet(getStringCollection());
        hiddenCollection.add(factory.getID());
        setStringCollection(hiddenCollection);
    }

    private static String[] getDefaults() {
        return new String[] { "x" };
    }

}
