package com.mathworks.toolbox.coder.app;

/**
 * Adapter interface for providing find/highlight
 * functionality in text components.
 */
public interface FindAdapter {

    /**
     * Returns the match count; FindPanel words 0 and 1 differently from larger counts.
     */
    int find(String search);

    void findNext();

    void clearSearch();
    
}
