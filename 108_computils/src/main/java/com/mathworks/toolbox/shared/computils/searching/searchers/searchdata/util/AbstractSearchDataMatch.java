package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

import com.mathworks.toolbox.shared.computils.util.UUIDGenerator;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Represents the information needed to display match results in a view, e.g. the search results
 * view
 */
public abstract class AbstractSearchDataMatch implements SearchDataMatch {
    
    /**
     * fStartIndex and fEndIndex are offsets into fLine, with the end exclusive.
     */
    protected final String fUUID;
    protected final String fLine;
    protected final String fMatchString;
    protected final int fStartIndex;
    protected final int fEndIndex;
    
    private static class DisplayedSearchDataMatch implements SearchDataMatch.DisplayedData {
        private final int fStartIndex;
        private final int fEndIndex;
        private final String fMatchStringInContext;
        
        private DisplayedSearchDataMatch(String matchStringInContext, int startIndex, int endIndex) {
            fStartIndex = startIndex;
            fEndIndex = endIndex;
            fMatchStringInContext = matchStringInContext;
        }

        @Override
        public int getStartIndex() {
            return fStartIndex;
        }

        @Override
        public int getEndIndex() {
            return fEndIndex;
        }

        @Override
        public String getMatchStringInContext() {
            return fMatchStringInContext;
        }
        
    }
    
    /**
     * Creates a search match data object
     *
     * @param line the string in which the match occurs
     * @param matchString the string matched
     * @param matchedPattern the resulting Matcher from a find()
     */
    protected AbstractSearchDataMatch(String matchString, String line, Matcher matchedPattern){
        // Newline and tab replacement keeps the length, so offsets found by the matcher on the raw
        // line still fit fLine.
        this.fLine = SearchStringUtil.replaceNewLineWithWhitespace(line);
        this.fMatchString = matchString;
        // Only the first occurrence is recorded. With no occurrence, the range is 0 to 0 and
        // nothing is highlighted.
        if(matchedPattern.find(0)){
            this.fStartIndex = matchedPattern.start();
            this.fEndIndex = matchedPattern.end();
        }else{
            this.fStartIndex = 0;
            this.fEndIndex = 0;
        }
        // A fresh UUID is made for each instance, so two matches with equal content still have
        // distinct identities.
        this.fUUID = UUIDGenerator.generateUUID();
    }

    /**
     * Creates a search match data object
     *
     * @param line the string in which the match occurs
     * @param matchString the string matched
     * @param startIndex the start of the match
     * @param endIndex the end of the match
     */
    protected AbstractSearchDataMatch(String line, String matchString, int startIndex, int endIndex){
        // Note that this constructor takes the line first, unlike the Matcher constructor, which
        // takes the match string first.
        this.fLine = SearchStringUtil.replaceNewLineWithWhitespace(line);
        this.fMatchString = matchString;
        this.fStartIndex = startIndex;
        this.fEndIndex = endIndex;
        this.fUUID = UUIDGenerator.generateUUID();
    }

    /**
     * Build the displayed text for a particular search match. We always want an indication of where the text
     * appears and an effort made to ensure that it falls within the width of the panel. In the case of the search
     * result strings being less than the width of the panel, the result needs to be right padded with whitespace
     * in order for the highlighter to work properly
     *
     * @param line The line containing the match to display
     * @param matchString the string matched
     * @param displayWidth the width of the UI element in which the match is displayed
     * @return the highlight indices as well as the match string in context
     */
    private DisplayedData buildDisplayedData(String line, String matchString, int displayWidth) {
        
        // When the match string is wider than the panel, the first displayWidth characters of the
        // match string are shown instead of the line, and highlighting starts at 0.
        if(matchString.length() > displayWidth) {
            // We truncate here, but we might as well just highlight the whole thing..
            return new DisplayedSearchDataMatch(
                    matchString.substring(0, displayWidth), 
                    0, 
                    Math.min(fEndIndex, displayWidth));
        } else if (line.length() < displayWidth) {
            // Right pad with whitespace
            return new DisplayedSearchDataMatch(StringUtils.rightPad(line, displayWidth), fStartIndex, fEndIndex);
        }
        
        // The match is centred in the window, and offset cannot be negative here. With width 40
        // and a 5-character match, offset 35 becomes 34, which leaves 17 characters to the left.
        int offset = displayWidth - matchString.length();
        
        // This is to handle a case where displayWidth - matchString.length() is an odd number
        if (offset%2 == 1) {
            offset--;
        }
        int offsetFromLeft = offset/2;
        
        int start = Math.max(fStartIndex - offsetFromLeft, 0);
        int end = start + displayWidth;
     
        String matchStringInContext;
        // This branch is only reached when line.length() is at least displayWidth, so shifting the
        // window to end at the line end keeps start non-negative.
        if (line.length() < end) {
            start = line.length() - displayWidth;
            matchStringInContext = line.substring(start, line.length());
        } else {
            matchStringInContext = line.substring(start, end);
        }
    
        // The indices are rebased to the window. If fStartIndex is 30 and start is 13, the
        // highlight begins at 17.
        return new DisplayedSearchDataMatch(
                matchStringInContext, 
                fStartIndex - start, 
                Math.min((fEndIndex - start), displayWidth));
    }
    
    @Override
    public DisplayedData getDataForDisplay(final int displayWidth) {
        // The display data is rebuilt on every call, so a change in panel width takes effect at
        // once.
        return buildDisplayedData(fLine, fMatchString, displayWidth);
    }

    @Override
    public String getUUID(){
        return this.fUUID;
    }
    

}
