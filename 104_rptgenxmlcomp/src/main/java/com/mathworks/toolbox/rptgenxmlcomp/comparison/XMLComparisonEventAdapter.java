/*
 * Implements every XMLComparisonEventListener callback as an empty method, so a listener can
 * extend it and override only the events it cares about.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

/**
 * Simple convenience adapter for the {@link XMLComparisonEventListener} interface.
 *
 */
public class XMLComparisonEventAdapter implements XMLComparisonEventListener {
    @Override
    public void comparisonFinished() {
    }

    @Override
    public void comparisonStarted() {
    }

    @Override
    public void fatalError(final XMLComparisonException e) {
    }

    @Override
    public void filteringFinished() {
    }

    @Override
    public void filteringStarted() {
    }
}
