/*
 * Receives the item chosen in a selector, which is null for an empty entry.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.selection;

public interface SingleSelectionListener<T>
{
    public void itemSelected(T item);
}
