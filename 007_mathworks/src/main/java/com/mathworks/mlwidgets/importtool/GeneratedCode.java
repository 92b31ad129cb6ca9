package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class to store all generated Matlab code
 * 
 */
public class GeneratedCode {
    
    /**
     * A stringbuilder used to keep the generated code - so that we have fast appending
     * strings.
     */
    private StringBuilder fCode = new StringBuilder();
    /**
     * A String storing the name used for the intermediate import data matrix. This is
     * the value after excluding large numeric blocks, exceptions and blanks
     */
    private String fIntermediateImportDataMatrix = "data";
    /**
     * The name used for the row index matrix. The name is stored here so that
     * fExclusionIndex is only incremented the first time getRowExclusionIndex is called.
     */
    private String fRowExclusionIndex = null;
    /**
     * The name used for the column index matrix. The name is stored here so that
     * fExclusionIndex is only incremented the first time getColumnExclusionIndex is
     * called.
     */
    private String fColumnExclusionIndex = null;

    /**
     * 
     * The name used for the column index matrix for exclusion of any datetime columns that 
     * have been turned to NaN
     */
    private String fDatetimeColumnExclusionIndex = null;
    /**
     * Name used for input/raw cell array
     */
    private String fRawCellArray = "raw";
    /**
     * Name used for the replacement matrix
     */
    private String fReplacementIndex = "R";
    /**
     * Name used for Split out Strings (String to vector/matrix of doubles or boolean)
     */
    private String fCellVectors;
    /**
     * A list of all used variable names, both placeholders and outputs, excluding 
     * variable names that are still available for use. We also pick and choose to expose
     * the used variable names. To let specific variable names to be exposed, call 
     * #addNewVariableName with the name.
     */
    private List<String> fUsedVariableNames = new ArrayList<String>();
    /**
     * A list of variableNames that are imported variables.
     */
    private List<String> fOutputVariableNames = new ArrayList<String>();
    /**
     * The character code of the next single-letter name used for row/column
     * exclusion index variables.
     */
    private int fExclusionIndex = (int)'I';
    /**
     * A flag to tells whether the '' and NaN blanks have been cleared from the cell data
     */
    private boolean fBlanksExcluded = false;

    /**
     * A flag describing how a date should be represented in code.
     */
    private DATE_FORMAT fDateFormat;

    /**
     * Enum describing the format that modified Matlab code should output
     * dates in.
     */
    protected static enum DATE_FORMAT {
        /**
         * A date should be outputted as "excel" numbers.
         */
        EXCEL_DATE,
        /**
         * A date should be outputted as a date type
         */
        MATLAB_DATETIME
    };

    /**
     * Retrieves the generated Matlab code stored.
     * 
     * @return 
     *          the Matlab code generated.
     */
    public String getCode(){
        return fCode.toString();
    }
    
    /**
     * Append the given code to the stored code.
     * 
     * @param aCode
     *          the Matlab snippet to be added to the stored code.
     */
    public void addCode(String aCode){
        fCode.append(aCode);
    }
    
    /**
     * Returns a new variable name that has not been used in this script.
     * Callers that want to exclude specific variable names from being allocated by this
     * call might opt to call the other variation of {@link #generateUnequalVarNames}
     * before calling this method. This in turn will add the names to the older variable
     * names list.
     * If the base var name has already been used in this script, then we will generate
     * what is the next variable name. The addition of the generated variable name will
     * be added to the list of generated variable names. Note that for efficiency
     * purposes, there will not be a check to indicate if the generated variable name has
     * then been used. 
     * 
     * @param aBaseVarName
     *          the base variable name upon which this method will generate a new truly
     *          new variable name.
     * @return 
     *          The generated variable name.
     */
    String createNewOutputVariableName(String aBaseVarName){
        //the newer variable names should be derived from the older variable names.
        String generatedVarName = generateUnequalVarNames(aBaseVarName, fUsedVariableNames);
        //we have also used the generated variable name.
        generatedVarName = generateUnequalVarNames(generatedVarName, fOutputVariableNames);
        // The second pass starts from the first pass's result, not from the base. With "x" already
        // used and "x1" already an output, the name becomes "x11". The result is not checked
        // against the used names again.
        addOutputVariableName(generatedVarName);
        return generatedVarName;
    }

    /**
     * Marks the given variable name as being already used by the import code.
     * Clients that wish to specifically optionally nominate variables names to be
     * excluded as being selected as new variable names may use this method.
     * 
     * @param aNewVarName
     *          the variable name that may have been used to intercept new variable names
     *          from being created re-using the same variable name
     */
    public void addNewVariableName(String aNewVarName){
        // The assert runs only when assertions are enabled. Otherwise an output name is accepted
        // here, and addClearCode still leaves it out of clearvars.
        assert !fOutputVariableNames.contains(aNewVarName);
        // The list keeps insertion order without duplicates, and that order is the order of the
        // names in the clearvars line.
        if(!fUsedVariableNames.contains(aNewVarName)){
            fUsedVariableNames.add(aNewVarName);
        }
    }

