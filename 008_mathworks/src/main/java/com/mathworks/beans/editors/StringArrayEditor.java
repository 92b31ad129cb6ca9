/*
 * Edits a property holding either a String[] or some other value. Inline text reads and writes
 * only the first array element. The custom editor is a multi-line text area with one element per
 * line. apply() splits that text back into an array through StringLiner and, when setData has
 * turned ALLOW_BLANKS off, drops empty lines before calling setValue. getCustomEditor creates the
 * text area, so apply() sees typed text only after that call.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Component;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class StringArrayEditor extends MWPropertyEditorSupport {

    // The key for the getData/setData usage on this property editor.
    public static final String ALLOW_BLANKS = "StringArrayEditor.AllowBlanks";

    private static final String DELIM = "\n";
    /**
     * Group 1 captures a line without its terminator, and group 2 consumes an optional \r, \n or
     * \r\n; MULTILINE lets ^ match at each line start.
     */
    private static final String DELIM_PATTERN_STRING = "^(.*)(\\r{0,1}\\n{0,1})";
    private static final Pattern DELIM_PATTERN = Pattern.compile(DELIM_PATTERN_STRING, Pattern.MULTILINE);

    private static Image sIcon = null;

    private MJTextArea fTextArea;
    private boolean fAllowBlanks = true;

    public StringArrayEditor() {
    }

    public String getAsText() {
        String s = "";
        Object value = null;
        value = getValue();
        if (value instanceof String[]) {
            String[] sa = ((String[])getValue());
            if (sa != null && sa.length > 0) {
                s = sa[0];
            }
        } else if (value != null) {
            s = value.toString();
        }
        return s;
    }

    public void setAsText(String s) {
        if (getValue() instanceof String[]) {
            String[] src = ((String[])getValue());
            // The existing array is overwritten at index 0 and passed back, so its other elements
            // survive; a null or empty array is replaced by a new one-element array.
            String[] dst = (src == null || src.length == 0) ? new String[1] : src;
            dst[0] = s;
            setValue(dst);
        } else {
             setValue(s);
        }
    }

    public boolean supportsInPlaceEditing() {
        return true;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        // The text area is built once and reused, and each call wraps it in a new scroll pane; a
        // null value leaves whatever text it held before.
        if (fTextArea == null)
            fTextArea = new MJTextArea(12, 40);
        fTextArea.requestFocus();

        Object value = getValue();
        if (value instanceof String[])
            fTextArea.setText(
                arrayToDelimited((String[])getValue()));
        else if (value != null)
            fTextArea.setText(value.toString());

        MJScrollPane scroller = new MJScrollPane(fTextArea);
        scroller.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
        return scroller;
    }

    public boolean canApply() {
        return true;
    }
    
    public void apply() {
        String[] array = delimitedToArray(fTextArea != null ? fTextArea.getText() : "");
        // Example: the text "a\n\nb" splits to ["a", "", "b"], and with blanks disallowed this
        // becomes ["a", "b"].
        if (!fAllowBlanks) {
            Vector v = new Vector();
            for (int i = 0; i < array.length; i++) {
                if (!"".equals(array[i]))
                    v.addElement(array[i]);
            }
            array = new String[v.size()];
            v.copyInto(array);
        }
        setValue(array);
    }

    public Image getIcon() {
        // Loaded on the first call and then cached in a static field shared by every instance.
        if (sIcon == null) {
            ImageIcon icon = new ImageIcon(
                getClass().getResource("resources/StringArrayIcon.gif"));
            sIcon = icon.getImage();
        }
        return sIcon;
    }

    public boolean hasAttachedData() {
        return true;
    }

    public String getDataKey() {
        return StringArrayEditor.ALLOW_BLANKS;
    }
    
    /**
     * Non-Boolean values are ignored, so the previous setting stays, which starts as blanks
     * allowed.
     */
    public void setData(Object o) {
        if (o instanceof Boolean)
            fAllowBlanks = ((Boolean)o).booleanValue();
    }

    /**
     * Every element, the last included, gets a trailing newline, so ["a", "b"] becomes "a\nb\n",
     * which delimitedToArray reads back as ["a", "b"].
     */
    private static final String arrayToDelimited(String[] array) {
        String delimiter = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++)
                delimiter += array[i] + DELIM;
        }
        return delimiter;
    }

    private static final String[] delimitedToArray(String text) {
        Vector v = null;
        v = new Vector();
        if ((text != null)) {
            StringLiner st = new StringLiner(text);
            while (st.hasMoreLines())
                v.addElement(st.nextLine());
        }

        String[] array = new String[v.size()];
        v.copyInto(array);
        return array;
    }

    public String getArrayToDelimited(String[] values) {
        return arrayToDelimited(values);
    }

    public static class StringLiner implements Enumeration {

        private Matcher fMatcher;

        public StringLiner(String str) {
              fMatcher = DELIM_PATTERN.matcher(str);
        }

        public boolean hasMoreElements() {
            return hasMoreLines();
        }

        /**
         * Each call advances the matcher, so call it exactly once before each nextLine; a second
         * call without reading skips a line.
         */
        boolean hasMoreLines() {
            return fMatcher.find();
        }

        public Object nextElement() {
            return nextLine();
        }

        public String nextLine() {
            return fMatcher.group(1);
        }
    }
}
