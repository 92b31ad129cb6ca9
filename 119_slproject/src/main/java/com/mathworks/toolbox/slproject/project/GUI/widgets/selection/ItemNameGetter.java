/*
 * Supplies the display name a selector shows for each item.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.selection;

public interface ItemNameGetter<T>
{
    public String getName(T item);
}
