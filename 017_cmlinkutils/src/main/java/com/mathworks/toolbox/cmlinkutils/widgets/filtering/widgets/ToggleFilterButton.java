/*
 * A toggle button that puts a filter on a shared FilterContainer while it is selected and clears
 * the container's filter when it is deselected. Each click asks a factory for a filter, and a
 * listener on the container deselects the button once the container holds any filter other than
 * the one this button produced last.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

public class ToggleFilterButton<T, S, E extends Exception> extends MJToggleButton {
    public ToggleFilterButton(final FilterContainer<T, S, E> container,
                              final Filter<T, S, E> f,
                              final Icon icon) {
        // Wraps the fixed filter in a factory that returns the same instance on every click, so
        // identity checks in the listener keep matching.
        this(
            container,
            new Factory<Filter<T, S, E>>() {
                @Override
                public Filter<T, S, E> create() {
                    return f;
                }
            },
            icon
        );
    }
   
    public ToggleFilterButton(final FilterContainer<T, S, E> filterContainer,
                              final Factory<Filter<T, S, E>> filterFactory,
                              final Icon icon) {
        super(icon);
        // Holds the filter from the most recent click, including a click that deselects, for the
        // identity comparison in the listener below.
        final AtomicReference<Filter<T, S, E>> currentFilter = new AtomicReference<Filter<T, S, E>>(null);
        // On each click create a new filter, and set it on the container if
        // the button is selected
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Filter<T, S, E> filter = filterFactory.create();
                currentFilter.set(filter);
                // Selected sets the new filter; deselected sets null, which the listener then sees
                // as foreign and answers with a harmless setSelected(false).
                filterContainer.setFilter(isSelected()? filter : null);
            }
        });
        // If another filter has been set that isn't specifically "our filter",
        // then unselect the toggle button.
        filterContainer.add(new FilterContainer.Listener() {
            @Override
            public void filterChanged() {
                // Compares by reference, not equals, so a factory that builds a new filter per
                // click only matches its own latest instance.
                if (filterContainer.getFilter() != currentFilter.get()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setSelected(false);
                        }
                    });
                }
            }
        });
    }
}
