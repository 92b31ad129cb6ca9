package com.mathworks.widgets.datatransfer;

/**
 * <p>SimpleVariableDefinition.java</p>
 * 
 * <p>This very simple class defines a data holder object for storing
 * data for a MATLAB engine transferable data set.</p>
 * 
 * <p>Variable Data</p>
 * <ol>
 *  <li>fVariable: String variable holding the variable name.
 *  <li>fExpression: String variable holding the variable expression.</li>
 * </ol>
 * 
 * <p>Data<p>
 * <ol>
 * <li>fLiteral: String variable holding the assignment 
 *               literal (i.e.,
 *               variable_name = 3.00000 )
 * </ol>
 *
 */

public class SimpleVariableDefinition {
    
    //Variable Information
    private String fVariable = null;
    private String fExpression = null;
    private String fLiteral = null;

    
    /**
     * All three strings are stored as given; none is checked for null.
     */
    public SimpleVariableDefinition(final String variable,
            final String expression,
            final String literal) {
        
        super();
        
        //Assemble Variable Information        
        fVariable = variable;
        fExpression = expression;
        fLiteral = literal;
    }

    
    /**
     * Returns the variable/name portion of the data element.
     */
    public String getVariable() {
        return fVariable;
    }
    
    
    /**
     * Returns the variable expression associated with the data element.
     */
    public String getExpression() {
        return fExpression;
    }
    
    
    /**
     * Returns a string literal used to recreate the data contained in this data element.
     */
    public String getLiteral() {
        return fLiteral;
    }

   
    /**
     * Sets the string literal used to recreate the data contained in this data element.
     * 
     * @param literal the new literal
     */
    protected void setLiteral(final String literal) {
        // Only the literal can change after construction; the variable and the expression are
        // assigned only in the constructor.
        fLiteral = literal;
    }
       
}
// end SimpleVariableDefinition
