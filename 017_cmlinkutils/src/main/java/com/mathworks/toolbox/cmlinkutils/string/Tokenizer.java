/*
 * Splits the stored string at each occurrence of one delimiter character and returns the pieces in
 * order, including the text after the last delimiter. For example "a\n\nb" gives [a, "", b],
 * "ab\n" gives [ab, ""], and a string without the delimiter gives a one-element list.
 */
package com.mathworks.toolbox.cmlinkutils.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Tokenizer
{
    private final String fString;

    public Tokenizer(String string)
    {
        fString = string;
    }

    public Collection<String> tokenize(char delimeter)
    {
        List<String> toReturn = new ArrayList<String>();

        int index;
        String remainder = fString;
        while( (index = remainder.indexOf(delimeter)) != -1 )
        {
            // Check for a terminal delimeter.
            if(remainder.length() == index)
            {
                remainder = remainder.substring(0, index - 1);
                continue;
            }
            String subString = remainder.substring(0, index);
            remainder = remainder.substring(index + 1);
            toReturn.add(subString);
        }

        toReturn.add(remainder);

        return toReturn;
    }
}
