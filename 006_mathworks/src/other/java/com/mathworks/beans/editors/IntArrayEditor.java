package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

//----------------------------------------------------------------------------------------
/** 
* Property editor meant to be used for simple aggregate values
* (such as those beans can return in their getValue() methods).
*/
public class IntArrayEditor extends PropertyEditorSupport
    implements EnhancedPropertyEditor, ApplyPropertyEditor
{
    private static Image sIcon = null;
    private PrimitiveArrayEditPanel fEditPanel = null;

    public String getAsText() {
        // The value must be an int[] or null; null formats as "[]".
        return intArrayToString((int[])getValue());
    }

    public void setAsText(String value) {
        setValue(stringToIntArray(value));
    }

    public boolean supportsCustomEditor() { return true; }

    public Component getCustomEditor() {
        // A new panel is built on each call, and apply reads whichever panel was built last.
        fEditPanel = new PrimitiveArrayEditPanel((int[])getValue());
        return fEditPanel;
    }

    public void apply() {
        // Calling apply before the custom editor is opened leaves the value unchanged.
        if (fEditPanel != null) {
            setValue(fEditPanel.getIntArray());
        }
    }
        
    public boolean hasAttachedData() {
        return false;
    }

    public String getDataKey() { return null; }

    public void setData(Object data) { }
    
    public void setFrame(Frame owner) { }
    
    public Image getIcon() {
        if (sIcon == null) {
            sIcon = 
                new MWImageResource("/com/mathworks/beans/editors/resources/ArrayIconMono16.gif").getImage();
        }
        return sIcon;
    }

    /** Anchor point */
    public static final void STATIC______________() { }

    /**
    * Take a primitive int array and turn it into a String of the form "[ a; b; c ]".
    */
    public static final String intArrayToString(int[] data) {
        String result;

        if (data != null && data.length > 0) {
            // The initial capacity guesses about six characters per element.
            StringBuffer buf = new StringBuffer(data.length * 6);

            buf.append("[ ");
            for (int i = 0; i < data.length; i++) {
                buf.append(data[i] + "; ");
            }
            // This removes the trailing "; ". For {1, 2, 3} the result is "[ 1; 2; 3 ]".
            buf.setLength(buf.length() - 2);
            buf.append(" ]");
            result = buf.toString();
        } else {
            // A null array and an empty array both format as "[]".
            result = "[]";
        }

        return result;
    }

    /**
    * Take a String that might contain a multi-dimensional integer array,
    * also in String format, and turn it into a coherent integer array.
    */
    public static final int[] stringToIntArray(String data) {
        int[] result;

        // A null or empty string yields an empty array.
        if (data != null && data.length() != 0) {
            int firstSemicolon = data.indexOf(";");
            boolean semicolonsBetweenNumbers = firstSemicolon >= 0;
            boolean commasBetweenNumbers = data.indexOf(",") >= 0;

            // If we have no commas between numbers, then separators
            // are either semicolons or spaces. See if we can
            // distinguish between them.
            if (!commasBetweenNumbers && semicolonsBetweenNumbers) {
                // Without commas, a space after index 0 and before the first semicolon is taken to
                // mean two-dimensional input. For "[ 1 2 3; 3 4 5]" the prefix "[ 1 2 3" has its
                // last space at 6, so the input is treated as 2D. For "[ 1; 2; 3; 4; 5 ]" the
                // prefix "[ 1" has its last space at 1, which also takes the 2D path; each row
                // then holds one value, and the result is still [1, 2, 3, 4, 5].
                String substr = data.substring(0, firstSemicolon);

                int lastSpace = substr.lastIndexOf(" ");
                if (lastSpace > 0) {
                    commasBetweenNumbers = true;
                }
            }

            if (semicolonsBetweenNumbers && commasBetweenNumbers) {
                // Contains a semicolon so we have a 2D array;
                // recursively split elements on semicolon and
                // turn each result into a row.
                StringTokenizer tknzr = new StringTokenizer(data, ";[]");
                // Row tokens hold no semicolons, so each recursive call takes the one-dimensional
                // branch.
                int[][] rows = new int[tknzr.countTokens()][];

                int tokenCtr = 0;
                while (tknzr.hasMoreElements()) {
                    rows[tokenCtr++] = stringToIntArray(tknzr.nextToken());
                }

                // Rows are flattened row-major, each with its own length. "[ 1, 2 3; 3, 4 5]"
                // becomes [1, 2, 3, 3, 4, 5].
                int total = 0;
                for (int r = 0; r < rows.length; r++) {
                    total += rows[r].length;
                }
                result = new int[total];
                int pos = 0;
                for (int r = 0; r < rows.length; r++) {
                    for (int c = 0; c < rows[r].length; c++) {
                        result[pos++] = rows[r][c];
                    }
                }
            } else {    
                // Contains a comma or is solely space-separated; split the row elements.
                StringTokenizer tknzr = new StringTokenizer(data, " ;,[]");
                // Spaces, semicolons, commas and brackets all separate tokens. Integer.parseInt
                // throws NumberFormatException on any non-integer token.
                result = new int[tknzr.countTokens()];

                int tokenCtr = 0;
                while (tknzr.hasMoreElements()) {
                    result[tokenCtr++] = Integer.parseInt(tknzr.nextToken());
                }
            }
        } else {
            result = new int[0];
        }

        return result;
    }
    
    /** Test the stringToIntArray method */
    public static void main(String[] args) {
        // These are sample inputs covering space, comma, semicolon and mixed separators.
        String inputs[] = new String[] {
            "[ 1 2 3 4 ]",
            "[ 1, 2, 3, 4 ]",
            "[ 1; 2; 3; 4; 5 ]",
            "[ 1 2 3; 3 4 5]",
            "[ 1, 2 3; 3, 4 5]",
        };

        for (int i = 0; i < inputs.length; i++) {
            System.out.println("Case" + i + ": String = " + inputs[i]);
            int[] result = stringToIntArray(inputs[i]);
            System.out.println("Becomes double: " + result);
            System.out.println("Becomes String: " + intArrayToString(result));
            System.out.println("--------------------------------------");
        }
    }
}
