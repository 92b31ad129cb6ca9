/*
 * Supplies the Swing component of a SimpleTextFilter bound to the given filter container, whose
 * factory turns the entered text into a FileNameFilter over File values.
 */
package com.mathworks.toolbox.cmlinkutils.trees;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileNameFilter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.SimpleTextFilter;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

import javax.swing.JComponent;

/**
 *
 * Wrapper around {@link SimpleTextFilter}, which creates text
 * based file name filters.
 *
 */
public class TreeFilterWidget<S,E extends Exception> implements ComponentBuilder {

    private final SimpleTextFilter<File,S,E> fSimpleTextFilter;

    public TreeFilterWidget(FilterContainer<File,S,E> container){

        // The factory maps a filter text to a new FileNameFilter; SimpleTextFilter decides when it
        // is called and what it does with the result.
        fSimpleTextFilter = new SimpleTextFilter<>(container, new SimpleTextFilter.TextFilterFactory<File, S, E>() {
            @Override
            public Filter<File, S, E> create(String text) {
                return new FileNameFilter<>(text);
            }
        });

    }

    @Override
    public JComponent getComponent() {

        return fSimpleTextFilter.getComponent();

    }

}
