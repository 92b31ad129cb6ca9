package com.mathworks.toolbox.shared.computils.string;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A tokenizer tool for string processing.
 */
public class Tokenizer {
    
    //The private string content being tokenized (split into chunks)
    private final String fString;
    

    public Tokenizer(final String string) {
        fString = string;
    }
    
    /**
     * Splits a string into chunks
     * 
     * @param regex - The delimiter character separating the chunks
     * @return the chunks in order
     */ 
    public Collection<String> tokenize(final char regex) {
        // Every delimiter splits, so "a\n\nb" gives "a", "", "b" and "a\n" gives "a", "". An empty
        // string gives one empty chunk. The result is never empty.
        Collection<String> mself = new ArrayList<>();

        String s = fString;
        while (true) {
            int markerIndex = s.indexOf(regex);
            if (markerIndex == -1) {
                mself.add(s);
                break;
            } else if (s.length() == markerIndex) {
                s = s.substring(0, markerIndex - 1);
            } else {
                String subSequence = s.substring(0, markerIndex);
                s = s.substring(markerIndex + 1);
                mself.add(subSequence);
            }
        }

        return mself;
    }
}
