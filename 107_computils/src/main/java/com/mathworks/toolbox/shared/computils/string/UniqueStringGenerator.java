/*
 * Returns strings unique among every string this instance has returned, by appending a counter.
 */
package com.mathworks.toolbox.shared.computils.string;

import java.util.HashSet;
import java.util.Set;

/**
 * Note that this class is not thread safe.
 */
public class UniqueStringGenerator {

    private final Set<String> fRegisteredStrings = new HashSet<String>();

    public String transform(final String string) {
        String uniqueString = string;
        int index = 0;
        while (fRegisteredStrings.contains(uniqueString)) {
            // The suffix is added to the original string and counts from 0: "a", "a", "a" yield
            // "a", "a0", "a1".
            uniqueString = string + (index++);
        }
        fRegisteredStrings.add(uniqueString);
        return uniqueString;
    }

}
