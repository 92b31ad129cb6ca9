package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTextArea;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * A PropertyEditor for String[] objects. This editor allows
 * in-place editing, and provides a custom editor. The custom editor
 * allows free-form editing: once the user types data into the
 * editor, they can apply it to the property sheet at whatever
 * point they choose.
 *
 */
public class StringArrayEditor extends MWPropertyEditorSupport {

    /**
     * The data key under which <CODE>fAllowBlanks</CODE> is set.
     */
    public static final String ALLOW_BLANKS = "StringArrayEditor.AllowBlanks";

    /**
     * Separates array members in the custom editor.
     */
    private static final String DELIM = System.getProperty("line.separator");

    /**
     * Extension icon to show in property sheet next to the editor button.
     */
    private static Image sIcon = null;

    /**
     * The text area in the custom editor.
     */
    private MWTextArea fTextArea;

    /**
     * Specifies whether blank lines are allowed in custom editor.
     */
    private boolean fAllowBlanks = true;

    public StringArrayEditor() {
        super();
    }

    public String getAsText() {
        String value = "";
        String[] theArray = (String[]) getValue();

        // The in-place field shows only the first element; the rest are edited in the custom
        // editor.
        if (theArray != null && theArray.length > 0) {
            value = theArray[0];
        }
        return value;
    }

    public void setAsText(String value) {
        String[] theArray = (String[]) getValue();
        // A null or empty value becomes a one-element array; otherwise the current array is
        // changed in place and other elements are kept.
        if (theArray == null || theArray.length == 0) {
            theArray = new String[1];
        }
        theArray[0] = value;
        setValue(theArray);
    }

    public boolean supportsInPlaceEditing() {
        return true;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        // The text area is created once and reused, but refilled from the current value on every
        // call.
        if (fTextArea == null) {
            fTextArea = new MWTextArea(12, 40);
        }
        fTextArea.requestFocus();
        fTextArea.setText(arrayToDelimited((String[]) getValue()));

        return fTextArea;
    }

    public boolean canApply() {
        return true;
    }

    public void apply() {
        // Before the custom editor exists, applying sets an empty array.
        String[] theArray = delimitedToArray((fTextArea != null) ? fTextArea.getText() : "");
        if (!fAllowBlanks) {
            Vector vec = new Vector();
            for (int i = 0; i < theArray.length; ++i) {
                if (!"".equals(theArray[i])) {
                    vec.addElement(theArray[i]);
                }
            }
            theArray = new String[vec.size()];
            vec.copyInto(theArray);
        }
        setValue(theArray);
    }

    public Image getIcon() {
        if (sIcon == null) {
            sIcon = new MWImageResource(
                ("/com/mathworks/beans/editors/resources/StringArrayIcon.gif")).getImage();
        }
        return sIcon;
    }

    public boolean hasAttachedData() {
        return true;
    }

    public String getDataKey() {
        return ALLOW_BLANKS;
    }

    public void setData(Object data) {
        // Anything other than a Boolean is ignored and the previous setting stays.
        if (data instanceof Boolean) {
            fAllowBlanks = ((Boolean) data).booleanValue();
        }
    }

    /**
     * @return Array values in delimited form.
     */
    private static final String arrayToDelimited(String[] arr) {
        String returnValue = "";
        if (arr != null) {
            for (int i = 0; i < arr.length; ++i) {
                // Each element is followed by the separator, including the last; with "\n", {"a",
                // "b"} gives "a\nb\n".
                returnValue += (arr[i] + DELIM);
            }
        }
        return (returnValue);
    }


    /**
     * @return Delimited text form as an array.
     */
    private static final String[] delimitedToArray(String text) {
        StringLiner nLiner = null;
        Vector vec = new Vector();
        String[] theArray = null;

        // Null text gives an empty array, not null.
        if (text != null) {
            nLiner = new StringLiner(text);
            // StringLiner yields no empty element for the trailing separator, so arrayToDelimited
            // output reads back to the same array.
            while (nLiner.hasMoreLines()) {
                vec.addElement((String) nLiner.nextLine());
            }
        }

        theArray = new String[vec.size()];
        vec.copyInto(theArray);
        return (theArray);
    }

}  // end StringArrayEditor
