package com.mathworks.widgets.toolbars;

import com.mathworks.matlab.api.toolbars.ToolBarBuilder;
import com.mathworks.matlab.api.toolbars.ToolBarGroupID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Default implementation. The {@link ToolBarGroupID}-related functionality and ordering is
 * implemented using a {@link LinkedHashMap}.
 */
public class DefaultToolBarBuilder<T> implements ToolBarBuilder<T> {
    /**
     * Keys keep the constructor's order because this is a LinkedHashMap. Each value is the live
     * list for its group, and add and addToFront change it in place.
     */
    private final Map<ToolBarGroupID, List<T>> fGroupMap;
    
    /**
     * Constructor.
     * @param groupIDs to sort the tool bar items by. Order of this list
     *  is the order the groups will display in the tool bar, and must not be null.
     */
    public DefaultToolBarBuilder(ToolBarGroupID... groupIDs) {
        // Arrays.asList keeps the argument order. With no arguments the builder has no groups, and
        // every add then fails.
        this (Arrays.asList(groupIDs));
    }
    
    
    /**
     * Constructor.
     * @param groupIDs to sort the tool bar items by. Order of this list
     *  is the order the groups will display in the tool bar, and must not be null.
     */
    public DefaultToolBarBuilder(List<? extends ToolBarGroupID> groupIDs) {
        Validate.notNull(groupIDs, "groupIDs cannot be null");
        fGroupMap = new LinkedHashMap<ToolBarGroupID, List<T>>();
        // Initialize the map so the given IDs retain their ordering and usability.
        for (ToolBarGroupID id : groupIDs) {
            // A repeated ID only replaces its empty list and keeps its first position, so each
            // group appears once.
            fGroupMap.put(id, new ArrayList<T>());
        }
    }
    
    
    /**
     * Add the given item(s) to the end of the given group.
     * @param groupID to group given item with, must not be null.
     *  Must be one of the {@link ToolBarGroupID}s given in the constructor!
     * @param item to add to the tool bar, {@code null} values will be in the list.
     */
    public void add(ToolBarGroupID groupID, T... item) {
        List<T> items = getItems(groupID);
        // Items keep their argument order, and null items are stored as given.
        items.addAll(Arrays.asList(item));
    }

    
    /**
     * Add the given item(s) to the front of the given group.
     * @param groupID to group given item with, must not be null.
     *  Must be one of the {@link ToolBarGroupID}s given in the constructor!
     * @param item to add to the tool bar, {@code null} values will be in the list.
     */
    public void addToFront(ToolBarGroupID groupID, T... item) {
        List<T> items = getItems(groupID);
        // The whole batch goes in front as one block in argument order: adding (a, b) to [c] gives
        // [a, b, c].
        items.addAll(0, Arrays.asList(item));
    }
    

    /**
     * @return items in order according to their {@link ToolBarGroupID}
     *  (grouping in the order given in the constructor), and in the order
     *  inserted in the {@link #add(ToolBarGroupID, Object...)} methods.
     *  No separators will be in the list.
     */
    public List<T> getItems() {
        List<T> items = new ArrayList<T>();
        
        // Groups are visited in constructor order, and an empty group adds nothing.
        for (ToolBarGroupID key : fGroupMap.keySet()) {
            List<T> toAdd = fGroupMap.get(key);
            items.addAll(toAdd);
        }
        return items;
    }
    
    /**
     * Adds separator keys in between non-empty groups of tool bar items.
     * @return items of all non-empty {@link ToolBarGroupID} values, with a
     *  separator key between consecutive groups.
     */
    public List<String> getSeparatedItems() {
        List<String> items = new ArrayList<String>();
        
        for (ToolBarGroupID key : fGroupMap.keySet()) {
            List<T> toAdd = fGroupMap.get(key);
            if (!toAdd.isEmpty()) {
                // A separator goes only before a non-empty group that follows earlier items. So
                // there is never a leading, trailing or doubled separator: groups [a], [], [b]
                // give [a, sep, b].
                if (!items.isEmpty()) {
                    items.add("Tool Bar Separator Key");
                }
                items.addAll((List<String>)toAdd);
            }
        }
        
        return items;
    }
    
    /**
     * Allows access to the list stored in the map.
     * @return list from the map, doesn't copy!
     */
    private List<T> getItems(ToolBarGroupID groupID) {
        List<T> items = fGroupMap.get(groupID);
        // A null ID, or one not given to the constructor, fails here with IllegalArgumentException
        // rather than a NullPointerException later.
        Validate.notNull(items, "Group " + groupID + " is not in this builder's list");
        return items;
    }
}
