/*
 * Records a text-file match by its line number, which is returned boxed for highlighting and as a
 * decimal string for display, so 12 becomes "12".
 */
package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

public class TextFileMatchLocation implements MatchLocation<Integer>{
    
    private final int fLineNumber;

    public TextFileMatchLocation(final int lineNumber){
        this.fLineNumber = lineNumber;
    }

    @Override
    public Integer getLocationForHighlighting(){
        return fLineNumber;
    }

    @Override
    public String getLocationForDisplay(){
        return String.valueOf(fLineNumber);
    }

}
