package com.mathworks.widgets.datatransfer;

/**
 * Names a variable, or a part of it, for copy and paste: the variable's name and the engine
 * expression that gives the part (e.g. a selection of it).
 */
public class VariableIdentifier {

    private final String fVariable;
    private final String fExpression;
    private final int fFlags;

    public VariableIdentifier(String variable, String expression, int flags) {
        fVariable = variable;
        fExpression = expression;
        fFlags = flags;
    }

    public String getVariable() {
        return fVariable;
    }

    public String getExpression() {
        return fExpression;
    }
}
