package com.mathworks.html;

/**
 * How find in page matches its text.
 */
public enum FindOption {
    MATCH_CASE,
    WHOLE_WORDS,
    SEARCH_BACKWARDS
}
