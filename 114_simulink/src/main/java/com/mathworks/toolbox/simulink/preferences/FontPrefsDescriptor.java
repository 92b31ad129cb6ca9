/*
 * Binds a font picker to a font preference. configPrefsWidget takes the starting font from a value
 * already loaded by loadPrefs or else from the programmatic defaults. It tries several spellings
 * of the name against the installed fonts and then shows the result on the Swing event thread.
 * fInitialFont holds the last known font, and getSetPrefsString and savePrefs act only when the
 * picker's font differs from it. Command strings fill the name, size, weight and angle tags of the
 * superclass template.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.fonts.FontPicker;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 *  Subclasses PrefsDescriptor to create a "font picker" that sets the font
 * family, size, style.
 *
 */
public class FontPrefsDescriptor extends PrefsDescriptor {

    private FontPicker fFontPicker = null;
    private Font fInitialFont;

    private static final String FONTNAME_TAG = "%<fontName>";
    private static final String FONTSIZE_TAG ="%<fontSize>";
    private static final String FONTWEIGHT_TAG = "%<fontWeight>";
    private static final String FONTANGLE_TAG = "%<fontAngle>";

    public FontPrefsDescriptor(String paramName) {
        fParamName = paramName;
    }

    private class SafeSetSelectedFont implements Runnable {
        private Font fFont;
        public SafeSetSelectedFont(Font font) {
            fFont = font;
        }
        public void run() {
            fFontPicker.setSelectedFont(fFont);
        }
    }

    /**
     * Add a font picker to the container panel.
     */
    public void addPrefsWidget(MJPanel container, ResourceBundle rb) {
        super.addPrefsWidget(container, rb);

        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
        fFontPicker = new FontPicker(null, true);
        panel.add(fFontPicker);
        container.add(panel);
    }

    /**
     * Configure the FontPicker based strictly on the programmatic settings.
     */
    public void configPrefsWidget(Object o) {
        int fontStyle = Font.PLAIN;
        int fontSize = 0;
        String fontName = null;
        // o must be an Object[] of name String, double[] of sizes (only the first is used), weight
        // String and angle String.
        Object[] initP = (Object []) o;

        // A font already loaded by loadPrefs takes precedence over the defaults passed in.
        if (fInitialFont != null) {
            fontName = MJUtilities.getOSFontName(fInitialFont.getName());
            fontStyle = fInitialFont.getStyle();
            fontSize = fInitialFont.getSize();
        } else {
            double[] sizes = (double[]) initP[1];
            fontName = (String) initP[0];
            fontSize = (int) sizes[0];
            String weight = (String) initP[2];
            String angle = (String) initP[3];

            if (weight.compareTo("bold") == 0) {
                // PLAIN is 0 and BOLD is 1, so incrementing sets bold; adding ITALIC then gives 3
                // for bold italic.
                fontStyle++;
            }
            if (angle.compareTo("italic") == 0) {
                fontStyle += Font.ITALIC;
            }
        }

        // Candidate font names, tried in order
        String[] fontNames = new String[5];
        String DEFAULT_WINDOWS_PREFIX = "MS ";
        fontNames[0]= fontName;
        // Example: "MS Sans Serif" becomes "Sans Serif" here and "SansSerif" in the next slot.
        if(fontName.startsWith(DEFAULT_WINDOWS_PREFIX)){
            fontNames[1] = fontName.substring(DEFAULT_WINDOWS_PREFIX.length());
        }else{
            fontNames[1] = new String(fontName);
        }
        fontNames[2]= "";
        // Keeps only characters above code 32, so spaces and control characters are dropped.
        for(int i = 0; i < fontNames[1].length();i++){
            char[] temp = new char[1];
            temp[0] = fontNames[1].charAt(i);
            if(temp[0]>(char)32)
                fontNames[2]= fontNames[2].concat(new String (temp));
        }
        // Fixed fallbacks tried after the three name variants.
        fontNames[3] = "helvetica";
        fontNames[4] = "Monospaced";
        Font selectedFont = newFont(fontNames, fontStyle, fontSize);
        SwingUtilities.invokeLater(new SafeSetSelectedFont(selectedFont));
        // The resolved font becomes the baseline, so a picker left untouched compares equal and
        // produces no command.
        fInitialFont = selectedFont;

    }

    /**
     * Create a font from the first available name, or a default font.
     */
    private Font newFont(String[] str, int style, int size){
        // Tries candidates in array order and compares each against installed fonts ignoring case,
        // so the first candidate found wins; if none matches, it returns plain 12-point "dialog".
        String[] availableFonts = MJUtilities.getFontList();
        int position =0;
        boolean isAvailable = false;
        String tempString = null;
        for(int i = 0; i < str.length; i++){
            position = 0;
            while(position < availableFonts.length){
                if(str[i].toUpperCase().equals(availableFonts[position].toUpperCase())){
                    isAvailable = true;
                    tempString = new String(str[i]);
                    break;
                }
                ++position;
            }
            if(isAvailable){
                break;
            }
        }
        if(isAvailable){
            return new Font(tempString,style,size);
        }else{
            return new Font("dialog",Font.PLAIN,12);
        }
    }

    /**
     * Each replaceTag result is rewrapped so the next tag is replaced in the updated text.
     */
    private String utGetSetPrefsString(Font selected) {
        TaggedString ts;
        String ans = null;
        // Converts the Java font name to the OS font name.
        String fontName = MJUtilities.getOSFontName(selected.getName());
        int size = selected.getSize();
        String bold = selected.isBold() ? "bold" : "normal";
        String italic = selected.isItalic() ? "italic" : "normal";

        ts = new TaggedString(super.getSetPrefsString());
        ts = new TaggedString(ts.replaceTag(FONTNAME_TAG, fontName));
        ts = new TaggedString(ts.replaceTag(FONTSIZE_TAG, size));
        ts = new TaggedString(ts.replaceTag(FONTWEIGHT_TAG, bold));
        ts = new TaggedString(ts.replaceTag(FONTANGLE_TAG, italic));
        ans = ts.toString();
        return ans;
    }

    /**
     * Build or create a Set(Preference) command based on the current values of the
     * associated PrefsWidget.
     *
     */
    public String getSetPrefsString() {
        String s =null;
        Font temp = fFontPicker.getSelectedFont();

        // Font.equals compares name, style and size, so any change in these produces a command.
        if (!temp.equals(fInitialFont)) {
            s = utGetSetPrefsString(temp);
        }
        return s;
    }

    /**
     * Load the associated PreferenceDescriptor state from Prefs.
     */
    public String loadPrefs(ResourceBundle rb) {
        String s = null;

        super.loadPrefs(rb);
        if (Prefs.exists(fPrefsKey)) {
            // The loaded font becomes both the change baseline and the starting font for
            // configPrefsWidget.
            fInitialFont = Prefs.getFontPref(fPrefsKey);
            s = utGetSetPrefsString(fInitialFont);
        }
        return s;
    }

    /**
     * Save the state of the associated widget to Prefs 
     */
    public void savePrefs() {
        Font temp = fFontPicker.getSelectedFont();

        if (!temp.equals(fInitialFont)) {
            fInitialFont = temp;
            Prefs.setFontPref(fPrefsKey, fInitialFont);
        }
    }

}
