package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * Rule indicating replacement of non numeric columns
 * 
 */
public class NonNumericReplacementRule extends WorksheetReplacementRule {

    public static RuleType getRuleType(){
        return RuleType.REPLACE;
    }

    // Constructor from super class
    public NonNumericReplacementRule(WorksheetRule rule){
        super(rule);
    }
    
    // Constructor from super class
    public NonNumericReplacementRule(){
        super();
    }

    /**
     * Returns a copy of this rule
     */
    @Override
    public Object clone(){
        // The copy constructor carries over the replacement state.
        return new NonNumericReplacementRule(this);
    }

    /**
     * Returns the summary comment
     */
    @Override
    public String getSummaryComment() {
        // Double.toString writes whole numbers with a decimal, so a replacement value of 0 appears
        // as "0.0".
        return ImportToolUtils.getResourceString("codeGen.nonnumreplacesummary") + 
                " " + Double.toString(getReplacementNumber());
    }

    /**
     * Generates MATLAB code to replace the selected the non numeric cells with the
     * selected replacement value
     * @param allRules All the rules needed for import
     * @param codeGen code gen object to put all the genearted code
     */
    @Override
    public void generateMatlabCode(List<WorksheetRule> allRules,
                                   GeneratedCode codeGen) {
        
        codeGen.addCode("\n%% ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.replacecolnonnumericrows"));
        codeGen.addCode(" ");
        codeGen.addCode(Double.toString(fReplacementNumber));
        codeGen.addCode("\n");
        
        generateCodeForReplacement(allRules, codeGen, codeGen.getRawCellArray(),
                fReplacementNumber, "CodeGen.replacenonnumcomment");

        // Add the date replacements
        // We replace the non-numeric cells with NaN 
        // We only do this if it is a supported format (ie a Date as a number)
        boolean onlyDatesAndTimes = WorksheetRule.isRuleFollowedByDateRule(allRules, this);
        // Date cells are set to NaN only when dates are output as Excel numbers. For datetime
        // output, this step is skipped.
        if (onlyDatesAndTimes && codeGen.isNumericDatetime()) {
            generateCodeForReplacement(allRules, codeGen, codeGen.getDateArray(), 
                    Double.NaN, "CodeGen.replacedatecomment");
        }

    }

    /**
     * This method appends the code to a code generator object which performs non numeric
     * replacement.
     * @param allRules
     *          All the rules needed for import
     * @param codeGen
     *          The code gen object
     * @param replacementVarName
     *          Matlab variable name to perform the replacements on
     * @param value
     *          The number to replace non numeric values with
     * @param commentID
     *          The comment to give context to this part of code gen
     */
    private void generateCodeForReplacement(List<WorksheetRule> allRules,
                                            GeneratedCode codeGen,
                                            String replacementVarName, double value,
                                            String commentID){

        // For a datetimes, excel can provide non-numeric dates if they
        // are not in a valid custom format. These are provided as strings
        // e.g. "abcde" 
        // The best we can do for these is replace them with NaN
        // 
        // For general numbers, these nonnumerics could contain
        // e123 0 / 0 1/ 0 0xab, Inf, -Inf etc
        // We replace the non-numeric cells with the replacement value then.
        
        // e.g. X1 = cellfun(@(x) (~isnumeric(x) && ~islogical(x)) || isnan(x), raw);
        codeGen.addCode(codeGen.getReplacementIndex());
        String cellSearch;
        
        // If NaN conversion has not run, NaN cells are not searched for. Otherwise, existing NaN
        // cells are also given the replacement value.
        if (WorksheetRule.rulesNeedNaNConvert(allRules)) {
            // NaN replacement was not run, Do NOT search for NaN values
            cellSearch = " = cellfun(@(x) ~isnumeric(x) && ~islogical(x),";
        } else {
            cellSearch = " = cellfun(@(x) (~isnumeric(x) && ~islogical(x)) || isnan(x),";
        }
        
        codeGen.addCode(cellSearch);
        codeGen.addCode(replacementVarName);
        
        codeGen.addCode("); % ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcell"));
        codeGen.addCode("\n");
        //e.g. raw(X1) = {NaN}; 
        codeGen.addCode(replacementVarName);
        codeGen.addCode("(");
        codeGen.addCode(codeGen.getReplacementIndex());
        codeGen.addCode(") = {");
        // Double.toString would write "Infinity", which MATLAB does not parse, so infinite values
        // go through formatDouble instead. NaN prints as "NaN", which MATLAB accepts.
        if(Double.isInfinite(value)){
            //e.g. raw(X1) = {Inf};
            String infinityNumber = 
                WorksheetCellRenderer.formatDouble(value);
            codeGen.addCode(infinityNumber);
        } else {
            codeGen.addCode(Double.toString(value));
        }
        codeGen.addCode("}; % ");
        codeGen.addCode(ImportToolUtils.getResourceString(commentID));
        codeGen.addCode("\n");
    }
    
    /**
     * @return The name of the function 
     */
    @Override
    public String getApplyFcn() {
        StringBuilder fcnName = new StringBuilder();
        fcnName.append(AbstractSpreadsheetPath);
        fcnName.append(".");
        fcnName.append("nonNumericReplaceFcn");
        return fcnName.toString();
    }

    /**
     * @return a string representation of the rule. 
     */
    @Override
    public String toString(){
        return ImportToolUtils.getResourceString("RuleType.nonnumeric");
    }
}
