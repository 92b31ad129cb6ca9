package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.table.DynamicEnumWithState;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

 // ************************* Begin BlockProperty class ************
 
    /**
    Instances of this class are used to define and manipulate dialog box data
    for a particular block.  A BlockProperty object is defined by its
    name, an associated value, and (optionally) a label to be used in 
    descriptions of associated dialog boxes.<p>
    
    Stores the name/current value pair from the dialog, and specifies the
    dialog element to be used to input this property. <p>
    */
public class BlockProperty {
    
    public final static int  DEFAULT    = 0;
    public final static int  EDITBOX    = 1;
    public final static int  POPUP      = 2;
    public final static int  CHECKBOX   = 3;
    
    private Object  fValue = null;
    /**
     * The no-argument constructor gets EDITBOX; the four-argument constructor stores the type as
     * given, without checking it.
     */
    private int     fEditType = EDITBOX;
    private String  fName = "";
    private String  fLabel = null;
    public BlockProperty() {
    }
    
    public BlockProperty(String name, String label, Object value, int type) {
        fName = name;
        fValue = value;
        fLabel = label;
        fEditType = type;
    }
    
    /**
     * Only here is a "|"-separated POPUP string turned into a choice list; the constructor never
     * converts it.
     */
    public void setEditType(int type) { // default, editbox, popup, checkbox
        fEditType = type;
        checkForChoice();
    }
    
    public int getEditType() { // default, editbox, popup, checkbox
        return fEditType;
    }
    
    public void setLabel(String label) {
        fLabel = label;
    }
    
    /**
     * Without a label the name is used, and getName never returns null.
     */
    public String getLabel() {
        return ((fLabel != null) ? fLabel : getName());
    }
    
    public void setName(String name) {
        fName = name;
    }
    
    public String getName() {
        return ((fName != null) ? fName : "");
    }
    
    /**Set the BlockProperty's value to the specified Object.
    */
    public void setValue(Object value) {
        fValue = value;
    }
    
    public Object getValue() {
        return fValue;
    }

    /**
    Representation of this value as a String suitable for binding to the
    Matlab workspace and use in simulink dialog boxes.
    */
    public String getValueAsString() {
        // Booleans become "on" or "off", and a null value becomes the empty string.
        String result = "";
        if (fValue instanceof Boolean) {
            boolean bit = ((Boolean)fValue).booleanValue();
            result = (bit) ? "on" : "off";
            return result;
        }


        if (fValue instanceof Vector) { // String[]
            String temp = "{";
            Vector vect = (Vector)fValue;
            for (Enumeration elements = vect.elements(); elements.hasMoreElements(); ) {
                temp += elements.nextElement().toString() + "?";
            }
            temp = temp.substring(0, Math.max(1, temp.length() - 1)) + "}";
            result = temp;
            return result;
        }

        if (fValue instanceof double[]) { // vector

            double[] temp = (double[]) fValue;
            StringBuffer buffer = new StringBuffer(128); 
            // E.g. {1, 2} gives "[ 1.0,2.0]", with the trailing comma turned into "]". An empty
            // array gives "[]", because the space is replaced instead.
            buffer.append("[ ");
            for (int i = 0; i < temp.length; i++) {
                    buffer.append(temp[i] + ",");
            }
            buffer.setCharAt(buffer.length() - 1, ']');
            return buffer.toString();

        } 
        
        if (fValue instanceof double[][]) { // matrix

            double[][] temp = (double[][])fValue;
            StringBuffer buffer = new StringBuffer(256);
            buffer.append("[ ");
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < temp[i].length; j++) {
                    buffer.append(temp[i][j] + ",");
                }
                // Each row's last comma becomes ";", then the final ";" becomes "]": {{1,2},{3,4}}
                // gives "[ 1.0,2.0;3.0,4.0]".
                buffer.setCharAt(buffer.length() - 1, ';');
            }
            buffer.setCharAt(buffer.length() - 1, ']');
            return buffer.toString();
         }

        if (fValue != null) {
            result = fValue.toString();
        }
        return result;
    }
    
    private void checkForChoice() {
        // Only a POPUP String containing "|" is converted. "a|b|c" gives three entries, and
        // StringTokenizer skips empty pieces, so "a||b" gives two. Other values are left as they
        // are.
        if (fEditType == BlockProperty.POPUP && fValue instanceof String) {
            String temp = (String) fValue;
            if (temp.indexOf("|") >= 0) {
                StringTokenizer tok = new StringTokenizer(temp, "|");
                DynamicEnumWithState des = new DynamicEnumWithState();
                while (tok.hasMoreElements()) {
                    des.addString(tok.nextToken());
                }
                fValue = des;
                return;
            }
        }
    }



/**
 * Prints a sample matrix element by element; nothing in the class depends on it.
 */
public static void main(String[] args) {

    double[][] dtest = {{1,2,3},{10,20,30},{-1,-2,-3.5}};
    System.out.println("dtest = " + dtest);

    if(dtest instanceof double[][]) {
        System.out.println("dtest = double [][]");
        for(int i = 0; i < dtest.length; ++i) {
            System.out.println("dtest[" + i + "][...]");
            double[] row = dtest[i];
            System.out.println("row = " + row);
            for(int j = 0; j < dtest[i].length; ++j) {
                System.out.println("dtest[" + i + "][" + j + "] = "+ dtest[i][j]);
            }
        }
    }
}


} // end of BlockProperty class

// ************************* end BlockProperty class ************
