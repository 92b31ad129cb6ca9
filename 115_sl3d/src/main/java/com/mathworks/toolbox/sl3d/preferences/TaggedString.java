package com.mathworks.toolbox.sl3d.preferences;

/**
 * Wrapper class around a String that allows performing text 
 * token substitutions using simple functions
 *
 */
class TaggedString {

    /* Internal String storage */
    private String fString = null;
    /**
     * Tag matching ignores case unless the two-argument constructor turns it off.
     */
    private boolean fCaseInsensitive = true;

    /**
     * Creates a TaggedString from a regular String, maintaing
     * a copy of the original
     *
     * @param str Desired tag string
     */
    public TaggedString(String str) {
        fString = (str == null) ? null : new String(str);
    }

    /**
     * Creates a TaggedString from a regular String, maintaing
     * a copy of the original
     *
     * @param str Desired tag string
     * @param caseInsensitive should the stringtag search be case insensitive 
     */
    public TaggedString(String str, boolean caseInsensitive) {
        fString = (str == null) ? null : new String(str);
        fCaseInsensitive = caseInsensitive;
    }

    /**
     * @return String
     */
    public String toString() {
        return fString;
    }

    /**
     * Replaces a token string in the base string with a new
     * token. For example:
     *
     * String newTag = TaggedString("blah_%<TAG>_blah"); 
     *
     * newTag = newTag.replaceTag("%<TAG>","mytag"); ->blah_mytag_blah
     *
     * @param tagString token string to replace
     * @param newTag    new replacement token
     * @return New string with replacements
     */
    public String replaceTag(String tagString,String newTag){
        // A null template yields null, which callers treat as "no command".
        if (fString == null){
            return null;
        }

        // Works on a copy, so fString is never changed and replaceTag can be called repeatedly
        // with different values.
        String mStrCopy = new String(fString);
        String chkStr;
        String tagSearch;

        // Matching runs on a lowercased copy, while the replacement is applied to the original
        // text. Text outside the tags keeps its case.
        if (fCaseInsensitive) {
            chkStr = mStrCopy.toLowerCase();
            tagSearch = tagString.toLowerCase();
        } else {
            chkStr = mStrCopy;
            tagSearch = tagString;
        }

        int lastIndex;

        /* replace every instance of the tag string with the new tag in the string */
        while (((lastIndex  = chkStr.lastIndexOf(tagSearch)) != -1))  {
            mStrCopy = mStrCopy.substring(0,lastIndex) + newTag + 
                    mStrCopy.substring((lastIndex+tagSearch.length()), mStrCopy.length()); 
            chkStr = chkStr.substring(0,lastIndex);
        }

        return mStrCopy;
    }

    /**
     * Autocasting of integers to Strings
     *
     * @param tagString token string to replace
     * @param newTag    new replacement token
     * @return New string with replacements
     */
    public String replaceTag(String tagString,int newTag) {
        // For example, 42 becomes "42".
        return replaceTag(tagString,Integer.toString(newTag));
    }

    /**
     * Autocasting of doubles to Strings
     *
     * @param tagString token string to replace
     * @param newTag    new replacement token
     * @return New string with replacements
     */
    public String replaceTag(String tagString,double newTag) {
        // Double.toString output is inserted as is. For example, 2.5 gives "2.5", and 1e7 gives
        // "1.0E7".
        return replaceTag(tagString,Double.toString(newTag));
    }
}
