package com.mathworks.widgets.grouptable;

/**
 * Interface for a save/load type definition for persisting the state of a table
 */
public interface TableConfigurationSerializer<T>
{
    /**
     * Saves state of the table.
     */
    void save(GroupingTableConfiguration<T> configuration);

    /**
     * Restores the state of a table.
     */
    void load(GroupingTableConfiguration<T> configuration);
}
