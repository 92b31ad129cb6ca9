/*
 * Returns names never handed out before by this instance. The first request for a root returns the
 * root unchanged, and later requests append 0, 1 and so on, giving x, then x0, then x1.
 */
package com.mathworks.toolbox.cmlinkutils.string;

import java.util.HashSet;
import java.util.Set;

public class UniqueStringGenerator
{
    private final Set<String> fRegisteredStrings = new HashSet<String>();

    public String transform( String nameRoot)
    {
        String toReturn = nameRoot;
        int suffixCount = 0;
        while(fRegisteredStrings.contains(toReturn))
        {
            toReturn = nameRoot + suffixCount++;
        }

        fRegisteredStrings.add(toReturn);
        return toReturn;
    }
}
