/*
 * Static helpers for the fixed-point panels: quoting a combo box selection as a MATLAB string
 * literal, and loading the base English properties file for a bundle name.
 */
package com.mathworks.toolbox.fixedpoint;

import com.mathworks.mwswing.MJComboBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class Utilities {

    // static class
    private Utilities() {
        // Hide constructor
    }
    
    /**
     * Wrap the selected item of a combo box in single quotes.
     * @param comboBox
     * @return quoted string
     */
    static String quoteSelection(MJComboBox comboBox) {
        final Object selection = comboBox.getSelectedItem();
        // SyntaxEnum selections use their English syntax text and anything else its toString; e.g.
        // DataTypeMode.DOUBLE becomes its English bundle text in single quotes.
        return "'" + //$NON-NLS-1$
            ((selection instanceof SyntaxEnum)?
                    ((SyntaxEnum) selection).toSyntaxString() : selection) +
            "'"; //$NON-NLS-1$
    }

    static Properties getEnglishResourceBundle(String bundleStr) {
        Properties properties = new Properties();
        BufferedReader br = null;
        try {
            Class<?> clazz = Utilities.class;
            // Example: com.mathworks.toolbox.fixedpoint.resources.RES_fixedpoint becomes
            // /com/mathworks/toolbox/fixedpoint/resources/RES_fixedpoint.properties; the leading
            // slash makes the lookup absolute on the class path.
            final String uri = "/"+bundleStr.replaceAll("\\.", "\\/")+".properties"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            br = new BufferedReader(new InputStreamReader(clazz.getResourceAsStream(uri)));
            properties.load(br);
        } catch (IOException e) {
            // Read failures become unchecked, so they fail static initialization of callers such
            // as NumericTypePanel.
            throw new IllegalStateException(e);
        } finally {
            if (br != null) {
                try {
                    // The reader is closed on every path; a failure while closing is ignored.
                    br.close();
                } catch (IOException ignored) {}
            }
        }
        return properties;
    }

}
