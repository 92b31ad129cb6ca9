/*
 * Keeps an ordered list of tool bar keys and a map from each key to the registrant that supplies
 * its label, info and configuration. The list fixes the order of keys, the map answers lookups,
 * and unregister removes a key from both.
 */
package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DTToolBarRegistry
{
    public void register(String toolBarKey, Registrant registrant)
    {
        // Re-registering a key keeps its place in the order but replaces its registrant.
        if (!fKeyList.contains(toolBarKey)) {
            fKeyList.add(toolBarKey);
        }
        fRegistrantMap.put(toolBarKey, registrant);
    }

    public void register(String toolBarKey, Registrant registrant, int index)
    {
        if (!fKeyList.contains(toolBarKey)) {
            // Only a new key is inserted at index, which must lie between 0 and the list size or
            // List.add throws; an existing key keeps its position.
            fKeyList.add(index, toolBarKey);
        }
        fRegistrantMap.put(toolBarKey, registrant);
    }

    public void unregister(String toolBarKey)
    {
        fKeyList.remove(toolBarKey);
        fRegistrantMap.remove(toolBarKey);
    }

    public boolean isRegistered(String toolBarKey)
    {
        // A key counts as registered exactly when it has a registrant in the map.
        return fRegistrantMap.get(toolBarKey) != null;
    }

    public List<String> getKeys()
    {
        // Read-only view of the live list, so later registrations show through it.
        return Collections.unmodifiableList(fKeyList);
    }

    public String getLabel(String toolBarKey)
    {
        Registrant registrant = fRegistrantMap.get(toolBarKey);
        return registrant == null ? null : registrant.getToolBarLabel(toolBarKey);
    }

    public DTToolBarInfo getToolBarInfo(String toolBarKey)
    {
        Registrant registrant = fRegistrantMap.get(toolBarKey);
        DTToolBarInfo result = null;
        if (registrant != null) {
            result = registrant.getToolBarInfo(toolBarKey);
        }
        if (result != null) {
            // The returned tool set is made immutable before any caller gets it.
            result.getToolSet().setImmutable();
        }
        return result;
    }

    public DTToolBarConfiguration getToolBarConfiguration(String toolBarKey)
    {
        Registrant registrant = fRegistrantMap.get(toolBarKey);
        return registrant == null ? null : registrant.getToolBarConfiguration(toolBarKey);
    }

    public Registrant getRegistrant(String toolBarKey)
    {
        return fRegistrantMap.get(toolBarKey);
    }

    public static interface Registrant
    {
        String getToolBarLabel(String toolBarKey);

        DTToolBarInfo getToolBarInfo(String toolBarKey);

        DTToolBarConfiguration getToolBarConfiguration(String toolBarKey);

        void updateToolBars(String toolBarKey, DTToolBarConfiguration config);
    }

    private List<String> fKeyList;
    private HashMap<String, Registrant> fRegistrantMap;

    public DTToolBarRegistry()
    {
        fKeyList = new ArrayList<>();
        fRegistrantMap = new HashMap<>();
    }
}
