package com.mathworks.mlwidgets.importtool;

import java.util.List;

/**
 * Rule to exclude non numeric columns.
 * 
 */
public class NonNumericColumnExcludeRule extends WorksheetRule {

    @Override
    public RuleType getType(){
        return RuleType.COLUMNEXCLUDE;
    }

    public static RuleType getRuleType(){
        return RuleType.COLUMNEXCLUDE;
    }

    /**
     * The rule holds no state of its own, so a new instance is an exact copy.
     */
    @Override
    public Object clone(){
        return new NonNumericColumnExcludeRule();
    }

    /**
     * Returns the summary comment
     * @return summary comment
     */
    @Override
    public String getSummaryComment() {
        return ImportToolUtils.getResourceString("codeGen.nonnumcolexcludesummary");
    }

    /**
     * Generates MATLAB code to exclude the selected the non numeric columns from the Data
     * variable
     * @param allRules All the rules needed for import
     * @param codeGen Generated code
     */
    @Override
    public void generateMatlabCode(List<WorksheetRule> allRules, GeneratedCode codeGen) {
        // check if the one of the following rule is set with date
        boolean onlyDatesAndTimes = WorksheetRule.isRuleFollowedByDateRule(allRules, this);
        codeGen.addCode("\n%% ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.excludecolnonnumeric"));
        codeGen.addCode("\n");
        //e.g. I = ~all(cellfun(@(x) isnumeric(x), raw),1);
        codeGen.addCode(codeGen.getColumnExclusionIndex());
        String colToRemove;
        
        // When NaN conversion is still pending, the isnan test is left out. Otherwise, columns
        // that hold NaN cells are also removed.
        if(WorksheetRule.rulesNeedNaNConvert(allRules)) {
            // do not search for NaN as NaN replace will not have been run
            colToRemove = " = ~all(cellfun(@(x) isnumeric(x) || islogical(x),";
        } else {
            colToRemove = " = ~all(cellfun(@(x) (isnumeric(x) || islogical(x)) && ~isnan(x),";
        }
        codeGen.addCode(colToRemove);
        codeGen.addCode(codeGen.getRawCellArray());
        // The "~all(...,1)" test works per column. A column is marked for removal if any cell in
        // it fails the test, so a column of [1; 'a'] is removed.
        codeGen.addCode("),1); % ");
        codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
        codeGen.addCode("\n");
        //e.g. raw(:,I) = [];
        codeGen.addCode(codeGen.getRawCellArray());
        codeGen.addCode("(:,");
        codeGen.addCode(codeGen.getColumnExclusionIndex());
        codeGen.addCode(") = [];\n");
        // The dates array is pruned using its own index, computed from the date values, not from
        // the raw-column index.
        if (onlyDatesAndTimes){
            if (codeGen.isNumericDatetime()) {
                //e.g. colToRemoveDates = ~all(cellfun(@(x) isnumeric(x) && ~isnan(x), dates),1); 
                codeGen.addCode(codeGen.getDatetimeColumnExclusionIndex());
                codeGen.addCode(" = ~all(cellfun(@(x) isnumeric(x) && ~isnan(x),");
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode("),1); % ");
                codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
                codeGen.addCode("\n");
                //e.g. dates(:,colToRemoveDates) = [];
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode("(:,");
                codeGen.addCode(codeGen.getDatetimeColumnExclusionIndex());
                codeGen.addCode(") = [];\n");
            } else {
                //e.g. X1 = cellfun(@(x) isnan(x.Hour), dates, 'UniformOutput', false);
                //e.g. colToRemoveDates = any([X1{:}]);
                //dates(:, colToRemoveDates) = [];
                String tempXVar = codeGen.getNextExclusionIndex();
                codeGen.addCode(tempXVar);
                codeGen.addCode(" = cellfun(@(x) isnan(x.Hour), ");
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode(", 'UniformOutput', false); % ");
                codeGen.addCode(ImportToolUtils.getResourceString("CodeGen.findnonnumcellcol"));
                codeGen.addCode("\n");
                codeGen.addCode(codeGen.getDatetimeColumnExclusionIndex());
                // "%n" writes the platform line separator, unlike the "\n" used elsewhere.
                codeGen.addCode(String.format(" = any([%1$s{:}]); %n", tempXVar));
                codeGen.addCode(codeGen.getDateArray());
                codeGen.addCode(String.format("(:,%1$s) = []; %n", codeGen.getDatetimeColumnExclusionIndex()));
            }
        }
    }

    /**
     * @return The name of the function 
     */
    @Override
    public String getApplyFcn() {
        StringBuilder fcnName = new StringBuilder();
        fcnName.append(AbstractSpreadsheetPath);
        fcnName.append(".");
        fcnName.append("excludeColumnFcn");
        return fcnName.toString();
    }

    @Override
    public String toString(){
        return ImportToolUtils.getResourceString("RuleType.nonnumericcells");
    }
}
