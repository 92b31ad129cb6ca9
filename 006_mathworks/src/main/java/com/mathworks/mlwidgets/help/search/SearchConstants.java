/*
 * Holds a shared array of four common lowercase English words.
 */
package com.mathworks.mlwidgets.help.search;

public interface SearchConstants
{

    static final String[] COMMON_WORDS = {"a", "an", "of", "the"};

}
