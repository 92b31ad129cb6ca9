package com.mathworks.widgets.grouptable;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A class that describes one of the groups that comprises a particular
 * {@link GroupingMode}. Essentially an aggregation of an icon, specifying
 * the group, along with a vector specifying all of the items that belong
 * to the group.
 */
public final class Group<T> {
    /**
     * Identity is the key alone: equals and hashCode ignore name, icon and items. A null key makes
     * both throw NullPointerException.
     */
    private final String fKey;
    private final String fName;
    private final Icon fIcon;
    private final List<T> fItems;

    public Group(final String argKey, final String argName) {
        this(argKey, argName, null);
    }

    public Group(final String argKey, final String argName, final Icon argIcon) {
        fIcon = argIcon;
        fKey = argKey;
        fName = argName;
        fItems = new Vector<T>();
    }

    public String toString() {
        return getName();
    }

    public void addItem(T argItem) {
        fItems.add(argItem);
    }

    public int size() {
        return fItems.size();
    }

    public Icon getIcon() {
        return fIcon;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public List<T> getItems() {
        // Returns a copy, so changes to it do not affect the group. Use addItem to add items.
        return new Vector<T>(fItems);
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    @Override
    public boolean equals(final Object x) {
        return x instanceof Group && fKey.equals(((Group) x).fKey);
    }
}
