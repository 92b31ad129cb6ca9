package com.mathworks.mwswing;

/**
 * A file filter given as a description and wildcard patterns such as "*.mat", as the platform's
 * file dialogs take them.
 */
public interface FilePatternFilter {
    String getDescription();

    String[] getPatterns();
}
