/*
 * Holds a graph layout and a set of change listeners, and passes change events from layouts
 * installed through setGraphLayout on to every registered listener. Any layout that cannot report
 * changes itself is wrapped in an ObservableCachingLayout, so the model can always attach its
 * single forwarding listener. Listeners live in a CopyOnWriteArrayList, so firing can iterate
 * safely while listeners are added or removed.
 */
package com.mathworks.toolbox.slproject.project.util.graph;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.util.Relaxer;
import edu.uci.ics.jung.visualization.VisualizationModel;
import edu.uci.ics.jung.visualization.layout.ObservableCachingLayout;
import edu.uci.ics.jung.visualization.util.ChangeEventSupport;

import java.awt.Dimension;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Simple implementation of <code>VisualizationModel</code>.
 */
public class SimpleVisualizationModel<V, E> implements VisualizationModel<V, E>
{
    private Layout<V, E> fLayout;
    private final Collection<ChangeListener> fListeners;
    private final ChangeListener fChangeListener;

    public SimpleVisualizationModel(Layout<V, E> layout) {
        this.fLayout = layout;
        this.fListeners = new CopyOnWriteArrayList<ChangeListener>();
        this.fChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireStateChanged();
            }
        };
    }



    public Relaxer getRelaxer() {
        return null;
    }

    public void setGraphLayout(Layout<V, E> layout) {
        setGraphLayout(layout, null);
    }

    public void  setGraphLayout(Layout<V, E> layout, Dimension d) {
        // Detach from the outgoing layout first; otherwise it would keep firing events into this
        // model after being replaced.
        if(fLayout instanceof ChangeEventSupport) {
            ((ChangeEventSupport)fLayout).removeChangeListener(fChangeListener);
        }
        if (layout instanceof ChangeEventSupport) {
            this.fLayout = layout;
        }
        else {
            this.fLayout = new ObservableCachingLayout<V, E>(layout);
        }
        ((ChangeEventSupport)fLayout).addChangeListener(fChangeListener);
        // The given size is applied only when the layout has none yet; through the one-argument
        // overload d is null.
        if (fLayout.getSize() == null) {
            fLayout.setSize(d);
        }
        fireStateChanged();
    }

    public Layout<V, E> getGraphLayout() {
        return fLayout;
    }

    public void addChangeListener(ChangeListener l) {
        fListeners.add(l);
    }
    public void removeChangeListener(ChangeListener l) {
        fListeners.remove(l);
    }
    public ChangeListener[] getChangeListeners() {
        return fListeners.toArray(new ChangeListener[fListeners.size()]);
    }
    public void fireStateChanged() {
        for(ChangeListener l : fListeners) {
            // Each listener receives its own ChangeEvent whose source is this model, not the
            // layout.
            l.stateChanged(new ChangeEvent(this));
        }
    }
}
