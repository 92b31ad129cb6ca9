/*
 * Puts a Swing combo box of named values in a panel and passes each user choice to a
 * FacetController. Each entry is a NamedWrapper: its name is what the box displays, through
 * toString, and its value is what reaches the controller. A selection event schedules setParameter
 * on an UpdateExecutor over the project executor, so the controller is updated off the event
 * thread with the selection read when the task runs.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public final class FilterComboBox<T> implements DisposableComponent {

    public static final String NAME = "In Project Filter Combo Box";
    /**
     * One executor per box; every selection task from this box is submitted through it.
     */
    private final UpdateExecutor fUpdateExecutor;

    private final FacetController<T> fFacetController;
    private final JComboBox<NamedWrapper<T>> fComboBox;
    private final JComponent fPanel;

    public FilterComboBox(FacetController<T> facetController, List<NamedWrapper<T>> listEntries) {
        fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

        fFacetController = facetController;
        fPanel = new MJPanel();
        fComboBox = new MJComboBox(listEntries);
        fComboBox.setName(NAME);
        fPanel.setLayout(new BorderLayout());
        // In the NORTH slot of a BorderLayout the box keeps its preferred height instead of
        // stretching to fill the panel.
        fPanel.add(fComboBox, BorderLayout.NORTH);

        addListeners();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public void dispose() {
    }

    private void addListeners() {
        fComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected value is read inside the task, not at event time, so the controller
                // receives whatever is selected when the task actually runs.
                fUpdateExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final T value = getSelectedValue();
                        fFacetController.setParameter(value, false);
                    }
                });
            }
        });
    }

    public T getSelectedValue() {
        // Gives the wrapped value of the selected entry, not its displayed name.
        return fComboBox.getItemAt(fComboBox.getSelectedIndex()).iValue;
    }

    /**
     * Wrapped values are compared with Objects.equals, so a null value can match a null entry. The
     * first matching index wins, and if nothing matches the selection stays as it was.
     */
    public void setSelectedValue(T selectedEntry) {
        // The combo box holds wrappers, so select the wrapper carrying the value
        for (int index = 0; index < fComboBox.getItemCount(); index++) {
            if (Objects.equals(fComboBox.getItemAt(index).iValue, selectedEntry)) {
                // Selecting by index goes through the combo box's normal selection path, so the
                // action listener fires and the controller is updated as for a user choice.
                fComboBox.setSelectedIndex(index);
                return;
            }
        }
    }

    /**
     * Pairs a value with its display text. The outer class reads the private iValue directly,
     * which nested-class access allows.
     */
    public static class NamedWrapper<T> {
        private final T iValue;
        private final String iName;

        public NamedWrapper(T value, String name) {
            iValue = value;
            iName = name;
        }

        @Override
        public String toString() {
            return iName;
        }
    }
}
