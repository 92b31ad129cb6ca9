/*
 * Toggle button that puts a filter into a shared container when selected and sets the container to
 * null when deselected. Each click asks the factory for a filter and remembers it. When the
 * container changes to any other filter, such as one set by another control, the button deselects
 * itself on the event thread.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering.widgets;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

public class ToggleFilterButton<T, S, E extends Exception> extends MJToggleButton {

    public ToggleFilterButton(FilterContainer<T, S, E> filterContainer,
                              final Filter<T, S, E> filter,
                              Icon icon)

    {
        // Wraps the fixed filter in a factory that returns the same instance every time, so the
        // identity check below matches it.
        this(filterContainer, new Factory<Filter<T, S, E>>() {
            @Override
            public Filter<T, S, E> create() {
                return filter;
            }
        }, icon);
    }

    public ToggleFilterButton(final FilterContainer<T, S, E> filterContainer,
                              final Factory<Filter<T, S, E>> filterFactory,
                              Icon icon)
    {
        super(icon);

        final AtomicReference<Filter<T, S, E>> currentFilter = new AtomicReference<Filter<T, S, E>>(null);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Filter<T, S, E> filter = filterFactory.create();
                currentFilter.set(filter);
                // The factory is still called on deselect, so the remembered filter stays current
                // while the container receives null.
                final Filter<T, S, E> filterToSet = isSelected() ? filter : null;
                filterContainer.setFilter(filterToSet);
            }
        });

        filterContainer.add(new FilterContainer.Listener() {

            @Override
            public void filterChanged() {
                // Because the comparison is by identity, deselecting leaves null in the container
                // but not in the reference, so this listener also schedules setSelected(false);
                // that call does nothing to a button that is already deselected.
                if (filterContainer.getFilter() != currentFilter.get()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setSelected(false);
                        }
                    });
                }
            }

        });
    }
}