    /**
     * Store the name of the imported data matrix as freeformed by the user. This may of
     * course clash with the name of the default variable name.
     * 
     * @param aSelectedFormattedImportDataName
     *          the freeformed variable name of the data.
     */
    void setIntermediateImportDataMatrix(String aSelectedFormattedImportDataName) {
        fIntermediateImportDataMatrix = aSelectedFormattedImportDataName;
    }

    /**
     * Retrieves the name to be used to store the intermediate cell matrix
     * of data obtained from Matlab, excluding all row and column headers.
     */
    String getIntermediateImportDataMatrix() {
        // Every getter in this class registers the name as used each time it is called. Asking for
        // a name is enough to have it cleared by addClearCode, unless it is also an output.
        if(!fUsedVariableNames.contains(fIntermediateImportDataMatrix)){
            fUsedVariableNames.add(fIntermediateImportDataMatrix);
        }
        return fIntermediateImportDataMatrix;
    }

    /**
     * Store the name of the matrix storing the indices of the excluded rows of data.
     * This may of course clash with the name of the default variable name.
     * 
     * @param aUserSpecifiedRowExclusionMatrixVar 
     *          the freeformed variable name of the row index variable.
     */
    void setRowExclusionIndex(String aUserSpecifiedRowExclusionMatrixVar) {
        fRowExclusionIndex = aUserSpecifiedRowExclusionMatrixVar;
    }
    
    /**
     * Retrieves the name of the matrix storing the indices of the excluded rows of data.
     */
    String getRowExclusionIndex() {
        // The counter starts at 'I' and is shared by the row, column, datetime and next exclusion
        // names. Whichever is first asked for gets "I", the next gets "J", and so on, so the order
        // of the first calls fixes the letters.
        if(fRowExclusionIndex==null){
            //use the next single-letter name.
            fRowExclusionIndex =  Character.toString((char)fExclusionIndex++);
        }
        if(!fUsedVariableNames.contains(fRowExclusionIndex)){
            fUsedVariableNames.add(fRowExclusionIndex);
        }
        return fRowExclusionIndex;
    }

    void setReplacementIndex(String aUserSpecifiedReplacementMatrixVar){
        fReplacementIndex = aUserSpecifiedReplacementMatrixVar;
    }

    void setCellVectors(String aUserSpecifiedCellVectors) {
        fCellVectors = aUserSpecifiedCellVectors;
    }

    /**
     * This is true after a name has been set, or once getCellVectors has run, because that getter
     * stores its default.
     */
    boolean usesCellVectors(){
        return fCellVectors!=null;
    }
    
    String getCellVectors() {
        // The default is stored on first use, so later calls return the same name.
        if(fCellVectors==null){
            //use the default name.
            fCellVectors =  "stringVectors";
        }
        if(!fUsedVariableNames.contains(fCellVectors)){
            fUsedVariableNames.add(fCellVectors);
        }
        return fCellVectors;
    }

    String getReplacementIndex() {
        if(!fUsedVariableNames.contains(fReplacementIndex)){
            fUsedVariableNames.add(fReplacementIndex);
        }
        return fReplacementIndex;
    }

    /**
     * Gets the variable name used to hold the date info.
     * @return variable name used to hold the date info.
     */
    String getDateArray() {
        // The name "dates" is fixed and cannot be set from outside.
        String dateArrayName = "dates";
        if(!fUsedVariableNames.contains(dateArrayName)){
            fUsedVariableNames.add(dateArrayName);
        }
        return dateArrayName;
    }

    /**
     * Store the name of the matrix storing the indices of the excluded columns of data.
     * This may of course clash with the name of the default variable name.
     * 
     * @param aUserSpecifiedColExclusionMatrixVar 
     *          the freeformed variable name of the column index variable.
     */
    void setColumnExclusionIndex(String aUserSpecifiedColExclusionMatrixVar) {
        fColumnExclusionIndex = aUserSpecifiedColExclusionMatrixVar;
    }
    
    /**
     * Retrieves the name of the matrix storing the indices of the excluded columns of data.
     */
    String getColumnExclusionIndex() {
        // This draws from the same letter counter as getRowExclusionIndex, so the two never share
        // a letter unless one was set explicitly.
        if(fColumnExclusionIndex==null){
            //use the next single-letter name.
            fColumnExclusionIndex =  Character.toString((char)fExclusionIndex++);
        }
        if(!fUsedVariableNames.contains(fColumnExclusionIndex)){
            fUsedVariableNames.add(fColumnExclusionIndex);
        }
        return fColumnExclusionIndex;
    }

