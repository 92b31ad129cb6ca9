/*
 * Describes a datetime parsing rule built around one format string and an optional datetime
 * locale. The format is used for equality, hashing, the display name and the textscan specifier.
 * The rule is offered for every import target type except matrix, cell array and string array, and
 * it adds no prologue code.
 */
package com.mathworks.mlwidgets.importtool;

import java.util.List;

public class DateParsingRule extends ParseRule {
    
    private String fFormat;
    private String fDatetimeLocale = null;
    
    /**
     * Constructor for date parsing rule definition.
     * 
     * @param format
     *            Either a string with one or more datetime formatting characters
     *            OR one of the predefined strings, like ISO8601
     */
    public DateParsingRule (String format) {
        super();
        
        // Every date rule gets the same ID, so rules differ only in their format and locale.
        setID("datatypes.datetime"); //$NON-NLS-1$

        fFormat = format;
    }
    
    public String getFormat() {
        return fFormat;
    }
    
    public void setFormat(String format) {
        fFormat = format;
    }
    
    @Override
    public boolean equals(Object object) {
        // The cast below relies on this base check having already rejected objects that do not
        // match.
        if (!super.equals(object)) {
            return false;
        }
        
        DateParsingRule objAsDateRule = (DateParsingRule) object;
        
        // Only the format is compared; the datetime locale plays no part in equality.
        return objAsDateRule.getFormat().equals(this.getFormat());
    }
    
    /**
     * API override of the hashCode() method.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int PRIME = 13;
        
        int hashCode = super.hashCode();
        // A null format adds 0, so the hash is just the base hash; otherwise 13 times the format's
        // hash is added to it.
        hashCode += (null == fFormat ? 0 : PRIME * fFormat.hashCode());
        
        return hashCode;
    }

    @Override
    public SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType getColumnTargetType() {
        return SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType.TIME_ARRAY;
    }

    @Override
    public boolean isSupportedByTargetType(ImportClient.TargetType targetType) {
        // Any target type not excluded here, including ones added later, counts as supported.
        return  targetType != ImportClient.TargetType.MATRIX &&
                targetType != ImportClient.TargetType.CELLARRAY &&
                targetType != ImportClient.TargetType.STRINGARRAY
                ;
    }
    
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public String toString() {
        return fFormat;
    }

    @Override
    public String getName() {
        // For example, a format of "dd/MM/yyyy" gives the base name followed by "(dd/MM/yyyy)".
        return super.getName() + "(" + getFormat() + ")";
    }

    @Override
    public Object clone() {
        // The format and the datetime locale are copied.
        DateParsingRule rule = new DateParsingRule(fFormat);
        rule.setDatetimeLocale(fDatetimeLocale);
        return rule;
    }
    
    @Override
    public String getSummaryComment() {
        return "";
    }

    // DateParsingRules do not generate any prologue code.
    @Override
    public void generateMatlabCode(List<WorksheetRule> ruleList, GeneratedCode code) {
    }
    
    @Override
    public String getApplyFcn() {
        return "internal.matlab.importtool.TextFileImporter.parseDatetimeFcn";
    }

    @Override
    public String getStringApplyFcn() {
        return "internal.matlab.importtool.TextFileImporter.parseDatetimeFcnStrings";
    }

    @Override
    public String getDecimalSeparator() {
        return null;
    }

    @Override
    public void setDecimalSeparator(String value) {
    }

    @Override
    public String getTextscanFormat() {
        // The format goes inside textscan's datetime specifier, so "yyyy-MM-dd" becomes
        // "%{yyyy-MM-dd}D".
        return "%{"+fFormat+"}D";
    }

    public void setDatetimeLocale(String datetimeLocale) {
        this.fDatetimeLocale = datetimeLocale;        
    }

    public String getDatetimeLocale() {
        return this.fDatetimeLocale;        
    }
}
