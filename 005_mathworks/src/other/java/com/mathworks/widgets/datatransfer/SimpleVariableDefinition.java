/*
 * Holds a variable name, an expression and a literal that are set at construction and have no
 * setters, so they stay fixed; MLDataFlavor joins the literals into its string form.
 */
package com.mathworks.widgets.datatransfer;

public class SimpleVariableDefinition {
    private String fVariable = null;
    private String fExpression = null;
    private String fLiteral = null;

    public SimpleVariableDefinition(String var, String expr, String lit) {
        fVariable = var;
        fExpression = expr;
        fLiteral = lit;
    }

    public String getVariable() {
        return fVariable;
    }

    public String getExpression() {
        return fExpression;
    }

    public String getLiteral() {
        return fLiteral;
    }
}
