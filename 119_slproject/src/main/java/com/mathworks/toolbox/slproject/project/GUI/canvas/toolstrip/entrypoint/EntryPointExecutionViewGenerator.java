/*
 * Turns the project's toolstrip-suitable entry points into grouped, ordered calls on an
 * EntryPointExecutionView. The constructor filters once and keeps that snapshot, so later project
 * changes need a new generator. generateView sorts entry points into buckets by group display
 * name, then calls init. It passes the group named by NullEntryPointGroup first, then the
 * remaining groups in string order with their members sorted by name.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.NullEntryPointGroup;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryPointExecutionViewGenerator {

    private final Collection<EntryPoint> fEntryPoints;

    public EntryPointExecutionViewGenerator(ProjectManager projectManager) throws ProjectException {
        fEntryPoints = new ToolStripEntryPointFilter(projectManager).getSuitableEntryPoints();
    }

    public void generateView(EntryPointExecutionView view) {
        add(fEntryPoints, view);
    }

    private static void add(Collection<EntryPoint> entryPoints, EntryPointExecutionView view) {
        // The map is a HashMap, so its key order means nothing; ordering comes only from the sorts
        // below.
        Map<String, Collection<EntryPoint>> groupMap = groupEntryPoints(entryPoints);

        // sort returns a new list, so the remove below changes only that list and not the map's
        // key set.
        Collection<String> groups = sort(groupMap.keySet());

        String lastGroup = new NullEntryPointGroup().getName();
        // Example: keys {Tests, Build, N}, where N is the NullEntryPointGroup name, give init,
        // add(N), add(Build), add(Tests). String order is case-sensitive, so Zeta would come
        // before alpha.
        groups.remove(lastGroup);


        view.init();
        // This group's members are passed unsorted, in grouping order. If no entry point's display
        // name equals this name, the lookup yields null and view.add receives null.
        view.add(lastGroup, groupMap.get(lastGroup));

        for (String group : groups) {
            view.add(group, sortEntryPoints(groupMap.get(group)));
        }
    }

    private static Collection<EntryPoint> sortEntryPoints(Collection<EntryPoint> entryPoints) {
        List<EntryPoint> list = new ArrayList<>(entryPoints);
        Collections.sort(list, new Comparator<EntryPoint>() {
            @Override
            public int compare(EntryPoint ep1, EntryPoint ep2) {
                // Case-sensitive name order; working on a copy leaves the caller's collection
                // untouched.
                return ep1.getName().compareTo(ep2.getName());
            }
        });
        return list;
    }

    private static Map<String, Collection<EntryPoint>> groupEntryPoints(Collection<EntryPoint> entryPoints) {
        Map<String, Collection<EntryPoint>> groupMap = new HashMap<>();
        for (EntryPoint entryPoint : entryPoints) {
            // Keys are display names, so distinct groups with equal names merge, and entry points
            // with no group share the resource-string name.
            Collection<EntryPoint> shortcutsInGroup = groupMap.get(getGroupDisplayName(entryPoint));
            if (shortcutsInGroup == null) {
                shortcutsInGroup = new ArrayList<>();
            }

            shortcutsInGroup.add(entryPoint);
            // The put stores a newly created list; for an existing list it replaces the entry with
            // the same list.
            groupMap.put(getGroupDisplayName(entryPoint), shortcutsInGroup);
        }
        return groupMap;
    }

    private static Collection<String> sort(Collection<String> oneCollection) {
        List<String> returnCollection = new ArrayList<>(oneCollection);
        Collections.sort(returnCollection);
        return returnCollection;
    }

    /**
     * A null group maps to the localized no-group resource string; otherwise the group's own name
     * is used.
     */
    public static String getGroupDisplayName(EntryPoint shortcut) {
        String groupName;
        EntryPointGroup shortcutGroup = shortcut.getGroup();

        if (shortcutGroup == null) {
            groupName = SlProjectResources.getString("Tab.SimulinkProjectShortcuts.NoGroupName");
        } else {
            groupName = shortcutGroup.getName();
        }

        return groupName;
    }
}
