/*
 * Pairs a variable name with a row and column count, and builds a text key from them.
 */
package com.mathworks.mde.dataimport;

class ValueSpecification {
    private String fVariableName;
    private int fRow;
    private int fColumn;

    ValueSpecification( String variableName, int row, int col ) {
        fVariableName = variableName;
        fRow = row;
        fColumn = col;
    }

    String getVariableName() {
        return fVariableName;
    }

    int getRow() {
        return fRow;
    }

    int getColumn() {
        return fColumn;
    }

    /**
     * For example, name "x" with 3 and 4 gives "x(3,4)".
     */
    String getHashtableKey() {
        return getVariableName() + "(" + getRow() + "," + getColumn() + ")";
    }
}
