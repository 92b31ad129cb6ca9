/*
 * Records a match inside a block diagram by its block path string, which serves unchanged both as
 * the highlighting target and as the displayed location.
 */
package com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util;

public class SimulinkBlockDiagramMatchLocation implements MatchLocation<String>{
    
    private final String fBlockPath;

    public SimulinkBlockDiagramMatchLocation(final String blockPath){
        this.fBlockPath = blockPath;
    }

    @Override
    public String getLocationForHighlighting(){
        return fBlockPath;
    }

    @Override
    public String getLocationForDisplay(){
        return fBlockPath;
    }

}
