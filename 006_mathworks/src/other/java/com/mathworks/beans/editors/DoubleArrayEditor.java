package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * This is a property editor suitable for editing double arrays. It displays
 * the array in a one line editor and allows multi-line editing in a
 * minimal multi-line editor accessed by a custom editor button.
 *
 */
public class DoubleArrayEditor extends PropertyEditorSupport implements
        EnhancedPropertyEditor,ApplyPropertyEditor {

    private static Image sIcon = null;

    // Panel from last time we created one, if it exists.
    private PrimitiveArrayEditPanel fEditPanel = null;

    /**
     * Get the value to display to the user.
     * @return the property as a text string.
     */
    public String getAsText() {
        // getValue below never returns null, so the cast and conversion always get an array.
        return doubleArrayToString((double[]) getValue());
    }
    /**
     * Edit the Text String representing the new value.
     * @param s the text string from the editor.
     */
    public void setAsText(String s) {
        setValue(stringToDoubleArray(s));
    }
    /**
     * Get the current Value, with an empty double array as the default if there isn't one.
     * @return a double array, whether or not one was set...
     */
    public Object getValue() {
        Object ret = super.getValue();
        if (ret == null) {
            // A fresh empty array is returned each time; it is not stored as the value.
            ret = new double[] {};
        }
        return ret;
    }
    /**
     * Specify if we support getCustomEditor()
     * @return true if we support getCustomEditor(), false otherwise.
     */
    public boolean supportsCustomEditor() {
        return true;
    }
    /**
     * Get a Component that implements a custom editor for this array of doubles.
     * @return the custom editor component.
     */
    public Component getCustomEditor() {
        // Kept so apply() reads back from the most recently created panel.
        fEditPanel = new PrimitiveArrayEditPanel((double[]) getValue());
        return fEditPanel;
    }
    /**
     * Copy the changes held in the component returned by getCustomEditor().
     */
    public void apply() {
        // Before any custom editor has been created, apply() changes nothing.
        if (fEditPanel != null) {
            setValue(fEditPanel.getDoubleArray());
        }
    }
    /**
     * Override this if you need to retrieve extra data from the owner object.
     * @return should return 'false' to cause setData() to NOT be called.
     */
    public boolean hasAttachedData() {
        return false;
    }
    /**
     * Return the key that will map to the extra data.
     * @return null, signifying that this object doesn't require extra data.
     */
    public String getDataKey() {
        return null;
    }
    /**
     * Set the extra data.  Not required.
     */
    public void setData(Object obj) {
    }
    /**
     * Sets the Frame in which dialogs should be centered.
     */
    public void setFrame(Frame f){
    }
    /**
     * Returns the Icon of the editor
     */
    public Image getIcon() {
        if (sIcon == null) {
            MWImageResource mwi =
              new MWImageResource("/com/mathworks/beans/editors/resources/ArrayIconMono16.gif");
            sIcon = mwi.getImage();
        }
        return sIcon;
    }
//*############################################################
//* STATIC SHARABLE CODE
//*############################################################
    public static final void STATIC______________(){}
    //
    // utility methods for string <-> array conversion.
    //
    public final static String doubleArrayToString(double[] dblArray) {
        // Null or empty arrays give "[]". Otherwise elements are joined with "; ", for example {1,
        // 2.5} gives "[ 1.0; 2.5 ]".
        String retString = "[]";
        if (dblArray != null && dblArray.length > 0) {
            StringBuffer sb = new StringBuffer(dblArray.length * 6);
            sb.append("[ ");
            for (int i = 0; i < dblArray.length; i++) {
                sb.append( dblArray[i] + "; ");
            }
            // Drops the trailing "; " left after the last element.
            sb.setLength(sb.length() - 2);
            sb.append(" ]");
            retString = sb.toString();
        }
        return retString;
    }

    public final static double[] stringToDoubleArray(String str) {
        double[] ret = null;
        // Null or empty text gives an empty array, never null.
        if (str != null && str.length() != 0) {
            // See if we have semicolons.
            boolean hasColumns = str.indexOf(";") >= 0;
            // Look for commas...
            boolean hasCommas = str.indexOf(",") >= 0;
            // ...or spaces inside the first row.
            if (!hasCommas && hasColumns) hasCommas = str.substring(0, str.indexOf(";")).lastIndexOf(" ") > 0;
            // If we have both row separators and element separators, analyze recursively...
            if (hasColumns && hasCommas) {
                // Each row, split on ';' or a bracket, holds no ';', so the recursive call always
                // takes the direct branch below.
                StringTokenizer st = new StringTokenizer(str, ";[]");
                double[][] matrix = new double[st.countTokens()][];
                int r = 0;
                while (st.hasMoreElements())
                    matrix[r++] = stringToDoubleArray(st.nextToken());
                // Rows are flattened in row-major order, each with its own length. For example,
                // "[ 1 2 3; 3 4 5]" gives {1, 2, 3, 3, 4, 5}.
                int total = 0;
                for (r = 0; r < matrix.length; r++)
                    total += matrix[r].length;
                ret = new double[total];
                int pos = 0;
                for (r = 0; r < matrix.length; r++)
                    for (int c = 0; c < matrix[r].length; c++)
                        ret[pos++] = matrix[r][c];
            }
            // Otherwise, just analyze the string directly...
            else {
                // Spaces, semicolons, commas and brackets all count as separators.
                StringTokenizer st = new StringTokenizer(str, " ;,[]");
                ret = new double[st.countTokens()];
                int r = 0;
                while (st.hasMoreElements()) {
                    // A non-numeric token throws NumberFormatException, which setAsText lets
                    // propagate.
                    ret[r++] = Double.valueOf(st.nextToken()).doubleValue();
                }
            }
        } else {
            ret = new double[] {};
        }
        return ret;
    }

    public static void main(String[] args) {
        String[] vals = new String[] {
            "[ 1 2 3 4 ]",
            "[ 1, 2, 3, 4 ]",
            "[ 1; 2; 3; 4; 5 ]",
            "[ 1 2 3; 3 4 5]",
            "[ 1, 2 3; 3, 4 5]",
        };
        for (int i = 0; i < vals.length; i++) {
            System.out.println("Case" + i + ": String = " + vals[i]);
            double[] gaga = stringToDoubleArray(vals[i]);
            // Printing a double[] shows its type and identity hash, not its contents.
            System.out.println("Becomes double: " + gaga);
            System.out.println("Becomes String: " + doubleArrayToString(gaga));
            System.out.println("--------------------------------------");
        }
    }
}
