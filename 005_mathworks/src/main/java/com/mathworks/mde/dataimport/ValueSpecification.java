/*
 * Carries which cell of a named variable a preview is for, and builds a text key from the name,
 * row and column.
 */
package com.mathworks.mde.dataimport;

//ValueSpecification:
// a class for passing state information about a variable preview

class ValueSpecification
{
    private String fVariableName;
    private int    fRow;
    private int    fColumn;

    ValueSpecification(String variableName, int row, int column)
    {
        fVariableName = variableName;
        fRow = row;
        fColumn = column;
    } 

    String getVariableName() { return fVariableName; }
    int    getRow()          { return fRow; }
    int    getColumn()       { return fColumn; }

    String getHashtableKey()
    {
        // For variable x at row 2, column 3 the key is x(2,3).
        return getVariableName() + "(" + getRow() + "," + getColumn() + ")";         
    }
}
