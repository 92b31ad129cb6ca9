/*
 * Supplies NetBeans editor settings for plain text: for its own kit class it fills the settings
 * map with token colorings and lists PlainTokenContext as the kit's token context. Screen coloring
 * stays empty, while printing gets its coloring from STPPrefsManager's print evaluator.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.widgets.STPPrefsManager;

import java.util.Map;

import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.ext.plain.PlainTokenContext;

/**
 *  Class containing settings for Plain text coloring.
 *
 */
public class PlainSettingsInitializer
        extends Settings.AbstractInitializer {

    public static final String NAME = "plain-settings-initializer"; // NOI18N

    /**
     * Creates new Plain settings initializer.
     */
    public PlainSettingsInitializer(Class kitClass) {
        super(NAME);
        fKitClass = kitClass;
    }
    
    /**
     * Update the settings list to contain editor settings.
     */
    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        // This is an identity comparison, so settings are added only for the exact class given to
        // the constructor, and any other kit class leaves the map untouched.
        if(kitClass == fKitClass) {
            (new PlainTokenColoringInitializer()).updateSettingsMap(kitClass, settingsMap);
            // Puts the plain token context into the map's token-context-list entry so the kit's
            // tokens resolve against it.
            SettingsUtil.updateListSetting(settingsMap,
                            "token-context-list", new TokenContext[] {
                                PlainTokenContext.context
                            });
        }
    }
    
    private final Class fKitClass;
    
    /** Token coloriger for plain token context
      */
    static class PlainTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {

        public PlainTokenColoringInitializer() {
            super(PlainTokenContext.context);
        }

        public Object getTokenColoring(TokenContextPath tokenContextPath, TokenCategory tokenIDOrCategory,
                                       boolean printingSet) {
            // The printingSet flag picks the paper coloring over the screen one; the screen
            // coloring is empty, so it adds no color of its own.
            if (printingSet) {
                return com.mathworks.widgets.STPPrefsManager.getPrintColoringEvaluator();
            } else { // regular display
                return SettingsDefaults.emptyColoring;
            }
        }
    }
}
