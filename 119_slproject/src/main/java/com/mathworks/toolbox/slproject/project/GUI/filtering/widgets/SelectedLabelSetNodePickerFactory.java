/*
 * Holds a committed set of selected labels and creates pickers that each edit a private copy of
 * it. A picker starts from the set as it was when the picker was created and applies select and
 * unselect calls to its copy. On finished() it replaces the committed set and tells every
 * listener. Copy-on-write lists let listeners and readers iterate while a picker commits.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Factory;

public class SelectedLabelSetNodePickerFactory implements Factory<NodePicker<Label>>
{
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    private final Collection<Label> fLabels = new CopyOnWriteArrayList<Label>();

    public void add(Listener aListener)
    {
        fListeners.add(aListener);
    }

    public Collection<Label> getSelectedLabels()
    {
        // Returns a copy, so callers cannot change the committed set.
        return new ArrayList<Label>(fLabels);
    }

    @Override
    public NodePicker<Label> create()
    {
        return new LabelPicker();
    }

    private void broadcastSelection(Collection<Label> aLabels)
    {
        for(Listener listener : fListeners)
        {
            // Each listener gets its own copy of the labels.
            listener.selectedLabelsChanged(new ArrayList<Label>(aLabels));
        }
    }

    public interface Listener
    {
        void selectedLabelsChanged(Collection<Label> aLabels);
    }

    private class LabelPicker implements NodePicker<Label>
    {
        private final Collection<Label> iLabels;

        private LabelPicker()
        {
            // The snapshot is taken at creation, so commits by other pickers after this point are
            // not seen.
            iLabels = new ArrayList<Label>(fLabels);
        }

        @Override
        public void select(Unique aItem)
        {
            // Only Label items are accepted, and another Unique type fails the cast. The list
            // keeps duplicates, so selecting an item twice adds it twice.
            iLabels.add((Label) aItem);
        }

        @Override
        public void unselect(Unique aItem)
        {
            iLabels.remove(aItem);
        }

        @Override
        public Class<Label> getSupportedType()
        {
            return Label.class;
        }

        @Override
        public void finished()
        {
            fLabels.clear();
            fLabels.addAll(iLabels);

            broadcastSelection(iLabels);
        }
    }
}
