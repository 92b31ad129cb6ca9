/*
 * Stub find adapter: find returns 0 for every string, and findNext and clearSearch do nothing.
 */
package com.mathworks.toolbox.coder.app;

/**
 * <p>Stub implementation of the {@link FindAdapter} API.</p>
 */
public final class CoderFindAdapter implements FindAdapter {
    private final CoderApp fApp;

    public CoderFindAdapter(CoderApp app) {
        fApp = app;
    }

    /**
     * Searches nothing; the string is ignored.
     */
    @Override
    public int find(String aString) {
        return 0;
    }

    @Override
    public void findNext() {
    }

    @Override
    public void clearSearch() {
    }
}