    String getDatetimeColumnExclusionIndex() {
        // The name is cached after the first call, so every caller in one script refers to the
        // same variable.
        if(fDatetimeColumnExclusionIndex==null){
            //use the next single-letter name.
            fDatetimeColumnExclusionIndex =  Character.toString((char)fExclusionIndex++);
        }
        if(!fUsedVariableNames.contains(fDatetimeColumnExclusionIndex)){
            fUsedVariableNames.add(fDatetimeColumnExclusionIndex);
        }
        return fDatetimeColumnExclusionIndex;
    }
    
    String getNextExclusionIndex() {
        // Unlike the other index getters, nothing is cached here. Each call takes a fresh letter
        // and advances the counter.
        String index = Character.toString((char)fExclusionIndex++);
        if (!fUsedVariableNames.contains(index)) {
            fUsedVariableNames.add(index);
        }
        return index;
    }
    
    /**
     * Store the name of the user friendly name of the raw cell array (the result from
     * xlsread with basic import mode.
     * This may of course clash with the name of the default variable name.
     * 
     * @param aUserSpecifiedRawCellArray 
     *          the freeformed variable name of the raw imported cell array variable.
     */
    void setRawCellArray(String aUserSpecifiedRawCellArray){
        fRawCellArray = aUserSpecifiedRawCellArray;
    }

    /**
     * Access the name of the raw cell array result
     */
    String getRawCellArray() {
        if(!fUsedVariableNames.contains(fRawCellArray)){
            fUsedVariableNames.add(fRawCellArray);
        }
        return fRawCellArray;
    }
    
    /**
     * Retrieves the string representing the block at the given loop
     * indices. The resultant variable name will be <varName><rowIndex>_<colIndex>.
     * 
     * @param aVarName
     *          the base (generated) name of the temporary variable to store the block.
     * @param aRowIndex
     *          the row index of the block being retrieved in this loop.
     * @param aColIndex
     *          the column index of the block being retrieved in this loop. 
     * @return 
     *          the string representing the block of numeric data at the indices.
     */
    String getBlockVariable(String aVarName, int aRowIndex, int aColIndex){
        // For example, ("X", 2, 3) gives "X2_3".
        String blockVarName = aVarName + Integer.toString(aRowIndex) + "_" + 
            Integer.toString(aColIndex);
        if(!fUsedVariableNames.contains(blockVarName)){
            fUsedVariableNames.add(blockVarName);
        }
        return blockVarName;
    }
    
    /**
     * Adds the given string to the list of generated output variable names.
     * 
     * @param aParsedVarName 
     *          the variable name to add to the list of output variable names.
     */
    void addOutputVariableName(String aParsedVarName){
        // Output names are kept once each. addClearCode and hasVariablesToClear use this list to
        // spare names from clearvars.
        if(!fOutputVariableNames.contains(aParsedVarName)){
            fOutputVariableNames.add(aParsedVarName);
        }
    }


    /**
     * Adds a Matlab comment line, denoted by the '%' character.
     * 
     * @param aMatlabCommentLine
     *          the comment line to be added. 
     */
    void addCommentLine(String aMatlabCommentLine) {
        // The argument is a resource key, not literal text. The comment always starts on a new
        // line.
        addCode("\n% ");
        addCode(ImportToolUtils.getResourceString(aMatlabCommentLine));
    }
    
    /**
     * Generates a name that is guaranteed not to equal to items in 'avoidThese'
     * by appending a number to the end of given name. 
     * @param aBaseVarName 
     *          the name to be used to generate the variable name.
     * @param avoidTheseString 
     *          a string of other names to avoid.
     * @return baseVarName if it is unique, otherwise a new number appended base name.
     */
    String generateUnequalVarNames(String aBaseVarName, String[] avoidTheseString){
        // Only the given names are avoided here, not fUsedVariableNames, but the result is still
        // recorded as used.
        List<String> avoidThese = Arrays.asList(avoidTheseString);
        String tempName = generateUnequalVarNames(aBaseVarName, avoidThese);
        if(!fUsedVariableNames.contains(tempName)){
            fUsedVariableNames.add(tempName);
        }
        return tempName;
    }
    
    /**
     * This method clears out all variables excluding the list of output variables.
     */
    void addClearCode(){
        // This emits nothing when no non-output names remain, so a bare "clearvars" is never
        // written. For example, used [raw, I, data] with outputs [data] gives "clearvars raw I;".
        // No leading newline is added.
        if(fUsedVariableNames.isEmpty()){
            return;
        }
        List<String> varsToClear = new ArrayList<String>(fUsedVariableNames);
        varsToClear.removeAll(fOutputVariableNames);
        if(varsToClear.isEmpty()){
            return;
        }
        StringBuilder clearCode = new StringBuilder();
        clearCode.append("clearvars ");
        // The last name is written after the loop so that no trailing space comes before the ';'.
        for(int varIndex=0; varIndex<varsToClear.size()-1; varIndex++){
            clearCode.append(varsToClear.get(varIndex));
            clearCode.append(" ");
        }
        clearCode.append(varsToClear.get(varsToClear.size()-1));
        clearCode.append(";");
        addCode(clearCode.toString());
    }
    
