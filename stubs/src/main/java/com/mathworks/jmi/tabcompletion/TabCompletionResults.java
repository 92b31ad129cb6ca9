package com.mathworks.jmi.tabcompletion;

import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the host's tab completion library (com.mathworks.jmi.tabcompletion): the
 * completions the engine gave for a partial word.
 */
public class TabCompletionResults {
    private final List<String> fStrings;

    TabCompletionResults(List<String> strings) {
        fStrings = Collections.unmodifiableList(strings);
    }

    public List<String> getStrings() {
        return fStrings;
    }
}
