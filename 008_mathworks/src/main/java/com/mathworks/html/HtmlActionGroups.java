/*
 * Ordered list of named action groups. Groups keep the order in which they were added, null groups
 * are ignored, and lookups scan from the front so the first matching name wins. Lookup by name
 * ignores case; removal does not.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.Action;

public class HtmlActionGroups {
    private final Collection<HtmlActionGroup> fActionGroups;

    public HtmlActionGroups() {
        this(null);
    }

    public HtmlActionGroups(final Collection<HtmlActionGroup> actionGroups) {
        // Copies the given collection, so the caller's collection is not shared.
        fActionGroups = new LinkedList<HtmlActionGroup>();
        if(actionGroups != null) {
            fActionGroups.addAll(actionGroups);
        }
    }

    public Collection<HtmlActionGroup> getAllGroups() {
        // Read-only view of the live list, so groups added later show up through it.
        return Collections.unmodifiableCollection(fActionGroups);
    }

    public Collection<String> getGroupNames() {
        final Collection<String> groupNames = new LinkedList<String>();
        for (HtmlActionGroup group : fActionGroups) {
            groupNames.add(group.getName());
        }
        return groupNames;
    }

    public Collection<Action> getAllActions() {
        final Collection<Action> allActions = new LinkedList<Action>();
        for (HtmlActionGroup group : fActionGroups) {
            allActions.addAll(group.getAllActions().values());
        }
        return allActions;
    }

    //
    // Method for the custom actions.
    //
    public HtmlActionGroup getCustomActionGroup(final String actionGroupName) {
        for (HtmlActionGroup actionGroup : fActionGroups) {
            // Case-insensitive, so "navactions" finds a group named "NavActions"; a null name
            // never matches.
            if (actionGroup.getName().equalsIgnoreCase(actionGroupName)) {
                return actionGroup;
            }
        }
        return null;
    }

    public void addCustomActionGroup(final HtmlActionGroup actionGroup) {
        if (actionGroup != null) {
            fActionGroups.add(actionGroup);
        }
    }

    public void addAllCustomActionGroups(final HtmlActionGroups actionGroups) {
        if (actionGroups == null) {
            return;
        }
        // Appends the other set's groups after the existing ones; duplicate names are kept, not
        // merged.
        fActionGroups.addAll(actionGroups.getAllGroups());
    }

    public void removeHtmlActionGroup(final String actionGroupName) {
        if (actionGroupName == null) {
            return;
        }
        for (HtmlActionGroup actionGroup : fActionGroups) {
            if (actionGroup.getName().equals(actionGroupName)) {
                // Removes only the first group with exactly that name; returning at once also
                // stops the loop right after the list is modified.
                fActionGroups.remove(actionGroup);
                return;
            }
        }

    }

}
