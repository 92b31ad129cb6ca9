/*
 * Keeps selection exclusive across a group of file set views. Each added view gets a listener that
 * clears all the other views once that view has a selected file, then notifies the group's change
 * listeners. The select methods try the views in the order they were added and clear every view
 * except the first one that accepts. The getters return the first non-null selection in that same
 * order.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.fixedpoint.FunctionSelector;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.util.MulticastChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileSetViewGroup implements FunctionSelector {
    private final List<FileSetView> fPanels;
    /**
     * Kept so that remove can detach exactly the listener that add attached.
     */
    private final Map<FileSetView, SelectionListener> fChangeListenerMap;
    private final MulticastChangeListener fSelectionListeners;

    public FileSetViewGroup() {
        fPanels = new ArrayList<FileSetView>();
        fChangeListenerMap = new HashMap<FileSetView, SelectionListener>();
        fSelectionListeners = new MulticastChangeListener();
    }

    public void add(final FileSetView panel) {
        fPanels.add(panel);

        SelectionListener listener = new SelectionListener() {
            @Override
            public void selectionChanged(SelectionEvent event) {

                //  when a selection is made, clear the others
                if (panel.getSelectedFile() != null) {
                    for (FileSetView other : fPanels) {
                        if (!other.equals(panel)) {
                            other.clearSelection();
                        }
                    }
                }
                fSelectionListeners.stateChanged(new ChangeEvent(FileSetViewGroup.this));
            }
        };

        panel.addSelectionListener(listener);
        fChangeListenerMap.put(panel, listener);
    }

    public void remove(FileSetView panel) {
        fPanels.remove(panel);
        SelectionListener listener = fChangeListenerMap.remove(panel);
        panel.removeSelectionListener(listener);
    }

    @Override
    public void select(Function function) {
        // Which views accept a function or a file is decided by the MultiViewUtils policy.
        select(function, new MultiViewUtils.FunctionSelectionPolicy());
    }

    public void select(File file) {
        select(file, new MultiViewUtils.FileSelectionPolicy());
    }

    /**
     * Example: with three views where only the second accepts, the first view is cleared, the
     * second keeps its selection and the third is cleared. If no view accepts, all of them are
     * cleared.
     */
    private <T> void select(T object, MultiViewUtils.SelectionPolicy<T> selectionPolicy) {
        boolean selected = false;
        for (FileSetView panel : fPanels) {
            if (!selected) {
                selected = selectionPolicy.select(panel, object);
                if (!selected) {
                    panel.clearSelection();
                }
            } else {
                panel.clearSelection();
            }
        }
    }

    public void addSelectionListener(ChangeListener listener) {
        fSelectionListeners.addChangeListener(listener);
    }

    public void removeChangeListeners(ChangeListener listener) {
        fSelectionListeners.removeChangeListener(listener);
    }

    public File getSelectedFile() {
        // Returns the selection of the first view, in add order, that has one, or null when none
        // does.
        for (FileSetView panel : fPanels) {
            File file = panel.getSelectedFile();
            if (file != null) {
                return file;
            }
        }
        return null;
    }

    public Function getSelectedFunction() {
        for (FileSetView panel : fPanels) {
            Function function = panel.getSelectedFunction();
            if (function != null) {
                return function;
            }
        }
        return null;
    }
}
