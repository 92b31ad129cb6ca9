/*
 * Records a loadsave match whose highlight indices come from the first case-insensitive, literal
 * occurrence of the match string in the line.
 */
package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

/**
 * Represents Simulink loadsave data from a search
 */
public class SimulinkLoadsaveMatch extends AbstractSearchDataMatch {
    
    public SimulinkLoadsaveMatch(final String matchString, final String line){
        // If the string never occurs, both indices stay 0.
        super(matchString, line, SearchStringUtil.compileRegexPattern(matchString).matcher(line));
    }

}
