package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * This class defines the editor for the IntArray data type
 */
public class IntArrayEditor extends PropertyEditorSupport implements EnhancedPropertyEditor, ApplyPropertyEditor {

    ////////////////////////////////////////////////////////////////
    // Local Variables
    ////////////////////////////////////////////////////////////////
    private static Image sIcon = null;

    // The array edit panel, created when the custom editor is requested
    private PrimitiveArrayEditPanel fEditPanel = null;


    /**
     * Returns a string describing an array of int's
     */
    public String getAsText() {
        // A null value formats as "[]".
        return intArrayToString((int[]) getValue());
    }

    /**
     * Convert a string description into an object
     */
    public void setAsText(String text) {
        setValue(stringToIntArray(text));
    }

    /**
     * Returns true since this editor supports a custom editor
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * This method creates the array edit panel when necessary.
     */
    public Component getCustomEditor() {
        // A new panel is built on each request and replaces the earlier one, so apply reads the
        // most recent panel.
        fEditPanel = new PrimitiveArrayEditPanel((int[])getValue());
        return fEditPanel;
    }

    /**
     * When apply is selected, grab the values from the editor
     */
    public void apply(){
        // Nothing changes if the custom editor was never requested.
        if (fEditPanel != null) {
            setValue(fEditPanel.getIntArray());
        }
    }

    /**
     * support attached values
     */
    public boolean hasAttachedData(){
        return false;
    }

    /**
     * return the attached data key
     */
    public String getDataKey(){
        return null;
    }

    /**
     * Set the data structure
     */
    public void setData(Object data){
    }

    /**
     * Set the frame that the property editor is associated with
     */
    public void setFrame(Frame frame){
    }

    public Image getIcon() {
        if (sIcon == null) {
            // Create the icon for the editor
            sIcon = new MWImageResource("/com/mathworks/beans/editors/resources/ArrayIconMono16.gif").getImage();
        }
        return sIcon;
    }

/////////////////////////////////////////////////////////////////////////
// Static Methods
/////////////////////////////////////////////////////////////////////////

    public static final void STATIC______________() {
   }

    /**
     * Formats {1, 2, 3} as "[ 1; 2; 3 ]". Null or empty input gives "[]". Any row and column shape
     * is not kept.
     */
    public static final String intArrayToString(int[] spec) {
        if (spec != null && spec.length > 0) {
            StringBuffer result = new StringBuffer(spec.length * 6);
            result.append("[ ");
            for (int i = 0; i < spec.length; i++) {
                result.append(spec[i] + "; ");
            }
            // chop off last ;<BLANK>
            result.setLength(result.length() - 2);
            result.append(" ]");
            return result.toString();

        } else {
            return "[]";
        }
    }

    /**
     * Null or "" gives an empty array. A non-integer token throws NumberFormatException.
     */
    public static final int[] stringToIntArray(String spec) {
        if (spec != null && spec.length() != 0) {
            boolean checkRows = spec.indexOf(";") >= 0;
            boolean checkCols = spec.indexOf(",") >= 0;
            // With ';' but no ',', a space after index 0 before the first ';' also counts as a
            // column separator. For example, "[ 1; 2 ]" has its space at index 1.
            if (!checkCols && checkRows) {
                checkCols = spec.substring(0, spec.indexOf(";")).lastIndexOf(" ") > 0;
            }
            // Matrix form: each row between ';', '[' or ']' is parsed again on its own. Example:
            // "[ 1 2 3; 3 4 5]" gives rows " 1 2 3" and " 3 4 5".
            if ((checkRows) && (checkCols)) {
                StringTokenizer row = new StringTokenizer(spec, ";[]");
                int[][] result = new int[row.countTokens()][];
                int count = 0;
                while (row.hasMoreElements()) {
                    result[count++] = stringToIntArray(row.nextToken());
                }

                // Construct the results into a 1D array to make the editing
                // process easier
                int total = 0;
                for (int i = 0; i < result.length; i++) {
                    total += result[i].length;
                }
                int[] draw = new int[total];
                int pos = 0;
                for (int i = 0; i < result.length; i++) {
                    for (int j = 0; j < result[i].length; j++) {
                        draw[pos++] = result[i][j];
                    }
                }
                return draw;
            }
            // Spaces, ';', ',', '[' and ']' all separate values, so "[ 1, 2, 3, 4 ]" gives {1, 2,
            // 3, 4}.
            StringTokenizer st = new StringTokenizer(spec, " ;,[]");
            int[] result = new int[st.countTokens()];
            int index = 0;
            while (st.hasMoreElements()) {
                String token = st.nextToken();
                result[index++] = Integer.parseInt(token);
            }
            return result;
        } else {
            return new int[0];
        }
    }

    /**
     * Command-line check that parses each sample string and formats the result back.
     */
    public static void main(String[] argv) {
        String[] tests = new String[] {
            "[ 1 2 3 4 ]",
            "[ 1, 2, 3, 4 ]",
            "[ 1; 2; 3; 4; 5 ]",
            "[ 1 2 3; 3 4 5]",
            "[ 1, 2 3; 3, 4 5]"
        };

        for (int index = 0; index < tests.length; index++) {
            System.out.println("Case" + index + ": String = " + tests[index]);
            int[] v = stringToIntArray(tests[index]);
            System.out.println("Becomes double: " + v);
            System.out.println("Becomes String: " + intArrayToString(v));
            System.out.println("--------------------------------------");
        }
    }

}
