/*
 * Plain holder of per-selection state: a MATLAB variable name and a modified name, a row and
 * column, whether the column is selected, an attached text field, the previously selected item and
 * a button state. Each value is stored and returned unchanged by its setter and getter pair, with
 * no checks or derived values.
 */
package com.mathworks.toolbox.stats;

import javax.swing.JTextField;

public class ComboInfo {

    private String  matlabVarName;
    private String  modifiedName;
    private int     column;
    private int     row;
    private int     vectorSize   = -1;
    private boolean isColSelected;
    private double[]  values;
    private JTextField textField;
    private String previouslySelectedItem;
    /**
     * Starts false and stays so until setButtonState is called.
     */
    private boolean buttonState = false;

    public void setButtonState(boolean state) {
        buttonState =  state;
    }

    public boolean getButtonState() {
        return buttonState;
    }

    public void setTextField(JTextField tField) {
        textField = tField;
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setPrevious(String previous) {
        previouslySelectedItem = previous;
    }

    public String getPrevious() {
        return previouslySelectedItem;
    }

    public void setVarName(String var) {
        matlabVarName = var;
    }

    public String getVarName() {
        return matlabVarName;
    }

    public void setModifiedName(String name) {
        modifiedName = name;
    }

    public String getModifiedName() {
        return modifiedName;
    }

    public void setColumn(int colNum) {
        column = colNum;
    }

    public int getColumn() {
        return column;
    }

    public void setRow(int rowNum) {
        row = rowNum;
    }

    public int getRow() {
        return row;
    }

    public void setIsColumnSelected(boolean val) {
        isColSelected = val;
    }

    public boolean isColumnSelected() {
        return isColSelected;
    }

}
