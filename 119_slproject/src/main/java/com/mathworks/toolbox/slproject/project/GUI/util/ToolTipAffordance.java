/*
 * Base for group-table affordances that give each row a tooltip in one column: getDisplayEffects
 * asks the subclass for each item's tooltip and pairs it with an optional colour style under the
 * column key.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

public abstract class ToolTipAffordance<T> implements Affordance<T> {

    private final String fColumnKey;

    public ToolTipAffordance(final String columnKey) {
        fColumnKey = columnKey;
    }

    public Map<T, DisplayEffects> getDisplayEffects(final List<T> list) {
        final Map<T, DisplayEffects> displayEffects = new HashMap<T, DisplayEffects>();

        for (final T t : list) {
            // Equal items in the list share one map key, so the last one's effects are kept.
            displayEffects.put(t, new DisplayEffects(fColumnKey, getToolTip(t), getColorStyle(t)));
        }
        return displayEffects;
    }


    protected abstract String getToolTip(final T t);


    /**
     * Returns null unless a subclass overrides it.
     */
    protected ColorStyle getColorStyle(final T t) {
        return null;
    }


    /**
     * No listener is stored, so no change notifications are sent from here.
     */
    public void addChangeListener(final ChangeListener listener) {
    }

    public void removeChangeListener(final ChangeListener listener) {
    }
}