    /**
     * Checks to see if there are any variables (excluding output variables) to clear once
     * the import process is complete.
     * 
     */
    boolean hasVariablesToClear(){
        // This applies the same filtering as addClearCode, so it returns true exactly when
        // addClearCode would emit code.
        if(fUsedVariableNames.isEmpty()){
            return false;
        }
        List<String> varsToClear = new ArrayList<String>(fUsedVariableNames);
        varsToClear.removeAll(fOutputVariableNames);
        if(varsToClear.isEmpty()){
            return false;
        }
        return true;
    }
    
    /**
     * Utility method that generates a new variable name that is not expected to equal
     * existing variables (as defined by the avoidThese list AND equal to the baseVarName.
     * @param baseVarName 
     *          base name for generated variable.
     * @param avoidThese 
     *          a list of other names to avoid.
     * @return tempName 
     *          Generated name that is not equal to avoidThese AND baseVarName.
     */
    private static String generateUnequalVarNames(String baseVarName, List<String> avoidThese){
        String tempName = baseVarName;
        // A null or empty list returns the base name unchanged.
        if (avoidThese == null || avoidThese.isEmpty()) {
            return tempName;
        }
        //Check each var in avoidThese. If it equals the temp name, generate
        //a new temp name.
        int i = 1;
        
        // Suffixes replace each other rather than pile up. For base "x" and avoid {"x","x1"}, the
        // result is "x2". The loop ends because the list is finite.
        while(avoidThese.contains(tempName)){
            tempName = baseVarName + Integer.toString(i++);
        }
        
        return tempName;
    }

    /**
     * This method creates a matlab integer based array using the following rules:
     * <li/> returns an empty string if aPositiveIntList is of length 0,
     * <li/> if aPositiveIntList has one element, returns the element as a string.
     * <li/> if aPositiveIntList has more than one element, returns an array of the int
     * (using the above rule) and enclosing the values in matlab array notation.
     * 
     * @param aPositiveIntList
     *          the array of int values where we will generate the int array out of.
     * @param offset
     *          the value added to each element of the array.
     * @return 
     *          the string format of the array of int values.
     */
    static String createMatlabIntegerArrayString(List<Integer> aPositiveIntList, int offset){
        // With offset 1: [] gives "", [4] gives "5" without brackets, and [0,2] gives "[1,3]".
        if(aPositiveIntList.isEmpty()){
            return "";
        } else if(aPositiveIntList.size()==1){
            return Integer.toString(aPositiveIntList.get(0) + offset);
        } else {
            StringBuilder result = new StringBuilder("[");
            for(int i=0; i<aPositiveIntList.size()-1; i++){
                result.append(aPositiveIntList.get(i)+offset);
                result.append(",");
            }
            result.append(aPositiveIntList.get(aPositiveIntList.size()-1)+offset);
            result.append("]");
            return result.toString();
        }
    }

    /**
     * Is the date expected to be outputted in Excel Date format
     * (as opposed to a MATLAB_DATETIME)
     * 
     * @return true if date is Excel numeric, false for MATLAB_DATETIME.
     */
    boolean isNumericDatetime() {
        // Any other value, including a null format passed to the constructor, is treated as
        // datetime output.
        return fDateFormat==DATE_FORMAT.EXCEL_DATE;
    }

    
    
    /**
     * This constructor specifies that date should be Excel Date format 
     */
    public GeneratedCode(){
        this(DATE_FORMAT.EXCEL_DATE);
    }
    /**
     * This constructor specifies the following:-
     *   - If dates are expected to be outputted in Excel Date format or MATLAB DATETIME.
     *
     * @param dateFormat
     *          input DATE_FORMAT
     */
    public GeneratedCode(DATE_FORMAT dateFormat){
        this.fDateFormat = dateFormat;
    }

    /**
     * Sets if blanks have been excluded during the import process.
     * 
     * @param isBlanksExcluded
     *          true if the blanks (and NaNs) values have been removed from the numeric
     *          matrix. False if these blanks are to remain.
     */
    public void setBlanksExcluded(boolean isBlanksExcluded) {
        fBlanksExcluded = isBlanksExcluded;
    }
    /**
     * Returns if the ''and Nan strings have been excluded from being considered as
     * valid cell content data.
     */
    public boolean isBlanksExcluded(){
        return fBlanksExcluded;
    }

}
