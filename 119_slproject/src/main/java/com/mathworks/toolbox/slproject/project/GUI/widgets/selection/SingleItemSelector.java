/*
 * Shows a fixed set of items in a combo box, each wrapped in a container whose toString gives the
 * name from the supplied ItemNameGetter, with an optional leading entry labelled "none" that holds
 * a null item. A selection made by the user or through selectItem queues a task on the
 * ProjectExecutor. That task reads the current selection and passes it to every registered
 * listener. addListener and the dispatch synchronize on the selector, so listeners may be added
 * while dispatches are running.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.selection;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Log;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SingleItemSelector<T> implements ComponentBuilder
{
    /**
     * Entries in the same order as the combo box shows them; the empty entry, when present, is
     * first.
     */
    private final List<ItemContainer> fContainedItems = new ArrayList<>();
    private Collection<SingleSelectionListener<T>> fListeners;
    private JComboBox fComboBox;

    public SingleItemSelector(Iterable<T> items, ItemNameGetter<T> nameGetter, boolean includeEmptyItem)
    {
        if (includeEmptyItem) {
            fContainedItems.add(new EmptyItemContainer());
        }
        for (T item : items) {
            String name = nameGetter.getName(item);
            fContainedItems.add(new ItemContainer(item, name));
        }
        fComboBox = new MJComboBox(fContainedItems);
        handleSelectionEvents();
        fListeners = new ArrayList<SingleSelectionListener<T>>();
    }

    /**
     * Selects the first entry whose item equals the argument by Objects.equals, so null picks the
     * empty entry, and then queues a dispatch; an item not in the list changes nothing and
     * notifies nobody.
     */
    public void selectItem(T item)
    {
        for (ItemContainer i : fContainedItems) {
            if (Objects.equals(i.getItem(), item)) {
                fComboBox.setSelectedItem(i);
                comboBoxSelected();
                break;
            }
        }
    }

    public void setName(String name)
    {
        fComboBox.setName(name);
    }

    private void handleSelectionEvents()
    {
        fComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                comboBoxSelected();
            }
        });
    }

    /**
     * Unwraps the selected container; the empty entry yields null.
     */
    public T getSelectedItem()
    {
        ItemContainer idc = (ItemContainer)fComboBox.getSelectedItem();
        return idc.getItem();
    }

    /**
     * The selection is read when the queued task runs, not when this is called, so listeners see
     * whatever entry is selected at that moment.
     */
    private void comboBoxSelected()
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {

            @Override
            public void run()
            {
                dispatchSelectionEvent(getSelectedItem());
            }
        });
    }

    public synchronized void addListener(SingleSelectionListener<T> l)
    {
        fListeners.add(l);
    }

    /**
     * Each listener is called in turn; an exception from one is logged and the remaining listeners
     * are still notified.
     */
    private synchronized void dispatchSelectionEvent(T item)
    {
        for (SingleSelectionListener<T> l : fListeners) {
            try {
                l.itemSelected(item);
            }
            catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    public JComponent getComponent()
    {
        return fComboBox;
    }

    /**
     * The combo box renders entries through toString, so it displays fName while getItem returns
     * the wrapped value.
     */
    private class ItemContainer
    {
        private T fItem;
        private String fName;

        ItemContainer(T item, String name)
        {
            fItem = item;
            fName = name;
        }

        public T getItem() {
            return fItem;
        }

        @Override
        public String toString() {
            return fName;
        }
    }

    /**
     * The entry whose item is null, labelled with the localized "none" resource.
     */
    private class EmptyItemContainer extends ItemContainer
    {
        EmptyItemContainer() {
            super(null, SlProjectResources.getString("msg.none"));
        }
    }
}
