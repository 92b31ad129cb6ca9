package com.mathworks.toolbox.optim;

/** 
 * FunctionHandle holds information (label text, function name, 
 * parameters) for a Function Handle that OptimGUIOptionWidgets uses.
 * 
 * 
 */
public class FunctionHandle {

    /**
     * Label shown for this choice in the solver choice combo box.
     */
    private String choiceLabel;
    private String functionName;
    /**
     * Stays null when the two-argument constructor is used, so callers must check for null rather
     * than for an empty array.
     */
    public CooperativeWidget[] parameters = null;

    
    /**
     * Constructor for creating FunctionHandle without extra parameters
     * @param ChoiceLabel
     * @param FunctionName
     */
    public FunctionHandle(String ChoiceLabel, String FunctionName){
        setChoiceLabel(ChoiceLabel);
        setFunctionName(FunctionName);
    }

    /**
     * FunctionHandle Constructor for types with one parameter
     * @param ChoiceLabel
     * @param FunctionName
     * @param param1
     */
    public FunctionHandle(String ChoiceLabel,String FunctionName,
                          CooperativeWidget param1){
        this(ChoiceLabel,FunctionName);
        // The delegated constructor leaves parameters null; this replaces it with a one-element
        // array.
        parameters = new CooperativeWidget[]{param1};
    }

    /**
     * FunctionHandle Constructor for setting up types with two parameters
     * @param ChoiceLabel
     * @param FunctionName
     * @param param1
     * @param param2
     */
    
    public FunctionHandle(String ChoiceLabel,String FunctionName,
                          CooperativeWidget param1, CooperativeWidget param2){
        this(ChoiceLabel,FunctionName);
        // Parameter order is kept as given: param1 at index 0, param2 at index 1.
        parameters = new CooperativeWidget[]{param1,param2};
    }


    /**
     * getter
     * @return choiceLabel
     */
    public String getChoiceLabel(){
        return choiceLabel;
    }

    /**
     * set label to be used in solver choice combo box
     * @param choiceLabel
     */
    public void setChoiceLabel(String choiceLabel) {
        this.choiceLabel = choiceLabel;
    }

    /**
     * getter
     * @return functionName
     */
    public String getFunctionName(){
        return functionName;
    }

    /**
     * Set function to use with the solver.
     * @param functionName
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

}
