/*
 * Pairs the label shown in a choice list with a function name and up to two ordered parameter
 * widgets. With no widgets, parameters stays null, so readers must check it for null before
 * looping over it.
 */
package com.mathworks.toolbox.gads;

//class describing a function and an ordered list of its arguments
public  class FunctionHandle
{
    public String choiceLabel;
    public String functionName;
    public CooperativeWidget[] parameters = null;


    public FunctionHandle(String choiceLabel, String functionName)
    {
        this.choiceLabel = choiceLabel;
        this.functionName = functionName;
    }

    public FunctionHandle(String choiceLabel, String functionName, CooperativeWidget param)
    {
        this(choiceLabel, functionName);
        parameters = new CooperativeWidget[1];
        parameters[0] = param;
    }

    public FunctionHandle(String choiceLabel, String functionName, CooperativeWidget param1,
                          CooperativeWidget param2)
    {
        this(choiceLabel, functionName);
        parameters = new CooperativeWidget[2];
        parameters[0] = param1;
        parameters[1] = param2;
    }
}
