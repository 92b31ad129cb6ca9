/*
 * Holds a template string and returns copies in which every occurrence of a tag is replaced with a
 * string, int or double value. Matching ignores case unless the two-argument constructor turns
 * that off. The stored string never changes.
 */
package com.mathworks.toolbox.simulink.preferences;

public class TaggedString
{
    private String fString = null;
    /**
     * The one-argument constructor leaves this as true, so tags match in any case.
     */
    private boolean fCaseInsensitive = true;

    public TaggedString(String s)
    {
        if (s == null)
        {
            fString = null;
        }
        else
        {
            fString = new String(s);
        }
    }

    public TaggedString(String s, boolean insensitive)
    {
        if (s == null)
        {
            fString = null;
        }
        else
        {
            fString = new String(s);
        }
        fCaseInsensitive = insensitive;
    }

    // accessor method returns only the value of the internal tagged string.
    public String toString()
    {
        return fString;
    }

    public String replaceTag(String oldstring, String newstring)
    {

        // A null template gives null. Callers read that as "no command to run".
        if (fString == null)
        {
            return null;
        }

        String s = new String(fString);
        String mys;
        String mytag;
        
        if (fCaseInsensitive)
        {
            // The match is found in a lowercased copy, and the edit is applied to the real string.
            // This keeps the case of the text around the tag.
            mys = s.toLowerCase();
            mytag = oldstring.toLowerCase();            
        }
        else
        {
            mys = s;
            mytag = oldstring;
        }

        int index = mys.lastIndexOf(mytag);
        while (index != -1)
        {
            // Both copies are edited at the same index, so their positions stay aligned. For
            // example, "a %<STRING> b" with tag "%<string>" and value "x" finds index 2 and gives
            // "a x b".
            s = s.substring(0, index) + newstring + s.substring(index + mytag.length(), s.length());
            mys = mys.substring(0, index) + newstring + mys.substring(index + mytag.length(), mys.length());
            // The search starts again from the end after each replacement, until no tag is left.
            index = mys.lastIndexOf(mytag);
        }
        return s;
    }

    public String replaceTag(String oldstring, int newvalue)
    {
        return replaceTag(oldstring, Integer.toString(newvalue));
    }

    public String replaceTag(String oldstring, double newvalue)
    {
        return replaceTag(oldstring, Double.toString(newvalue));
    }
}
