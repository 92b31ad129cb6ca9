package com.mathworks.beans.editors;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * IntArrayEditor -- A means of editing an int array in JavaBeans.
 *
 */
public class IntArrayEditor extends PropertyEditorSupport
    implements EnhancedPropertyEditor, ApplyPropertyEditor
{
    /**
     * Loaded on the first call to getIcon and then shared by every IntArrayEditor instance.
     */
    private static Image sIcon = null;

    /**
     * Set by getCustomEditor and read by apply. It stays null until a custom editor has been
     * requested.
     */
    private PrimitiveArrayEditPanel fEditPanel = null;

    // //////////////////////////////////////////////////////////////
    // Methods declared by PropertyEditorSupport

    public String getAsText()
    {
        // The value must be an int[] or null. Any other type fails the cast.
        return intArrayToString((int[])getValue());
    }

    public void setAsText(String text)
    {
        setValue(stringToIntArray(text));
    }

    public boolean supportsCustomEditor()
    {
        return true;
    }

    public Component getCustomEditor()
    {
        // Each call builds a new panel from the current value and replaces the previous one, so
        // apply reads only the latest panel.
        fEditPanel = new PrimitiveArrayEditPanel((int[])getValue());
        return fEditPanel;
    }

    // ////////////////////////////////////////////////////////////////
    // Methods for implementing ApplyPropertyEditor

    /**
     * Apply method should only be called for editors with custom editor
     * components. If the custom edit panel has been created, its current
     * array becomes the property editor's value.
     */
    public void apply()
    {
        // If no custom editor has been built yet, apply leaves the value unchanged.
        if(null != fEditPanel)
        {
            // getIntArray returns null for a table with no rows, so emptying the table sets a null
            // value, which getAsText shows as "[]".
            setValue(fEditPanel.getIntArray());
        }
    }

    // //////////////////////////////////////////////////////////////
    // Methods declared by EnhancedPropertyEditor

    public boolean hasAttachedData()
    {
        return false;
    }

    public String getDataKey()
    {
        return null;
    }

    public void setData(Object data) // Does not matter here.
    {
        // Do nothing.
    }

    /**
     * setFrame is defined to pass in the dialog, however this is not
     * used by this class
     */
    public void setFrame(Frame frame)
    {
    }

    /**
     * Returns the icon information for this Property Editor can be used by the
     * inspector.
     */
    public Image getIcon()
    {
        if(null == sIcon)
            sIcon = new ImageIcon(getClass().getResource("resources/ArrayIconMono16.gif")).getImage();
        return sIcon;
    }

    public static void STATIC______________() { }   //NOPMD

    /**
     * Example: {1, -2, 3} gives "[ 1; -2; 3 ]", and null or an empty array gives "[]".
     * stringToIntArray reads that text back row by row into the same array.
     */
    public static String intArrayToString(int[] val)
    {
        String result;
        if ((val != null) && (val.length > 0))
            {
                // Six characters per element is only the starting capacity; the buffer grows as
                // needed.
                StringBuffer buf = new StringBuffer(val.length * 6);
                buf.append("[ ");
                for (int jj: val)
                    {
                        buf.append(jj + "; ");
                    }
                // Drops the trailing "; " before the closing bracket is added.
                buf.setLength(buf.length() - 2);
                buf.append(" ]");
                result = buf.toString();
            }
        else
            {
                result = "[]";
            }

        return result;
    }

    /**
     * Return an int[] corresponding to the value of the string passed in.
     *
     * @param val A string representation of an array or matrix (elements
     * separated by white space or commas, rows separated by semicolons).
     *
     * @return An int[] representation of that string. A string with multiple
     * rows is flattened row by row into a single array.
     */
    public static int[] stringToIntArray(String val)
    {
        int[] result;
        // Null or empty text yields a zero-length array, never null.
        if ((val == null) || (val.length() == 0))
            {
                result = new int[0];
            }
        else
            {
                int iSemi = val.indexOf(";");
                boolean containsSemi = (iSemi >= 0);
                boolean containsComma = (val.indexOf(",") >= 0);
                // With semicolons but no comma, a space after index 0 in the first row counts as
                // an element separator. So "1 2; 3 4" takes the matrix path.
                if (!containsComma && containsSemi)
                    {
                        // test for whitespace
                        String temp = val.substring(0, iSemi);
                        containsComma =
                            (containsComma) || (temp.lastIndexOf(" ") > 0);
                    }

                // Text such as "1;2;3", with no separator inside the first row, takes the flat
                // path and gives [1, 2, 3].
                boolean mightBeMatrix = containsSemi && containsComma;
                if (mightBeMatrix)
                    {
                        // Is a comma-seperated Matrix.
                        StringTokenizer rows = new StringTokenizer(val, ";[]");
                        // No row token contains a semicolon, so each recursive call takes the flat
                        // path.
                        int[][] matrix = new int[rows.countTokens()][];
                        int iRow = 0;
                        while (rows.hasMoreElements())
                            {
                                matrix[iRow++] =
                                    IntArrayEditor
                                        .stringToIntArray(rows.nextToken());
                            }

                        // The size is the sum of the row lengths. Example: "1, 2; 3, 4" gives 2 rows
                        // of 2, flattened to [1, 2, 3, 4].
                        int total = 0;
                        for (int iArrRow = 0; iArrRow < matrix.length;iArrRow++)
                            total += matrix[iArrRow].length;
                        result = new int[total];
                        int pos = 0;
                        for (int iArrRow = 0; iArrRow < matrix.length;iArrRow++)
                            {
                                for (int iArrCol = 0; iArrCol < matrix[iArrRow].length;iArrCol++)
                                    {
                                        result[pos++] = matrix[iArrRow][iArrCol];
                                    }
                            }
                    }
                else
                    {
                        StringTokenizer tokens;
                        // Only space, semicolon, comma and square brackets separate elements. A
                        // token that is not a valid int throws NumberFormatException to the
                        // caller.
                        tokens = new StringTokenizer(val, " ;,[]");
                        result = new int[tokens.countTokens()];
                        int iArrEntry = 0;
                        while (tokens.hasMoreElements())
                            {
                                result[iArrEntry++] =
                                    Integer
                                        .parseInt(tokens.nextToken());
                            }
                    }
            }

        return result;
    }

}
