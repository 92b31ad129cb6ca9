package com.mathworks.toolbox.optim;

/** 
 * OptimGUIGroup specifies the group name and an array of objects
 * of either problemPanelRows or optionKeys, specifying which rows/options
 * should be in this group.
 * 
 */


public class OptimGUIGroup {

    /**
     * Each constructor sets either optionKeys or problemPanelRows; the other stays null. The
     * arrays are stored as given, not copied.
     */
    String name;
    String optionKeys[];
    OptimGUIProblemWidgets.ProblemPanelRow problemPanelRows[];

    public OptimGUIGroup(String name,OptimGUIProblemWidgets.ProblemPanelRow rows[]){
        this.name=name;
        this.problemPanelRows=rows;
    }
    public OptimGUIGroup(String name,String keys[]) {
        this.name=name;
        this.optionKeys=keys;
    }
    public String getName(){
        return name;
    }
    public String[] getOptionKeys(){
        return optionKeys;
    }
    public OptimGUIProblemWidgets.ProblemPanelRow[] getProblemPanelRows(){
        return problemPanelRows;
    }
}
