/*
 * Builds a text search widget for file trees. Each search string that the SimpleTextFilter passes
 * to the factory below becomes a FileNameFilter for the given FilterContainer.
 */
package com.mathworks.toolbox.shared.computils.trees;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.filters.FileNameFilter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.widgets.filtering.widgets.SimpleTextFilter;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

import javax.swing.JComponent;

public class TreeFilterWidget<S, E extends Exception> implements ComponentBuilder {

    private final SimpleTextFilter<File, S, E> fSimpleTextFilter;

    public TreeFilterWidget(FilterContainer<File, S, E> filterContainer) {
        fSimpleTextFilter = new SimpleTextFilter<File, S, E>(
                filterContainer,
                new SimpleTextFilter.TextFilterFactory<File, S, E>() {

                    public Filter<File, S, E> create(String searchString) {
                        return new FileNameFilter<S, E>(searchString);
                    }
                });
    }

    /**
     * The widget holds no component of its own and returns the one built by the SimpleTextFilter.
     */
    public JComponent getComponent() {
        return fSimpleTextFilter.getComponent();
    }

}
