package com.mathworks.widgets.grouptable;

import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * An affordance specifies the effects associated with certain status conditions affecting items.  A table's {@link
 * GroupingTableConfiguration} can hold a list of affordances, all of which will be applied to the table.  For example,
 * affordances may be used to affect the foreground color and icon of rows that are flagged as missing or bad, or may
 * place 'delete' buttons on rows that are marked for deletion.
 *
 * @param <T> the item type
 * @see DisplayEffects
 * @see GroupingTableConfiguration#getAffordances()
 */
public interface Affordance<T>
{
    /**
     * Obtain the display effects for a list of items.
     *
     * @param items the items to process
     *
     * @return a non-exhaustive map of items to effects
     */
    Map<T, DisplayEffects> getDisplayEffects(List<T> items);

    /**
     * Adds a listener that will be notified any time the DisplayEffects will change.
     *
     * @param listener listener to be notified on changes.
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes a listener.
     * @param listener the ChangeListener to remove
     */
    void removeChangeListener(ChangeListener listener);
}
