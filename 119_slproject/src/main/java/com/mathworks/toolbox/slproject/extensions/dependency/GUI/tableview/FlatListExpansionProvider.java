/*
 * Supplies expansion contexts for a grouping table that treat every item as a leaf, so the table
 * shows a flat list.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

import javax.swing.Icon;

/**
 * A {@link com.mathworks.widgets.grouptable.ExpansionProvider} which creates "contexts"
 * that are never expandable.
 *
 * @param <T> The data type to expand.
 */
class FlatListExpansionProvider<T> implements ExpansionProvider<T>
{
    /**
     * The context returns rootData as both its item and its child placeholder, reports no
     * children, finishes any child request at once with nothing delivered, and ignores listeners,
     * close and refresh.
     */
    public ExpansionContext<T> openContext(final T rootData)
    {
        return new ExpansionContext<T>()
        {
            public T getItem() { return rootData; }
            public T createChildPlaceholder() { return rootData; }
            public Icon getOpenIcon(T o) { return null; }
            public boolean hasChildren() { return false; }
            public void getChildrenAsynchronously(AsyncReceiver<T> asyncReceiver) { asyncReceiver.finished(); }
            public void addListener(ExpansionChangeListener<T> expansionChangeListener) { }
            public void removeListener(ExpansionChangeListener<T> expansionChangeListener) { }
            public void close() { }
            public void refresh() { }
        };
    }
}
