/*
 * Base for preference editors. It registers a listener with the item on construction, and each
 * change notification calls syncState on the Swing event thread: at once if already there, queued
 * otherwise. dispose removes that listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItemListener;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.SwingUtilities;

public abstract class PreferenceEditor<T> implements ComponentBuilder, Disposable {

    private final Runnable fOnChange = new Runnable() {
        @Override
        public void run() {
            syncState();
        }
    };
    private final PreferenceItemListener fPreferenceItemListener;
    private final PreferenceItem<T> fPreferenceItem;

    public PreferenceEditor(PreferenceItem<T> item) {
        fPreferenceItem = item;

        fPreferenceItemListener = new PreferenceItemListener() {
            @Override
            public void preferenceChanged() {
                if (SwingUtilities.isEventDispatchThread()) {
                    fOnChange.run();
                } else {
                    SwingUtilities.invokeLater(fOnChange);
                }
            }
        };

        item.add(fPreferenceItemListener);
    }

    /**
     * Subclasses copy the item's current value into their widget here.
     */
    protected abstract void syncState();

    @Override
    public void dispose() {
        fPreferenceItem.remove(fPreferenceItemListener);
    }
}
